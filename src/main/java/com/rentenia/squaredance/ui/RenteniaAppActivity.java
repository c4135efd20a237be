/*
 * Lists downloadable apps fetched from the server and starts DownloadAppService to download the
 * tapped one. With network it requests the list. The callback binds the list to the ListView and
 * sets the click listener, so positions index the same listClass. Without network it only shows
 * relativeLayout3. The back button finishes the activity in both cases.
 */
package com.rentenia.squaredance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rentenia.adapter.RenteniaAPPAdapter;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.APIResult;
import com.rentenia.squaredance.utils.DownloadAppService;
import com.rentenia.squaredance.utils.JsonProxy;
import com.rentenia.squaredance.utils.Util;
import com.rentenia.squaredance.utils.ViewRecycler;

import java.util.List;

public class RenteniaAppActivity extends SquareDanceActivity {
	Context context;
	ListView lv_baomihuaapp;
	Button btn_bamihuaapp_back;
	RelativeLayout relativeLayout3;
	/**
	 * Null until the callback arrives; the click handler reads it by position.
	 */
	List<JsonProxy.RenteniaApp> listClass = null;
	ViewRecycler mViewRecycler = new ViewRecycler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baomihuaapp);
		context=this;
		btn_bamihuaapp_back = (Button) findViewById(R.id.btn_bamihuaapp_back);
		lv_baomihuaapp = (ListView) findViewById(R.id.lv_baomihuaapp);
		relativeLayout3=(RelativeLayout) findViewById(R.id.relativeLayout3);

		boolean isNetwork = Util.checkNetworkStatus(context);
		if (isNetwork) {
			APIResult.AResult.getRenteniaApp(new APIResult.CallbackHandler() {

				@Override
				public void getResult(APIResult.CallBackResult result) {
					listClass = JsonProxy.JsongetRenteniaApp(result.value);

					RenteniaAPPAdapter adapter = new RenteniaAPPAdapter(
							context, 0, listClass);
					lv_baomihuaapp.setAdapter(adapter);
					lv_baomihuaapp
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view,
										int position,
										long id) {
									// The service receives this app's own app_name string and the
									// tapped item's "downloadurl". Nothing here waits for the
									// download or checks its outcome.
									Intent updateIntent = new Intent(
											RenteniaAppActivity.this,
											DownloadAppService.class);
									updateIntent
											.putExtra(
													"app_name",
													getResources()
															.getString(
																	R.string.app_name));
									updateIntent.putExtra("downloadurl", listClass
											.get(position).getDownloadurl());
									startService(updateIntent);

								}
							});

				}
			});
		}else{
			
			// The list stays empty and gets no click listener in this branch.
			relativeLayout3.setVisibility(View.VISIBLE);
		}
		btn_bamihuaapp_back.setOnClickListener(new View.OnClickListener() {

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

}
