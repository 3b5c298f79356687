/*
 * Lists hubs as single-choice rows, marking the row at selected with the checked icon and the rest
 * unchecked. Tapping a row or its check image, or calling select, stores the position and calls
 * notifyDataSetChanged, so visible rows are rebuilt with the new mark; getChecked returns -1 until
 * a choice is made.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.noma_christmas.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HubAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<String> hubNames;
	/**
	 * Holds the last view built for each position; each rebuild replaces that entry.
	 */
	public HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
	public int selected = -1;
	
	public HubAdapter(Context context, ArrayList<String> hubNames) {
		this.context = context;
		this.hubNames = hubNames;
	}
	
	public void select(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}
	
	public int getChecked(){
		return selected;
	}

	@Override
	public int getCount() {
		if(hubNames != null) {
			return hubNames.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(hubNames != null && position>= 0 && position < hubNames.size()) {
			return hubNames.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater in = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is ignored, so the ViewHolder tag
		// is never read back here.
		View v = in.inflate(R.layout.hub_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.label = (TextView) v.findViewById(R.id.item_name);
		ImageView checkImageView = (ImageView) v.findViewById(R.id.check_img);
		viewMap.put(position, v);
		v.setTag(viewHolder);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selected = position;
				notifyDataSetChanged();
			}
		});
		checkImageView.setImageResource(position == selected ? R.drawable.item_checked : R.drawable.item_uncheck);
        // The label is the hub name after a fixed prefix: a hub named A shows Example Hub-A.
        viewHolder.label.setText("Example Hub-"+hubNames.get(position));
		checkImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selected = position;
				notifyDataSetChanged();
			}
		});
		return v;
	}
	
	public static class ViewHolder {
		public TextView label;
	}

}
