/*
 * ContactFilter case carrying a String paired with video streaming option strings.
 */
package app.contacts5

import android.util.Pair

data class PrepareVideoStreamingCallOptions(val callOptionsList: Pair<String, out List<String>>) :
    ContactFilter()
