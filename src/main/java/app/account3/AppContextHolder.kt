package app.account3

import android.content.Context
import com.dormeren.smartms.MainApplication

/** Seam de récupération du Context applicatif — fait écran à `MainApplication.context`. */
class AppContextHolder { val context: Context = MainApplication.context }
