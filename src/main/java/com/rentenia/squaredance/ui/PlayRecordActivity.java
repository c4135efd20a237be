/*
 * Lists up to ten recently played videos from the local playrecord table and opens the player for
 * the one tapped. onCreate obtains the database first, because the adapter's constructor queries
 * it at once through getPlayRecode; the resulting list of maps then backs the ListView. A tap
 * reads the selected map and passes its id, name, image URL and video URL to VideoPlayActivity as
 * Bundle extras. The back button finishes the activity.
 */
package com.rentenia.squaredance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentenia.async.AsyncBitmapLoaderIV;
import com.rentenia.db.DBHelper;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.ViewRecycler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放记录
 */
public class PlayRecordActivity extends SquareDanceActivity
{
	Context context;
	Intent intent;
	private ListView lv_play_record;
	Button btn_playrecord_back;
	/*--------------------------------视图回收--------------------------------------*/
	ViewRecycler mViewRecycler = new ViewRecycler();
	SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playrecord);

		context = this;
		intent = new Intent();
		// Must be set before BAdapter is built below, because its constructor reads db through
		// getPlayRecode.
		db = DBHelper.getDB(context);

		lv_play_record = (ListView) findViewById(R.id.lv_play_record);
		btn_playrecord_back = (Button)findViewById(R.id.btn_playrecord_back);
		/*--------------------------------listview--------------------------------------*/
		BAdapter adapter = new BAdapter(context);
		lv_play_record.setAdapter(adapter);
		/*--------------------------------点击响应--------------------------------------*/
		lv_play_record.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// getItemAtPosition returns the adapter's list entry, a HashMap built in
				// getPlayRecode, so this cast holds. videoid was stored as a boxed int, so the
				// Integer cast below unboxes without error.
				HashMap<String, Object> hashmap = (HashMap<String, Object>) parent.getItemAtPosition(position);
				/*--------------------------------Intent跳转--------------------------------------*/
				intent.setClass(PlayRecordActivity.this, VideoPlayActivity.class);
				Bundle b = new Bundle();
				b.putInt("videoid", (Integer) hashmap.get("videoid"));
				b.putString("videoname", (String) hashmap.get("videoname"));
				b.putString("videoimgurl", (String) hashmap.get("videoimgurl"));
				b.putString("videourl", (String) hashmap.get("videourl"));
				intent.putExtras(b);
				startActivity(intent);
			}

		});
		btn_playrecord_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mViewRecycler.recycleAllActiveViews();
	}

/*--------------------------------listview--------------------------------------*/
	public class BAdapter extends BaseAdapter
	{
		Context context;
		List<? extends Map<String, Object>> list;
		private AsyncBitmapLoaderIV asyncLoader = new AsyncBitmapLoaderIV();

		BAdapter()
		{
			list = getPlayRecode();
		}

		BAdapter(Context context)
		{
			list = getPlayRecode();
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.classificationlist_item, null);
			RelativeLayout rl_list = (RelativeLayout) convertView.findViewById(R.id.rl_list);
			final ImageView iv_classification_list = (ImageView)convertView.findViewById(R.id.iv_classification_list);
			TextView tv_classification_list = (TextView)convertView.findViewById(R.id.tv_classification_list);
			/*--------------------------------动态设置宽高--------------------------------------*/
			int h = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
			int w = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
			ViewGroup.LayoutParams lay = iv_classification_list.getLayoutParams();
			lay.height = h/10;//像素
			lay.width = w/4;//像素
			iv_classification_list.setLayoutParams(lay);
			ViewGroup.LayoutParams relayout = rl_list.getLayoutParams();
			relayout.height = h/10+10;//像素
			rl_list.setLayoutParams(relayout);
			/*--------------------------------获取动态地址网络图片--------------------------------------*/
			Bitmap cachedImage = asyncLoader.loadBitmap(iv_classification_list, (String)list.get(position).get("videoimgurl"), new AsyncBitmapLoaderIV.ImageCallBack()
					{
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap)
						{
							iv_classification_list.setImageBitmap(bitmap);
						}
					});
			// A null return means no bitmap was ready yet, so a placeholder is shown. When the
			// callback runs, it sets the loaded image on this row's view.
			if (cachedImage == null)
			{
				iv_classification_list.setImageResource(R.drawable.rentenia);
			} else
			{
				iv_classification_list.setImageBitmap(cachedImage);
			}
			/*--------------------------------获取动态文字--------------------------------------*/
			tv_classification_list.setText(((String) list.get(position).get("videoname")).replaceAll("&nbsp;", ""));
			return convertView;
		}
	}
	/*--------------------------------查询播放记录--------------------------------------*/
	public List<Map<String, Object>> getPlayRecode()
	{
		List<Map<String, Object>> watch = new ArrayList<Map<String, Object>>();
		// Returns distinct rows only, newest updatetime first, capped at ten by the limit
		// argument.
		Cursor cursor = db.query(true, "playrecord", new String[]
		{ "videoid", "videoname", "videoimgurl", "videourl" }, null, null,
				null, null, "updatetime DESC", "10");
		// The outer loop body runs once. moveToNext lands on row 0, and the inner loop walks every
		// row by position, leaving the cursor on the last one. The next moveToNext then returns
		// false, so each row is added exactly once. An empty result skips both loops and returns
		// an empty list.
		while (cursor.moveToNext())
		{
			for (int i = 0; i < cursor.getCount(); i++)
			{
				cursor.moveToPosition(i);
				int videoid = cursor.getInt(cursor
						.getColumnIndex("videoid"));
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
				watch.add(map);
			}
		}
		cursor.close();
		return watch;
	}
}
