/*
 * Finds the indicator, pager and search edit text of LibraryLocalMusicSearchActivity by id in
 * source and assigns them to its fields, throwing if any is missing or of another type. unbind
 * clears those fields and may run only once.
 */
package com.obrerel.ui.library.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrerel.biz.emoj.EmojiconEditText;
import com.galviza.obrerel.lite.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class LibraryLocalMusicSearchActivity_ViewBinding implements Unbinder {
    private LibraryLocalMusicSearchActivity target;

    public LibraryLocalMusicSearchActivity_ViewBinding(LibraryLocalMusicSearchActivity target, View source) {
        this.target = target;

        target.miLocalSearch = Utils.findRequiredViewAsType(source, R.id.mi_local_search, "field 'miLocalSearch'", MagicIndicator.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.fragment_pager, "field 'mViewPager'", ViewPager.class);
        target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'mSearchEditText'", EmojiconEditText.class);
    }

    @Override
    public void unbind() {
        LibraryLocalMusicSearchActivity target = this.target;
        // this.target serves as the bound flag: it stays non-null until the first unbind, so any
        // repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.miLocalSearch = null;
        target.mViewPager = null;
        target.mSearchEditText = null;
    }
}
