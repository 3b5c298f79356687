/*
 * Shows one row per stored scene name and reports taps on a row to whichever Handler was set.
 * refresh() reloads the names from MyApp's preferences and redraws. getView() builds a new row on
 * every call, records it in viewCache, marks the selected row with its image, and attaches the
 * click, copy, edit and long-press listeners. Each listener stores the row's position in selected
 * and posts a message carrying it in arg1 after 100 ms. With no handler set, a tap only updates
 * selected.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.noma_christmas.MyApp;
import com.echo.noma_christmas.R;
import com.echo.noma_christmas.view.MusicColorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists saved scenes, filled by refresh() from preferences. The edit button is hidden in every
 * row.
 */
public class SceneAdapter extends BaseAdapter {
	public Context context;
	/**
	 * Receives the row messages; until setHandler is called, taps send nothing.
	 */
	public Handler handler;
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * -1 matches no position, so no row shows the selection image until setSelected or a tap. A
	 * tap changes this without redrawing, so the image moves only on the next redraw.
	 */
	public int selected = -1;

	public void refresh(int position) {
		// The list is cleared before reloading, so the names never duplicate. A "scene_count" of 0
		// leaves the list empty.
		names.clear();
		int count = MyApp.getInstance().cookiePrefs.getInt("scene_count", 0);
		if (count > 0) {
			// A missing "scenename" key is named from its 1-based index padded to three digits:
			// with "scene_count" 1 and no "scenename0", the single row reads "scene-001".
			for (int i = 0; i < count; i++)
				names.add(MyApp.getInstance().cookiePrefs.getString("scenename" + i, String.format("scene-%03d", i + 1)));
		}

		notifyDataSetChanged();
	}

	/**
	 * Redraws so the image moves to the new row; a position outside the list marks no row.
	 */
	public void setSelected(int position) {
		this.selected = position;
		notifyDataSetChanged();
	}

	public List<String> names = new ArrayList<String>();

	public SceneAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return names != null ? names.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null rather than throwing, unlike getView.
		return names != null && position >= 0 && position < names.size() ? names.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keyed by position; each getView call replaces the entry with the row it just built.
	 */
	public HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is not reused, so the holder and
		// listeners always belong to this position.
		convertView = inflater.inflate(R.layout.diy_item, null);
		SceneHolder holder = new SceneHolder();
		holder.name = ((TextView) convertView.findViewById(R.id.item_name));
		holder.image = (ImageView) convertView.findViewById(R.id.item_img);
		holder.edit = (Button) convertView.findViewById(R.id.item_edit);
		holder.copy = (Button) convertView.findViewById(R.id.item_copy);
		holder.edit.setVisibility(View.GONE);
		MusicColorView mv = (MusicColorView) convertView.findViewById(R.id.item_preview);
		// Previews in this list always use this fixed set of eight colours.
		mv.setLedColors(Color.rgb(0, 255, 255), Color.rgb(255, 0, 0), Color.rgb(255, 255, 0), Color.rgb(255, 255, 255), Color.rgb(0, 255, 0), Color.rgb(255, 255, 255), Color.rgb(255, 0,255), Color
				.rgb(0, 255, 255));

		viewCache.put(position, convertView);

		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position captured when the row was built is stored here, then sent as arg1.
				selected = position;
				if (handler != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = selected;
					// Message codes: 1 is edit, 2 is row click, 3 is copy and 4 is long press.
					// Each send first removes a pending message with the same code, so bursts
					// within 100 ms collapse.
					handler.removeMessages(1);
					handler.sendMessageDelayed(msg, 100);
				}
			}
		});

		holder.copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected = position;
				if (handler != null) {
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = selected;
					handler.removeMessages(3);
					handler.sendMessageDelayed(msg, 100);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected = position;
				if (handler != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = selected;
					handler.removeMessages(2);
					handler.sendMessageDelayed(msg, 100);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				selected = position;
				if (handler != null) {
					Message msg = new Message();
					msg.what = 4;
					msg.arg1 = selected;
					handler.removeMessages(4);
					handler.sendMessageDelayed(msg, 100);
				}
				// Returning true consumes the long press, so the row's click listener does not
				// also fire on release.
				return true;
			}
		});
		convertView.setTag(holder);
		if (position == selected)
			holder.image.setVisibility(View.VISIBLE);
		else
			holder.image.setVisibility(View.GONE);
		// Throws for a position past the end of names, so refresh() has to have run before rows
		// are drawn.
		holder.name.setText(names.get(position));
		return convertView;
	}

	public static class SceneHolder {
		public TextView name;
		public ImageView image;
		public Button edit, copy;
	}
}
