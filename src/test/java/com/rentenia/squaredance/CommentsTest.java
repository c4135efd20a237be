package com.rentenia.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import com.rentenia.squaredance.ui.ContentActivity;
import com.rentenia.squaredance.utils.APIConnection;
import com.rentenia.squaredance.utils.JsonProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	@Rule
	public Host host = new Host();

	private Activity activity;
	private ListView list;

	private void open(int videoid) throws Exception {
		activity = Robolectric.buildActivity(ContentActivity.class,
				new Intent().putExtra("videoid", videoid)).setup().get();
		list = (ListView) activity.findViewById(R.id.lv_content);
		Host.waitFor(() -> list.getAdapter() != null);
	}

	private JsonProxy.ContentList comment(int i) {
		return (JsonProxy.ContentList) list.getAdapter().getItem(i);
	}

	private void send(String text) {
		((EditText) activity.findViewById(R.id.et_content)).setText(text);
		activity.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void sendingACommentListsIt() throws Exception {
		open(1052);
		assertEquals("共有0条评论", HomeTest.text(activity, R.id.tv_reviewCount));
		send("");
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());

		final Object before = list.getAdapter();
		send("跳得真好 加油&再来!");
		Host.waitFor(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast())
				&& list.getAdapter() != before);
		assertEquals("", HomeTest.text(activity, R.id.et_content));
		assertEquals("共有1条评论", HomeTest.text(activity, R.id.tv_reviewCount));
		assertEquals(1, list.getAdapter().getCount());
		// 空格、中文和&原样到达服务器
		assertEquals("跳得真好 加油&再来!", comment(0).getContent());
		assertTrue(comment(0).getNickName().startsWith("匿名"));

		send("   ");// 服务器拒绝空白的评论
		Host.waitFor(() -> "评论失败！".equals(ShadowToast.getTextOfLatestToast()));

		activity.findViewById(R.id.btn_content_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pullDownReloadsAndPullUpAppendsOlderComments() throws Exception {
		APIConnection api = new APIConnection();
		for (int i = 1; i <= 12; i++) {
			api.get("m.interface.videosite.example/Interfaces/actions.ashx?actiontype=5&objid=1053&uid=1&nickname=n&userimgurl=&content=c" + i);
		}
		open(1053);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("c12", comment(0).getContent());
		assertEquals("共有12条评论", HomeTest.text(activity, R.id.tv_reviewCount));

		api.get("m.interface.videosite.example/Interfaces/actions.ashx?actiontype=5&objid=1053&uid=1&nickname=n&userimgurl=&content=c13");
		final Object before = list.getAdapter();
		HomeTest.drag(activity.findViewById(R.id.refresh_root2), 50, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.waitFor(() -> list.getAdapter() != before);
		assertEquals("c13", comment(0).getContent());
		assertEquals("共有13条评论", HomeTest.text(activity, R.id.tv_reviewCount));

		ScrollView page = (ScrollView) list.getParent();
		page.scrollTo(0, list.getHeight());// 滚到底部再上拉
		HomeTest.drag(activity.findViewById(R.id.refresh_root2), 400, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("c4", comment(9).getContent());
		assertEquals("c3", comment(10).getContent());
		assertEquals("c1", comment(12).getContent());
	}
}
