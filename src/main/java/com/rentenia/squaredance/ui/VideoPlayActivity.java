/*
 * Plays one online video, picked by id from the launching extras or from the id query parameter of
 * a viewed link, and gives it like, comment, share and download actions. init() binds the views,
 * works out the video id and opens the database. onCreate then asks the server for the stream
 * details, starts playback and records the play in the playrecord table. Server replies arrive
 * through CallbackHandler.getResult and update the shared fields videoname, videoimgurl, url and
 * videourl. Those fields stay null until the reply comes, so the share, download and like buttons
 * do nothing before it. The handler and the helper threads hide the loading bar and the
 * auto-hiding control bars.
 */
package com.rentenia.squaredance.ui;

import static com.rentenia.squaredance.utils.Util.format;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.rentenia.adapter.RelatedVideoAdapter;
import com.rentenia.db.DBHelper;
import com.rentenia.entity.download;
import com.rentenia.multithreading.Downloader;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.APIResult;
import com.rentenia.squaredance.utils.APIResult.CallBackResult;
import com.rentenia.squaredance.utils.APIResult.CallbackHandler;
import com.rentenia.squaredance.utils.BadgeView;
import com.rentenia.squaredance.utils.JsonProxy;
import com.rentenia.squaredance.utils.Player;
import com.rentenia.squaredance.utils.Util;
import com.rentenia.squaredance.utils.ViewRecycler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Holds the player, the database handle and the video details as fields. Every button listener and
 * server callback reads and writes these fields.
 */
public class VideoPlayActivity extends SquareDanceActivity {

	String videourl;
	String url;
	Context context;
	Map<String, String> map;
	List<JsonProxy.FocusPicture> list = null;
	List<JsonProxy.ContentList> listCount = null;
	SQLiteDatabase db;
	Intent intent;
	Bundle bundle;
	ListView lv_related_video;
	ProgressBar loadprogress;
	Button btn_download, btn_share;
	Button btn_video_back;
	View btn_dianzan, btn_content;
	TextView tv_title;
	private Button btnPause, btnPlay;
	private static final int MESSAGETYPE_01 = 1;
	boolean visibility_Flag = true;
	String videoname, videoimgurl;
	int videoid, reviewCount;
	/**
	 * Static, so one playback position is shared by all instances. onPause stores the position
	 * here, onStart seeks back to it, and onDestroy resets it to 0 so the next video starts from
	 * the beginning.
	 */
	public static int seekto = 0;
	int zanCount;
	private RelativeLayout rl_control, rl_title, rl_surfaceView, relativeLayout3;
	private SeekBar skbProgress;
	private Button btnScreenFull;
	private SurfaceView surfaceView;
	private PowerManager powerManager;
	private WakeLock wakeLock;
	/**
	 * Only used in onDestroy, where all active views are recycled.
	 */
	ViewRecycler mViewRecycler = new ViewRecycler();

