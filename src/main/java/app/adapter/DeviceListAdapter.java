/*
 * Binds each device map in the list to a device_item row, showing its theme name and preview,
 * timer times, power and brightness, online colouring, and light or hub layout. User actions on a
 * row do not change devices here. Instead they post Messages to the handler given by setHandler,
 * with what naming the action and arg1 the row position. Theme names and preview indexes are two
 * lists filled once in the constructor and read at theme number minus one. Custom themes, timers
 * and hub link state are read at bind time from the shared app preferences and from static
 * collections in MainActivity.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.echo.noma_christmas.MainActivity;
import com.echo.noma_christmas.MyApp;
import com.echo.noma_christmas.R;
import com.echo.noma_christmas.view.AlwaysMarqueeTextView;
import com.echo.noma_christmas.view.PreviewView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DeviceListAdapter extends BaseAdapter {
    public Context context;
    /**
     * getView reads the keys theme, color, mac, online, switch, dimmer, ItemText and type from
     * each map, so each map must hold them with the types cast there, or binding throws.
     */
    public ArrayList<HashMap<String, Object>> items = null;
    /**
     * Receives every action message; while it is null, clicks, long clicks and seekbar drags on
     * rows are ignored.
     */
    public Handler handler;

    /**
     * Row last clicked, long-clicked or dragged by the user; it stays -1 until the first such
     * action.
     */
    public int selectedPosition = -1;

    /**
     * Display names in theme order, 45 entries, so theme number n shows entry n-1; the last entry
     * is the custom theme name.
     */
    public ArrayList<String> themeNames = new ArrayList<String>();

    /**
     * Preview index per theme, 44 entries kept parallel to themeNames for themes 1 to 44; theme 45
     * has no entry.
     */
    public ArrayList<Integer> previewIndexes = new ArrayList<Integer>();


    public DeviceListAdapter(Context c, ArrayList<HashMap<String, Object>> itemList) {
        context = c;
        items = itemList;

        // Order matters: the position here is theme number minus one, and it must stay aligned
        // with previewIndexes.
        themeNames.add(context.getResources().getString(R.string.lightshow1));
        themeNames.add(context.getResources().getString(R.string.lightshow2));
        themeNames.add(context.getResources().getString(R.string.lightshow3));
        themeNames.add(context.getResources().getString(R.string.lightshow4));
        themeNames.add(context.getResources().getString(R.string.lightshow5));
        themeNames.add(context.getResources().getString(R.string.cool_white));
        themeNames.add(context.getResources().getString(R.string.theme05));
        themeNames.add(context.getResources().getString(R.string.theme04));
        themeNames.add(context.getResources().getString(R.string.theme07));
        themeNames.add(context.getResources().getString(R.string.theme08));
        themeNames.add(context.getResources().getString(R.string.theme09));
        themeNames.add(context.getResources().getString(R.string.theme10));
        themeNames.add(context.getResources().getString(R.string.theme11));
        themeNames.add(context.getResources().getString(R.string.theme12));
        themeNames.add(context.getResources().getString(R.string.theme13));
        themeNames.add(context.getResources().getString(R.string.theme14));
        themeNames.add(context.getResources().getString(R.string.theme15));
        themeNames.add(context.getResources().getString(R.string.theme16));
        themeNames.add(context.getResources().getString(R.string.theme17));
        themeNames.add(context.getResources().getString(R.string.theme18));
        themeNames.add(context.getResources().getString(R.string.theme19));
        themeNames.add(context.getResources().getString(R.string.theme20));
        themeNames.add(context.getResources().getString(R.string.theme21));
        themeNames.add(context.getResources().getString(R.string.theme22));
        themeNames.add(context.getResources().getString(R.string.theme23));
        themeNames.add(context.getResources().getString(R.string.theme24));
        themeNames.add(context.getResources().getString(R.string.theme25));
        themeNames.add(context.getResources().getString(R.string.theme26));
        themeNames.add(context.getResources().getString(R.string.theme27));

        themeNames.add(context.getResources().getString(R.string.theme28));
        themeNames.add(context.getResources().getString(R.string.theme29));
        themeNames.add(context.getResources().getString(R.string.theme30));
        themeNames.add(context.getResources().getString(R.string.theme31));
        themeNames.add(context.getResources().getString(R.string.theme32));
        themeNames.add(context.getResources().getString(R.string.theme33));
        themeNames.add(context.getResources().getString(R.string.theme34));
        themeNames.add(context.getResources().getString(R.string.theme35));
        themeNames.add(context.getResources().getString(R.string.theme36));
        themeNames.add(context.getResources().getString(R.string.theme37));

        themeNames.add(context.getResources().getString(R.string.theme38));
        themeNames.add(context.getResources().getString(R.string.theme39));
        themeNames.add(context.getResources().getString(R.string.red_blue));
        themeNames.add(context.getResources().getString(R.string.multi_colour));
        themeNames.add(context.getResources().getString(R.string.classic_multi_colour));
        themeNames.add(context.getResources().getString(R.string.custom_theme));


        // Values go to PreviewView.setIndex as they are; repeated values let several themes share
        // one preview, and the 34th entry is also used for theme 100.
        previewIndexes.add(0);
        previewIndexes.add(1);

        previewIndexes.add(175);
        previewIndexes.add(179);
        previewIndexes.add(177);

        previewIndexes.add(9);
        previewIndexes.add(9);

        previewIndexes.add(17);
        previewIndexes.add(17);
        previewIndexes.add(25);
        previewIndexes.add(25);

        previewIndexes.add(33);
        previewIndexes.add(37);
        previewIndexes.add(41);
        previewIndexes.add(45);
        previewIndexes.add(49);
        previewIndexes.add(53);

        previewIndexes.add(57);
        previewIndexes.add(61);
        previewIndexes.add(65);
        previewIndexes.add(73);
        previewIndexes.add(69);
        previewIndexes.add(77);
        previewIndexes.add(81);
        previewIndexes.add(85);
        previewIndexes.add(89);
        previewIndexes.add(93);

        previewIndexes.add(98);
        previewIndexes.add(108);
        previewIndexes.add(108);
        previewIndexes.add(108);

        previewIndexes.add(118);
        previewIndexes.add(123);

        previewIndexes.add(128);
        previewIndexes.add(133);
        previewIndexes.add(138);

        previewIndexes.add(168);
        previewIndexes.add(148);
        previewIndexes.add(153);
        previewIndexes.add(158);
        previewIndexes.add(163);

        previewIndexes.add(143);
        previewIndexes.add(173);
        previewIndexes.add(5);
    }

    /**
     * @param handler the handler to set
     */
    public void setHandler(Handler handler) {
        // Can be set after rows are bound, because listeners read this field when they fire, not
        // when they are created.
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list give null instead of throwing.
        return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a new row and attaches fresh listeners; convertView is not reused.
        View row = inflater.inflate(R.layout.device_item, parent, false);
        RelativeLayout mLightLayout = (RelativeLayout) row.findViewById(R.id.light_layout);
        RelativeLayout mHubLayout = (RelativeLayout) row.findViewById(R.id.hub_layout);
        // The layout must give these ids an AlwaysMarqueeTextView, or the cast throws.
        TextView mItemName = (AlwaysMarqueeTextView) row.findViewById(R.id.item_name);

        TextView mHubName = (TextView) row.findViewById(R.id.item_hub_name);
        TextView mHubStatus = (TextView) row.findViewById(R.id.item_hub_status);


        PreviewView mItemPreviewView = (PreviewView) row.findViewById(R.id.item_preview);
        ImageView mPowerImageView = (ImageView) row.findViewById(R.id.power_img);

        ImageView mItemDimIcon = (ImageView) row.findViewById(R.id.item_dim_icon);
        TextView mItemDimValue = (TextView) row.findViewById(R.id.item_dim_value);

        Button mThemeBtn = (Button) row.findViewById(R.id.theme_btn);

        TextView mItemDesc = (TextView) row.findViewById(R.id.item_dash);
        TextView mItemTimerDesc = (TextView) row.findViewById(R.id.timer_text);

        TextView mItemTimerDash = (TextView) row.findViewById(R.id.timer_dash);
        SeekBar mBarSeekBar = (SeekBar) row.findViewById(R.id.brightness_seekbar);
        RelativeLayout mTimePlaneLayout = (RelativeLayout) row.findViewById(R.id.timer_layout);

        TextView mThemeValue = (AlwaysMarqueeTextView) row.findViewById(R.id.item_theme_value);

        LinearLayout mNameLayout = (LinearLayout) row.findViewById(R.id.name_layout);
        RelativeLayout mPowerLayout = (RelativeLayout) row.findViewById(R.id.power_layout);

        // The theme button posts what 8 with the row position at once, with no delay or dedup.
        mThemeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 8;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        });

        // Theme 100 is checked first; it gets its own name and borrows previewIndexes entry 33,
        // the same preview as theme 34.
        if (((Integer) items.get(position).get("theme")) == 100) {
            mThemeValue.setText(this.context.getResources().getString(R.string.canada_day));
            mItemPreviewView.setIndex(previewIndexes.get(33));
        }
        else if ((((Integer) items.get(position).get("theme")) > 0) && (((Integer) items.get(position).get("theme")) <= 44)) {
            // Themes 1 to 44 index both lists at theme minus one; for example, theme 3 shows
            // themeNames entry 2 and preview index 175.
            mThemeValue.setText(themeNames.get(((Integer) items.get(position).get("theme")) - 1));
            mItemPreviewView.setIndex(previewIndexes.get(((Integer) items.get(position).get("theme")) - 1));
        } else if ((((Integer) items.get(position).get("theme")) == 45)) {
            // Theme 45 has a name but no preview entry, so the preview is hidden.
            mThemeValue.setText(themeNames.get(((Integer) items.get(position).get("theme")) - 1));
            mItemPreviewView.setVisibility(View.GONE);

        } else if ((((Integer) items.get(position).get("theme")) == 46)) {
            // Theme 46 is a single custom colour; a stored colour of 0 hides the preview instead
            // of drawing it.
            mThemeValue.setText(this.context.getResources().getString(R.string.custom_color));

            if ((((Integer) items.get(position).get("color")) != 0)) {
                mItemPreviewView.setCustomColor((Integer) items.get(position).get("color"));

            } else {
                mItemPreviewView.setVisibility(View.GONE);
            }

        } else {

            // Any other theme number is looked up in the custom theme ids; its position in that
            // list is the suffix used for the name and colour keys in the preferences.
            if (MainActivity.customThemeIds.contains(items.get(position).get("theme"))) {
                int customIndex = MainActivity.customThemeIds.indexOf(items.get(position).get("theme"));

                if (customIndex >= 0) {
                    // Only slots below the stored count are shown; for a higher slot the name and
                    // preview are left as the layout defines them.
                    if (customIndex < MyApp.getInstance().cookiePrefs.getInt("count", 0)) {
                        mThemeValue.setText(MyApp.getInstance().cookiePrefs.getString("name" + customIndex, this.context.getResources().getString(R.string.custom_theme)));

                        //set colors
                        int color1 = MyApp.getInstance().cookiePrefs.getInt("color1_" + customIndex, -1);
                        int color2 = MyApp.getInstance().cookiePrefs.getInt("color2_" + customIndex, -1);
                        int color3 = MyApp.getInstance().cookiePrefs.getInt("color3_" + customIndex, -1);
                        int color4 = MyApp.getInstance().cookiePrefs.getInt("color4_" + customIndex, -1);
                        int color5 = MyApp.getInstance().cookiePrefs.getInt("color5_" + customIndex, -1);
                        int color6 = MyApp.getInstance().cookiePrefs.getInt("color6_" + customIndex, -1);
                        int color7 = MyApp.getInstance().cookiePrefs.getInt("color7_" + customIndex, -1);

                        // Eight stored colours, each -1 when its key is missing, are handed to the
                        // preview in slot order.
                        mItemPreviewView.setLedColors(color1, color2, color3, color4, color5, color6, color7, MyApp.getInstance().cookiePrefs.getInt("color8_" + customIndex, -1));

                    }
                } else {
                    mItemPreviewView.setVisibility(View.GONE);
                    mThemeValue.setText(this.context.getResources().getString(R.string.custom_theme));
                }
            } else {
                // Theme numbers matched by no branch show no name and no preview.
                mItemPreviewView.setVisibility(View.GONE);
                mThemeValue.setText("");
            }
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row click records the position and posts what 2 after 100 ms; removing any
                // pending what 2 first means a quick double tap sends only the last one.
                selectedPosition = position;
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = selectedPosition;
                    handler.removeMessages(2);
                    handler.sendMessageDelayed(msg, 100);
                }
            }
        });

        row.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long click does the same with what 5 and returns true, which consumes the
                // event, so the click listener does not also fire.
                selectedPosition = position;
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.arg1 = selectedPosition;
                    handler.removeMessages(5);
                    handler.sendMessageDelayed(msg, 100);
                }

                return true;
            }
        });

        // brightness seekbar listener
        mBarSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Only user drags post; the setProgress calls made while binding report
                        // fromUser as false and send nothing.
                        if (fromUser) {
                            selectedPosition = position;
                            if (handler != null) {
                                Message msg = new Message();
                                msg.what = 6;
                                msg.arg1 = selectedPosition;
                                msg.arg2 = progress;
                                handler.removeMessages(6);
                                // Each drag step replaces the pending what 6, so only a value held
                                // for 300 ms is sent, with the progress carried in arg2.
                                handler.sendMessageDelayed(msg, 300);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }


                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        String macAddress = (String) (items.get(position).get("mac"));
        // Timer state is keyed by the device mac in the app preferences, and the panel background
        // shows whether a timer is on.
        if (MyApp.getInstance().cookiePrefs.getBoolean("timer_" + macAddress, false)) {
            mTimePlaneLayout.setBackgroundResource(R.drawable.btn_s);

            long startTimer = MyApp.getInstance().cookiePrefs.getLong("starttime_" + macAddress, 0);
            long stopTimer = MyApp.getInstance().cookiePrefs.getLong("stoptime_" + macAddress, 0);
            // Times are shown only when both are positive epoch milliseconds; for example, a start
            // of 18:05 and a stop of 23:30 local time print as 18:05 on one line and 23:30 below
            // it.
            if ((startTimer > 0) && (stopTimer > 0)) {
                Date startTime = new Date(startTimer);
                Date stopTime = new Date(stopTimer);
                mItemTimerDesc.setVisibility(View.VISIBLE);
                mItemTimerDash.setVisibility(View.VISIBLE);
                mItemTimerDesc.setText(String.format("%02d:%02d\n%02d:%02d", startTime.getHours(), startTime.getMinutes(), stopTime.getHours(), stopTime.getMinutes()));
            } else {
                mItemTimerDesc.setVisibility(View.GONE);
                mItemTimerDash.setVisibility(View.GONE);
            }
        } else {
            mTimePlaneLayout.setBackgroundResource(R.drawable.btn_n);
            mItemTimerDesc.setVisibility(View.GONE);
            mItemTimerDash.setVisibility(View.GONE);
        }

        mTimePlaneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    Message msg = new Message();
                    // The timer panel posts what 7 at once, with no delay.
                    msg.what = 7;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        });


        // Online rows show green names and, when switched on, the stored dimmer value on both the
        // seekbar and the label, so 75 gives 75%; rows that are off or offline show 0.
        if (((Boolean) (items.get(position).get("online")))) {
            mItemName.setTextColor(Color.GREEN);
            mHubName.setTextColor(Color.GREEN);
            if (((Boolean) (items.get(position).get("switch")))) {
                mPowerImageView.setImageResource(R.drawable.power_on);
                mBarSeekBar.setProgress((Integer) items.get(position).get("dimmer"));

                mItemDimValue.setText((Integer) items.get(position).get("dimmer") + "%");

            } else {
                mItemDimValue.setText("0%");

                mPowerImageView.setImageResource(R.drawable.power_off);
                mBarSeekBar.setProgress(0);
            }
        } else {
            mItemName.setTextColor(Color.WHITE);
            mHubName.setTextColor(Color.WHITE);
            mItemDimValue.setText("0%");

            mPowerImageView.setImageResource(R.drawable.power_off);
            mBarSeekBar.setProgress(0);
        }

        mItemName.setText((String) (items.get(position).get("ItemText")));
        mPowerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = position;
                    // arg2 is the requested state: 0 turns off a device whose switch is on, and 1
                    // turns it on. It reads the list when clicked, so a list changed since binding
                    // is used.
                    msg.arg2 = ((Boolean) (items.get(position).get("switch"))) ? 0 : 1;
                    handler.sendMessage(msg);
                }
            }
        });


        // Type strings 0 and 00 mark a hub; any other type gets the light layout.
        if (!((String) (items.get(position).get("type"))).equals("0") && !((String) (items.get(position).get("type"))).equals("00")) {
            mLightLayout.setVisibility(View.VISIBLE);
            mHubLayout.setVisibility(View.GONE);
        } else {
            mLightLayout.setVisibility(View.GONE);
            mHubLayout.setVisibility(View.VISIBLE);
            mHubName.setText(context.getResources().getString(R.string.noma_hub));


            String mac = (String) (items.get(position).get("mac"));
            // Hubs found in hubEthernetStates show Ethernet or Wifi when online. Offline hubs show
            // the offline text whether or not they are found, and online hubs that are not found
            // show nothing.
            if (MainActivity.hubEthernetStates.containsKey(mac)) {
                if (((Boolean) (items.get(position).get("online")))) {
                    if (MainActivity.hubEthernetStates.get(mac)) {
                        mHubStatus.setText(context.getResources().getString(R.string.connect_by_ethernet));
                    } else {
                        mHubStatus.setText(" Connected by Wifi");
                    }
                } else {
                    mHubStatus.setText(context.getResources().getString(R.string.hub_offline));
                }

            } else {
                if (((Boolean) (items.get(position).get("online")))) {
                    mHubStatus.setText("");
                } else {
                    mHubStatus.setText(context.getResources().getString(R.string.hub_offline));
                }
            }
        }


        return row;
    }
}
