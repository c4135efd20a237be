/*
 * Shows the downloads still in progress, one inflated row per unfinished path that InfoDao
 * reports, as long as a network was available when the activity was created. Creating a row builds
 * a MyListener, whose constructor starts a three-thread Downloader at once and registers it in
 * downloaders under its path. The Downloader reports through the listener's handler: what 0
 * carries the total length and what 1 the bytes done. When done reaches the length, the table
 * row's state becomes "downloaded" and the view row is removed. onStop pauses and forgets every
 * Downloader, and the next onStart rebuilds the rows from saved progress. Without a network,
 * relativeLayout3 is shown and the list is hidden.
 */
package com.rentenia.squaredance.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenia.async.AsyncBitmapLoaderIV;
import com.rentenia.db.DBHelper;
import com.rentenia.entity.download;
import com.rentenia.multithreading.Downloader;
import com.rentenia.multithreading.InfoDao;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.Util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadingActivity extends SquareDanceActivity {
	SQLiteDatabase db;
	List<Map<String, String>> data;
	Context context;
	boolean isNetwork;
	RelativeLayout relativeLayout3;
	LinearLayout ll_list;
	/**
	 * Keyed by download path, one entry per visible row; the delete button and onStop both remove
	 * entries.
	 */
	Map<String, Downloader> downloaders = new HashMap<String, Downloader>();// 界面上各下载地址的下载器
	
    
    private LinearLayout rootLinearLayout;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load);
        context=this;
        relativeLayout3=(RelativeLayout)findViewById(R.id.relativeLayout3);
        
        rootLinearLayout = (LinearLayout) this.findViewById(R.id.root);
        ll_list=(LinearLayout)findViewById(R.id.ll_list);
        
        db=DBHelper.getDB(context);
        
        // Checked only once, so later onStart calls reuse this result.
        isNetwork=Util.checkNetworkStatus(context);
    }
    
  
    @Override
    protected void onStart() {
    	super.onStart();
    	 if(isNetwork==true)
         {
        	InfoDao infoDao = new InfoDao(this);
            List<String> list = infoDao.queryUndone();
            // onStart runs again after every onStop, so old rows are cleared before the rows are
            // rebuilt.
            rootLinearLayout.removeAllViews();
            for (String path : list) {

                createDownload(path);
            }
         }
         else{
        	 relativeLayout3.setVisibility(View.VISIBLE);
        	 ll_list.setVisibility(View.GONE);
        	 
         }
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// 离开界面时停下下载，回来时onStart从保存的进度重新开始，不会同时有两个下载
    	for (Downloader downloader : downloaders.values()) {
    		downloader.pause();
    	}
    	downloaders.clear();
    }
    
    /**
     * Reads only the first row whose videourl matches and returns null when none does; callers
     * dereference the result at once, so every unfinished path needs a matching row.
     */
    public download getdownloadname(String videourl)
    {
    	download download = null;
    	 Cursor cursor= db.query("download", null, "videourl=?", new String[]{videourl}, null, null, null);
     	if(cursor.moveToNext()){
     		download=new download();
     		download.setVideoname(cursor.getString(cursor.getColumnIndex("videoname")));
     		download.setVideoimgurl(cursor.getString(cursor.getColumnIndex("videoimgurl")));
     	}
     	cursor.close();
     	
     	
		return download;
    }


	/**
     * 动态的生成了视图
     * @param path
     */
	
	private void createDownload(String path) {
        //步骤1：下载框子
        LayoutInflater inflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The children are found by index, so this code depends on download_style keeping the
        // order image, text group, action button, delete button.
        LinearLayout downloadLinearLayout = (LinearLayout) inflater.inflate(R.layout.download_style, null);
        //加载每个下载项里的组件
        ImageView imageView=(ImageView)downloadLinearLayout.getChildAt(0);
        
        LinearLayout linearLayout = (LinearLayout) downloadLinearLayout.getChildAt(1);
        TextView tv_name = (TextView) linearLayout.getChildAt(0);
        TextView textView = (TextView) linearLayout.getChildAt(1);
        Button button = (Button) downloadLinearLayout.getChildAt(2);
        Button btn_delete = (Button) downloadLinearLayout.getChildAt(3);
        final String name=getdownloadname(path).getVideoname();
        btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 // Stops this path's threads before its table row and partial file are removed.
				 downloaders.remove(path).pause();// 先停下这个下载的线程
				 db.delete("download", "videoname=?", new String[] { name });
				 File file=new File(getSDPath()+name+".mp4");
	             if(file.exists())
	                 {
	                    file.delete();
	                 }
				// textView sits in linearLayout, which sits in downloadLinearLayout, so the
				// grandparent is the whole row.
				rootLinearLayout.removeView((View)textView.getParent().getParent())	;
				
			}
		});
        try {
            // The MyListener constructor already starts the download; if it throws, the
            // RuntimeException is caught here and the row is never added.
            button.setOnClickListener(new MyListener(tv_name, textView,imageView, path));

            //步骤3：更新downloadLinearLayout到rootLinearLayout中
            rootLinearLayout.addView(downloadLinearLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	 public String getSDPath(){ 
         File sdDir = null; 
         boolean sdCardExist = Environment.getExternalStorageState()   
                             .equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在  
         if   (sdCardExist)   
         {                               
           sdDir = Environment.getExternalStorageDirectory();//获取跟目录
         }  
        
       // Builds the same folder as DownloadedActivity.getSDPath, so both screens resolve the same
       // .mp4 paths.
       return (sdDir == null ? "" : sdDir.toString())+"/"+"rentenia_square"+"/";   
      
      }
    /**
     * 点击下载按钮的监听事件
     */
	private final class MyListener implements View.OnClickListener {
		private TextView tv_name;
		private TextView textView;
		/**
		 * Zero until message 0 arrives; completion is detected by comparing it with the byte count
		 * done.
		 */
		private int fileLen;
		private Downloader downloader;
		private ImageView imageView;
        private String name;
		String videoimg;
		/**
		 * Each row has its own loader for the cover image.
		 */
		private AsyncBitmapLoaderIV asyncLoader = new AsyncBitmapLoaderIV();

		public MyListener(final TextView tv_name, TextView textView,final ImageView imageView,
				String path) {
			this.tv_name = tv_name;
			this.textView = textView;
			this.imageView=imageView;
			// The two getters call getdownloadname separately, so the table is queried twice.
			this.name=getdownloadname(path).getVideoname();
			this.videoimg=getdownloadname(path).getVideoimgurl();
			
			
			
			
			// Field initializers run before the constructor body, so this.handler already exists
			// when it is passed here.
			this.downloader = new Downloader(
					LoadingActivity.this.getApplicationContext(), this.handler);
			downloaders.put(path, this.downloader);
			try {
				this.downloader.download(path, 3);// 开始下载，使用3个线程
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LoadingActivity.this.getApplicationContext(), "下载过程中出现异常", Toast.LENGTH_SHORT)
						.show();
				throw new RuntimeException(e);
			}
		}

		/**
		 * The label is the state: while it reads 暂停 the download is running, so a click pauses it;
		 * any other label resumes.
		 */
		public void onClick(View v) {
			Button button = (Button) v;
			// 根据button上文字内容做相应操作
			if ("暂停".equals(button.getText())) {
				this.downloader.pause();
				button.setText("下载");
			} else {
				// 继续下载
				this.downloader.resume();
				button.setText("暂停");
			}


		}

		/**
		 * Created while the constructor runs on the main thread in onStart, so the Downloader's
		 * messages are handled on the UI thread and may touch views.
		 */
		private Handler handler = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:

					fileLen = msg.getData().getInt("fileLen");
					break;
				case 1:
					int done = msg.getData().getInt("done");
					tv_name.setText(name);
					// 更新下载文件的大小
					DecimalFormat df = new DecimalFormat("#####0.00");
					
					// Bytes are shown as megabytes of 1000*1000 with two decimals, e.g. done
					// 5250000 of fileLen 12345678 shows "5.25M/12.35M".
					textView.setText(""+df.format(Double.parseDouble(df.format(done))/1000/1000)+"M"+"/"+df.format(Double.parseDouble(df.format(fileLen))/1000/1000)+"M");
					
					// The image is resized to a tenth of the display height and a quarter of its
					// width on every progress message.
					int h=((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
					int w=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
					
					ViewGroup.LayoutParams layoutParams=imageView.getLayoutParams();
					layoutParams.height=h/10;
					layoutParams.width=w/4;
					imageView.setLayoutParams(layoutParams);
					// 此处使用了异步线程加载图片
	                final ImageView iv=imageView;  
	                Bitmap bitmap = asyncLoader.loadBitmap(imageView, videoimg,  
	                        new AsyncBitmapLoaderIV.ImageCallBack() {
	                            @Override  
	                            public void imageLoad(ImageView imageView, Bitmap bitmap) {  
	                                iv.setImageBitmap(bitmap);  
	                            }  
	                        });  
	                // A null result shows the rentenia placeholder; the callback sets the image on
	                // iv when it runs.
	                if (bitmap == null) {  
	                    iv.setImageResource(R.drawable.rentenia);  
	                } else {  
	                    iv.setImageBitmap(bitmap);  
	                }  
					
					
					// Completion relies on message 0 having set fileLen; the table row is matched
					// by videoname, and the state change moves it to DownloadedActivity's list.
					if (done == fileLen) {
						ContentValues contentValues = new ContentValues();
						contentValues.put("state", "downloaded");
						db.update("download", contentValues, "videoname=?",
								new String[] { name });
						
						rootLinearLayout.removeView((View)textView.getParent().getParent())	;
					}
					break;

				}
			}
		};
	}
}
