/*
 * Plays a video bundled as a raw resource with playback controls, and closes the screen when
 * playback finishes or close is clicked.
 */
package com.echo.noma_christmas;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoTutorialsActivity extends Activity {
	private VideoView videoView;
	
	public void OnCloseClicked(View v){
		this.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		videoView = (VideoView) findViewById(R.id.vv);
		// The android.resource URI combines the package name with the raw resource id.
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tutorial));
		videoView.start();
		
		// 视频播放完，退出
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mediaPlayer) {
					finish();
				}
			});
		
		videoView.setMediaController(new MediaController(this));

	}

}
