/*
 * Shows up to ten share records read from the local sharerecord table and opens the video player
 * for the one tapped. onCreate opens the database before it builds BAdapter, because the adapter's
 * constructor calls getShareRecode on that database at once. Each row is a map keyed videoid,
 * videoname, videoimgurl and videourl. The adapter shows each row's name and thumbnail, and the
 * click listener copies the same four keys into the extras for VideoPlayActivity.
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

public class ShareRecordActivity extends SquareDanceActivity{

	SQLiteDatabase db;
	Context context;
	Intent intent;
	ListView lv_share_record;
	Button btn_sharerecord_back;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharerecord);
		
		context = this;
		// One Intent serves every click; each tap sets the target class again and adds a new
		// bundle before starting the activity.
		intent = new Intent();
		//打开或创建数据库
		db = DBHelper.getDB(context);
		
		lv_share_record = (ListView) findViewById(R.id.lv_share_record);
		btn_sharerecord_back = (Button) findViewById(R.id.btn_sharerecord_back);
		
		// This must come after db is assigned, since the constructor queries it right away. The
		// list is read once and stays fixed for the adapter's life, so new share records appear
		// only when the activity is created again.
		BAdapter adapter = new BAdapter(context);
		lv_share_record.setAdapter(adapter);
		
		lv_share_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position,final long id) {
				// getItemAtPosition returns the adapter's own map, and videoid was stored there as
				// an autoboxed int, which is why the Integer cast holds.
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				intent.setClass(context,VideoPlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("videoid", (Integer) item.get("videoid"));
				bundle.putString("videoname", (String) item.get("videoname"));
				bundle.putString("videoimgurl", (String) item.get("videoimgurl"));
				bundle.putString("videourl", (String) item.get("videourl"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		btn_sharerecord_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

		ViewRecycler mViewRecycler = new ViewRecycler();
		
	    @Override
	protected void onDestroy() {
	super.onDestroy();
	mViewRecycler.recycleAllActiveViews();
	}

	/**
	 * 异步加载listview适配器
	 */
	public class BAdapter extends BaseAdapter {
		/**
		 * getView uses this to inflate rows and casts it to Activity to read the display size.
		 */
		Context context;
		List<? extends Map<String, Object>> list;
		private AsyncBitmapLoaderIV asyncLoader;
		BAdapter() {
			list = getShareRecode();
			asyncLoader = new AsyncBitmapLoaderIV();
		}

		BAdapter(Context c) {
			list = getShareRecode();
			
			asyncLoader = new AsyncBitmapLoaderIV();
			context = c;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		// 创建View方法
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not taken, so the sizing
			// and image lookup below run for each row shown.
			View view = LayoutInflater.from(context).inflate(R.layout.classificationlist_item, null);
			 // 获取布局中的控件

		    RelativeLayout rl_list=(RelativeLayout) view.findViewById(R.id.rl_list);
			final ImageView iv_classification_list = (ImageView)view.findViewById(R.id.iv_classification_list);
			TextView tv_classification_list = (TextView) view.findViewById(R.id.tv_classification_list);
						
			// 设置listView项高度和宽度根据屏幕分辨率比例
						int h = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
						// Sizes come from the raw display in pixels. On a 1080x1920 portrait
						// screen the thumbnail is 360 wide and 192 tall, and the row is 202 tall,
						// ten pixels more than the image.
						int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
						ViewGroup.LayoutParams lp = iv_classification_list.getLayoutParams();
						lp.height = h / 10;
						lp.width = w / 3;
						iv_classification_list.setLayoutParams(lp);
						
						ViewGroup.LayoutParams lp_rl = rl_list.getLayoutParams();
						lp_rl.height = h / 10+10;
						rl_list.setLayoutParams(lp_rl);
	
			
			// A non-null return is shown at once, and null gets the placeholder drawable. The
			// callback writes the bitmap it receives into this row's captured ImageView, not into
			// its imageView argument.
			Bitmap cachedImage = asyncLoader.loadBitmap(iv_classification_list, (String) list.get(position).get("videoimgurl"), new AsyncBitmapLoaderIV.ImageCallBack() {
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
			iv_classification_list.setImageBitmap(bitmap);}
			});
			if (cachedImage == null) {
			iv_classification_list.setImageResource(R.drawable.rentenia);
			} else {
			iv_classification_list.setImageBitmap(cachedImage);
			}
			 // Strips every literal &nbsp; entity from the stored name, so "a&nbsp;b" is shown as
			 // "ab".
			 tv_classification_list.setText(((String)list.get(position).get("videoname")).replaceAll("&nbsp;", ""));	
			return view;
		}
	}
	
	
	 public List<Map<String, Object>> getShareRecode(){
	        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	        // Returns distinct rows over the four columns, newest updatetime first, capped at ten
	        // by the limit argument.
	        Cursor cursor=db.query(true, "sharerecord", new String[]{"videoid","videoname","videoimgurl","videourl"}, null, null, null, null, "updatetime DESC", "10");
	        //循环输出数据库内所有数据
	        while (cursor.moveToNext()) {
				// The first moveToNext lands on row 0, and this inner loop then walks every row,
				// leaving the cursor on the last one. The outer moveToNext then fails, so each row
				// is added once. An empty cursor skips both loops and yields an empty list.
				for(int i=0;i<cursor.getCount();i++){
					cursor.moveToPosition(i);
					//数据库取值     videoid,videoname,videoimgurl,videourl
					int videoid=cursor.getInt(cursor.getColumnIndex("videoid"));
					String videoname=cursor.getString(cursor.getColumnIndex("videoname"));
					String videoimgurl=cursor.getString(cursor.getColumnIndex("videoimgurl"));
					String videourl=cursor.getString(cursor.getColumnIndex("videourl"));
					//放入集合
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("videoid", videoid);
					map.put("videoname", videoname);
					map.put("videoimgurl", videoimgurl);
					map.put("videourl", videourl);
					list.add(map);
				}
			}
	        	
			// Closed only after every row's values have been copied into maps, since a closed
			// cursor can no longer be read.
			cursor.close();
	        return list;
		
	 }
	 
	 
	
	
}
