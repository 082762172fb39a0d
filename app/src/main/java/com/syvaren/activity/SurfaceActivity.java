/*
 * Drives one MediaRecorder per recording through a single button. A press with no recorder asks
 * for camera and microphone, and the granted callback builds, prepares and starts the recorder. A
 * press with a live recorder stops it. The non-null mediaRecorder field is the only recording
 * flag, so every exit path goes through releaseRecorder to clear it. After a good stop, the
 * thumbnail is written next to the video and the three paths are saved before the screen closes.
 */
package com.syvaren.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.syvaren.R;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records a chat video with the camera. When a recording is stopped, its file, a thumbnail
 * picture of it and its length in seconds are handed to InfoActivity through the "filename",
 * "thumbname" and "videoTime" preferences, and the screen closes; InfoActivity uploads them on
 * resume.
 */
public class SurfaceActivity extends MPermissionsActivity {

    private SurfaceView surfaceView;
    private Button recordBtn;
    private MediaRecorder mediaRecorder;
    private File videoFile;
    private long startTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_surface;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // Push-buffer surfaces are what older platforms need for a recorder preview; newer
        // platforms ignore this call.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        recordBtn = (Button) findViewById(R.id.record);
        recordBtn.setText("开始录制");
        recordBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.record:
                if (mediaRecorder != null) {
                    stopRecord();
                } else {
                    // Request code 1 ties the answer back to startRecord in permissionSuccess. If
                    // both permissions are already granted, recording starts at once.
                    requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
                }
                break;
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == 1) {
            startRecord();
        }
    }

    private void startRecord() {
        try {
            File dir = new File(getExternalCacheDir(), "video");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Naming the file after the current milliseconds gives each recording its own path,
            // and the thumbnail reuses that name.
            videoFile = new File(dir, System.currentTimeMillis() + ".mp4");
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs its sources set before setProfile, and setProfile before the
            // output file and prepare. Reordering these calls makes them throw.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // 480p is used when the camera offers it; otherwise the low profile, which every
            // device supports, is used.
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW));
            mediaRecorder.setOutputFile(videoFile.getPath());
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The elapsed clock is used so that a wall-clock change during recording does not
            // distort the length.
            startTime = SystemClock.elapsedRealtime();
            recordBtn.setText("停止录制");
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            AppToast.show("无法录制视频");
        }
    }

    private void stopRecord() {
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            // stop() throws when almost nothing was recorded; the file is then unusable.
            releaseRecorder();
            AppToast.show("录制时间过短，请重新录制");
            recordBtn.setText("开始录制");
            return;
        }
        // Whole seconds, truncated: a recording of 4.9 s is reported as 4.
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        releaseRecorder();
        try {
            // For a video named 123.mp4 this gives 123.jpg in the same folder.
            File thumbFile = new File(videoFile.getParent(), videoFile.getName().replace(".mp4", ".jpg"));
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            FileOutputStream out = new FileOutputStream(thumbFile);
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            // If creating or writing the thumbnail throws, none of the three keys is written, so
            // nothing is handed over, yet the screen still closes.
            SPUtiles.setString(this, "thumbname", thumbFile.getPath());
            SPUtiles.setString(this, "videoTime", String.valueOf(seconds));
            SPUtiles.setString(this, "filename", videoFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            AppToast.show("视频处理失败，请重新录制");
        }
        finish();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset before release returns the recorder to idle. Clearing the field afterwards is
            // what lets the next button press start a new recording.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording left running when the screen goes away is dropped, not handed over.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
            }
            releaseRecorder();
        }
    }
}
