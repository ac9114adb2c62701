/*
 * Renders a small centred label whose text, color, icon and background are chosen by an integer
 * tag type. The label stays hidden until a recognised type is set. The icon and background
 * drawables are loaded once, when the class initialises, from the application instance, and every
 * CommonTagView shares those same objects.
 */
package com.obrerel.kit.function;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.obrerel.common.base.MusicApplication;
import ui.font.NunitoFonts;
import com.galviza.obrerel.lite.R;

public class CommonTagView extends AppCompatTextView {
    /**
     * These are static, so MusicApplication.getInstance() must already return a usable context
     * when the class first loads.
     */
    private static final Drawable freeLabelDrawable = ContextCompat.getDrawable(MusicApplication.getInstance(),R.drawable.label_download_free);
    private static final Drawable freeBackground = ContextCompat.getDrawable(MusicApplication.getInstance(),R.drawable.download_free_tag_bg);

    private static final Drawable vipLabelDrawable = ContextCompat.getDrawable(MusicApplication.getInstance(),R.drawable.label_download_vip);
    private static final Drawable vipBackground = ContextCompat.getDrawable(MusicApplication.getInstance(),R.drawable.download_vip_tag_bg);


    public CommonTagView(Context context) {
        super(context);
        init(context);
    }

    public CommonTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // The single-float setTextSize uses scaled pixels, while the padding below is in raw
        // pixels.
        this.setTextSize(8);
        this.setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        NunitoFonts.applyTypeface(this, 0);
        this.setPadding( 5,1,5,1);
        // Hidden until setTagType receives 0, 1 or 2.
        this.setVisibility(GONE);
    }

    public void setTagType(int labelType){
        // 0 shows the free label with its icon and 1 the VIP label with its icon. 2 shows the excl
        // text on the VIP background with no icon. Any other value, e.g. -1 or 3, hides the tag
        // and clears its text, color, icon and background.
        switch (labelType){
            case 0:
                this.setText(R.string.free);
                this.setTextColor(getResources().getColor(R.color.color_60CF84));
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(freeLabelDrawable,null,null,null);
                this.setBackgroundDrawable(freeBackground);
                this.setVisibility(View.VISIBLE);
                break;
            case 1:
                this.setText(R.string.vip);
                this.setTextColor(getResources().getColor(R.color.color_FF8519));
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(vipLabelDrawable,null,null,null);
                this.setBackgroundDrawable(vipBackground);
                this.setVisibility(View.VISIBLE);
                break;
            case 2:
                this.setText(R.string.excl);
                // Only this case sets the base padding again.
                this.setPadding( 5,1,5,1);
                this.setTextColor(getResources().getColor(R.color.color_FF8519));
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
                this.setBackgroundDrawable(vipBackground);
                this.setVisibility(View.VISIBLE);
                break;
            default:
                this.setVisibility(View.GONE);
                this.setText("");
                this.setTextColor(getResources().getColor(R.color.transparent));
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
                this.setBackgroundDrawable(null);
                break;
        }


    }
}
