/*
 * Keeps the shared ImagePicker state alive across activity recreation by saving it with the
 * activity's state and restoring it on the way back.
 */
package com.obrerel.vendor.imgpicker.ui;

import android.os.Bundle;

import com.obrerel.common.base.TransBaseActivity;

import picker.ImagePicker;

/**
 * Description: Image Module Compatible FragmentActivity Base Class
 */
public class ImageBaseActivity extends TransBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the picker before super.onCreate so anything rebuilt during super.onCreate
        // already sees the restored picker state.
        if (savedInstanceState != null) {
            ImagePicker.getInstance().restoreInstanceState(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ImagePicker.getInstance().restoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ImagePicker.getInstance().saveInstanceState(outState);
    }
}
