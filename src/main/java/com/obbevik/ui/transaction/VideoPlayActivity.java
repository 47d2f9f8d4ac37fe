/*
 * Plays the video named by the "videoPath" extra with standard media controls, starting as soon as
 * the screen is created.
 */
package com.obbevik.ui.transaction;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obbevik.R;

/**
 * 全屏播放视频（"videoPath"）
 */
public class VideoPlayActivity extends Activity {
	private VideoView videoPlayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play_full);
		videoPlayView = (VideoView) findViewById(R.id.videoPlayView);
		videoPlayView.setMediaController(new MediaController(this));
		// The string is parsed as a URI, so it can be any URI the VideoView can open.
		videoPlayView.setVideoURI(Uri.parse(getIntent().getExtras().getString("videoPath")));
		videoPlayView.start();
	}
}
