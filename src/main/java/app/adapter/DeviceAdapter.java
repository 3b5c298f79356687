/*
 * Feeds a list of device rows, each a HashMap of state values, into a list view. The constructor
 * builds a table of theme names and three effect names; getView uses both to turn an item's
 * numeric theme, effect and speed into a label. The theme names are the built-in string resources
 * first, then user-saved programs from the app's cookiePrefs. Taps on a row's theme button or
 * power icon are not handled here: they are posted to the handler given to setHandler, with the
 * row position in arg1 and what 2 or 3 telling them apart. Hub rows, type "0", replace the theme
 * label with a connection state.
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

import com.echo.noma_christmas.MainActivity;
import com.echo.noma_christmas.MyApp;
import com.echo.noma_christmas.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceAdapter extends BaseAdapter{
	public Context context;
    /**
     * Position of the row whose theme button was tapped last, or -1 before any tap. It is set
     * before the handler check, so it records the tap even when no handler is set.
     */
    public int selected = -1;
	public ArrayList<HashMap<String, Object>> items;
	/**
	 * May stay null; theme-button taps then only update selected and power-icon taps do nothing.
	 */
	public Handler handler;
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	/**
	 * Indexed directly by each item's "effect" value, so that value must be 0, 1 or 2.
	 */
	public String[] effectNames ;
	/**
	 * Theme names in display order; an item's "theme" value n shows names.get(n - 1), so theme 1
	 * is the first built-in entry.
	 */
	public ArrayList<String> names = new ArrayList<String>();
	public DeviceAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		this.items = items;
		effectNames = new String[]{context.getResources().getString(R.string.steady) ,context.getResources().getString(R.string.glimmer),context.getResources().getString(R.string.chasing)};
        names.add(this.context.getResources().getString(R.string.lightshow1));
        names.add(this.context.getResources().getString(R.string.lightshow2));
        names.add(this.context.getResources().getString(R.string.lightshow3));
        names.add(this.context.getResources().getString(R.string.lightshow4));
        names.add(this.context.getResources().getString(R.string.lightshow5));
        names.add(this.context.getResources().getString(R.string.cool_white));
        names.add(this.context.getResources().getString(R.string.theme05));
        names.add(this.context.getResources().getString(R.string.theme04));
        names.add(this.context.getResources().getString(R.string.theme07));
        names.add(this.context.getResources().getString(R.string.theme08));
        names.add(this.context.getResources().getString(R.string.theme09));

        names.add(this.context.getResources().getString(R.string.theme10));
        names.add(this.context.getResources().getString(R.string.theme11));
        names.add(this.context.getResources().getString(R.string.theme12));
        names.add(this.context.getResources().getString(R.string.theme13));
        names.add(this.context.getResources().getString(R.string.theme14));

        names.add(this.context.getResources().getString(R.string.theme15));
        names.add(this.context.getResources().getString(R.string.theme16));
        names.add(this.context.getResources().getString(R.string.theme17));
        names.add(this.context.getResources().getString(R.string.theme18));
        names.add(this.context.getResources().getString(R.string.theme19));
        names.add(this.context.getResources().getString(R.string.theme20));

        names.add(this.context.getResources().getString(R.string.theme21));
        names.add(this.context.getResources().getString(R.string.theme22));
        names.add(this.context.getResources().getString(R.string.theme23));
        names.add(this.context.getResources().getString(R.string.theme24));
        names.add(this.context.getResources().getString(R.string.theme25));

        names.add(this.context.getResources().getString(R.string.theme26));
        names.add(this.context.getResources().getString(R.string.theme27));
        names.add(this.context.getResources().getString(R.string.theme28));
        names.add(this.context.getResources().getString(R.string.theme29));
        names.add(this.context.getResources().getString(R.string.theme30));

        names.add(this.context.getResources().getString(R.string.theme31));
        names.add(this.context.getResources().getString(R.string.theme32));
        names.add(this.context.getResources().getString(R.string.theme33));
        names.add(this.context.getResources().getString(R.string.theme34));
        names.add(this.context.getResources().getString(R.string.theme35));

        names.add(this.context.getResources().getString(R.string.theme36));
        names.add(this.context.getResources().getString(R.string.theme37));
        names.add(this.context.getResources().getString(R.string.theme38));
        names.add(this.context.getResources().getString(R.string.theme39));
        names.add(this.context.getResources().getString(R.string.red_blue));
        names.add(this.context.getResources().getString(R.string.multi_colour));
        names.add(this.context.getResources().getString(R.string.classic_multi_colour));

        // user-made programs follow the built-in themes
        int count = MyApp.getInstance().cookiePrefs.getInt("count", 0);
        // Stored programs are read in slot order. A slot with no saved "name"+i gets a default
        // name, so slot 0 becomes "diy-001" and slot 11 becomes "diy-012". A missing or zero count
        // adds nothing.
        if (count > 0) {
			for (int i = 0; i < count; i++)
				names.add(MyApp.getInstance().cookiePrefs.getString("name" + i, String.format("diy-%03d", i + 1)));
		}
	}
	
  @Override  
  public int getCount() {
     // A null list counts as empty rather than throwing.
     return items != null ? items.size() : 0;
  }  
  @Override  
  public Object getItem(int position) { 
     // Returns null for a null list or an out-of-range position instead of throwing.
     return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
  }  
  @Override  
  public long getItemId(int position) {
     return position; 
  }  
  
  /**
   * Holds the most recent row built for each position; a later getView for the same position
   * replaces the entry.
   */
  public HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
  @Override  
  public View getView(final int position, View convertView, ViewGroup parent) {
     // The incoming convertView is never reused: every call inflates a fresh row. The holder
     // tagged on it only gives later access to the name view.
     LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     convertView = inflater.inflate(R.layout.device_item, null);
     DeviceHolder holder = new DeviceHolder();
    holder.name = ((TextView)convertView.findViewById(R.id.item_name));
    ImageView onOff = (ImageView) convertView.findViewById(R.id.power_img);
    final ImageView dimImg = (ImageView) convertView.findViewById(R.id.item_dim_icon);
    final TextView dimValue = (TextView) convertView.findViewById(R.id.item_dim_value);

    TextView theme_value = (TextView) convertView.findViewById(R.id.item_theme_value);

    // Each item map must hold "theme", "effect", "speed", "switch", "dimmer", "online", "check",
    // "name" and "type", since these are unboxed or cast without null checks. Theme 100 gets its
    // own label. A theme of 0, or one above the size of the name list, leaves the text from the
    // layout.
    if((Integer) items.get(position).get("theme") == 100) {
      String state = context.getResources().getString(R.string.canada_day);
      theme_value.setText(state);
    } else if((Integer) items.get(position).get("theme") > 0
            && (Integer) items.get(position).get("theme") <= names.size()) {
      // With theme 2, effect 1 and speed 0 this builds "- " + names.get(1) + "-" + effectNames[1]
      // + "-1"; speed is shown one-based.
      String state = "- " + names.get((Integer) items.get(position).get("theme") - 1)
            + "-"
            + effectNames[(Integer) items.get(position).get("effect")]
            + "-"
            + String.valueOf(((Integer) items.get(position).get("speed")) + 1);
      theme_value.setText(state);
    }
    viewCache.put(position, convertView);
	 convertView.setTag(holder);
     Button btn = (Button)convertView.findViewById(R.id.theme_btn);
     btn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selected = position;
            if (handler != null) {
                Message msg = new Message();
                msg.what =2;
                msg.arg1 = selected;
                // Dropping any pending what=2 message before posting a new one 100 ms later means
                // quick repeated taps deliver only the last position.
                handler.removeMessages(2);
                handler.sendMessageDelayed(msg, 100);
            }
		}
     });

    // A switched-off device reads 0% whatever its stored dimmer value.
    dimValue.setText((Boolean) items.get(position).get("switch") ? items.get(position).get("dimmer") + "%" : "0%");
    // Only online devices get a click listener on the power icon; offline rows show the unchecked
    // icon and ignore taps.
    if ((Boolean) items.get(position).get("online")) {
       holder.name.setTextColor(Color.GREEN);
       if ((Boolean) items.get(position).get("check")) {
           onOff.setImageResource(R.drawable.item_checked);
    	        }
          else{
            onOff.setImageResource(R.drawable.item_uncheck);
    	       }
       onOff.setOnClickListener(new View.OnClickListener() {
		
		   @Override
		   public void onClick(View v) {
            if (handler != null) {
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = position;
				// Same 100 ms debounce as the theme button, but under what=3 so power taps and
				// theme taps do not cancel each other.
				handler.removeMessages(3);
				handler.sendMessageDelayed(msg, 100);
			}
		  }
      });
    } else {
        onOff.setImageResource(R.drawable.item_uncheck);
        holder.name.setTextColor(Color.WHITE);
    }
     holder.name.setText((String) items.get(position).get("name"));

        // a hub shows its connection type instead of a theme
        if (((String) items.get(position).get("type")).equals("0")) {
            // Runs after the name and theme text are set, so for hubs it overrides both. A
            // hubStateMap entry for the item's "mac" picks Ethernet when true and Wifi when false;
            // without an entry, the online flag picks Remote or Offline.
            dimImg.setVisibility(View.GONE);
            dimValue.setVisibility(View.GONE);
            holder.name.setText("Noma Hub");
            String state="  "+(MainActivity.hubStateMap .containsKey(items.get(position).get("mac"))?
                    MainActivity.hubStateMap.get(items.get(position).get("mac"))?"Connected by Ethernet":"Connected by Wifi"
                    :(Boolean) items.get(position).get("online")?"Connected by Remote":"Offline");
            theme_value.setText(state);
        }

     return convertView;
  }  
  
  /**
   * Keeps only the name view, and the tagged holder is not read back within this adapter.
   */
  public static class DeviceHolder {
	  public TextView name;
  }
}
