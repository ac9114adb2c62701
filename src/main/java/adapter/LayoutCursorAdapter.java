package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Cursor adapter that inflates one layout resource for both its item views
 * and its drop-down views.
 */

public abstract class LayoutCursorAdapter extends CursorAdapter {

    private int layoutResId;
    private int dropDownLayoutResId;
    private LayoutInflater inflater;

    /**
     * Passes the cursor and the auto-requery flag on to the superclass.
     *
     * @param context     Context used for inflation
     * @param layout      Layout Id  to inflate
     * @param c           The cursor from which to get the data.
     * @param autoRequery Whether the adapter requeries the cursor when its data changes
     */

    @Deprecated
    public LayoutCursorAdapter(Context context, int layout, Cursor c,
                               boolean autoRequery) {
        super(context, c, autoRequery);
        this.layoutResId = layout;
        // The drop-down list reuses the item layout, so both kinds of view inflate the same
        // resource.
        this.dropDownLayoutResId = layout;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The parent supplies only the layout params here. attachToRoot is false because the list
     * attaches the returned view itself.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutResId, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(dropDownLayoutResId, parent, false);
    }
}
