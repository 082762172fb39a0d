/*
 * Plays the video at the "url" intent extra full screen, with a play/pause toggle, a close button,
 * a seek bar and a time label. A Handler loop reposts a message every 100 ms while the video is
 * playing, carrying duration and position, to move the seek bar and refresh the label. The loop
 * stops on its own when playback is not running, and is restarted by uddateTime on prepare, on
 * play/pause, and after the user finishes seeking. The play/pause icon doubles as the record of
 * whether playback is paused.
 */
package com.syvaren.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.view.CustomVideoView;

import java.util.Locale;

public class VideoActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    private CustomVideoView videoView;
    private ImageView colseImage;
    private ImageView startImage;
    private SeekBar seekBar;
    private TextView timeText;
    private ProgressBar progressBar;
    private String url;

    /**
     * Message what 1 carries duration in arg1 and position in milliseconds in arg2. After applying
     * them it takes a fresh snapshot and reposts itself, but only while isPlaying is true, so
     * pausing or finishing ends the loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int duration = msg.arg1;
                    int position = msg.arg2;

                    timeText.setText(updateCurrentTimeText(position) + " / " + updateCurrentTimeText(duration));
                    seekBar.setMax(duration);
                    seekBar.setProgress(position);

                    Message sMessage = Message.obtain();
                    sMessage.arg1 = VideoActivity.this.videoView.getDuration();
                    sMessage.arg2 = VideoActivity.this.videoView.getCurrentPosition();
                    sMessage.what = 1;

                    if (VideoActivity.this.videoView.isPlaying()) {
                        VideoActivity.this.handler.sendMessageDelayed(sMessage, 100);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏statusbar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        initView();
    }

    /**
     * Screen size is passed to the video view before layout, and playback starts at once.
     * Listeners for prepare, completion and seeking are attached afterwards.
     */
    private void initView() {
        videoView = (CustomVideoView) findViewById(R.id.mVideoView);
        colseImage = (ImageView) findViewById(R.id.colse);
        startImage = (ImageView) findViewById(R.id.start_stop);
        seekBar = (SeekBar) findViewById(R.id.videoSeekBar);
        timeText = (TextView) findViewById(R.id.time);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        colseImage.setOnClickListener(this);
        startImage.setOnClickListener(this);
        url = getIntent().getStringExtra("url");
        // 获取当前屏幕宽高
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        // 加载视频资源
        videoView.setMeasure(screenWidth, screenHeight);
        videoView.requestLayout();
        videoView.setVideoPath(url);
        timeText.setText(updateCurrentTimeText(videoView.getCurrentPosition()) + "/" + updateCurrentTimeText(videoView.getDuration()));

        videoView.requestFocus();
        videoView.start();
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                // Shows the spinner when buffering starts and hides it on any other info event,
                // including buffering end.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    // 开始缓存，显示进度条
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 其他状态，隐藏进度条
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        startImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.control_pause));
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.colse:
                finish();
                break;
            case R.id.start_stop:
                // The current state is taken from the icon: the play icon means paused, so tapping
                // starts playback, and the pause icon means playing, so tapping pauses. Icons are
                // matched by comparing drawable constant states.
                if (startImage.getDrawable().getConstantState() == AppContext.getContext().getResources().getDrawable(R.drawable.control_play).getConstantState()) {
                    startImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.control_pause));
                    videoView.start();
                } else if (startImage.getDrawable().getConstantState() == AppContext.getContext().getResources().getDrawable(R.drawable.control_pause).getConstantState()) {
                    startImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.control_play));
                    videoView.pause();
                }
                // Restarts the progress loop; after a pause the posted message still refreshes the
                // display once, but it does not repost.
                uddateTime();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the progress loop once the player is ready.
        uddateTime();
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the icon is reset here; the progress loop stops by itself because the video is no
        // longer playing.
        startImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.control_play));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and also for every setProgress made by the handler loop, so the
        // label follows both.
        timeText.setText(updateCurrentTimeText(progress) + "/" + updateCurrentTimeText(videoView.getDuration()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing while the user drags ends the handler loop, so it does not pull the thumb back
        // during the drag.
        videoView.pause();
        startImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.control_play));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the dropped position, resumes playback and restarts the progress loop.
        videoView.seekTo(seekBar.getProgress());
        videoView.start();
        Message message = Message.obtain();
        message.arg1 = seekBar.getMax();
        message.arg2 = seekBar.getProgress();
        message.what = 1;
        handler.sendMessageDelayed(message, 100);
        startImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.control_pause));
    }

    /**
     * Turns milliseconds into text, using hh:mm:ss from one hour upward and mm:ss below that. For
     * example, 3,725,000 ms is 3725 s, which gives "01:02:05", and 65,000 ms gives "01:05".
     */
    public String updateCurrentTimeText(int time) {
        String timeText = null;
        try {
            int time1 = time / 1000;
            if (time1 >= 3600) {
                final int hour = time1 / 3600;
                final int minute = time1 / 60 % 60;
                final int second = time1 % 60;
                timeText = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
            } else {
                final int minute = time1 / 60;
                final int second = time1 % 60;
                timeText = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeText;
    }

    /**
     * Posts one progress snapshot after 100 ms, and the handler keeps repeating it while playback
     * runs.
     */
    private void uddateTime() {
        Message message = Message.obtain();
        message.arg1 = videoView.getDuration();
        message.arg2 = videoView.getCurrentPosition();
        message.what = 1;
        handler.sendMessageDelayed(message, 100);
    }
}
