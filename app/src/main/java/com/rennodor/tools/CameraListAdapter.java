/*
 * Feeds a list view with rows built from maps: each row shows the map's "camera" value as text and
 * a radio image, which is checked only for the row at currentID (starting at 0, the first row).
 * getView inflates app_camera_list_item once per new view and keeps its two child views in a
 * Holder set as the view's tag. setList and setCurrentID only change fields, so the caller must
 * call notifyDataSetChanged before the list shows the change.
 */
package com.rennodor.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.activities.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<Map<String, Object>> list;
	Context context;
	int currentID = 0;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public CameraListAdapter(Context context, List<Map<String, Object>> items) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = items;
	}

	public void setList(ArrayList<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder myHolder = null;

		if (convertView == null) {
			myHolder = new Holder();
			convertView = inflater.inflate(R.layout.app_camera_list_item, null);

			myHolder.iv = (ImageView) convertView.findViewById(R.id.ratio_img);
			myHolder.tv1 = (TextView) convertView.findViewById(R.id.tv2);
			convertView.setTag(myHolder);
		} else {
			myHolder = (Holder) convertView.getTag();
		}
		// Both branches set a background because a reused view keeps the one from its previous
		// row.
		if (position==currentID){
			myHolder.iv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_clk));
		}else
			myHolder.iv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
		
		
		// A missing or null "camera" entry throws here.
		myHolder.tv1.setText((list.get(position).get("camera")).toString());

		return convertView;
	}
	public void setCurrentID(int currentID){
		this.currentID = currentID;
	}

	class Holder {
		ImageView iv;
		TextView tv1;
	}

}
