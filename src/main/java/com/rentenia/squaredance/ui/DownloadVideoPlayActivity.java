/*
 * Plays a downloaded video whose local path arrives in the intent extras, on a SurfaceView that a
 * Player drives together with the SeekBar. Tapping the video area shows the control bar, and a
 * background thread posts message 2 after three seconds so the handler hides it again on the UI
 * thread. The full-screen button flips the requested orientation and resizes the surface to match.
 * onStop pauses playback and keeps the position in seekto; onStart starts the file again and seeks
 * back to it. The wake lock is held from onResume to onPause.
 */
package com.rentenia.squaredance.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.APIResult;
import com.rentenia.squaredance.utils.APIResult.CallBackResult;
import com.rentenia.squaredance.utils.APIResult.CallbackHandler;
import com.rentenia.squaredance.utils.Player;

public class DownloadVideoPlayActivity extends SquareDanceActivity {
	private Player player;
	private SurfaceView surfaceView;
	private RelativeLayout rl_control, rl_surfaceView, relativeLayout3;
	private Button btnPause, btnPlay, btnScreenFull;
	private SeekBar skbProgress;
	/**
	 * True while the control bar is hidden, so the next tap on the video area shows it.
	 */
	boolean visibility_Flag = true;
	private PowerManager powerManager;
	/**
	 * Created once in onCreate; acquire in onResume and release in onPause keep it held only while
	 * the activity is in the foreground.
	 */
	private WakeLock wakeLock;
	Context context;
	Intent intent;
	Bundle bundle;
	/**
	 * Position taken from player.getCurrentDuration() in onStop; it is 0 on the first onStart
	 * because int fields default to zero.
	 */
	public int seekto;
	public MediaPlayer mediaPlayer;
	int videoid;
	String videoname, videoimgurl, videourl;
	Button btn_downloadvideo_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.downloadvideoplay);

		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView2);

		rl_control = (RelativeLayout) findViewById(R.id.rl_control2);
		rl_surfaceView = (RelativeLayout) findViewById(R.id.rl_surfaceView2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		btn_downloadvideo_back = (Button) findViewById(R.id.btn_downloadvideo_back);

		int h = getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();

		ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();

		// Surface takes the full width and 9/20 of the display height, e.g. a 1080x1920 portrait
		// display gives 1080x864.
		layoutParams.height = h * 9 / 20;
		layoutParams.width = w;

		surfaceView.setLayoutParams(layoutParams);

		// The control bar starts GONE, so the first tap on the video area shows it.
		rl_control.setVisibility(View.GONE);

		btnScreenFull = (Button) this.findViewById(R.id.btnScreenFull2);
		btnScreenFull.setOnClickListener(new ClickEvent());

		btnPause = (Button) this.findViewById(R.id.btnPause2);
		btnPause.setOnClickListener(new ClickEvent());

		btnPlay = (Button) this.findViewById(R.id.btnPlay2);
		btnPlay.setOnClickListener(new ClickEvent());
		// Pause and Play are swapped so only one of them is visible; playback starts on its own,
		// so Play starts hidden.
		btnPlay.setVisibility(View.GONE);

		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress2);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		player = new Player(surfaceView, skbProgress);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"MyWake");

		rl_surfaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// View changes must run on the UI thread, so the sleeping thread does not hide the
				// bar itself but sends what=2 to the handler.
				if (visibility_Flag) {
					rl_control.setVisibility(View.VISIBLE);
					visibility_Flag = false;
					new Thread() {
						public void run() {
							try {
								sleep(3000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}.start();
				} else {
					// INVISIBLE keeps the bar's layout space, while the initial GONE does not.
					rl_control.setVisibility(View.INVISIBLE);
					visibility_Flag = true;
				}
			}
		});
		context = this;
		intent = getIntent();
		// getExtras() is dereferenced at once, so the caller must put the extras;
		// DownloadedActivity supplies videoid, videoname, videoimgurl and videourl.
		bundle = intent.getExtras();

		videoid = bundle.getInt("videoid");
		videoimgurl = bundle.getString("videoimgurl");
		videoname = bundle.getString("videoname");
		videourl = bundle.getString("videourl");

		// The callback ignores the CallBackResult and plays the local path taken from the extras.
		APIResult.AResult.getVideoUrl(videoid, new CallbackHandler() {
			@Override
			public void getResult(CallBackResult msg) {
				player.playUrl(videourl);
			}
		});

		btn_downloadvideo_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread; it only acts on what=2.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				rl_control.setVisibility(View.INVISIBLE);
				visibility_Flag = true;
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * One listener class is shared by all three buttons and tells them apart by comparing view
	 * identity.
	 */
	class ClickEvent implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == btnPause) {
				player.pause();
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
			} else if (v == btnPlay) {
				player.play();
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
			} else if (v == btnScreenFull) {
				// Chooses on the requested orientation, not the current one; min and max of the
				// display sides give the right size whichever way the display reports, e.g. 1080
				// and 1920 give a 1920x1080 surface in landscape.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					// 强制为横屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

					// 这时屏幕可能还没转过来：横屏时宽取长边，高取短边
					int h = getWindowManager().getDefaultDisplay().getHeight();
					int w = getWindowManager().getDefaultDisplay().getWidth();

					ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();

					layoutParams.height = Math.min(h, w);
					layoutParams.width = Math.max(h, w);

					surfaceView.setLayoutParams(layoutParams);
					// relativeLayout3 is hidden in landscape so the surface can fill the screen;
					// the portrait branch shows it again.
					relativeLayout3.setVisibility(View.GONE);

				} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					// 强制为竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					// 这时屏幕可能还没转过来：竖屏时高取长边，宽取短边
					int h = getWindowManager().getDefaultDisplay().getHeight();
					int w = getWindowManager().getDefaultDisplay().getWidth();

					ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();

					// For a 1080x1920 display this gives a height of 1920*2/5 = 768 and a width of
					// 1080.
					layoutParams.height = Math.max(h, w) * 2 / 5;
					layoutParams.width = Math.min(h, w);

					surfaceView.setLayoutParams(layoutParams);
					relativeLayout3.setVisibility(View.VISIBLE);

				}

			}
		}
	}

	/**
	 * Turns seek bar drags into a seek on the player's MediaPlayer, applied only when the drag
	 * ends.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * 拖动位置按 seekBar.getMax() 的比例换算成的播放位置（毫秒）
		 */
		int progress;

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Multiplies before dividing so integer division keeps precision: max 100, progress 25
			// and duration 200000 give 25*200000/100 = 50000. Non-user changes overwrite this
			// value too, but they seek nothing.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking happens once, on release, instead of on every progress change during the
			// drag.
			player.mediaPlayer.seekTo(this.progress);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate and again on each return from the stopped state, restarting the file
		// and seeking to the position saved by onStop.
		APIResult.AResult.getVideoUrl(videoid, new CallbackHandler() {

			@Override
			@SuppressLint("NewApi")
			public void getResult(CallBackResult msg) {
				player.playVideoUrl(videourl);
				player.seekTo(seekto);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the position before leaving and switches the buttons to show Play, matching the
		// paused player.
		player.pause();
		seekto = player.getCurrentDuration();
		btnPause.setVisibility(View.GONE);
		btnPlay.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

}
