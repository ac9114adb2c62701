/*
 * Binds two views of LibraryHomeFragment by resource id and resolves a color resource into an int
 * field, then clears the views on unbind. The constructor needs the fragment's inflated root view,
 * and unbind may run only once.
 */
package com.obrerel.ui.library.fragment;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class LibraryHomeFragment_ViewBinding implements Unbinder {
  private LibraryHomeFragment targetFragment;

  public LibraryHomeFragment_ViewBinding(LibraryHomeFragment target, View source) {
    this.targetFragment = target;

    target.vTop = Utils.findRequiredView(source, R.id.vTop, "field 'vTop'");
    target.rcvLibraryHome = Utils.findRequiredViewAsType(source, R.id.rcv_library_home, "field 'rcvLibraryHome'", RecyclerView.class);
    // The color is resolved through the view's context so it follows that context's resources and
    // theme.
    Context context = source.getContext();
    target.localMusicDefaultBgColor = ContextCompat.getColor(context, R.color.color_00DDEA);
  }

  @Override
  public void unbind() {
    LibraryHomeFragment target = this.targetFragment;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.targetFragment = null;

    // Only the view fields are cleared; the color is a plain int and keeps its value.
    target.vTop = null;
    target.rcvLibraryHome = null;
  }
}
