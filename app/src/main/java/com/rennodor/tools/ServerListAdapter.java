/*
 * Feeds a list view with one text row per server, showing the value stored under "server" in each
 * map. A row view is inflated from the item layout only when the list view has none to reuse, and
 * a reused row gets just its text rewritten.
 */
package com.rennodor.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennodor.activities.R;

import java.util.List;
import java.util.Map;

/**
 * List of servers; each map holds the server name under "server". The caller's list is kept, so
 * its changes show after notifyDataSetChanged.
 */
public class ServerListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<Map<String, Object>> list;

	public ServerListAdapter(Context context, List<Map<String, Object>> items) {
		inflater = LayoutInflater.from(context);
		this.list = items;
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
		// The id is the row's position, so an id doesn't follow its item when the list is
		// reordered or shrinks.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has this layout, so only the new text is needed.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_server_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv1)).setText((list.get(position).get("server")).toString());
		return convertView;
	}
}
