/*
 * Shows a caller-owned list of item maps as checkable rows, each map holding "ItemText" as the
 * label and Boolean "check" and "online" flags. A row click flips "check" inside that same list
 * and redraws the rows. After 500 ms it sends message 1 to the handler set through setHandler, and
 * the caller then reads the new state from its own list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.noma_christmas.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExistAdapter extends BaseAdapter {

    private Context context;
    private int selected = -1;
    private HashMap<Integer,View> views = new HashMap<Integer ,View>();
    private Handler handler;
    private ArrayList<HashMap<String,Object>> items;
    /**
     * Keeps a reference to the caller's list, so toggles made here change the caller's maps
     * directly.
     */
    public ExistAdapter(Context context, ArrayList<HashMap<String,Object>> items
    )
    {
        this .context = context;
        this. items = items;


    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public int getSelected() {
        return  selected;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null  && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.exist_item,parent,false);
        ExistItemHolder item = new ExistItemHolder();
        item.name = (TextView) convertView.findViewById(R.id.item_name);
        ImageView checkImage = (ImageView)convertView.findViewById(R.id.check_img);

        views.put(position ,convertView);
        convertView.setTag(item);
        // Unboxing the "check" and "online" values requires both keys to hold Booleans in every
        // map; a missing key fails with a NullPointerException.
        checkImage.setImageResource( (Boolean) items.get(position).get("check") ?  R.drawable.item_checked:R.drawable.item_uncheck);

        item.name.setText((String)items.get(position).get("ItemText"));
        boolean online = (Boolean)items.get(position).get("online");
        // Online items are drawn green and the rest white.
        item.name.setTextColor(online ? Color.GREEN : Color.WHITE);

       convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle the check state of the item
                if( (Boolean) items.get(position).get("check") ) {
                    items.get(position).put("check", false);
                }
                else {
                    items.get(position).put("check", true);
                }

                // Redrawing rebuilds every row, and that is what swaps the check image between
                // item_checked and item_uncheck.
                ExistAdapter.this.notifyDataSetChanged();
                if (handler != null) {
                    // Cancelling the pending message first means that several taps within 500 ms
                    // send a single message 1, 500 ms after the last tap.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1,500);
                }
            }
        });

        return convertView;
    }


    private static class ExistItemHolder {
        private TextView name;


    }
}
