/*
 * Pushes the boolean login launcher result into the view model's _loginLauncherResult.
 */
package app.dispatch3

suspend fun emitLoginResult(viewModel: OpenIdViewModel, it: Boolean) {
    viewModel._loginLauncherResult.emit(it)
}
