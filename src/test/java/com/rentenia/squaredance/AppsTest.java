package com.rentenia.squaredance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.rentenia.squaredance.ui.RenteniaAppActivity;
import com.rentenia.squaredance.utils.APIResult;
import com.rentenia.squaredance.utils.DownloadAppService;
import com.rentenia.squaredance.utils.JsonProxy;

import example.videosite.VideoSiteServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {
	@Rule
	public Host host = new Host();

	@Test
	public void tappingAnAppDownloadsItsApkWithANotification() throws Exception {
		Activity activity = Robolectric.setupActivity(RenteniaAppActivity.class);
		final ListView apps = (ListView) activity.findViewById(R.id.lv_baomihuaapp);
		Host.waitFor(() -> apps.getAdapter() != null);
		assertEquals(2, apps.getAdapter().getCount());
		assertEquals("健身宝", ((JsonProxy.RenteniaApp) apps.getAdapter().getItem(1)).getAppname());
		apps.performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadAppService.class.getName(), intent.getComponent().getClassName());

		Service service = Robolectric.buildService(DownloadAppService.class, intent).create()
				.startCommand(0, 1).get();
		final NotificationManager nm = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("广场舞", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("下载完成", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		File apk = new File(Environment.getExternalStorageDirectory(), "rentenia_square/fitness.apk");
		assertArrayEquals(VideoSiteServer.streamBytes(
				"http://m.interface.videosite.example/apk/fitness.apk", 80000),
				Files.readAllBytes(apk.toPath()));

		activity.findViewById(R.id.btn_bamihuaapp_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serverVersionGivesTheNumberAndApkUrl() throws Exception {
		final JsonProxy.ServerVersion[] version = new JsonProxy.ServerVersion[1];
		APIResult.AResult.getServerVersion(new APIResult.CallbackHandler() {
			public void getResult(APIResult.CallBackResult result) {
				version[0] = JsonProxy.JsongetServerVersion(result.value);
			}
		});
		Host.waitFor(() -> version[0] != null);
		assertEquals(2, version[0].getVersion());
		assertEquals("http://m.interface.videosite.example/apk/squaredance_v2.apk", version[0].getApkurl());
	}
}
