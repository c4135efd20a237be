/*
 * Builds list rows for RenteniaApp items, each with an app icon and the app name. Each getView
 * call inflates a new row and sizes the icon and its RelativeLayout container from the screen
 * dimensions. It sets the name and requests the icon from a shared AsyncBitmapLoaderIV using the
 * item's icon URL. A placeholder drawable shows until the loader returns or calls back with a
 * bitmap. The context must be an Activity for the inflater and display size.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentenia.async.AsyncBitmapLoaderIV;
import com.rentenia.async.AsyncBitmapLoaderIV.ImageCallBack;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.JsonProxy;
import com.rentenia.squaredance.utils.JsonProxy.RenteniaApp;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class RenteniaAPPAdapter extends ArrayAdapter<JsonProxy.RenteniaApp> {
	Context context;
	int resource;
	List<JsonProxy.RenteniaApp> objects;
	/**
	 * One loader for all rows built by this adapter.
	 */
	private AsyncBitmapLoaderIV asyncLoader;
	/**
	 * Gets a soft reference to each row's bitmap as the row is built, even when it is still null.
	 */
	private ArrayList<SoftReference<Bitmap>> mBitmapRefs;

	public RenteniaAPPAdapter(Context context, int resource,
			List<RenteniaApp> objects) {
		super(context, resource, objects);
		asyncLoader = new AsyncBitmapLoaderIV();
		mBitmapRefs = new ArrayList<SoftReference<Bitmap>>();

		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = new ViewHolder();
		LayoutInflater mInflater = ((Activity) getContext())
				.getLayoutInflater();
		View row = mInflater.inflate(R.layout.baomihuaapp_list, null);
		vh.rl_list = (RelativeLayout) row.findViewById(R.id.rl_rentenia_list);
		vh.iv = (ImageView) row.findViewById(R.id.iv_rentenia_list);
		vh.title = (TextView) row.findViewById(R.id.tv_rentenia_list);

		int h = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();
		int w = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		// The icon takes a tenth of the screen height and a fifth of its width, so 192 px by 216
		// px on a 1080x1920 display.
		ViewGroup.LayoutParams params2 = vh.iv.getLayoutParams();
		params2.height = h / 10;
		params2.width = w / 5;
		vh.iv.setLayoutParams(params2);

		row.setTag(vh);
		ViewGroup.LayoutParams params1 = vh.rl_list.getLayoutParams();
		// The container is 10 px taller than the icon, 202 px in that example, to leave space
		// around it.
		params1.height = h / 10+10;
		vh.rl_list.setLayoutParams(params1);

		RenteniaApp app = getItem(position);
		vh.title.setText(app.getAppname());
		
		final ViewHolder fvh = vh;
		// The icon comes from the item's icon URL rather than a video image URL.
		Bitmap bitmap = asyncLoader.loadBitmap(fvh.iv, app.getIconurl(),
				new ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						fvh.iv.setImageBitmap(bitmap);
					}
				});
		// Without a bitmap yet, the placeholder fills the icon until the callback sets the real
		// one.
		if(bitmap==null){
			fvh.iv.setImageResource(R.drawable.rentenia);
		}
		else{
			fvh.iv.setImageBitmap(bitmap);
		}
		mBitmapRefs.add(new SoftReference<Bitmap>(bitmap));
		
		return row;
	}
	/**
	 * Keeps the row's container, icon and title together so the callback can reach the icon
	 * through a final reference.
	 */
	class ViewHolder {
		public RelativeLayout rl_list;
		public ImageView iv;
		public TextView title;
	}
}
