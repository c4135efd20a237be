/*
 * Builds one row per FocusPicture for a list or grid. Each getView call inflates a new item view,
 * sizes its image and title from the screen size, shows the video name and asks the
 * AsyncBitmapLoaderIV for the cover image. A placeholder drawable fills the image until the
 * loader's callback delivers a bitmap. The context must be an Activity, because both the inflater
 * and the display size come from it.
 */
package com.rentenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenia.async.AsyncBitmapLoaderIV;
import com.rentenia.async.AsyncBitmapLoaderIV.ImageCallBack;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.JsonProxy;
import com.rentenia.squaredance.utils.JsonProxy.FocusPicture;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ClassificationAdapter extends ArrayAdapter<JsonProxy.FocusPicture> {
	Context context;
	int resource;
	List<JsonProxy.FocusPicture> objects;
	/**
	 * One loader instance serves every row this adapter builds.
	 */
	private AsyncBitmapLoaderIV asyncLoader;
	/**
	 * Gets one soft reference per built row, including rows whose bitmap was still null.
	 */
	private ArrayList<SoftReference<Bitmap>> mBitmapRefs;

	public ClassificationAdapter(Context context, int resource,
			List<FocusPicture> objects) {
		super(context, resource, objects);
		asyncLoader = new AsyncBitmapLoaderIV();
		mBitmapRefs = new ArrayList<SoftReference<Bitmap>>();
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row, so every row gets its own holder.
		ViewHolder vh = new ViewHolder();
		LayoutInflater mInflater = ((Activity) getContext())
				.getLayoutInflater();
		View row = mInflater.inflate(R.layout.classification_item, null);
		vh.iv = (ImageView) row.findViewById(R.id.iv_classification);
		vh.title = (TextView) row.findViewById(R.id.tv_classification);

		// Image height is a seventh of the screen height, and image and title both get nine
		// twentieths of the width. On a 1080x1920 display that is 274 px high and 486 px wide.
		// Multiplying before dividing keeps the integer rounding to one step.
		int h = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams params1 = vh.iv.getLayoutParams();
		params1.height = h/7;
		params1.width = w*9/20;
		vh.iv.setLayoutParams(params1);
		row.setTag(vh);
		
		ViewGroup.LayoutParams params2 = vh.title.getLayoutParams();
		params2.width = w*9/20;
		vh.title.setLayoutParams(params2);
		
		// getItem reads from the list passed to the constructor.
		FocusPicture fp = getItem(position);
		vh.title.setText(fp.videoname);

		// A final copy lets the anonymous callback reach this row's image view.
		final ViewHolder fvh = vh;
		Bitmap bitmap = asyncLoader.loadBitmap(fvh.iv, fp.getVideoimgurl(),
				new ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						fvh.iv.setImageBitmap(bitmap);
					}
				});
		// A null result means the image is not available yet, so the placeholder stays until the
		// callback sets the bitmap.
		if(bitmap==null){
			fvh.iv.setImageResource(R.drawable.rentenia);
		}
		else{
			fvh.iv.setImageBitmap(bitmap);
		}
		mBitmapRefs.add(new SoftReference<Bitmap>(bitmap));
		
		return row;
	}

	class ViewHolder {
		public ImageView iv;
		public TextView title;
	}
}
