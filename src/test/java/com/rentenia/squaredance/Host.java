package com.rentenia.squaredance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;

import com.rentenia.db.DBHelper;
import com.rentenia.squaredance.utils.APIResult;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import example.videosite.VideoSiteServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * 设备这一边（每个测试是应用的一次运行）：启动视频站替身并让代理指向它，SD卡已挂载，媒体播放器认得视频流
 */
public class Host extends ExternalResource {
	/**
	 * Created in before() and stopped in after(), so each test gets its own server.
	 */
	private VideoSiteServer server;

	@Override
	protected void before() throws Exception {
		server = new VideoSiteServer();
		int port = server.start();
		// The standard JVM proxy properties send plain-HTTP requests made through
		// HttpURLConnection to the local VideoSiteServer, whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				// Duration 60000 ms with no preparation delay, for every data source. PlayerTest's
				// progress and seek numbers are based on this 60000.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
	}

	// 应用进程结束：关闭数据库，StrictMode 恢复默认（VideoPlayActivity 设了泄漏即退出）
	@Override
	protected void after() {
		server.stop();
		DBHelper.getDB(RuntimeEnvironment.getApplication()).close();
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}

	/** 有网络，但视频站连不上：代理指向一个没人监听的端口 */
	static void cutOff() throws IOException {
		// Port 0 gives a free loopback port. Closing it at once leaves the proxy pointing at a
		// port with no listener.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
	}

	/** 等后台的接口请求都结束、处理完主线程的消息，直到条件成立 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 1000 rounds, about 20 s of sleeping plus the work in each round.
		for (int i = 0; i < 1000; i++) {
			// This is read before idle(). If a request thread posts its result while the looper
			// idles, the next round still runs and handles that result before the condition can
			// pass.
			boolean busy = apiBusy();
			shadowOf(Looper.getMainLooper()).idle();
			if (!busy && condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	// 还有 APIResult 的请求线程在运行
	private static boolean apiBusy() {
		// Any frame of APIResult or of a class whose name starts with it, such as its nested
		// classes, marks a thread as busy.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(APIResult.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}
}
