/*
 * Supplies wheel item text from a generic array; the base class builds and fills the views, and
 * this class only maps an index to text.
 */
package app.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

    // items
    public T[] items;

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);

        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            // Items that are not text are shown through toString, so an Integer 5 shows as 5.
            return item.toString();
        }
        return null;
    }
}
