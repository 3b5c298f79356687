package app.adapter;

import android.content.Context;

/**
 * Wheel items for every integer from start to end, both inclusive.
 */
public class NumberRangeAdapter extends AbstractWheelAdapter {

	public int start;
	public int end;
	public String format;
	
	/**
	 * Constructor.
	 * 
	 * @param context the current context
	 * @param start The minimum value in the range.
	 * @param end The maximum value in the range.
	 * @param format optional formatting string
	 */
	public NumberRangeAdapter(Context context, int start, int end, String format) {
		super(context);
		this.start = start;
		this.end = end;
		this.format = format;
	}

	@Override
	public int getCount() {
		// For example, start 0 and end 59 give 60 items. end must be at least start - 1, or the
		// count goes negative.
		return end - start + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside the range return null. With format "%02d" and start 0, index 5 yields
		// "05".
		if (index >= 0 && index < getCount()) {
			int value = this.start + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}
	
}
