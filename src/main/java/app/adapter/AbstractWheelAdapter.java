package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base wheel adapter that creates item views from a layout resource or a plain
 * TextView and fills them with the item text.
 */
public abstract class AbstractWheelAdapter extends ObservableWheelAdapter {

    // Default text color
    public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
    // Default text size
    public static final int DEFAULT_TEXT_SIZE = 24;
    // Text color
    public int textColor = DEFAULT_TEXT_COLOR;
    // Text size
    public int textSize = DEFAULT_TEXT_SIZE;

    // Text view resource. Used as a default view for wheel
    public int itemResourceId;
    // ID of text field in a text view
    public int itemTextResourceId;

    // Text view resource. Used as a default view for drop-down list items
    public int emptyResourceId;
    // Layout inflater
    public LayoutInflater inflater;
    // Context
    public Context context;


    /**
     * Constructor
     * @param context the current context
     */
    public AbstractWheelAdapter(Context context) {
        // Defaults to a TextView built in code, because TEXT_VIEW_ITEM_RESOURCE (-1) is not an
        // inflatable layout.
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }

    /**
     * Constructor
     * @param context the current context
     * @param itemResource the resource ID for a layout file containing a TextView to use when
     *                instantiating items views
     */
    public AbstractWheelAdapter(Context context, int itemResource) {
        // A text resource ID of 0 means the item view itself must be the TextView.
        this(context, itemResource, 0);
    }

    /**
     * Constructor
     * @param context the current context
     * @param itemResource the resource ID for a layout file containing a TextView to use when
     *                instantiating items views
     * @param itemTextResourceID the resource ID for a text view in the item layout
     */
    public AbstractWheelAdapter(Context context, int itemResource, int itemTextResourceID) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResourceID;
        // The inflater is used only for resource IDs other than 0 and -1; see createItemView.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int index, View cachedView, ViewGroup parent) {
        // An index outside 0..getCount()-1 yields no view.
        if (index < 0 || index >= getCount()) {
            return null;
        }

        // A reused view is refilled in place; a new one is built only when none is passed in.
        if (cachedView == null) {
            cachedView = createItemView(itemResourceId, parent);
        }

        TextView textView = findTextView(cachedView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // Null text is shown as empty, so a reused view never keeps the previous item's text.
            textView.setText(text == null ? "" : text);

            // Built-in styling applies only to code-built TextViews; inflated layouts keep their
            // own look.
            if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                configureTextView(textView);
            }
        }
        return cachedView;
    }

    @Override
    public View getDropDownView(View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            cachedView = createItemView(emptyResourceId, parent);
        }
        // Drop-down views get the same styling only when built as plain TextViews. With
        // emptyResourceId left at 0, no view is created.
        if (emptyResourceId == TEXT_VIEW_ITEM_RESOURCE && cachedView instanceof TextView) {
            configureTextView((TextView) cachedView);
        }
        return cachedView;
    }

    public void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        // TextView.setTextSize(float) reads the value in scaled pixels, so the default 24 means
        // 24sp.
        view.setTextSize(textSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    public abstract CharSequence getItemText(int index);

    /**
     * With ID 0, the view is returned only if it is a TextView, otherwise null. With any other ID,
     * the child with that ID is returned, or null if absent. A wrong view type becomes
     * IllegalStateException.
     */
    public final TextView findTextView(View view, int textResourceId) {
        try {
            /*
             * If it's a TextView and no custom text resource ID, then return the
             * current view.
             */
            if (textResourceId == 0 && view instanceof TextView) {
                return (TextView) view;
            } else if (textResourceId != 0){
                /*
                 * Otherwise if there is a text resource ID, return the view with that ID.
                 */
                return (TextView) view.findViewById(textResourceId);
            }
        } catch (ClassCastException e) {
            /*
             * If there was a class cast exception, throw an exception with more detail.
             */
            throw new IllegalStateException(
                    "AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        return null;
    }

    public final View createItemView(int resourceId, ViewGroup parent) {
        // 0 creates nothing, -1 creates a bare TextView, and any other ID is inflated with
        // attachToRoot false. The parent's layout params apply, but the view is not added to it.
        switch (resourceId) {
            case ITEM_RESOURCE_UNDEFINED:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                return new TextView(context);
            default:
                return inflater.inflate(resourceId, parent, false);
        }
    }

    /**
     * Resource ID. Defined undefined resource ID. It's used if no items view
     * needs to be created
     */
    public static final int ITEM_RESOURCE_UNDEFINED = 0;
    /**
     * Resource ID. Defines simple TextView resource. It's used to create an
     * item view if no item view created by a context
     */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
}
