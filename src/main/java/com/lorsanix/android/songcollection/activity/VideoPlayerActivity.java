/*
 * Plays the songs selected in SongRepository one after another, with its own seek bar, spinner and
 * click handlers, and shows the current song's lyrics. onCreate builds the views and calls
 * playerView.a(DEVELOPER_KEY, this). Only when a(c, boolean) later hands over the player are the
 * listeners attached and the controls enabled. selectedIndex is the shared cursor into the
 * selected songs: the spinner, the next/previous handlers, the end-of-video callback and restored
 * state all set it, then go through playSelectedSong or refreshLyrics. One Handler runs three
 * loops: progressRunnable moves the seek bar each second, lyricsRunnable retries lyrics, and
 * resumeRunnable calls player.a() after a STOPPED report.
 */
package com.lorsanix.android.songcollection.activity;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.c;
import com.lorsanix.android.songcollection.R;
import com.lorsanix.android.songcollection.data.SongRepository;
import com.lorsanix.android.songcollection.lyrics.FileContentLoader;
import com.lorsanix.android.songcollection.model.Song;
import com.lorsanix.android.songcollection.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the videos of the selected songs with custom controls and shows the
 * lyrics of the current song.
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class VideoPlayerActivity extends PlayerBaseActivity implements
		OnItemSelectedListener, OnSeekBarChangeListener {

	private YouTubePlayerView playerView;
	private TextView stateText;
	private SeekBar seekBar;
	private ArrayAdapter<String> songAdapter;
	private Spinner songChooser;

	// Stays null until a(c, boolean) assigns it and goes back to null on
	// UNEXPECTED_SERVICE_DISCONNECTION.
	private c player;
	private PlaylistListener playlistListener;
	private StateListener stateListener;
	private PlaybackStateListener playbackListener;
	private PlaceholderListener placeholderListener;

	// Video id last passed to the player; playSelectedSong compares against it, and it is kept
	// across saved state.
	private String currentSongId;
	private String currentTitle;
	// Index into getSelectedSongs(), also used as the spinner position.
	private int selectedIndex;

	// While true, playSelectedSong skips refreshing lyrics; leaving full screen through
	// onBackPressed refreshes them.
	private boolean fullScreen = false;
	// Set by the play and pause handlers and by setControlsEnabled; resumeRunnable acts only while
	// it is true.
	private boolean playing = false;

	private Handler handler;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		handler = new Handler();

		// Android requires window features to be requested before setContentView; the order here
		// cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.player_controls_demo);

		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		playerView = findViewById(R.id.youtube_view);
		stateText = findViewById(R.id.state_text);
		songChooser = findViewById(R.id.video_chooser);
		songChooser.getBackground().setColorFilter(
				getResources().getColor(R.color.tint_help_color),
				PorterDuff.Mode.SRC_ATOP);

		// Titles are added in the same order as getSelectedSongs(), so a spinner position can be
		// used directly as selectedIndex.
		songAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getSongTitles());

		songAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		songChooser.setOnItemSelectedListener(this);
		songChooser.setAdapter(songAdapter);

		seekBar = findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(this);

		playerView.a(DEVELOPER_KEY, this);
		playlistListener = new PlaylistListener();
		stateListener = new StateListener();
		playbackListener = new PlaybackStateListener();
		placeholderListener = new PlaceholderListener();

		selectedIndex = 0;
		// Controls stay disabled until the player callback arrives. This also sets playing to
		// false.
		setControlsEnabled(false);
	}

	private List<String> getSongTitles() {
		List<Song> songs = SongRepository.getInstance().getSelectedSongs();
		List<String> songTitles = new ArrayList<String>();

		// A null list leaves the spinner empty instead of failing.
		if (songs == null) {
			AppUtils.showToast(this, "No selected song found");
			return songTitles;
		}
		for (Song s : songs) {
			songTitles.add(s.getTitle());
		}
		return songTitles;
	}

	@Override
	public final void a(c player, boolean wasRestored) {
		this.player = player;

		player.a(c.f.CHROMELESS);

		player.a(playlistListener);
		player.a(stateListener);
		player.a(playbackListener);
		player.a(placeholderListener);
		player.e();

		// When wasRestored is true, the song is not requested again; currentSongId and
		// selectedIndex come from saved state instead.
		if (!wasRestored) {
			playSelectedSong();
		}

		// Enabling controls also sets playing to true, which lets resumeRunnable act.
		setControlsEnabled(true);
	}

	@Override
	protected final c.h getPlayerView() {
		return playerView;
	}

	private void playSelectedSong() {
		String id = null;

		// A null list or an index past its end means nothing is played.
		try {
			id = SongRepository.getInstance().getSelectedSongs().get(selectedIndex).getVideoId();
		} catch (IndexOutOfBoundsException | NullPointerException ae) {
			ae.printStackTrace();
			return;
		}
		// The currentSongId check makes a second call for the same video do nothing, for example
		// when setSelection below reports back through onItemSelected. Two entries sharing one
		// video id also skip the reload.
		if (id == null || id.equals(currentSongId) || player == null) {
			return;
		}

		currentSongId = id;
		player.a(id.trim());
		seekBar.setProgress(0);
		currentTitle = SongRepository.getInstance().getSelectedSongs().get(selectedIndex).getTitle();
		if (!fullScreen) {
			refreshLyrics();
		}
		// Keeps the spinner in step when the index was changed by next/previous or by the end of a
		// video.
		songChooser.setSelection(selectedIndex);
	}

	private final Runnable lyricsRunnable = new Runnable() {
		public final void run() {
			synchronized (this) {
				refreshLyrics();
			}
		}
	};

	// Uses the same whole-line retry test as LyricsActivity and reposts lyricsRunnable every
	// second until other lines come back.
	private void refreshLyrics() {
		TextView tv = this.findViewById(R.id.tv_lyric_title_upper);
		tv.setText(SongRepository.getInstance().getSelectedSongs().get(selectedIndex).getTitle());
		FileContentLoader.getInstance();
		List<String> songLyrics = FileContentLoader.loadLines(this,
				SongRepository.getInstance().getSelectedSongs().get(selectedIndex).getTitle());
		showLyrics(songLyrics);

		// Retry every second while the lyrics are not available yet
		if (songLyrics.contains(getString(R.string.unable_to_fetch))
				|| songLyrics.contains(getString(R.string.not_ready))) {
			handler.postDelayed(lyricsRunnable, 1000);
		} else {
			handler.removeCallbacks(lyricsRunnable);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		selectedIndex = pos;
		playSelectedSong();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		bundle.putString("currentlySelectedId", currentSongId);
		bundle.putBoolean("PLAY_STATE", playing);
		bundle.putBoolean("ISFULLSCREEN", fullScreen);
		bundle.putInt("SELECTED_INDEX", selectedIndex);
		// All four values are written before super so onRestoreInstanceState can read them back.
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentSongId = savedInstanceState.getString("currentlySelectedId");
		playing = savedInstanceState.getBoolean("PLAY_STATE", false);
		fullScreen = savedInstanceState.getBoolean("ISFULLSCREEN", false);
		selectedIndex = savedInstanceState.getInt("SELECTED_INDEX", 0);
		if (!fullScreen) {
			// The selected songs may be null or shorter than the restored index, so refreshLyrics
			// can throw here.
			try {
				refreshLyrics();
			} catch (IndexOutOfBoundsException | NullPointerException ae) {
				ae.printStackTrace();
			}
		}
	}

	// Only direct children of action_layout are toggled; views nested deeper keep their state.
	private void setControlsEnabled(boolean enabled) {
		playing = enabled;
		seekBar.setEnabled(enabled);

		final LinearLayout ll = findViewById(R.id.action_layout);
		songChooser.setEnabled(enabled);
		for (int i = 0; i < ll.getChildCount(); i++) {
			ll.getChildAt(i).setEnabled(enabled);
		}
	}

	private final class PlaylistListener implements
			com.google.android.youtube.player.c.g {
		private PlaylistListener() {
		}
	}

	private final class StateListener implements com.google.android.youtube.player.c.e {
		String state;

		private StateListener() {
			state = "UNINITIALIZED";
		}

		@Override
		public final void a() {
			state = "LOADING";
		}

		@Override
		public final void a(String videoId) {
			state = String.format("LOADED %s", videoId);
			// Records the loaded id, then makes the same player.a() call that onPlayClick makes.
			player.a();
		}

		@Override
		public final void b() {
			state = "AD_STARTED";
		}

		@Override
		public final void c() {
			state = "VIDEO_STARTED";
		}

		@Override
		public final void d() {
			state = "VIDEO_ENDED";
			// Runs whatever click handler img_next has, so the end of a video follows the same
			// path as a tap on that view.
			findViewById(R.id.img_next).performClick();
		}

		@Override
		public final void a(com.google.android.youtube.player.c.a errorReason) {
			state = "ERROR (" + errorReason + ")";
			// After this error, player is null and the progress loop stops. The click handlers and
			// onStopTrackingTouch check for null before using it.
			if (errorReason == com.google.android.youtube.player.c.a.UNEXPECTED_SERVICE_DISCONNECTION) {
				player = null;
				handler.removeCallbacks(progressRunnable);
				setControlsEnabled(false);
			}
		}

	}

	private final class PlaybackStateListener implements
			com.google.android.youtube.player.c.d {
		String playbackState;
		String bufferingText;

		private PlaybackStateListener() {
			playbackState = "NOT_PLAYING";
			bufferingText = "";
		}

		@Override
		public final void a() {
			// Starts the one-second progress loop; b() and c() remove it.
			updateProgress();
			playbackState = "PLAYING";
		}

		@Override
		public final void b() {
			handler.removeCallbacks(progressRunnable);
			playbackState = "PAUSED";
		}

		@Override
		public final void c() {
			handler.removeCallbacks(progressRunnable);
			playbackState = "STOPPED";
			// Removing before posting leaves at most one resume check pending, two seconds after
			// the latest STOPPED report.
			handler.removeCallbacks(resumeRunnable);
			handler.postDelayed(resumeRunnable, 2000);
		}

		@Override
		public final void a(boolean isBuffering) {
			bufferingText = isBuffering ? "(BUFFERING)" : "";
		}
	}

	// Resumes playback if the player stopped by itself while it should be playing
	private final Runnable resumeRunnable = new Runnable() {
		public final void run() {
			synchronized (this) {
				try {
					// Acts only while playing is true, no buffering text is set and the last
					// report is still STOPPED.
					if (playing && playbackListener.bufferingText.trim().equals("")
							&& playbackListener.playbackState
									.equalsIgnoreCase("STOPPED")) {
						player.a();
					}
				} catch (Exception x) {

				}
			}
		}
	};

	private final Runnable progressRunnable = new Runnable() {
		public final void run() {
			synchronized (this) {
				updateProgress();
			}
		}
	};

	private final class PlaceholderListener implements
			com.google.android.youtube.player.c.b {
		// Do nothing.
	}

	// Integer percentage that reposts itself each second until removed. Example: player.c() 30 and
	// player.d() 120 give 30*100/120 = 25.
	public final void updateProgress() {
		seekBar.setProgress(player.c() * 100 / player.d());
		handler.postDelayed(progressRunnable, 1000);
	}

	public void onFullScreenClick(View v) {
		if (player == null)
			return;
		fullScreen = true;
		player.a(true);
	}

	public void onPlayClick(View v) {
		if (player == null)
			return;
		player.a();
		playing = true;
	}

	public void onPauseClick(View v) {
		if (player == null)
			return;
		player.b();
		playing = false;
	}

	public void onNextClick(View v) {
		// Wraps forward. Example: with 3 songs, index 2 becomes 3 % 3 = 0. The index still moves
		// when player is null.
		if (SongRepository.getInstance().getSelectedSongs().isEmpty())
			return;
		selectedIndex++;
		selectedIndex %= SongRepository.getInstance().getSelectedSongs().size();
		if (player == null)
			return;
		playSelectedSong();
	}

	public void onPreviousClick(View v) {
		// Wraps backward. Example: with 3 songs, index 0 becomes -1 and is reset to 2.
		selectedIndex--;
		if (selectedIndex < 0) {
			selectedIndex = SongRepository.getInstance().getSelectedSongs().size() - 1;
		}
		if (player == null)
			return;
		playSelectedSong();
	}

	@Override
	public void onBackPressed() {
		// In full screen, the first back press leaves full screen and reloads the lyrics skipped
		// meanwhile; otherwise the activity finishes.
		if (player == null) {
			finish();
		} else if (!fullScreen) {
			finish();
		} else if (fullScreen) {
			fullScreen = false;
			player.a(false);
			refreshLyrics();
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Only the progress loop stops here; lyricsRunnable and resumeRunnable are removed in
			// onDestroy.
			handler.removeCallbacks(progressRunnable);
		} catch (Exception x) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			handler.removeCallbacks(progressRunnable);
			handler.removeCallbacks(lyricsRunnable);
			handler.removeCallbacks(resumeRunnable);
		} catch (Exception x) {

		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Intentionally empty
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Intentionally empty
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (player == null)
			return;
		// Inverse of updateProgress. Example: progress 25 with player.d() 120 passes 25*120/100 =
		// 30.
		player.a(seekBar.getProgress() * player.d() / 100);
	}
	
	private void showLyrics(List<String> lyrics) {
		  LinearLayout ll = this.findViewById(R.id.linear_lyric_layout);
		  AppUtils.showAlphabetList(this, ll, lyrics);
	  }
	
	public void onTitleClick(View view) {
	  
	}
}
