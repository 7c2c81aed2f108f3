/*
 * Wraps an OpenIDError as a ViewState so a sign-in failure can travel as a screen state.
 */
package app.dispatch3

import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError

class ContactListViewModel(val error: OpenIDError) : ViewState()
