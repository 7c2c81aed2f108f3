package com.dormeren.smartms.lib.camera.ui.activity.preview;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.camera.logger.Logger;

import java.io.File;

/**
 * Shows the photo or video the camera screen just took (BaseActivity.openPreview and
 * Camera1Activity start it for request code 1001) and hands the user's choice back in the
 * "response_code_arg" extra of an OK result: 900 keeps the file (its path in "file_path_arg"),
 * 901 discards it and goes back to the camera, 902 discards it and cancels the capture.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String MEDIA_ACTION_ARG = "media_action_arg";

    public static final String FILE_PATH_ARG = "file_path_arg";

    public static final String RESPONSE_CODE_ARG = "response_code_arg";

    public static final int ACTION_CONFIRM = 900;

    public static final int ACTION_RETAKE = 901;

    public static final int ACTION_CANCEL = 902;

    public String filePath;

    public int mediaAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        filePath = getIntent().getStringExtra(FILE_PATH_ARG);
        mediaAction = getIntent().getIntExtra(MEDIA_ACTION_ARG, 49);

        ImageView photoView = findViewById(R.id.photo_view);
        VideoView videoView = findViewById(R.id.video_view);
        // 50 is a video; a photo (49) or either (51) shows the file as a picture.
        if (mediaAction == 50) {
            photoView.setVisibility(View.GONE);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoPath(filePath);
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            if (filePath != null) {
                photoView.setImageBitmap(BitmapFactory.decodeFile(filePath));
            }
        }
        findViewById(R.id.accept_button).setOnClickListener(this);
        findViewById(R.id.retake_button).setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.accept_button) {
            finishWith(ACTION_CONFIRM);
        } else if (id == R.id.retake_button) {
            deleteMediaFile();
            finishWith(ACTION_RETAKE);
        } else if (id == R.id.back_button) {
            deleteMediaFile();
            finishWith(ACTION_CANCEL);
        }
    }

    public final void finishWith(int responseCode) {
        Intent result = new Intent();
        result.putExtra(RESPONSE_CODE_ARG, responseCode);
        result.putExtra(FILE_PATH_ARG, filePath);
        setResult(RESULT_OK, result);
        finish();
    }

    public final void deleteMediaFile() {
        if (filePath != null && !new File(filePath).delete()) {
            Logger.error("PreviewActivity", "could not delete " + filePath);
        }
    }
}
