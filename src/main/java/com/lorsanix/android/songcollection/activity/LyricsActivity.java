/*
 * Shows the lyrics for the song title passed in the "song_title" intent extra and keeps the screen
 * on. loadLyrics fetches lines through FileContentLoader.loadLines and renders them with
 * AppUtils.showAlphabetList. While the result still holds the unable_to_fetch or not_ready text,
 * it posts refreshRunnable, which calls loadLyrics again, until other lines come back or the
 * activity is destroyed.
 */
package com.lorsanix.android.songcollection.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanix.android.songcollection.R;
import com.lorsanix.android.songcollection.loader.AdBanner;
import com.lorsanix.android.songcollection.lyrics.FileContentLoader;
import com.lorsanix.android.songcollection.util.AppUtils;

import java.util.List;

public class LyricsActivity extends Activity {
	
	AdBanner adBanner;
	Handler handler;
	
	/**
	 * Each run re-enters loadLyrics, which either reposts this same runnable or removes it,
	 * forming the retry loop.
	 */
	private final Runnable refreshRunnable = new Runnable() { public final void run() { synchronized (this) { loadLyrics(); } } };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	this.setContentView(R.layout.lyric_layout);
	this.getWindow().addFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
	// The handler must exist before loadLyrics below, because a first failed load posts to it at
	// once.
	handler = new Handler();
	
	String songTitle = this.getIntent().getStringExtra("song_title");	
	TextView tv = this.findViewById(R.id.tv_lyric_title_upper);
	tv.setText(songTitle);
	
	loadLyrics();
	
	adBanner = new AdBanner(this);
  }
  
  private void loadLyrics() {
	  FileContentLoader.getInstance();
	  // contains matches whole lines only: a single line equal to the not_ready string schedules a
	  // retry, but a line that merely includes that text does not.
	  List<String> songLyrics = FileContentLoader.loadLines(this.getApplicationContext(), this.getIntent().getStringExtra("song_title"));
	  showLyrics(songLyrics);
	  // Retry every second while the lyrics are not available yet
	  if (songLyrics.contains(getString(R.string.unable_to_fetch)) || songLyrics.contains(getString(R.string.not_ready))) {
			handler.postDelayed(refreshRunnable, 1000);
	  } else {
		  handler.removeCallbacks(refreshRunnable);
	  }
  }
  
  @Override
	protected void onDestroy() {
		if (adBanner != null) {
			adBanner.destroy();
		}
		try {
			// Dropping the pending retry keeps loadLyrics from running after the activity is gone.
			handler.removeCallbacks(refreshRunnable);
		} catch (Exception x) {
			
		} finally {
			super.onDestroy();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
  
  public void onTitleClick(View view) {
	  
  }
  
  private void showLyrics(List<String> lyrics) {
	  LinearLayout ll = this.findViewById(R.id.linear_lyric_layout);
	  AppUtils.showAlphabetList(this, ll, lyrics);
  }
}
