/*
 * Lists the rows of the local download table whose state is "downloaded", newest updatetime first,
 * in a SwipeListView. Swiping a row reveals a remove button, which deletes the row and its .mp4
 * file under the rentenia_square folder and rebuilds the list. Tapping a row opens
 * DownloadVideoPlayActivity with the row's id, name, image URL and local file path. The list is
 * rebuilt in onResume as well, so changes made on other screens appear on return.
 */
package com.rentenia.squaredance.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.rentenia.adapter.DownloadedAdapter;
import com.rentenia.db.DBHelper;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.SwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadedActivity extends SquareDanceActivity {
	SwipeListView lv_downloaded;
	SQLiteDatabase db;
	Context context;
	/**
	 * One Intent is reused for every tap; each tap replaces its class and extras before starting
	 * the activity.
	 */
	Intent intent;
	String videourl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloaded);

		context = this;
		intent = new Intent();

		db = DBHelper.getDB(context);
		lv_downloaded = (SwipeListView) findViewById(R.id.lv_downloaded);

		showListView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume always follows onCreate, so on first launch the list is built twice.
		showListView();
	}

	public void showListView() {
		DownloadedAdapter adapter = new DownloadedAdapter(this,
				context, 0, getDownload("downloaded"));

		// Each showListView builds a new adapter and listener, so p always indexes the data loaded
		// in that call.
		adapter.RightClickListener = new DownloadedAdapter.OnRightClick() {
			public void onItemRightClick(View v, int p) {
				// Closes the swiped row before acting on its button.
				lv_downloaded.hiddenRight();
				switch (v.getId()) {
				// 点击删除删除对应的item
				case R.id.bt_remove:
					// Queries again and takes position p, which matches the adapter only because
					// both queries use the same filter and ordering; the delete by videoname
					// removes every row with that name.
					String videoname = (String) getDownload("downloaded").get(p)
							.get("videoname");
					db.delete("download", "videoname=?", new String[] { videoname });
                    // The file path is built the same way as the one passed to the player: folder
                    // from getSDPath, then name plus ".mp4".
                    File file=new File(getSDPath()+videoname+".mp4");
                    if(file.exists())
                    {
                    	file.delete();
                    }
					showListView();
					break;
				default:
					break;
				}
			}
		};
		lv_downloaded.OnScrollView = new SwipeListView.ScrollViewHandler() {

			@Override
			public int getWidthByView(View v) {
				// 150 is the width used when the remove button cannot be found or measured and the
				// lookup throws.
				int RightWidth = 150;
				try {
					View button = v.findViewById(R.id.bt_remove);
					RightWidth = button.getWidth();
				} catch (Exception e) {

				}
				return RightWidth;
			}
		};
		lv_downloaded.setAdapter(adapter);
		lv_downloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();

				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) arg0
						.getItemAtPosition(arg2);

				// The local file path, not the stored videourl column, is what the player receives
				// as videourl.
				videourl = getSDPath() + map.get("videoname") + ".mp4";

				intent.setClass(context, DownloadVideoPlayActivity.class);

				// getDownload stores videoid as a boxed Integer, so this cast matches what the map
				// holds.
				bundle.putInt("videoid", (Integer) map.get("videoid"));
				bundle.putString("videoname", (String) map.get("videoname"));
				bundle.putString("videoimgurl", (String) map.get("videoimgurl"));
				bundle.putString("videourl", videourl);

				intent.putExtras(bundle);

				startActivity(intent);

			}
		});
	}

	/**
	 * Gives the external storage root plus "/rentenia_square/" when storage is mounted, otherwise
	 * just "/rentenia_square/".
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return (sdDir == null ? "" : sdDir.toString()) + "/rentenia_square/";

	}

	public List<Map<String, Object>> getDownload(String state) {
		List<Map<String, Object>> download = new ArrayList<Map<String, Object>>();
		Cursor cursor = db.query("download", new String[] { "videoid",
				"videoname", "videoimgurl", "videourl" }, "state=?",
				new String[] { state }, null, null, "updatetime DESC");
		// The inner loop reads every row and leaves the cursor on the last one, so the next
		// moveToNext returns false and each row is added once; an empty result leaves the list
		// empty.
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				int videoid = cursor.getInt(cursor.getColumnIndex("videoid"));
				String videoname = cursor.getString(cursor
						.getColumnIndex("videoname"));
				String videoimgurl = cursor.getString(cursor
						.getColumnIndex("videoimgurl"));
				String videourl = cursor.getString(cursor
						.getColumnIndex("videourl"));

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("videoid", videoid);
				map.put("videoname", videoname);
				map.put("videoimgurl", videoimgurl);
				map.put("videourl", videourl);
				download.add(map);
			}
		}
		cursor.close();
		return download;
	}

}
