// Stand-in for MagicIndicator (not served by any registry): a tab title with a badge view placed by its rules
// (ui.badge.BadgeConfig: anchor and offset in px).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.adapter.TitleView;
import ui.badge.BadgeConfig;

public class BadgePagerTitleView extends FrameLayout implements TitleView {
    private TitleView inner;
    private View badgeView;
    private BadgeConfig xRule;
    private BadgeConfig yRule;
    private boolean autoCancelBadge = true;

    public BadgePagerTitleView(Context context) {
        super(context);
        setClipChildren(false);
    }

    public void setInnerPagerTitleView(TitleView title) {
        if (inner instanceof View) removeView((View) inner);
        inner = title;
        if (title instanceof View) {
            addView((View) title, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public TitleView getInnerPagerTitleView() {
        return inner;
    }

    public void setBadgeView(View badge) {
        if (badgeView != null) removeView(badgeView);
        badgeView = badge;
        if (badge != null) addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public View getBadgeView() {
        return badgeView;
    }

    public void setXBadgeRule(BadgeConfig rule) {
        xRule = rule;
        requestLayout();
    }

    public void setYBadgeRule(BadgeConfig rule) {
        yRule = rule;
        requestLayout();
    }

    public void setAutoCancelBadge(boolean autoCancel) {
        autoCancelBadge = autoCancel;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (badgeView == null || !(inner instanceof View)) return;
        View content = (View) inner;
        int x = badgeView.getLeft();
        int y = badgeView.getTop();
        // Only each rule's offset is read: x is measured from the inner view's right edge and y
        // from its top, whereas the library places the badge by the rule's anchor and uses a
        // measurable title's text bounds for content anchors.
        if (xRule != null) x = content.getRight() + xRule.getOffset();
        if (yRule != null) y = content.getTop() + yRule.getOffset();
        badgeView.offsetLeftAndRight(x - badgeView.getLeft());
        badgeView.offsetTopAndBottom(y - badgeView.getTop());
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (inner != null) inner.onSelected(index, totalCount);
        if (autoCancelBadge) setBadgeView(null);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (inner != null) inner.onDeselected(index, totalCount);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (inner != null) inner.onEnter(index, totalCount, enterPercent, leftToRight);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (inner != null) inner.onLeave(index, totalCount, leavePercent, leftToRight);
    }
}
