/*
 * A started service that downloads a file into a folder on external storage and reports progress
 * in a notification. Each start command runs its own thread and uses its startId both as the
 * notification id and to stop itself, so overlapping downloads get separate notifications. The
 * notification shows the start, each further tenth of progress, and completion or failure;
 * START_NOT_STICKY keeps the system from restarting the service after it is killed.
 */
package com.rentenia.squaredance.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.rentenia.squaredance.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载应用的apk到SD卡，在通知栏显示进度
 */
public class DownloadAppService extends Service {
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final String appName = intent.getStringExtra("app_name");
		final String downloadurl = intent.getStringExtra("downloadurl");
		notify(startId, appName, "开始下载", 0);
		new Thread() {
			@Override
			public void run() {
				InputStream in = null;
				FileOutputStream out = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							downloadurl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int total = conn.getContentLength();
					File dir = new File(Environment.getExternalStorageDirectory(),
							"rentenia_square");
					dir.mkdirs();
					// The file name is the last path segment of the URL, so downloading the same
					// URL again overwrites the earlier file.
					File file = new File(dir, downloadurl.substring(downloadurl
							.lastIndexOf('/') + 1));
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len, done = 0, percent = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						// 每增加10%更新一次通知
						if (total > 0 && done * 10L / total > percent / 10) {
							// Runs only when the tenths passed, done*10/total, exceed the last
							// reported tenth; long arithmetic avoids int overflow on large files.
							// If the last report was 10% and one read reaches 23%, 23% is shown
							// and the next report waits for 30%; an unknown length of -1 never
							// reports.
							percent = (int) (done * 100L / total);
							DownloadAppService.this.notify(startId, appName,
									"已下载" + percent + "%", percent);
						}
					}
					out.close();
					in.close();
					DownloadAppService.this.notify(startId, appName, "下载完成", 100);
				} catch (Exception e) {
					e.printStackTrace();
					// 出错时也关闭文件和网络流
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (Exception e1) {
					}
					DownloadAppService.this.notify(startId, appName, "下载失败", 0);
				}
				// Stops only for this start request; the service ends only once no later start is
				// outstanding.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * Posting again with the same id replaces the earlier notification; the bar's maximum is fixed
	 * at 100.
	 */
	private void notify(int id, String title, String text, int progress) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
				.setContentText(text).setProgress(100, progress, false)
				.build();
		notificationManager.notify(id, notification);
	}
}
