package pelvara.internal.observers

import android.content.Intent
import android.media.MediaActionSound
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import app.camera4.CameraConfig
import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.appcompat.app.AppCompatActivity
import com.dormeren.smartms.lib.pelvara.internal.presentation.SWPreviewActivity

 abstract class BaseCameraActivity : AppCompatActivity() {

    lateinit var soundManager: CameraSoundManager
    lateinit var getResultLauncher: ActivityResultLauncher<Intent>

   fun launchPreview(activity: SWPreviewActivity?, filePath: String?) {
        val pelvara = Intent(applicationContext,SWPreviewActivity::class.java)
        pelvara.putExtra("file_path_arg", filePath)
        pelvara.putExtra("media_action_arg", CameraConfig.instance!!.captureMode)
        // getResultLauncher is lateinit, so it must be assigned before this call or the access
        // throws UninitializedPropertyAccessException.
        getResultLauncher.launch(pelvara)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onDestroy releases this object's mediaSound, so it depends on this assignment having
        // run.
        soundManager = CameraSoundManager(this)
        // Full screen: the status bar is hidden (Task kind 17 takes the window and a context).
        hideStatusBar()
    }

    /**
     * WindowInsetsController exists from API 30 on; older releases fall back to the deprecated
     * systemUiVisibility flags, and on those the status bar colour is left unchanged.
     */
    private fun hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
            window.statusBarColor = getColor(2131099697)
        } else {
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shutter sound player the context constructor created.
        soundManager.release()
    }
}
