/*
 * Declares an AndroidViewModel that adds nothing to its Application-scoped base.
 */
package app.process3

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class ApplicationViewModel(application: Application) : AndroidViewModel(application)
