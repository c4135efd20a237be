/*
 * Shows the videos in one category as a grid and opens the player for a tapped video. It reads
 * "classid" and "classname" from the launching intent's extras, shows the name as the title and
 * requests that category's videos. The callback binds them to the GridView, dismisses the progress
 * dialog through handler from a short-lived thread, and installs the click listener. With no
 * network it skips all of this, including reading the extras, and shows relativeLayout3 instead of
 * relativeLayout2. The back button is wired in both cases.
 */
package com.rentenia.squaredance.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentenia.adapter.ClassificationDetailAdapter;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.APIResult;
import com.rentenia.squaredance.utils.JsonProxy;
import com.rentenia.squaredance.utils.Util;
import com.rentenia.squaredance.utils.ViewRecycler;

import java.util.List;

/**
 * 
 * 分类详情
 */
public class ClassificationDetailActivity extends SquareDanceActivity {

	Context context;
	GridView gv_classification_detail;
	TextView tv_classification_detail;
	 List<JsonProxy.FocusPicture> listDetail=null;
	 Intent intent;
	 private ProgressDialog progressDialog=null;
	 private static final int MESSAGETYPE_02 = 0x02;
	 private RelativeLayout relativeLayout2;
	 private RelativeLayout relativeLayout3;
	Button btn_classdetail_back;
	Bundle bundle;
	ViewRecycler mViewRecycler = new ViewRecycler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classificationdetail);
		context = this;
		intent = new Intent();
		tv_classification_detail = (TextView) findViewById(R.id.tv_classification_detail);
		gv_classification_detail = (GridView) findViewById(R.id.gv_classification_detail);
		relativeLayout2=(RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3=(RelativeLayout) findViewById(R.id.relativeLayout3);
		btn_classdetail_back = (Button) findViewById(R.id.btn_classdetail_back);
		
		boolean isNetwork = Util.checkNetworkStatus(context);
		if (isNetwork) {
			// 对话框
			progressDialog = ProgressDialog.show(context, "加载", "正在加载中,请稍候!");
			// Replaces the empty Intent created above, so later clicks retarget this incoming
			// intent. Extras must be present; a missing "classid" reads as 0 and a missing
			// "classname" as null.
			intent = getIntent();
			bundle = intent.getExtras();
			tv_classification_detail.setText(bundle.getString("classname"));
			APIResult.AResult.getClassificationDetail(bundle.getInt("classid"),
					new APIResult.CallbackHandler() {

						@Override
						public void getResult(APIResult.CallBackResult result) {
							listDetail = JsonProxy
									.JsongetClassificationDetail(result.value);

							ClassificationDetailAdapter adapter = new ClassificationDetailAdapter(
									context, 0, listDetail);
							gv_classification_detail.setAdapter(adapter);
							
							// Sending through handler keeps the dismiss on the thread that created
							// handler.
							new Thread() {
								public void run() {
									Message msg = new Message();
									msg.what = MESSAGETYPE_02;
									handler.sendMessage(msg);
								};
							}.start();
									

							// 列表的每个Item的点击事件
							gv_classification_detail
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view,
												int position,
												long id) {
											// The same intent and bundle are reused for each tap.
											// The incoming "classid" and "classname" stay in the
											// extras, and the four video keys are overwritten with
											// the tapped item's values; for example, tapping
											// position 2 replaces the values left by position 0.
											intent.setClass(context,
													VideoPlayActivity.class);
											bundle.putInt("videoid",
													listDetail.get(position)
															.getVideoid());
											bundle.putString("videoname",
													listDetail.get(position)
															.getVideoname());
											bundle.putString("videoimgurl",
													listDetail.get(position)
															.getVideoimgurl());
											bundle.putString("videourl",
													listDetail.get(position)
															.getVideourl());
											intent.putExtras(bundle);
											startActivity(intent);
										}
									});

						}
					});
		}
		else{
			relativeLayout2.setVisibility(View.GONE);
			relativeLayout3.setVisibility(View.VISIBLE);
		}
		// Registered outside the network check so the back button also works offline.
		btn_classdetail_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}
	/**
	 * Bound to the looper of the thread that constructs the activity. Only MESSAGETYPE_02 has an
	 * effect; code 1 and any other code do nothing.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_02:
				progressDialog.dismiss();
				break;
			case 1:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null in the offline branch, where no dialog was shown.
		if (progressDialog != null) {
			progressDialog.dismiss();// 离开时还在加载，关闭对话框
		}
		mViewRecycler.recycleAllActiveViews();
	}
		
}
