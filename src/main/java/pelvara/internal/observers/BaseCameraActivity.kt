package pelvara.internal.observers

import android.content.Intent
import android.media.MediaActionSound
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import app.camera4.CameraConfig
import app.runner.Task
import androidx.appcompat.app.AppCompatActivity
import com.dormeren.smartms.lib.core.data.provider.ProcessFilterDataProvider
import com.dormeren.smartms.lib.pelvara.internal.presentation.SWPreviewActivity

 abstract class BaseCameraActivity : AppCompatActivity() {

    lateinit var soundManager: ProcessFilterDataProvider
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
        soundManager = ProcessFilterDataProvider(this)
        // Full screen: the status bar is hidden (Task kind 17 takes the window and a context).
        Task(17, window, this).run()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shutter sound player the context constructor created.
        (soundManager.second as MediaActionSound).release()
    }
}
