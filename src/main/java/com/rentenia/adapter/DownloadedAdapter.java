/*
 * Lists downloaded videos stored as .mp4 files under a folder on external storage. Each row is a
 * map holding at least videoname, videoid and videoimgurl. getView inflates a row, builds the file
 * path from the video name and draws a scaled video frame as the thumbnail. Tapping a row starts
 * DownloadVideoPlayActivity with the video's details. A right-hand remove button forwards clicks
 * to the OnRightClick listener. The thumbnail is decoded on the calling thread each time a row is
 * built.
 */
package com.rentenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenia.async.AsyncBitmapLoaderIV;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.ui.DownloadVideoPlayActivity;
import com.rentenia.squaredance.ui.DownloadedActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DownloadedAdapter extends ArrayAdapter<Map<String, Object>> {
	Context context;
	int resource;
	private DownloadedActivity activity;
	List<Map<String, Object>> objects;
	private AsyncBitmapLoaderIV asyncLoader;
	/**
	 * Read only while a row is being built. Set it before the list renders, because rows built
	 * while it is null get no remove handler.
	 */
	public DownloadedAdapter.OnRightClick RightClickListener = null;

	public DownloadedAdapter(DownloadedActivity activity, Context context,
			int resource, List<Map<String, Object>> objects) {
		super(context, resource, objects);
		asyncLoader = new AsyncBitmapLoaderIV();
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The file path is the storage folder plus the video name plus ".mp4", so the name must
		// match the stored file name exactly.
		final String videourl = getSDPath()
				+ objects.get(position).get("videoname") + ".mp4";

		final ViewHolder vh = new ViewHolder();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.downloaded_list_item, null);

		vh.item_left = view.findViewById(R.id.item_left);
		vh.item_right = view.findViewById(R.id.item_right);
		vh.iv = (ImageView) view.findViewById(R.id.iv_downloaded_list);
		vh.title = (TextView) view.findViewById(R.id.tv_downloaded_list);
		vh.bt_remove = (Button) view.findViewById(R.id.bt_remove);

		// The context is cast to Activity for the display size, so the adapter must be given an
		// Activity.
		int h = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();
		int w = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		ViewGroup.LayoutParams params2 = vh.iv.getLayoutParams();
		// The thumbnail takes a tenth of the screen height and a quarter of its width, 192 px by
		// 270 px on 1080x1920. The left part is 10 px taller, 202 px.
		params2.height = h / 10;
		params2.width = w / 4;
		vh.iv.setLayoutParams(params2);

		ViewGroup.LayoutParams params1 = vh.item_left.getLayoutParams();
		params1.height = h / 10 + 10;
		vh.item_left.setLayoutParams(params1);

		// The thumbnail is cropped to exactly the image view's computed size.
		vh.iv.setImageBitmap(getVideoThumbnail(videourl, params2.width,
				params2.height, MediaStore.Images.Thumbnails.MICRO_KIND));

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is rebuilt with the activity's getSDPath at click time rather than
				// reusing the one built for the row.
				String videourl = activity.getSDPath()
						+ objects.get(position).get("videoname") + ".mp4";
				Intent intent = new Intent();
				intent.setClass(context, DownloadVideoPlayActivity.class);
				Bundle bundle = new Bundle();
				// The map must hold an Integer under videoid. Any other type fails the cast, and a
				// missing value fails on unboxing.
				bundle.putInt("videoid",
						(Integer) objects.get(position).get("videoid"));
				bundle.putString("videoname",
						(String) objects.get(position).get("videoname"));
				bundle.putString("videoimgurl",
						(String) objects.get(position).get("videoimgurl"));
				bundle.putString("videourl", videourl);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});

		// 宽度足够大，把删除按钮挤出可见区域
		vh.item_right.setLayoutParams(new LinearLayout.LayoutParams(100000,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Only the remove button gets this handler. The listener receives the clicked button and
		// the row position.
		if (RightClickListener != null) {
			View.OnClickListener onc = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RightClickListener.onItemRightClick(v, position);
				}
			};
			vh.bt_remove.setOnClickListener(onc);
		}
		vh.title.setText((String) objects.get(position).get("videoname"));

		return view;
	}

	/**
	 * When external storage is not mounted, the directory part is empty. The result is then just
	 * the folder name with leading and trailing slashes. Either way the path ends with a slash,
	 * ready for a file name to be appended.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return (sdDir == null ? "" : sdDir.toString()) + "/rentenia_square/";
	}

	/**
	 * createVideoThumbnail grabs a frame from the video, which may fail for a missing or
	 * unreadable file. extractThumbnail scales and center-crops that frame to width by height.
	 * OPTIONS_RECYCLE_INPUT recycles the full-size frame once the smaller copy is made.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	class ViewHolder {
		View item_left;
		View item_right;
		public ImageView iv;
		public TextView title;
		public Button bt_remove;
	}

	/**
	 * Callback for the remove button in a row, given the clicked view and the item position.
	 */
	public static interface OnRightClick {

		void onItemRightClick(View v, int position);
	}
}
