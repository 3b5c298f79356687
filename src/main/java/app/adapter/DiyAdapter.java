/*
 * Shows user-made entries whose names and eight preview colors live in MyApp's cookiePrefs under
 * index-based keys ("count", "name"+i, "color1_"+i to "color8_"+i). reload rebuilds the name list
 * from the stored count, and getView builds each row anew, painting a MusicColorView with that
 * row's colors. Row taps, edit and copy taps, and long presses record the position in selected and
 * post a delayed message to the Handler given through setHandler; without a handler they only
 * update selected. The image marks the selected row.
 */
package app.adapter;

import android.content.Context;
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

public class DiyAdapter extends BaseAdapter {

    private Context context;
    /**
     * -1 means no row is selected, so no row shows its image until setSelected or a click stores a
     * position.
     */
    private int selected = -1;
    private List<String> names = new ArrayList<String>();
    private HashMap<Integer,View> views = new HashMap<Integer ,View>();
    private Handler handler;

    public DiyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads the stored "count" and fills names with "name"+i for i from 0 to count-1. An entry
     * with no stored name gets a zero-padded default, e.g. i=0 gives "diy-001" and i=11 gives
     * "diy-012". A count of 0 leaves the list empty.
     */
    public  void reload(int count) {
        names.clear();
        int cnt = MyApp.getInstance().cookiePrefs.getInt("count", 0);
        for(int i =  0; i < cnt; i++) {
            names.add(MyApp.getInstance().cookiePrefs.getString("name"+ i,String.format("diy-%03d",i+1)));
        }
        this.notifyDataSetChanged();
    }
    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    /**
     * Redraws so the image moves to the given row; a value outside 0 to count-1 shows no image on
     * any row.
     */
    public void setSelected(int item) {
        this.selected = item;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names != null ? names.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list, such as -1, give null rather than throwing.
        return names != null  && position >= 0 && position < names.size() ? names.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.diy_item,parent,false);
        DiyItemHolder item = new DiyItemHolder();
        item.name = (TextView) convertView.findViewById(R.id.item_name);
        item.image = (ImageView) convertView.findViewById(R.id.item_img);
        item.editButton = (Button) convertView.findViewById(R.id.item_edit);
        item.copyButton = (Button) convertView.findViewById(R.id.item_copy);
        MusicColorView mv = (MusicColorView) convertView.findViewById(R.id.item_preview);
        // The preview colors are read from color1_<position> through color8_<position>, and a
        // missing key falls back to 0xffffffff, which is opaque white in ARGB.
        mv.setLedColors(
                MyApp.getInstance().cookiePrefs.getInt("color1_" + position ,0xffffffff),
                MyApp.getInstance().cookiePrefs.getInt("color2_"+position ,0xffffffff),
                MyApp.getInstance().cookiePrefs.getInt("color3_"+position ,0xffffffff),
                MyApp.getInstance().cookiePrefs.getInt("color4_"+position ,0xffffffff),
                MyApp.getInstance().cookiePrefs.getInt("color5_"+position ,0xffffffff),
                MyApp.getInstance().cookiePrefs.getInt("color6_"+position ,0xffffffff),
                MyApp.getInstance().cookiePrefs.getInt("color7_"+position ,0xffffffff),
                MyApp.getInstance().cookiePrefs.getInt("color8_"+position ,0xffffffff));
        views.put(position ,convertView);
        // message 1: edit the item, 3: copy it, 4: long press
        item.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing selected does not redraw, so the image only follows on the next
                // notifyDataSetChanged.
                selected = position;
                if (handler != null) {
                    Message m = new Message();
                    m.what = 1;
                    m.arg1 = selected;
                    // Dropping any pending message 1 before posting with a 100 ms delay turns
                    // rapid taps into one message carrying the latest position. The row click
                    // below uses the same code 1, so the row and this button replace each other's
                    // pending message.
                    handler.removeMessages(1);
                    handler.sendMessageDelayed(m,100);
                }
            }
        });
       item.copyButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               selected = position;
               if (handler != null) {
                   Message m = new Message();
                   m.what = 3;
                   m.arg1 = selected;
                   // Only pending code 3 messages are cancelled, so a copy tap does not drop a
                   // pending edit message.
                   handler.removeMessages(3);
                   handler.sendMessageDelayed(m,100);
               }
           }
       });

       convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                if (handler != null) {
                    Message m = new Message();
                    m.what = 1;
                    m.arg1 = selected;
                    handler.removeMessages(1);
                    handler.sendMessageDelayed(m,100);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selected = position;
                if (handler != null) {
                    Message m = new Message();
                    m.what = 4;
                    m.arg1 = selected;
                    handler.removeMessages(4);
                    handler.sendMessageDelayed(m,100);
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also send message 1.
                return true;

            }
        });
        convertView.setTag(item);

        // Rows other than the selected one use GONE, so their image takes no space.
        item.image.setVisibility(position == selected ?  View.VISIBLE: View.GONE);

        item.name.setText(names.get(position));
        return convertView;
    }


    private static class DiyItemHolder {
        private TextView name;

        private Button editButton;
        private Button copyButton;
        private ImageView image;
    }
}
