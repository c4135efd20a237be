/*
 * Turns FocusPicture items into single-line rows that show only the video name. Each call inflates
 * a new row from the search title layout. No images or sizing are involved, but the context must
 * still be an Activity for its inflater.
 */
package com.rentenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.JsonProxy;
import com.rentenia.squaredance.utils.JsonProxy.FocusPicture;

import java.util.List;

public class HotSearchAdapter extends ArrayAdapter<JsonProxy.FocusPicture> {
	public HotSearchAdapter(Context context, int resource, List<FocusPicture> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = new ViewHolder();
		LayoutInflater mInflater = ((Activity) getContext())
				.getLayoutInflater();
		// A fresh row is inflated on every call.
		View row = mInflater.inflate(R.layout.search_title, null);
		vh.title = (TextView) row.findViewById(R.id.tv_search_title);
		row.setTag(vh);
		FocusPicture fp = getItem(position);
		// Reads the name field directly from the item.
		vh.title.setText(fp.videoname);
		return row;
	}

	class ViewHolder {
		public TextView title;
	}
}
