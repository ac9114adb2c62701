/*
 * Connects LibLocalFavouriteMainFragment to its layout. The constructor finds the pager and the
 * indicator by id in the source view and stores them in the fragment's fields. unbind clears those
 * fields along with the target reference, and it can be called only once.
 */
package com.obrerel.ui.library.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class LibLocalFavouriteMainFragment_ViewBinding implements Unbinder {
  private LibLocalFavouriteMainFragment target;

  public LibLocalFavouriteMainFragment_ViewBinding(LibLocalFavouriteMainFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.fragment_pager, "field 'mViewPager'", ViewPager.class);
    target.miAddFavMusics = Utils.findRequiredViewAsType(source, R.id.mi_add_fav_musics, "field 'miAddFavMusics'", MagicIndicator.class);
  }

  @Override
  public void unbind() {
    LibLocalFavouriteMainFragment target = this.target;
    // A second unbind fails here because the target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.miAddFavMusics = null;
  }
}
