/*
 * Shows a list of program names, each row with a check image, an edit button and a MusicColorView
 * preview. getView picks the preview index from the row position by a separate rule for each mode
 * 1 to 4. While mode is any other value, including the initial -1, previews are left unset. A tap
 * on the row or its edit button records the position in selected and posts message 2 to the
 * handler. setSelected and setMode redraw the list, so the check image follows selected.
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

import com.echo.noma_christmas.R;
import com.echo.noma_christmas.view.MusicColorView;

import java.util.HashMap;
import java.util.List;

public class ProgramAdapter extends BaseAdapter {
	public int selected = -1;
	public int mode = -1;
	public Context context;
	public List<String> names;
	public Handler handler;
	public HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    /**
     * Effect numbers in the order rows appear in mode 2, which therefore handles positions 0 to 6
     * only.
     */
    public static int[] effectOrder = {1,2,3,0,5,4,6};
	public ProgramAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names;
	}
	
	public int getSelected() {
		return selected;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Redraws so that only the row at position shows its check image; -1 shows none.
	 */
	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();		
	}
	public void setMode(int m) {
		mode = m;
		notifyDataSetChanged();		
	}
  @Override  
  public int getCount() {  
     return names != null ? names.size() : 0;
  }  
  @Override  
  public Object getItem(int position) {  
     return names != null && position >= 0 && position < names.size() ? names.get(position) : null;   }  
  @Override  
  public long getItemId(int position) {  
     return position; 
  }  

  @Override    
  public View getView(final int position, View convertView, ViewGroup parent) { 
     LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
     // A fresh row is inflated on every call, so previews and listeners are always set on a new
     // view.
     convertView = inflater.inflate(R.layout.program_item, parent, false);
     ProgramHolder holder = new ProgramHolder();
     holder.name = (TextView)convertView.findViewById(R.id.item_name);
     holder.image = (ImageView)convertView.findViewById(R.id.item_img);
     holder.edit = (Button)convertView.findViewById(R.id.item_edit);
     MusicColorView mv = (MusicColorView)convertView.findViewById(R.id.item_preview);
     
     // Maps the list position to the preview index for the current mode
     switch (mode) {
	case 1:
		// Only positions 0 to 4 get a preview index; later positions keep the view's default.
		if (position == 0) mv.setIndex(0);
		else if (position == 1) mv.setIndex(1);
		else if (position == 2) mv.setIndex(0xAF);
		else if (position == 3) mv.setIndex(0xB3);
		else if (position == 4) mv.setIndex(0xB1);
		
		break;
	case 2:
        // Effects 6 and 0 have fixed indices. The others close the gap around 3 and map to 5 *
        // index + 0x5d. For example, position 0 (effect 1) gives index 0 and 93, position 2
        // (effect 3) gives 3 and 108, and position 5 (effect 4) gives 5 and 118.
        if(effectOrder[position] ==6) mv.setIndex(0);
        else if(effectOrder[position] == 0) mv.setIndex(0x80);
        else{
            int index;
             if (effectOrder[position] < 3)
                 index = effectOrder[position] - 1;
             else if (effectOrder[position] == 3)
                 index = effectOrder[position];
             else
                 index = effectOrder[position] + 1;
             mv.setIndex(5 * index + 0x5d);
         }
		break;
	case 3:
		// Positions from 18 on are shifted by 3 more. Position 5 becomes 8, giving 4*8+9=41.
		// Position 18 becomes 24 and hits the fixed 0xA8. Position 20 becomes 26, giving
		// 5*5+128=153. Positions 0, 1 and 2 become 0, 2 and 4, giving 9, 17 and 25.
		int idx = 0;
		if (position >= 18) idx = position + 3;
		else idx = position;
		
		if (idx < 3) {
			if (idx == 1) idx = 2;
			else if (idx == 2) idx = 4;
			else idx = 0;
		} else {
			idx = idx + 3;
		}
		
		if (idx == 31) mv.setIndex(5);
		else if (idx == 29) mv.setIndex(0x8F);
		else if (idx == 24) mv.setIndex(0xA8);
		else if (idx == 16) mv.setIndex(0x45);
		else if (idx == 15) mv.setIndex(0x49);
		else {
			if (idx < 21) idx = 4 * idx + 9;
			else idx = 5 * (idx - 21) + 128;
			mv.setIndex(idx);
		}
		break;
	case 4:
		// Uses the same mapping as mode 3, but positions 0 to 2 start at 18 and later positions at
		// position+23. Position 0 ends at 21 and gives 128. Position 3 ends at 29, the fixed 0x8F.
		// Position 4 ends at 30 and gives 173.
		int ii = 0;
		if (position < 3)
			ii = position + 18;
		else
			ii = position + 23;
		
		if (ii < 3) {
			if (ii == 1) ii = 2;
			else if (ii == 2) ii = 4;
			else ii = 0;
		} else {
			ii = ii + 3;
		}
		if (ii == 31) mv.setIndex(5);
		else if (ii == 29) mv.setIndex(0x8F);
		else if (ii == 24) mv.setIndex(0xA8);
		else if (ii == 16) mv.setIndex(0x45);
		else if (ii == 15) mv.setIndex(0x49);
		else {
			if (ii < 21) ii = 4 * ii + 9;
			else ii = 5 * (ii - 21) + 128;
			mv.setIndex(ii);
		}
		
		break;
     }
     // Keeps the latest row built for each position, replacing any earlier one.
     viewCache.put(position, convertView);
     
     holder.edit.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selected = position;
            if (handler != null) {
                Message msg = new Message();
                msg.what =2;
                msg.arg1 = getSelected();
                // Removing a pending what=2 message first means rapid taps deliver only the last
                // selection after 100 ms.
                handler.removeMessages(2);
                handler.sendMessageDelayed(msg, 100);
            }
		}
     });
     
     // Tapping anywhere on the row does the same as the edit button.
     convertView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selected = position;
            if (handler != null) {
                Message msg = new Message();
                msg.what =2;
                msg.arg1 = getSelected();
                handler.removeMessages(2);
                handler.sendMessageDelayed(msg, 100);
            }
		}
     });
     convertView.setTag(holder);
     // The check image appears only on the selected row; since rows are rebuilt each time, this
     // runs for every row on each redraw.
     if (position == selected)
        holder.image.setVisibility(View.VISIBLE);
     else
    	holder.image.setVisibility(View.GONE);
     holder.name.setText(names.get(position));
     return convertView;  
  }  
  
  public static class ProgramHolder {
	  public TextView name;
	  public ImageView image;
	  public Button edit;
  }
  
}
