/*
 * Wraps a MediaPlayer that draws on a SurfaceView and mirrors the playback position on a SeekBar.
 * playUrl resets and prepares asynchronously; onPrepared marks the player ready, applies any
 * position stored by an earlier seekTo and starts playback, which also starts a once-per-second
 * progress update on the Handler. Until preparation ends, play and pause do nothing and seekTo
 * only stores the position, so a caller can restore a position right after loading.
 */
package com.rentenia.squaredance.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

/**
 * 视频播放器：MediaPlayer 画面显示在 SurfaceView 上，进度显示在 SeekBar 上
 */
public class Player implements MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback {
	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private boolean prepared = false;
	private int seekto = 0;// 准备好之后定位到的位置
	private Handler handler = new Handler();

	public Player(SurfaceView surfaceView, SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		// The surface may already exist when the player is built; otherwise surfaceCreated
		// attaches it later.
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			mediaPlayer.setDisplay(holder);
		}
	}

	// 播放时每秒更新进度条
	private Runnable updateProgress = new Runnable() {
		public void run() {
			if (prepared && mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Scales the position to the bar's range in long arithmetic: max 1000 at 30000
					// ms of 120000 gives 250.
					skbProgress.setProgress((int) ((long) skbProgress.getMax()
							* mediaPlayer.getCurrentPosition() / duration));
				}
				// Reschedules itself only while playing, so pausing ends the loop and play starts
				// it again.
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * 从头播放网络视频或本地文件
	 */
	public void playUrl(String url) {
		prepared = false;
		seekto = 0;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 界面回来时重新载入，随后的 seekTo 定位到原来的位置
	 */
	public void playVideoUrl(String url) {
		playUrl(url);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (seekto > 0) {
			mp.seekTo(seekto);
		}
		play();
	}

	public void play() {
		if (prepared) {
			mediaPlayer.start();
			// Removing before posting keeps a single update loop when play is called repeatedly.
			handler.removeCallbacks(updateProgress);
			handler.post(updateProgress);
		}
	}

	public void pause() {
		if (prepared) {
			mediaPlayer.pause();
		}
	}

	public void seekTo(int msec) {
		if (prepared) {
			mediaPlayer.seekTo(msec);
		} else {
			seekto = msec;
		}
	}

	/**
	 * 已播放到的位置（毫秒）
	 */
	public int getCurrentDuration() {
		// Before preparation this returns the stored target, so a position saved and restored
		// across a reload is kept.
		return prepared ? mediaPlayer.getCurrentPosition() : seekto;
	}

	public void stop() {
		handler.removeCallbacks(updateProgress);
		prepared = false;
		// After release the MediaPlayer cannot be used again, so this is the last call on this
		// instance.
		mediaPlayer.release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
