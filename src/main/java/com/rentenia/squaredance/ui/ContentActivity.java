/*
 * Shows and posts comments for one video, with pull-down refresh and pull-up paging. The video id
 * comes from the launching intent's "videoid" extra. init fetches page 1, replaces list and the
 * adapter, and updates the comment count text. Pull-up requests the next page after the last
 * loaded comment's review ID and appends it to list. Pull-down and a successful post both call
 * init again. page holds the next page to request and grows only after a paging response arrives.
 */
package com.rentenia.squaredance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenia.adapter.ContentListAdapter;
import com.rentenia.refresh.PullToRefreshView;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.APIResult;
import com.rentenia.squaredance.utils.JsonProxy;
import com.rentenia.squaredance.utils.MyListView;
import com.rentenia.squaredance.utils.Util;
import com.rentenia.squaredance.utils.ViewRecycler;

import java.util.List;

public class ContentActivity extends SquareDanceActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	Context context;
	EditText et_content;
	Button btn_content_back;
	Intent intent;
	Button btn_send;
	String android_id;
	InputMethodManager imm;
	TextView tv_reviewCount;
	int videoid;
	List<JsonProxy.ContentList> list = null;
	List<JsonProxy.ContentList> list2 = null;
	List<JsonProxy.ContentList> list3 = null;
	MyListView lv_content;
	Bundle bundle;
	/**
	 * Starts at 2 because init always loads page 1.
	 */
	int page = 2;

	ViewRecycler mViewRecycler = new ViewRecycler();
	PullToRefreshView mPullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		btn_content_back = (Button) findViewById(R.id.btn_content_back);
		et_content = (EditText) findViewById(R.id.et_content);
		lv_content = (MyListView) findViewById(R.id.lv_content);
		tv_reviewCount = (TextView) findViewById(R.id.tv_reviewCount);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.refresh_root2);
		btn_send = (Button) findViewById(R.id.btn_send);
		context = this;
		intent = getIntent();
		bundle = intent.getExtras();
		videoid = bundle.getInt("videoid");
		// Per-video value sent with each new comment: the Util.md5 result for videoid followed by
		// fixed text, so every comment posted on the same video carries the same value.
		android_id = Util.md5(videoid + "1" + "YOUR_API_SALT" + "5");

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		init();

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the exact empty string is rejected; text made of spaces is posted. The
				// keyboard is hidden in both branches.
				if (et_content.getText().toString() == null
						|| "".equals(et_content.getText().toString())) {
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
					Toast.makeText(context, "评论内容不能为空！", Toast.LENGTH_LONG)
							.show();
				} else {
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
					APIResult.AResult.addContent(
							videoid,
							android_id,
							et_content.getText().toString(),
							new APIResult.CallbackHandler() {
								@Override
								public void getResult(APIResult.CallBackResult result) {
									String errmsg = JsonProxy.JsongetContentResult(
											result.value).getErrmsg();
									// Success is detected by the server's errmsg text. On success
									// the input is cleared and init reloads page 1 so the new
									// comment appears.
									if (errmsg == "成功" || "成功".equals(errmsg)) {
										Toast.makeText(context, "评论成功！",
												Toast.LENGTH_LONG).show();
										et_content.setText("");
										init();
									} else {
										Toast.makeText(context, "评论失败！",
												Toast.LENGTH_LONG).show();
									}
								}
							});
				}

			}
		});

		btn_content_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mViewRecycler.recycleAllActiveViews();
	}

	public void init() {

		// Requests page 1 with 0 in the position where paging passes the last loaded review ID.
		// The result replaces list entirely, dropping any pages appended by onFooterRefresh.
		APIResult.AResult.getContentList(videoid, 1, 0, new APIResult.CallbackHandler() {

			@Override
			public void getResult(APIResult.CallBackResult result) {
				list = JsonProxy.JsongetContentList(result.value);
				ContentListAdapter adapter = new ContentListAdapter(context, 0,
						list);
				lv_content.setAdapter(adapter);
				tv_reviewCount.setText("共有"
						+ JsonProxy.JsongetreviewCount(result.value)
								.getReviewCount() + "条评论");

			}
		});

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 1000 ms delay lets the pull animation show before the footer is reset and the
		// request is sent.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();

				// 没有已加载的评论时无法取得最小ID
				if (list == null || list.isEmpty()) {
					return;
				}
				// The last item's review ID is the paging cursor. For example, with 20 comments
				// loaded, the first pull-up sends the 20th comment's ID together with page 2.
				int minid = list.get(list.size() - 1).getReviewID();

				APIResult.AResult.getContentList(videoid, page, minid,
						new APIResult.CallbackHandler() {

							@Override
							public void getResult(APIResult.CallBackResult result) {
								list2 = JsonProxy.JsongetContentList(result.value);
								// Appends in place, then builds a new adapter over the whole list.
								// page advances only here, so a pull whose response never arrives
								// repeats the same page next time.
								list.addAll(list2);
								ContentListAdapter adapter = new ContentListAdapter(
										context, 0, list);
								lv_content.setAdapter(adapter);
								page++;
							}

						});
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				// Resets the header first, then reloads page 1.
				init();
			}
		}, 1000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
		// space hides the keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 点击后隐藏软键盘
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
