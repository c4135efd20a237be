package com.rentenia.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentenia.squaredance.ui.ClassificationActivity;
import com.rentenia.squaredance.ui.ClassificationDetailActivity;
import com.rentenia.squaredance.ui.VideoPlayActivity;
import com.rentenia.squaredance.utils.JsonProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	@Rule
	public Host host = new Host();

	@Test
	public void categoriesListAndOpenTheirVideos() throws Exception {
		Activity activity = Robolectric.setupActivity(ClassificationActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.lv_classification_list);
		Host.waitFor(() -> list.getAdapter() != null);
		assertEquals(6, list.getAdapter().getCount());
		JsonProxy.ClassificationList third = (JsonProxy.ClassificationList) list.getAdapter().getItem(2);
		assertEquals("民族舞", third.getClassname());
		assertEquals("http://img.videosite.example/class/103.jpg", third.getVideoimgurl());
		// 图片在后台下载后显示；再次显示时直接取缓存
		final ImageView image = (ImageView) list.getAdapter().getView(2, null, list)
				.findViewById(R.id.iv_classification_list);
		Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		ImageView again = (ImageView) list.getAdapter().getView(2, null, list)
				.findViewById(R.id.iv_classification_list);
		assertEquals(((BitmapDrawable) image.getDrawable()).getBitmap(),
				((BitmapDrawable) again.getDrawable()).getBitmap());
		list.performItemClick(null, 2, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClassificationDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(103, intent.getIntExtra("classid", 0));
		assertEquals("民族舞", intent.getStringExtra("classname"));
	}

	@Test
	public void categoryVideosShowTheCategoryGrid() throws Exception {
		Intent start = new Intent().putExtra("classid", 102).putExtra("classname", "健身操");
		Activity activity = Robolectric.buildActivity(ClassificationDetailActivity.class, start)
				.setup().get();
		assertEquals("健身操", HomeTest.text(activity, R.id.tv_classification_detail));
		final GridView grid = (GridView) activity.findViewById(R.id.gv_classification_detail);
		Host.waitFor(() -> grid.getAdapter() != null);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 3, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1024, intent.getIntExtra("videoid", 0));
		assertEquals("颈椎操", intent.getStringExtra("videoname"));
		activity.findViewById(R.id.btn_classdetail_back).performClick();
		assertTrue(activity.isFinishing());
	}

	// 列表还没载入就离开：加载对话框随界面关闭
	@Test
	public void leavingBeforeTheListLoadsClosesTheDialog() throws Exception {
		Intent detail = new Intent().putExtra("classid", 102).putExtra("classname", "健身操");
		ActivityController<?>[] screens = { Robolectric.buildActivity(ClassificationActivity.class),
				Robolectric.buildActivity(ClassificationDetailActivity.class, detail) };
		for (ActivityController<?> screen : screens) {
			screen.create();
			Dialog dialog = ShadowDialog.getLatestDialog();
			screen.destroy();
			assertFalse(dialog.isShowing());
			Host.waitFor(() -> true);
		}
	}
}
