/*
 * A ViewState variant whose only payload is the Android Intent it holds.
 */
package app.dispatch3

import android.content.Intent

class IntentAction(val intent: Intent)  : ViewState()