	// BadgeView类的对象
	BadgeView badge;
	BadgeView badge2;
	String android_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay);
		init();
		count();
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// The full wake lock keeps the screen on while a video plays. It is taken in onResume and
		// released in onPause.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"MyWake");
		
		btn_video_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoname == null) {
					return;// 视频还没载入
				}
				showShare();
			}
		});

		btn_download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoname == null) {
					return;// 视频还没载入
				}
				// Any row in the download table with this video name counts as already downloaded
				// or in progress, so a second download is refused.
				if ((getdownloadurl(videoname) != null)
						&& (!"".equals(getdownloadurl(videoname)))) {
					Toast.makeText(context, "此视频已下载或者正在下载中...",
							Toast.LENGTH_SHORT).show();
				} else {
					ContentValues values = new ContentValues();
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					// Calendar.MONTH counts from zero, so the month goes in as month + 1. For
					// example, January gives 0, which is stored as 1.
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DATE);
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					int second = c.get(Calendar.SECOND);
					String systemtime = year + "/" + format(month + 1) + "/"
							+ format(day) + " " + format(hour) + ":"
							+ format(minute) + ":" + format(second);
					values.put("videoid", videoid);
					values.put("videoname", videoname);
					values.put("videoimgurl", videoimgurl);
					values.put("videourl", url);
					values.put("updatetime", systemtime);
					values.put("state", "Loading");
					// The row must be inserted before createDownload. MyListener looks the video
					// name up again by this URL, and createDownload deletes the row if the
					// download cannot start.
					db.insert("download", null, values);
					String path = url;// 获取注入来的网络文件路径

					if (createDownload(path)) {
						Toast.makeText(context, "已加入下载列表", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		btn_dianzan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoname == null) {
					return;// 视频还没载入
				}
				// The local zan table decides whether this device has already liked the video. The
				// server count is only sent after the local row is written.
				if ((getzan(videoname) != null)
						&& (!"".equals(getzan(videoname)))) {
					Toast.makeText(context, "您已点过赞！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "点赞成功！", Toast.LENGTH_SHORT).show();
					ContentValues values = new ContentValues();
					values.put("videoid", videoid);
					values.put("videoname", videoname);
					db.insert("zan", null, values);
					APIResult.AResult.addZanCount(videoid, android_id,
							new CallbackHandler() {

								@Override
								public void getResult(CallBackResult result) {
									// Re-reads the counts from the server so the like badge shows
									// the new total.
									count();
								}
							});
				}
			}
		});

		btn_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the activity's own launch intent and bundle, pointed at ContentActivity,
				// so any extras already in the bundle are passed along too.
				intent.setClass(context, ContentActivity.class);
				bundle.putInt("videoid", videoid);
				bundle.putString("videoname", videoname);
				bundle.putString("videoimgurl", videoimgurl);
				bundle.putString("videourl", videourl);
				intent.putExtras(bundle);
				startActivity(intent);
				count();
			}
		});
		APIResult.AResult.getVideoUrl(videoid, new CallbackHandler() {
			@SuppressLint("NewApi")
			@Override
			public void getResult(CallBackResult result) {
				// The reply is parsed into key/value pairs. A missing title leaves videoname null,
				// which keeps the action buttons inert.
				map = Util.URLRequest(result.value);
				if (map.get("title") == null) {
					return;// 没有取到视频地址
				}
				try {
					videoname = URLDecoder.decode(map.get("title"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				videoimgurl = map.get("grabphotourl");
				// Builds the stream address from the host and stream_name values. url and videourl
				// get the same value, but download and share read one field while the play record
				// reads the other.
				videourl = "http://" + map.get("host") + "/pomoho_video/"
						+ map.get("stream_name") + ".mp4";
				url = "http://" + map.get("host") + "/pomoho_video/"
						+ map.get("stream_name") + ".mp4";
				player.playUrl(url);
				tv_title.setText(videoname);
				// Posts message 1 from a helper thread so the handler hides the loading progress
				// bar. It is skipped once onDestroy has set stopThread.
				new Thread() {
					@Override
					public void run() {
						if (stopThread == false) {
							Message msg = new Message();
							msg.what = MESSAGETYPE_01;
							handler.sendMessage(msg);
						}

					}
				}.start();
				surfaceView.setBackground(null);

				// 记录播放记录
				db.delete("playrecord",
						"videoname" + "=? and " + "videoimgurl" + "=?",
						new String[] { videoname, videoimgurl });
				// The play record for this name and image is deleted first, so the table holds one
				// row per video with the latest time.
				ContentValues values = new ContentValues();
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DATE);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				int second = c.get(Calendar.SECOND);
				String systemtime = year + "/" + format(month + 1) + "/"
						+ format(day) + " " + format(hour) + ":"
						+ format(minute) + ":" + format(second);
				values.put("videoid", videoid);
				values.put("videoname", videoname);
				values.put("videoimgurl", videoimgurl);
				values.put("videourl", videourl);
				values.put("updatetime", systemtime);
				db.insert("playrecord", null, values);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		count();
		APIResult.AResult.getVideoUrl(videoid, new CallbackHandler() {

			@SuppressLint("NewApi")
			@Override
			public void getResult(CallBackResult result) {
				map = Util.URLRequest(result.value);

				url = "http://" + map.get("host") + "/pomoho_video/"
						+ map.get("stream_name") + ".mp4";
				player.playVideoUrl(url);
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
	protected void onPause() {
		super.onPause();
		// Release here pairs with acquire in onResume, so the lock is held only while the activity
		// is in the foreground.
		wakeLock.release();
		player.pause();
		// Saves the position before leaving. The button swap shows Play, so the user sees a paused
		// state on return.
		seekto = player.getCurrentDuration();
		btnPause.setVisibility(View.GONE);
		btnPlay.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Set before the player stops so that helper threads started later skip posting to the
		// handler.
		stopThread = true;
		super.onDestroy();
		player.stop();
		seekto = 0;
		mViewRecycler.recycleAllActiveViews();
	}

	/**
	 * Binds all views, sets up the player, and fills in context, db, intent, bundle and videoid.
	 * android_id and the two badges are created last because they depend on videoid and the bound
	 * buttons.
	 */
	public void init() {
		lv_related_video = (ListView) findViewById(R.id.lv_related_video);
		btn_video_back = (Button) findViewById(R.id.btn_video_back);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_download = (Button) findViewById(R.id.btn_download);
		btn_dianzan = findViewById(R.id.btn_dianzan);
		btn_content = findViewById(R.id.btn_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Disk and network reads on the main thread are only logged. The VM policy, however, ends
		// the process when it finds a leaked SQLite object, which is why every cursor in the query
		// helpers is closed.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		loadprogress = (ProgressBar) this.findViewById(R.id.loadprogress);

		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_control = (RelativeLayout) findViewById(R.id.rl_control);
		rl_surfaceView = (RelativeLayout) findViewById(R.id.rl_surfaceView);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		int h = getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		android.view.ViewGroup.LayoutParams layoutParams = surfaceView
				.getLayoutParams();
		// The video area takes 9/20 of the screen height. For example, a 1920-pixel-tall display
		// gives 864 pixels, at full screen width.
		layoutParams.height = h * 9 / 20;
		layoutParams.width = w;
		surfaceView.setLayoutParams(layoutParams);

		rl_control.setVisibility(View.GONE);
		rl_title.setVisibility(View.GONE);

		btnScreenFull = (Button) this.findViewById(R.id.btnScreenFull);
		btnScreenFull.setOnClickListener(new ClickEvent());

		btnPause = (Button) this.findViewById(R.id.btnPause);
		btnPause.setOnClickListener(new ClickEvent());

		btnPlay = (Button) this.findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new ClickEvent());
		btnPlay.setVisibility(View.GONE);

		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		player = new Player(surfaceView, skbProgress);

		rl_surfaceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// visibility_Flag true means the bars are hidden. A tap shows them and starts a
				// thread that sends message 2 after 3000 ms, which hides them again. A second tap
				// within that time hides them at once.
				if (visibility_Flag == true) {
					rl_control.setVisibility(View.VISIBLE);
					rl_title.setVisibility(View.VISIBLE);
					visibility_Flag = false;
					new Thread() {
						@Override
						public void run() {
							if (stopThread == false) {
								try {
									sleep(3000);
								} catch (Exception e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					}.start();
				} else {
					rl_control.setVisibility(View.INVISIBLE);
					rl_title.setVisibility(View.INVISIBLE);
					visibility_Flag = true;
				}
			}
		});

		context = this;
		db = DBHelper.getDB(context);
		intent = getIntent();
		String action = intent.getAction();
		bundle = intent.getExtras();
		if (bundle == null) {
			// A bundle is always present after this, so the content button and related-video
			// clicks can put extras into it.
			bundle = new Bundle();// 链接打开时没有附加数据
		}

		// URI方式
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				// Link launches take the id from the query string. A missing or non-numeric id
				// makes parseInt throw. Related videos are only loaded for in-app launches, in the
				// else branch.
				videoid = Integer.parseInt(uri.getQueryParameter("id"));
			}
		} else {
			videoid = bundle.getInt("videoid");
			APIResult.AResult.getRelatedVideo(videoid, new CallbackHandler() {

				public void getResult(CallBackResult result) {
					// The server reply is wrapped in a result array so JsonProxy can parse it as
					// one JSON object.
					list = JsonProxy.JsongetRelatedVideo("{'result':["
							+ result.value + "]}");
					RelatedVideoAdapter adapter = new RelatedVideoAdapter(
							context, 0, list);
					lv_related_video.setAdapter(adapter);
					lv_related_video
							.setOnItemClickListener(new OnItemClickListener() {

								public void onItemClick(
										AdapterView<?> parentView, View view,
										int position, long id) {
									int videoid = list.get(position)
											.getVideoid();
									String videoname = null;
									try {
										videoname = URLDecoder.decode(
												list.get(position)
														.getVideoname(),
												"utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									String videoimgurl = list.get(position)
											.getVideoimgurl();
									String videourl = list.get(position)
											.getVideourl();
									// Opens the chosen related video in a new VideoPlayActivity,
									// using the reused intent and bundle, and finishes this one so
									// only one player remains.
									intent.setClass(context,
											VideoPlayActivity.class);
									bundle.putInt("videoid", videoid);
									bundle.putString("videoname", videoname);
									bundle.putString("videoimgurl", videoimgurl);
									bundle.putString("videourl", videourl);
									intent.putExtras(bundle);
									startActivity(intent);
									finish();
								}
							});
				}
			});
		}
		// Derived from videoid, so it has to come after videoid is set above.
		android_id = Util.md5(videoid + "1" + "SALT_PLACEHOLDER" + "1");
		badge = new BadgeView(this, btn_dianzan);
		badge2 = new BadgeView(this, btn_content);
	}

	/**
	 * Fetches the like and comment counts for videoid and shows them on the two badges. An empty
	 * reply list is treated as a failed request and leaves the badges unchanged.
	 */
	public void count() {
		APIResult.AResult.getZanContentCount(videoid, new CallbackHandler() {
			public void getResult(CallBackResult result) {
				listCount = JsonProxy.JsongetZanContentCount(result.value);
				if (listCount.isEmpty()) {
					return;// 请求失败
				}
				zanCount = listCount.get(0).getZanCount();
				reviewCount = listCount.get(0).getReviewCount();
				// A count of zero leaves the badge as it was. Counts above 99 show "99+": 150
				// shows "99+", while 42 shows "42".
				if (zanCount != 0) {
					if (zanCount > 99) {
						badge.setText("99+");
						badge.show();
					} else {
						badge.setText(zanCount + "");
						badge.show();
					}
				}
				if (reviewCount != 0) {
					if (reviewCount > 99) {
						badge2.setText("99+");
						badge2.show();
					} else {
						badge2.setText(reviewCount + "");
						badge2.show();
					}
				}
			}
		});
	}

	/**
	 * Opens the share UI with the video's title, image and mobile page link. It then records the
	 * share in the sharerecord table in the same replace-then-insert way as the play record.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// Overwrites the title set just above, so the video name is the title that gets shared.
		oks.setTitle(videoname);
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://m.video.example/m/" + videoid
				+ "_ly=appshare");
		// text是分享文本
		oks.setText(videoname + "http://m.video.example/m/" + videoid
				+ "_ly=appshare");
		// imageUrl是图片的网络路径
		oks.setImageUrl(videoimgurl);
		// url是分享链接
		oks.setUrl("http://m.video.example/m/" + videoid
				+ "_ly=appshare");
		// comment是我对这条分享的评论
		oks.setComment(videoname);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://m.video.example/m/" + videoid
				+ "_ly=appshare");
		// 启动分享GUI
		oks.show(this);

		// Removes an older share row for the same name and image, so the inserted row is the only
		// one for this video.
		db.delete("sharerecord",
				"videoname" + "=? and " + "videoimgurl" + "=?", new String[] {
						videoname, videoimgurl });
		ContentValues values = new ContentValues();
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		String systemtime = year + "/" + format(month + 1) + "/" + format(day)
				+ " " + format(hour) + ":" + format(minute) + ":"
				+ format(second);
		values.put("videoid", videoid);
		values.put("videoname", videoname);
		values.put("videoimgurl", videoimgurl);
		values.put("videourl", videourl);
		values.put("updatetime", systemtime);
		db.insert("sharerecord", null, values);
	}

	/**
	 * Returns a download holding only videourl from the first row matching the name, or null when
	 * there is none. The download button uses this as a "has this video been queued" check.
	 */
	public download getdownloadurl(String videoname) {
		Cursor cursor = db.query("download", null, "videoname=?",
				new String[] { videoname }, null, null, null);
		download dl = null;
		if (cursor.moveToNext()) {
			dl = new download();
			dl.setVideourl(cursor.getString(cursor.getColumnIndex("videourl")));
		}
		cursor.close();
		return dl;
	}

	/**
	 * Reverse lookup by stream URL. It returns the name and image of the first match, or null.
	 * MyListener depends on a row already existing for the path.
	 */
	public download getdownloadname(String videourl) {
		Cursor cursor = db.query("download", null, "videourl=?",
				new String[] { videourl }, null, null, null);
		download dl = null;
		if (cursor.moveToNext()) {
			dl = new download();
			dl.setVideoname(cursor
					.getString(cursor.getColumnIndex("videoname")));
			dl.setVideoimgurl(cursor.getString(cursor
					.getColumnIndex("videoimgurl")));
		}
		cursor.close();
		return dl;
	}

	/**
	 * Returns a non-null object when a zan row exists for the name, or null otherwise. The like
	 * button uses only that null check.
	 */
	public download getzan(String videoname) {
		Cursor cursor = db.query("zan", null, "videoname=?",
				new String[] { videoname }, null, null, null);
		download dl = null;
		if (cursor.moveToNext()) {
			dl = new download();
			dl.setVideoimgurl(cursor.getString(cursor
					.getColumnIndex("videoimgurl")));
		}
		cursor.close();
		return dl;
	}

	public MediaPlayer mediaPlayer; // 媒体播放器
	private Player player;
	/**
	 * Checked by the helper threads before posting to the handler. Set in onDestroy.
	 */
	boolean stopThread = false;

	// 隐藏加载进度条和控制栏
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_01:
				loadprogress.setVisibility(View.GONE);
				break;
			case 2:
				rl_control.setVisibility(View.INVISIBLE);
				rl_title.setVisibility(View.INVISIBLE);
				visibility_Flag = true;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * One listener is shared by the pause, play and full-screen buttons, which are told apart by
	 * view identity.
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
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					// 这时屏幕可能还没转过来：横屏时宽取长边，高取短边
					int h = getWindowManager().getDefaultDisplay().getHeight();
					int w = getWindowManager().getDefaultDisplay().getWidth();
					android.view.ViewGroup.LayoutParams layoutParams = surfaceView
							.getLayoutParams();
					// Landscape takes the short side as height and the long side as width. For
					// example, 1080 × 1920 gives a surface 1080 tall and 1920 wide, and the lower
					// panel is hidden.
					layoutParams.height = Math.min(h, w);
					layoutParams.width = Math.max(h, w);
					surfaceView.setLayoutParams(layoutParams);
					relativeLayout3.setVisibility(View.GONE);
				} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// 这时屏幕可能还没转过来：竖屏时高取长边，宽取短边
					int h = getWindowManager().getDefaultDisplay().getHeight();
					int w = getWindowManager().getDefaultDisplay().getWidth();
					android.view.ViewGroup.LayoutParams layoutParams = surfaceView
							.getLayoutParams();
					// Portrait uses 2/5 of the long side. For example, 1920 gives 768 pixels high
					// by 1080 wide, and the lower panel comes back.
					layoutParams.height = Math.max(h, w) * 2 / 5;
					layoutParams.width = Math.min(h, w);
					surfaceView.setLayoutParams(layoutParams);

					relativeLayout3.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Converts the bar position into a millisecond target but seeks only when the drag ends, not
	 * on each change.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Scales progress to the media duration. For example, progress 25 of max 100 on a
			// 200000 ms video gives 50000.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			player.mediaPlayer.seekTo(progress);
		}
	}

	/**
	 * Starts one download for a stream URL and tracks its progress through its own handler. When
	 * the done count equals the file length, the matching row is marked downloaded. The click
	 * toggles pause and resume.
	 */
	private final class MyListener implements OnClickListener {
		private Downloader downloader;
		private ImageView imageView;
		private TextView tv_name;
		private TextView textView;
		private String name;
		private int fileLen;
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// Message 0 carries the total length. Message 1 carries the running done
					// count, which is compared to it.
					fileLen = msg.getData().getInt("fileLen");
					break;
				case 1:
					int done = msg.getData().getInt("done");
					if (done == fileLen) {
						ContentValues values = new ContentValues();
						values.put("state", "downloaded");
						db.update("download", values, "videoname=?",
								new String[] { name });
					}
					break;
				}
			};
		};

		// path: 访问网络的资源路径
		public MyListener(TextView tv_name, TextView textView,
				ImageView imageView, String path) {
			this.tv_name = tv_name;
			this.textView = textView;
			this.imageView = imageView;
			// Finds the row inserted by the download button. If no row matches, the lookup returns
			// null and this call throws, which createDownload treats as a failed start.
			name = getdownloadname(path).getVideoname();
			this.downloader = new Downloader(getApplicationContext(), handler);
			try {
				downloader.download(path, 3);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "下载过程中出现异常", Toast.LENGTH_SHORT).show();
				// Rethrown so the constructor fails and createDownload can roll back the row.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			// The button's own label holds the state: "暂停" means it is running, so a click pauses
			// it and relabels it, and any other label resumes it.
			if ("暂停".equals(btn.getText())) {
				downloader.pause();
				btn.setText("下载");
			} else {
				downloader.resume();
				btn.setText("暂停");
			}
		}
	}

	/**
	 * Inflates a download_style row and wires its button to a new MyListener, which starts the
	 * download right away. The row is never attached to a parent here. Returns true once the
	 * download has started, and false when it failed.
	 */
	private boolean createDownload(String path) {
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout) factory.inflate(
				R.layout.download_style, null);
		// Child positions follow download_style: the image at 0, a nested layout at 1 and the
		// button at 2.
		ImageView imageView = (ImageView) linearLayout.getChildAt(0);
		LinearLayout childLinearLayout = (LinearLayout) linearLayout
				.getChildAt(1);
		TextView tv_name = (TextView) childLinearLayout.getChildAt(1);
		TextView textView = (TextView) childLinearLayout.getChildAt(1);
		Button pauseButton = (Button) linearLayout.getChildAt(2);
		try {
			pauseButton.setOnClickListener(new MyListener(tv_name, textView,
					imageView, path));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// 没能开始下载：去掉刚加的记录，不再提示已加入
			db.delete("download", "videoname=?", new String[] { videoname });
			return false;
		}
	}
}
