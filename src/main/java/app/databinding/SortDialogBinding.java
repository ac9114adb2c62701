/*
 * Declares the binding for the sort dialog layout: the root RelativeLayout, the content column, a
 * tvShow text, a RadioGroup with radioDate and radioNoPlays buttons, and cancel and OK texts. It
 * has no variables, listener or inflate factory, so callers handle clicks and radio checks on
 * these views directly.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SortDialogBinding extends ViewDataBinding {
    public final TextView tvCancel;
    public final LinearLayout dialogContentLayout;
    public final RelativeLayout rootLayout;
    public final TextView tvOk;
    public final RadioGroup radioGroup;
    public final RadioButton radioDate;
    public final RadioButton radioNoPlays;
    public final TextView tvShow;

    /**
     * Arguments are matched by position; tvCancel, tvOk and tvShow are all TextViews, so a
     * reordered call still compiles.
     */
    protected SortDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView tvCancel, LinearLayout dialogContentLayout, RelativeLayout rootLayout
        , TextView tvOk, RadioGroup radioGroup, RadioButton radioDate, RadioButton radioNoPlays
        , TextView tvShow) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvCancel = tvCancel;
        this.dialogContentLayout = dialogContentLayout;
        this.rootLayout = rootLayout;
        this.tvOk = tvOk;
        this.radioGroup = radioGroup;
        this.radioDate = radioDate;
        this.radioNoPlays = radioNoPlays;
        this.tvShow = tvShow;
    }
}
