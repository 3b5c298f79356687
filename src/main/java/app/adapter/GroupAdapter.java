/*
 * Builds one list row per light group, showing the group's power state, brightness, timer window
 * and current theme, and turns touches on the row into Messages sent to the Handler given through
 * setHandler. Group membership comes from the app's cookiePrefs, while live device state comes
 * from MainActivity's static collections. getView picks one member light per group and displays
 * only that light's values. The constructor fills themeNames and previewIndexes so that a numeric
 * theme id can be turned into a label and a preview index. No messages are sent until setHandler
 * has supplied a non-null Handler.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.echo.noma_christmas.MainActivity;
import com.echo.noma_christmas.MyApp;
import com.echo.noma_christmas.R;
import com.echo.noma_christmas.view.AlwaysMarqueeTextView;
import com.echo.noma_christmas.view.PreviewView;

import java.util.ArrayList;
import java.util.Date;

public class GroupAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<String> groupNames;
	/**
	 * Receives row actions; while it is null, taps only update selected.
	 */
	public Handler handler;
	/**
	 * Position of the last row clicked, long-clicked or dragged by the user; -1 until then.
	 */
	public int selected = -1;

	/**
	 * Read as themeNames.get(theme - 1), so order matters. It holds 45 entries against 44 in
	 * previewIndexes; the last one ("Custom Theme") only serves theme 45, which has no preview.
	 */
	public ArrayList<String> themeNames = new ArrayList<String>();
	/**
	 * Preview indexes handed to PreviewView.setIndex, one per theme id 1 to 44, ordered in step
	 * with themeNames.
	 */
	public ArrayList<Integer> previewIndexes;

	/**
	 * Keeps the caller's groupNames list by reference, so later changes to it appear once the list
	 * is redrawn. Theme labels come from string resources, so they follow the device locale,
	 * except the literal last one.
	 */
	public GroupAdapter(Context context, ArrayList<String> groupNames) {
		this.previewIndexes = new ArrayList<Integer>();
		this.context = context;
		this.groupNames = groupNames;
		themeNames.add(this.context.getResources().getString(
				R.string.lightshow1));
		themeNames.add(this.context.getResources().getString(
				R.string.lightshow2));
		themeNames.add(this.context.getResources().getString(
				R.string.lightshow3));
		themeNames.add(this.context.getResources().getString(
				R.string.lightshow4));
		themeNames.add(this.context.getResources().getString(
				R.string.lightshow5));
		themeNames.add(this.context.getResources().getString(
				R.string.cool_white));
		themeNames.add(this.context.getResources().getString(
				R.string.theme05));
		themeNames.add(this.context.getResources().getString(
				R.string.theme04));
		themeNames.add(this.context.getResources().getString(
				R.string.theme07));
		themeNames.add(this.context.getResources().getString(
				R.string.theme08));
		themeNames.add(this.context.getResources().getString(
				R.string.theme09));
		themeNames.add(this.context.getResources().getString(
				R.string.theme10));
		themeNames.add(this.context.getResources().getString(
				R.string.theme11));
		themeNames.add(this.context.getResources().getString(
				R.string.theme12));
		themeNames.add(this.context.getResources().getString(
				R.string.theme13));
		themeNames.add(this.context.getResources().getString(
				R.string.theme14));
		themeNames.add(this.context.getResources().getString(
				R.string.theme15));
		themeNames.add(this.context.getResources().getString(
				R.string.theme16));
		themeNames.add(this.context.getResources().getString(
				R.string.theme17));
		themeNames.add(this.context.getResources().getString(
				R.string.theme18));
		themeNames.add(this.context.getResources().getString(
				R.string.theme19));
		themeNames.add(this.context.getResources().getString(
				R.string.theme20));
		themeNames.add(this.context.getResources().getString(
				R.string.theme21));
		themeNames.add(this.context.getResources().getString(
				R.string.theme22));
		themeNames.add(this.context.getResources().getString(
				R.string.theme23));
		themeNames.add(this.context.getResources().getString(
				R.string.theme24));
		themeNames.add(this.context.getResources().getString(
				R.string.theme25));
		themeNames.add(this.context.getResources().getString(
				R.string.theme26));
		themeNames.add(this.context.getResources().getString(
				R.string.theme27));
		themeNames.add(this.context.getResources().getString(
				R.string.theme28));
		themeNames.add(this.context.getResources().getString(
				R.string.theme29));
		themeNames.add(this.context.getResources().getString(
				R.string.theme30));
		themeNames.add(this.context.getResources().getString(
				R.string.theme31));
		themeNames.add(this.context.getResources().getString(
				R.string.theme32));
		themeNames.add(this.context.getResources().getString(
				R.string.theme33));
		themeNames.add(this.context.getResources().getString(
				R.string.theme34));
		themeNames.add(this.context.getResources().getString(
				R.string.theme35));
		themeNames.add(this.context.getResources().getString(
				R.string.theme36));
		themeNames.add(this.context.getResources().getString(
				R.string.theme37));
		themeNames.add(this.context.getResources().getString(
				R.string.theme38));
		themeNames.add(this.context.getResources().getString(
				R.string.theme39));
		themeNames.add(this.context.getResources().getString(
				R.string.red_blue));
		themeNames.add(this.context.getResources().getString(
        R.string.multi_colour));
    themeNames.add(this.context.getResources().getString(
        R.string.classic_multi_colour));
    // Theme id 45 maps here; getView shows this label and hides the preview.
    themeNames.add("Custom Theme");
		// Parallel to themeNames by index: theme 6 shows themeNames.get(5) with preview index
		// previewIndexes.get(5) = 9. Inserting or removing an entry shifts every later theme in both
		// lists.
		previewIndexes.add(0);
		previewIndexes.add(1);
		previewIndexes.add(175);
		previewIndexes.add(179);
		previewIndexes.add(177);
		previewIndexes.add(9);// Cool White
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
	 * Listeners read the field at click time, so setting it also redirects rows already on screen.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows instead of failing.
		if(groupNames != null){
			return groupNames.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions and a null list return null instead of throwing.
		if (groupNames != null && position >= 0 && position < groupNames.size()) {
			return groupNames.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id changes when groupNames is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater in = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so each bind rebuilds
		// all listeners and no state carries over from a recycled row.
		View v = in.inflate(R.layout.group_item, parent, false);
		TextView itemName = (AlwaysMarqueeTextView) v
				.findViewById(R.id.item_name);
    TextView itemHubName = (TextView) v
        .findViewById(R.id.item_hub_name);
    TextView itemHubStatus = (TextView) v
        .findViewById(R.id.item_hub_status);
		PreviewView itemPreview = (PreviewView) v.findViewById(R.id.item_preview);
		ImageView powerImg = (ImageView) v.findViewById(R.id.power_img);
		ImageView itemDimIcon = (ImageView) v.findViewById(R.id.item_dim_icon);
		TextView itemDimValue = (TextView) v.findViewById(R.id.item_dim_value);
		Button themeBtn = (Button) v.findViewById(R.id.theme_btn);
		TextView itemDash = (TextView) v
				.findViewById(R.id.item_dash);
		TextView itemTimerText = (TextView) v
				.findViewById(R.id.timer_text);
		TextView itemTimerDash = (TextView) v
				.findViewById(R.id.timer_dash);
		SeekBar brightnessSb = (SeekBar) v.findViewById(R.id.brightness_seekbar);
		RelativeLayout timer_layout = (RelativeLayout) v
				.findViewById(R.id.timer_layout);
		AlwaysMarqueeTextView itemThemeValue = (AlwaysMarqueeTextView) v
				.findViewById(R.id.item_theme_value);
		LinearLayout nameLayout = (LinearLayout) v
				.findViewById(R.id.name_layout);
		RelativeLayout power_layout = (RelativeLayout) v
				.findViewById(R.id.power_layout);
		themeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (handler != null) {
					Message msg = new Message();
					// Theme button: what 8 with the row position in arg1, sent at once.
					msg.what = 8;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		});
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selected = position;
				if (handler != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = selected;
					// removeMessages(2) drops any pending row-click message on this Handler, so
					// several taps within 100 ms yield one message for the last tapped row.
					handler.removeMessages(2);
					handler.sendMessageDelayed(msg, 100);
				}
			}
		});
		v.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				selected = position;
				if (handler != null) {
					Message msg = new Message();
					// Long click uses what 4 with the same 100 ms debounce; returning true
					// consumes the event so the click listener does not also fire.
					msg.what = 4;
					msg.arg1 = selected;
					handler.removeMessages(4);
					handler.sendMessageDelayed(msg, 100);
				}
				return true;
			}
		});
		brightnessSb
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// The setProgress calls further down also fire this callback with fromUser
						// false; this check keeps them from sending a brightness message.
						if (fromUser) {
							selected = position;
							if (handler != null) {
								Message msg = new Message();
								msg.what = 6;
								msg.arg1 = selected;
								msg.arg2 = progress;
								// Drag updates replace each other, so only the value held 300 ms
								// after the last change is sent: dragging through 20, 35 and 50
								// quickly sends arg2 = 50.
								handler.removeMessages(6);
								handler.sendMessageDelayed(msg, 300);
							}
						}
					}
				});
		timer_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (handler != null) {
					Message msg = new Message();
					// Timer area: what 7 with the row position, sent at once.
					msg.what = 7;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		});

		// Per-group keys: for position 2 the member count is read from group_count2 and member
		// macs from group2_mac0, group2_mac1 and so on.
		final String groupIndex = "group" + position;
		int groupCount = MyApp.getInstance().cookiePrefs.getInt("group_count"
				+ position, 0);
		// A zero or missing count takes the else branch and shows the group as off, with no
		// preview or timer.
		if (groupCount > 0) {
			String gmac = "";
			boolean memberChosen = false;
			boolean isPowered = false;
			int theme = 0;
			// Defaults kept when the chosen light has no entry: full brightness, theme 0 and
			// colour 0.
			int dimLevel = 100 ;
			int rgbcolor = 0;
			for (int i = 0; i < groupCount; i++) {
				gmac = MyApp.getInstance().cookiePrefs.getString(groupIndex
						+ "_mac" + i, "");
				boolean isFound =false;
				// A light in bleDevices counts as reachable only if some hub in hubDevices has it
				// in its bleMaps list; any other light is reachable when multiMaps contains it.
				if (MainActivity.bleDevices.contains(gmac)) {
					if(MainActivity.hubDevices.size() > 0) {
						for (int k = 0; k < MainActivity.hubDevices.size(); k++){
							if(MainActivity.bleMaps.containsKey(MainActivity.hubDevices.get(k))) {
								if (MainActivity.bleMaps.get(MainActivity.hubDevices.get(k)).contains(gmac)) {
									isFound = true;
									break;
								}
							}
						}
					}
				} else {
					isFound =MainActivity.multiMaps.contains(gmac);
				}
				// the first reachable light, or the last one, decides what the group shows
				if (memberChosen == false
						&& (isFound || i >= groupCount - 1)) {
					memberChosen = true;
					itemPreview.setVisibility(View.VISIBLE);
					// Timer settings are stored per light under timer_, starttime_ and stoptime_
					// followed by the light's mac; the times are read as epoch milliseconds.
					boolean btnTimerChecked = MyApp.getInstance().cookiePrefs
							.getBoolean("timer_" + gmac, false);
					if (btnTimerChecked) {
						timer_layout.setBackgroundResource(R.drawable.btn_s);
						long startDate = MyApp.getInstance().cookiePrefs
								.getLong("starttime_" + gmac, 0);
						long endDate = MyApp.getInstance().cookiePrefs
								.getLong("stoptime_" + gmac, 0);
						// Both times must be positive; the text then shows local hours and minutes
						// on two lines, e.g. 07:05 over 22:30 for a 7:05 to 22:30 window.
						if (startDate > 0 && endDate > 0) {
							Date start = new Date(startDate);
							Date end = new Date(endDate);
							itemTimerText.setVisibility(View.VISIBLE);
							itemTimerDash.setVisibility(View.VISIBLE);
							itemTimerText.setText(
									String.format("%02d:%02d\n%02d:%02d", start.getHours(), start.getMinutes(), 
											end.getHours(), end.getMinutes()));
						} else {
							itemTimerText.setVisibility(View.GONE);
							itemTimerDash.setVisibility(View.GONE);
						}
					} else {
						timer_layout.setBackgroundResource(R.drawable.btn_n);
						itemTimerText.setVisibility(View.GONE);
						itemTimerDash.setVisibility(View.GONE);
					}
					// Each lookup takes the first map in its list that holds this mac; a light
					// missing from every map keeps the default.
					if (MainActivity.gtlThemes.size() > 0) {
						for (int j = 0; j < MainActivity.gtlThemes.size(); j++) {
							if (MainActivity.gtlThemes.get(j).containsKey(gmac)) {
								theme = MainActivity.gtlThemes.get(j).get(gmac);
								break;
							}
						}
					}
					if (MainActivity.rgbColors.size() > 0) {
						for (int k = 0; k < MainActivity.rgbColors.size(); k++) {
							if (MainActivity.rgbColors.get(k).containsKey(gmac)) {
								rgbcolor = MainActivity.rgbColors.get(k).get(gmac);
								break;
							}
						}
					}
					if (MainActivity.dimLevels.size() > 0) {
						for (int l = 0; l < MainActivity.dimLevels.size(); l++) {
							if (MainActivity.dimLevels.get(l).containsKey(gmac)) {
								dimLevel = MainActivity.dimLevels.get(l).get(gmac);
								break;
							}
						}
					}
					// Power is judged apart from reachability: a BLE light is on when any hub in
					// strMacs lists it in hubMaps, checked only while hubDevices is non-empty;
					// other lights are on when multiLights contains them.
					if (MainActivity.bleDevices.contains(gmac)) {
						if(MainActivity.hubDevices.size() > 0) {
							for (int m = 0; m < MainActivity.strMacs.size(); m++) {
								String macHub = MainActivity.strMacs.get(m);
								if (MainActivity.hubMaps.containsKey(macHub)) {
									if (MainActivity.hubMaps.get(macHub).contains(gmac)) {
										isPowered = true;
										break;
									}
								}
							}
						}
					} else if (MainActivity.multiLights.contains(gmac)) {
						isPowered = true;
					}
					// Stops after the chosen member, so later members are never read.
					break;
				}
			}
			// An unpowered group shows 0% and an empty bar, whatever dim level was stored.
			if (isPowered) {
				powerImg.setImageResource(R.drawable.power_on);
				brightnessSb.setProgress(dimLevel);
				itemDimValue.setText(String.valueOf(dimLevel) + "%");
			} else {
				itemDimValue.setText("0%");
				powerImg.setImageResource(R.drawable.power_off);
				brightnessSb.setProgress(0);
			}
			// Copied to a final local so the listener keeps the state shown when the row was
			// built.
			final boolean power = isPowered;
			power_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = position;
						// arg2 is the requested state: a powered group asks for 0 (off), an
						// unpowered one for 1 (on).
						msg.arg2 = power ? 0 : 1;
						handler.sendMessage(msg);
					}
				}
			});
			// Theme 100 borrows previewIndexes.get(33), which is 128.
			if (theme == 100) {
				itemThemeValue.setText(context.getResources().getString(
						R.string.canada_day));
				itemPreview.setIndex(previewIndexes.get(33));
			} else if (theme > 0 && theme <= 44) {
				itemThemeValue.setText(themeNames.get(theme-1));
				itemPreview.setIndex(previewIndexes.get(theme-1));
			} else if (theme == 45) {
				itemThemeValue.setText(themeNames.get(theme-1));
				itemPreview.setVisibility(View.GONE);
			} else if (theme == 46) {
        itemThemeValue.setText("Custom Colour");
        if (rgbcolor != 0){
          itemPreview.setCustomColor(rgbcolor);
        }else {
          itemPreview.setVisibility(View.GONE);
        }
      } else{
				// Any other id, including 0 when no theme was found, is looked up in usedIds. Its
				// position is the suffix of the saved custom theme's name and color1_ to color8_
				// keys, and missing colours read as -1. If the saved count is not above that
				// position, the row keeps its inflated theme text and preview.
				if (MainActivity.usedIds.contains(theme)) {
					int customIndex = MainActivity.usedIds.indexOf(theme);
					if (customIndex >= 0) {
						if (MyApp.getInstance().cookiePrefs.getInt("count", 0) > customIndex) {
							String name = MyApp.getInstance().cookiePrefs.getString(
									"name" + customIndex, "Custom Theme");
							itemThemeValue.setText(name);
							int color1 = MyApp.getInstance().cookiePrefs.getInt("color1_" + customIndex, -1);
							int color2 = MyApp.getInstance().cookiePrefs.getInt("color2_" + customIndex, -1);
							int color3 = MyApp.getInstance().cookiePrefs.getInt("color3_" + customIndex, -1);
							int color4 = MyApp.getInstance().cookiePrefs.getInt("color4_" + customIndex, -1);
            int color5 = MyApp.getInstance().cookiePrefs.getInt("color5_" + customIndex, -1);
            int color6 = MyApp.getInstance().cookiePrefs.getInt("color6_" + customIndex, -1);
            int color7 = MyApp.getInstance().cookiePrefs.getInt("color7_" + customIndex, -1);
            int color8 = MyApp.getInstance().cookiePrefs.getInt("color8_" + customIndex, -1);
							itemPreview.setLedColors(color1, color2, color3, color4, color5, color6, color7, color8);
						}
					} else {
						itemPreview.setVisibility(View.GONE);
						itemThemeValue.setText("Custom Theme");
					}
				} else {
					// Ids absent from usedIds hide the preview and leave the theme text as
					// inflated.
					itemPreview.setVisibility(View.GONE);
				}
			}
		} else {
			itemDimValue.setText("0%");
			powerImg.setImageResource(R.drawable.power_off);
			brightnessSb.setProgress(0);
			itemPreview.setVisibility(View.GONE);
			timer_layout.setBackgroundResource(R.drawable.btn_n);
			itemTimerText.setVisibility(View.GONE);
			itemTimerDash.setVisibility(View.GONE);
		}
		// groupNames is non-null here, since getCount returns 0 for a null list and no row is then
		// requested.
		itemName.setText(groupNames.get(position));
		return v;
	}

}
