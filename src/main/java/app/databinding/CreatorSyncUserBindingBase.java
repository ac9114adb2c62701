/*
 * Abstract data-binding base that keeps final references to the six child views of two user rows:
 * two RoundImageView head icons, two LinearLayout rows and two TextView names. A subclass supplies
 * them once through the protected constructor, and callers read the public fields directly.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.obrerel.kit.custom.RoundImageView;

public abstract class CreatorSyncUserBindingBase extends ViewDataBinding {
    public final RoundImageView createHeadIcon;
    public final RoundImageView syncHeadIcon;
    public final LinearLayout createrUserLayout;

    public final LinearLayout syncUserLayout;

    public final TextView createUserName;

    public final TextView syncUserName;

    /**
     * Arguments are assigned by position, so a subclass must pass views in this exact order.
     * Swapping two of the same type still compiles but wires the wrong view.
     */
    protected CreatorSyncUserBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , RoundImageView createHeadIcon
        , RoundImageView syncHeadIcon
        , LinearLayout createrUserLayout
        , LinearLayout syncUserLayout
        , TextView createUserName
        , TextView syncUserName
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.createHeadIcon = createHeadIcon;
        this.syncHeadIcon = syncHeadIcon;
        this.createrUserLayout = createrUserLayout;
        this.syncUserLayout = syncUserLayout;
        this.createUserName = createUserName;
        this.syncUserName = syncUserName;
    }


}
