/*
 * Builds one list row per video entry: each call inflates a new row layout, sizes the thumbnail
 * and the row from the screen's height and width, shows the URL-decoded title and asks an async
 * loader for the thumbnail. A bitmap returned at once is shown directly; otherwise a placeholder
 * is shown until the loader's callback supplies the image.
 */
package com.rentenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentenia.async.AsyncBitmapLoaderIV;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.JsonProxy;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends ArrayAdapter<JsonProxy.VideoList> {

	private AsyncBitmapLoaderIV asyncLoader = new AsyncBitmapLoaderIV();
	/**
	 * Gets one soft reference per getView call, holding null when no bitmap was returned at once.
	 */
	private ArrayList<SoftReference<Bitmap>> mBitmapRefs = new ArrayList<SoftReference<Bitmap>>();

	List<JsonProxy.VideoList> objects;
	int resource;
	Context context;

	public SearchListAdapter(Context context, int resource,
			List<JsonProxy.VideoList> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		// Both this cast and the display lookups below require the adapter's context to be an
		// Activity.
		convertView = ((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.classificationlist_item, null);
		holder.rl_list = (RelativeLayout) convertView.findViewById(R.id.rl_list);
		holder.iv = (ImageView) convertView.findViewById(R.id.iv_classification_list);
		holder.title = (TextView) convertView.findViewById(R.id.tv_classification_list);
		int h = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();
		int w = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();

		// Size the thumbnail and the row relative to the screen
		ViewGroup.LayoutParams para1 = holder.iv.getLayoutParams();
		// On a 1920 by 1080 screen the thumbnail becomes 192 high and 270 wide, and the row 202
		// high.
		para1.height = h / 10;
		para1.width = w / 4;
		holder.iv.setLayoutParams(para1);

		ViewGroup.LayoutParams para = holder.rl_list.getLayoutParams();
		para.height = h / 10 + 10;
		holder.rl_list.setLayoutParams(para);

		convertView.setTag(holder);

		JsonProxy.VideoList vl = getItem(position);
		try {
			// If decoding fails, the row keeps the layout's default title text.
			holder.title.setText(URLDecoder.decode(vl.getTitle(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Returns the bitmap if it is ready now, else null; the callback then sets it on this
		// row's image view later.
		Bitmap bitmap = asyncLoader.loadBitmap(holder.iv,
				vl.getGraburl(), new AsyncBitmapLoaderIV.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView,
							Bitmap bitmap) {
						holder.iv.setImageBitmap(bitmap);
					}
				});
		if (bitmap == null) {
			holder.iv
					.setImageResource(R.drawable.rentenia);
		} else {
			holder.iv.setImageBitmap(bitmap);
		}
		mBitmapRefs.add(new SoftReference<Bitmap>(bitmap));
		return convertView;
	}

	class ViewHolder {
		public ImageView iv;
		public RelativeLayout rl_list;
		public TextView title;
	}
}
