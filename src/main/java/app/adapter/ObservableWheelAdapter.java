/*
 * Keeps wheel adapter data-set observers in a list made on first registration; unregistering
 * before that does nothing, and duplicate registrations are kept.
 */
package app.adapter;

import android.database.DataSetObserver;

import java.util.LinkedList;
import java.util.List;

public abstract class ObservableWheelAdapter implements ItemViewSource {

    public List<DataSetObserver> observers;

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

}
