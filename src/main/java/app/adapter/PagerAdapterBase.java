/*
 * Defines a paged adapter: subclasses supply the page count, one title view per index and a header
 * indicator view. Change notifications go through a private DataSetObservable to its registered
 * observers.
 */
package app.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class PagerAdapterBase {
	private final DataSetObservable observable;

	public PagerAdapterBase() {
		observable = new DataSetObservable();
	}

	public abstract int getCount();
	public abstract TitleView createItemView(Context context, int index);
	public abstract IndicatorView createHeaderView(Context context);
	/**
	 * Each page defaults to full width, 1.0; subclasses can override this to size pages by index.
	 */
	public float getPageWidth(Context context, int index) {
		return 1.0f;
	}

	public final void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	public final void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public final void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
