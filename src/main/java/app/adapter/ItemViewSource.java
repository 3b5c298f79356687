package app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views by position, plus one view that is not tied to a position.
 */
public interface ItemViewSource {

    int getCount();

    View getView(int position, View convertView, ViewGroup parent);

    /**
     * Takes no position; returns the single view that is not tied to any item.
     */
    View getDropDownView(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
