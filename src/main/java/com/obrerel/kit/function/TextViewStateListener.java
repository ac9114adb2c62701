/*
 * Declares a callback told the TextView and whether it is now expanded.
 */
package com.obrerel.kit.function;

import android.widget.TextView;

public interface TextViewStateListener {
    void onStateChanged(TextView textView, boolean isExpand);
}
