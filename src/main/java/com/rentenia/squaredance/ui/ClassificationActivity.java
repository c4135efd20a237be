/*
 * Shows the list of dance categories fetched from the server and opens the detail screen for a
 * tapped category. With no network, onCreate makes no request and swaps relativeLayout2 for
 * relativeLayout3. Otherwise it shows a progress dialog and requests the list. The callback binds
 * the list to the ListView, has a short-lived thread send MESSAGETYPE_01 to handler, which
 * dismisses the dialog, and only then installs the click listener, so clicks index the same
 * listClass the adapter shows.
 */
package com.rentenia.squaredance.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rentenia.adapter.ClassificationListAdapter;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.APIResult;
import com.rentenia.squaredance.utils.JsonProxy;
import com.rentenia.squaredance.utils.Util;
import com.rentenia.squaredance.utils.ViewRecycler;

import java.util.List;

/**
 * 分类界面
 * 
 */
public class ClassificationActivity extends SquareDanceActivity {
	Context context;
	Intent intent;
	private ListView lv_classification_list;
	private static final int MESSAGETYPE_01 = 0x01;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout3;
	List<JsonProxy.ClassificationList> listClass = null;
	private ProgressDialog progressDialog = null;
	ViewRecycler mViewRecycler = new ViewRecycler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classification);
		context = this;
		// One Intent instance is reused for every click; setClass and putExtras overwrite its
		// target and extras on each tap.
		intent = new Intent();
		lv_classification_list = (ListView) findViewById(R.id.lv_classification_list);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);

		boolean isNetwork = Util.checkNetworkStatus(context);
		if (isNetwork) {
			// 对话框
			progressDialog = ProgressDialog.show(context, "加载", "正在加载中,请稍候!");
			APIResult.AResult.getClassificationList(new APIResult.CallbackHandler() {

				@Override
				public void getResult(APIResult.CallBackResult result) {
					listClass = JsonProxy.JsongetClassificationList(result.value);

					ClassificationListAdapter adapter = new ClassificationListAdapter(
							context, 0, listClass);
					lv_classification_list.setAdapter(adapter);

					// The dismiss goes through handler instead of being called here, so it runs on
					// the thread that owns handler.
					new Thread() {
						public void run() {
							Message msg = new Message();
							msg.what = MESSAGETYPE_01;
							handler.sendMessage(msg);
						};
					}.start();

					// 列表的每个Item的点击事件
					lv_classification_list
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view,
										int position,
										long id) {
									intent.setClass(context,
											ClassificationDetailActivity.class);
									Bundle bundle = new Bundle();
									// The detail screen reads "classid" for its request and
									// "classname" for its title.
									bundle.putInt("classid",
											listClass.get(position)
													.getClassid());
									bundle.putString("classname",
											listClass.get(position)
													.getClassname());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});

				}
			});
		} else {

			relativeLayout2.setVisibility(View.GONE);
			relativeLayout3.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Built with the no-argument constructor during activity construction, so it is bound to that
	 * thread's looper; other message codes are ignored.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_01:
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Still null in the offline branch, where no dialog is shown.
		if (progressDialog != null) {
			progressDialog.dismiss();// 离开时还在加载，关闭对话框
		}
		mViewRecycler.recycleAllActiveViews();
	}

}
