/*
 * Shows ContentList entries as text rows with a nickname, the content and its creation time,
 * beside a fixed-size avatar area. Each getView call inflates a new row and sizes the avatar from
 * the screen dimensions. It fills the three text views from the item. No image is loaded: the
 * avatar always shows the same drawable as its background. The context must be an Activity, since
 * it supplies both the inflater and the display.
 */
package com.rentenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.JsonProxy;
import com.rentenia.squaredance.utils.JsonProxy.ContentList;

import java.util.List;

public class ContentListAdapter extends ArrayAdapter<JsonProxy.ContentList> {
	Context context;
	int resource;
	List<JsonProxy.ContentList> objects;

	public ContentListAdapter(Context context, int resource,
			List<ContentList> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = new ViewHolder();
		LayoutInflater mInflater = ((Activity) getContext())
				.getLayoutInflater();
		View row = mInflater.inflate(R.layout.content_list, null);
		vh.iv_user_image = (ImageView) row.findViewById(R.id.iv_user_image);
		vh.tv_user_nickname = (TextView) row
				.findViewById(R.id.tv_user_nickname);
		vh.tv_content_detail = (TextView) row
				.findViewById(R.id.tv_content_detail);
		vh.tv_content_time = (TextView) row.findViewById(R.id.tv_content_time);

		// The avatar is a fifteenth of the screen height and a seventh of its width, so a
		// 1080x1920 display gives 128 px by 154 px.
		int h = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();
		int w = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		ViewGroup.LayoutParams params1 = vh.iv_user_image.getLayoutParams();
		params1.height = h / 15;
		params1.width = w / 7;
		vh.iv_user_image.setLayoutParams(params1);
		row.setTag(vh);
		// getItem indexes the list given to the constructor, so position must be within its size.
		ContentList cl = getItem(position);
		vh.tv_user_nickname.setText(cl.getNickName());
		vh.tv_content_detail.setText(cl.getContent());
		// The time is shown exactly as the item returns it, with no formatting here.
		vh.tv_content_time.setText(cl.getCreateTime());
		// 默认头像
		vh.iv_user_image.setBackgroundResource(R.drawable.user_head_holder);
		return row;
	}

	/**
	 * Holds the four child views of one row. It is built fresh with every row.
	 */
	class ViewHolder {
		public ImageView iv_user_image;
		public TextView tv_user_nickname;
		public TextView tv_content_detail;
		public TextView tv_content_time;
	}
}
