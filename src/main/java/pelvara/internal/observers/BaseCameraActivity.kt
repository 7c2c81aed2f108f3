package pelvara.internal.observers

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import app.camera4.CameraConfig
import androidx.appcompat.app.AppCompatActivity
import com.dormeren.smartms.lib.core.data.provider.ProcessFilterDataProvider
import com.dormeren.smartms.lib.pelvara.internal.presentation.SWPreviewActivity

 abstract class BaseCameraActivity : AppCompatActivity() {

    lateinit var soundManager: ProcessFilterDataProvider
    lateinit var getResultLauncher: ActivityResultLauncher<Intent>

   fun launchPreview(activity: SWPreviewActivity?, filePath: String?) {
        val pelvara = Intent(applicationContext,SWPreviewActivity::class.java)
        pelvara.putExtra("file_path_arg", filePath)
        pelvara.putExtra("media_action_arg", CameraConfig.instance.captureMode)
        // getResultLauncher is lateinit, so it must be assigned before this call or the access
        // throws UninitializedPropertyAccessException.
        getResultLauncher.launch(pelvara)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onDestroy releases this object's mediaSound, so it depends on this assignment having
        // run.
        soundManager = ProcessFilterDataProvider(this)
        window.fullScreenMode(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        soundManager.mediaSound.release()
    }
}
