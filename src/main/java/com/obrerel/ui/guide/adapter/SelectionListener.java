/*
 * Selection-change hook; the guide activity uses it to refresh its done button.
 */
package com.obrerel.ui.guide.adapter;

public interface SelectionListener {
    void onSelectionChanged();
}
