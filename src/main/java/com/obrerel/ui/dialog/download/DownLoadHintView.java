/*
 * Shows a login prompt view. It inflates the download hint layout; its login button dismisses the
 * prompt and opens the login dialog, while its close button only dismisses it, and each sends a
 * click event. The caller adds the view to a parent, sets the attached activity with
 * setAttachActivity, and calls showHint to make it visible and log an impression. dismiss hides
 * the floating player and removes the view from its parent, and detaching from the window clears
 * the attached activity.
 */
package com.obrerel.ui.dialog.download;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.util.AppUtils2;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import app.manager.ActivityStack;
import skin.SkinManager;
import ui.dialog.FloatingPlayerController;

public class DownLoadHintView extends FrameLayout {

    /**
     * Must be set for the login button to act; cleared when the view leaves the window.
     */
    private Activity attachActivity;
    /**
     * Background container whose top margin setTopMargin adjusts.
     */
    private View bgView;

    public DownLoadHintView(Context context) {
        this(context,null);
    }

    public DownLoadHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    private void initView() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams !=null){
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }
        // Inflated without a parent, so the layout root's own layout_ attributes are not applied;
        // addView then gives it this FrameLayout's default params.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_hint,null,false);
        addView(rootView);
        bgView = findViewById(R.id.dialog_bg_view);
        TextView tv_desc = findViewById(R.id.tv_desc);
        TextView tv_login_or_register = findViewById(R.id.tv_login_or_register);
        tv_desc.setText(getContext().getResources().getString(R.string.logguide));
        tv_login_or_register.setText(getContext().getResources().getString(R.string.logguidecta));
        tv_login_or_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps, and taps with no attached activity, are ignored.
                if (AppUtils2.isQuickClick()){
                    return;
                }
                if (attachActivity == null){
                    return;
                }
                // Dismisses first, then opens the login dialog on whichever activity is on top of
                // the stack, which need not be attachActivity.
                dismiss();

                LoginDialogHelper.showLoginDialog(ActivityStack.getInstance().getTopActivity());

                EvtData evtData = new EvtData();
                evtData.setNetworkState();
                EvlEvent event = EvlEventFactory.buildClickEventWithData("LOGREGISTERCTA_CLICK", evtData);
                EvlTracker.getInstance().sendEvent(event);
            }
        });

        findViewById(R.id.tv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only dismisses and logs; it does not check attachActivity.
                dismiss();

                EvtData evtData = new EvtData();
                evtData.setNetworkState();
                EvlEvent event = EvlEventFactory.buildClickEventWithData("LOGREGISTERCLOSE_CLICK", evtData);
                EvlTracker.getInstance().sendEvent(event);
            }
        });

    }

    /**
     * Hides the floating player even when the view has no parent. Removal happens only when the
     * parent is a ViewGroup, and any exception thrown during it is swallowed.
     */
    public void dismiss(){
        FloatingPlayerController.setVisible(false);
        try {
            ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup) {
                setVisibility(View.INVISIBLE);
                ((ViewGroup) viewParent).removeView(this);
            }
        }catch (Exception e){}
    }

    /**
     * Only changes visibility and logs the impression; the view must already be in a parent to
     * appear.
     */
    public void showHint(){
        setVisibility(VISIBLE);
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        EvlEvent event = EvlEventFactory.buildImpressEvent("LOGREGISTER_IMPRESS", evtData);
        EvlTracker.getInstance().sendEvent(event);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the login button does nothing until setAttachActivity is called again.
        setAttachActivity(null);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 22dp in pixels, used for any dimension declared wrap_content; a dimension with a fixed
        // or match_parent size keeps the spec size.
        int width = DensityUtils.dpToPx(MusicApplication.getInstance(),22);
        int height =DensityUtils.dpToPx(MusicApplication.getInstance(),22);

        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT && getLayoutParams().height == LayoutParams.WRAP_CONTENT) { // 当控件的width,height都为wrap_content时
            setMeasuredDimension(width, height);
        } else if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) { // 当控件的width为wrap_content时
            setMeasuredDimension(width, heightSize);
        } else if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) { // 当控件的height为wrap_content时
            setMeasuredDimension(widthSize, height);
        }
        // FrameLayout then measures the inflated child and sets the measured size again from the
        // same specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setAttachActivity(Activity attachActivity) {
        this.attachActivity = attachActivity;
    }

    /**
     * A zero offset leaves the margin unchanged, and only margin params are adjusted. The margin
     * is 39dp plus offsetY plus appStyle pixels when appStyle is nonzero, else 35dp plus offsetY;
     * theme type 2 forces the 35dp form. At density 2 with offsetY 60 and appStyle 0 this gives 70
     * + 60 = 130 px.
     */
    public void setTopMargin(int offsetY) {
        if (offsetY == 0) return;
        ViewGroup.LayoutParams layoutParams = bgView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams){
            int appStyle = MusicApplication.getInstance().getAppStyle();
            if (SkinManager.getInstance().getThemeType() == 2){
                appStyle = 0;
            }
            if (appStyle != 0) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin =DensityUtils.dpToPx(MusicApplication.getInstance(),39) + offsetY + appStyle;
            } else
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DensityUtils.dpToPx(MusicApplication.getInstance(),35) + offsetY;
        }

    }

}
