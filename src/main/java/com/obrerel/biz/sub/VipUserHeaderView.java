/*
 * Custom FrameLayout that shows a user avatar with a VIP animation view and an account-type badge.
 * At construction it reads a size preset from XML, inflates its children and resizes the three of
 * them from that preset. Afterwards, callers load the avatar through ImageLoader and set the badge
 * images through VipIconUtils, which also receives the preset.
 */
package com.obrerel.biz.sub;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import promo.config.VipIconUtils;

import app.image.ImageLoader;

import com.obrerel.lib.util.DensityUtils;
import com.bumptech.glide.request.RequestListener;
import com.galviza.obrerel.lite.R;

public class VipUserHeaderView extends FrameLayout {
    private ImageView userHeaderImage;
    private ImageView vipAnimView;
    private ImageView vipTypeIcon;
    /**
     * Size preset from 0 to 6. The value 4 is used when no attributes are given or the attribute
     * is absent.
     */
    private int headerSizeType = 4;

    public VipUserHeaderView(Context context) {
        this(context, null);
    }

    public VipUserHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipUserHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VipUserHeaderView);
            // Reads index 0 of the VipUserHeaderView styleable, so the preset must be its first
            // attribute.
            headerSizeType = typedArray.getInt(0, headerSizeType);
            typedArray.recycle();
        }
        // Inflating with this as root attaches the layout's children to this frame, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_vip_user_header, this);
        userHeaderImage = findViewById(R.id.riv_user_header);
        vipAnimView = findViewById(R.id.lav_vip);
        vipTypeIcon = findViewById(R.id.iv_vip_type);
        // Must run after the three lookups, because it edits their layout params.
        applySizes(context);
    }

    /**
     * unit is DensityUtils.dpToPx of 1 dp, and every size is a multiple of it. For preset 4 with a
     * unit of 3 px: avatar 132 px, animation 162 px, badge 45 px, badge end margin 15 px and
     * bottom margin 12 px.
     */
    private void applySizes(Context context) {
        LayoutParams headerLp = (LayoutParams) userHeaderImage.getLayoutParams();
        LayoutParams animLp = (LayoutParams) vipAnimView.getLayoutParams();
        LayoutParams typeLp = (LayoutParams) vipTypeIcon.getLayoutParams();
        int unit = DensityUtils.dpToPx(context, 1.0F);
        int headerSize;
        int animSize;
        int typeSize;
        switch (headerSizeType) {
            // Preset 0 sets only the bottom margin, so the badge keeps whatever end margin the
            // layout gives it.
            case 0:
                headerSize = 24 * unit;
                animSize = 32 * unit;
                typeSize = 12 * unit;
                typeLp.bottomMargin = unit;
                break;
            case 1:
                headerSize = 28 * unit;
                animSize = 36 * unit;
                typeSize = 11 * unit;
                typeLp.setMarginEnd(3 * unit);
                typeLp.bottomMargin = 2 * unit;
                break;
            case 2:
                headerSize = 32 * unit;
                animSize = 42 * unit;
                typeSize = 12 * unit;
                typeLp.setMarginEnd(4 * unit);
                typeLp.bottomMargin = 3 * unit;
                break;
            case 3:
                headerSize = 34 * unit;
                animSize = 44 * unit;
                typeSize = 12 * unit;
                typeLp.setMarginEnd(4 * unit);
                typeLp.bottomMargin = 3 * unit;
                break;
            case 4:
                headerSize = 44 * unit;
                animSize = 54 * unit;
                typeSize = 15 * unit;
                typeLp.setMarginEnd(5 * unit);
                typeLp.bottomMargin = 4 * unit;
                break;
            case 5:
                headerSize = 54 * unit;
                animSize = 68 * unit;
                typeSize = 17 * unit;
                typeLp.setMarginEnd(5 * unit);
                typeLp.bottomMargin = 4 * unit;
                break;
            case 6:
                headerSize = 64 * unit;
                animSize = 78 * unit;
                typeSize = 20 * unit;
                typeLp.setMarginEnd(7 * unit);
                typeLp.bottomMargin = 5 * unit;
                break;
            default:
                // Any preset outside 0 to 6 throws here during construction, so a bad XML value
                // makes inflating the view fail.
                throw new IllegalStateException("wrong HeaderSizeType");
        }
        // The params are changed in place during construction, before the view is first measured,
        // so no layout request is issued.
        headerLp.width = headerSize;
        headerLp.height = headerSize;
        animLp.width = animSize;
        animLp.height = animSize;
        typeLp.width = typeSize;
        typeLp.height = typeSize;
    }

    /**
     * The four load methods differ only in how the placeholder or size is given. Each forwards the
     * avatar image to a different ImageLoader method.
     */
    public void loadHeaderImage(Object url, int placeholder) {
        ImageLoader.loadImageWithColor(userHeaderImage, url, placeholder);
    }

    public void loadHeaderImageSized(Object url, int width, int height) {
        ImageLoader.loadImageWithResource(userHeaderImage, url, width, height);
    }

    public void loadHeaderImageWithListener(Object url, int placeholder, RequestListener<Bitmap> requestListener) {
        ImageLoader.loadImageWithListener(userHeaderImage, url, placeholder, requestListener);
    }

    public void loadHeaderImageWithPlaceholder(Object url, Drawable placeholder) {
        ImageLoader.loadImageWithDrawable(userHeaderImage, url, placeholder);
    }

    /**
     * Only the badge gets this listener; taps on the avatar are not affected.
     */
    public void setVipTypeOnClickListener(View.OnClickListener listener) {
        vipTypeIcon.setOnClickListener(listener);
    }

    public void setVipViews(String vipLevelUrl, int vipGrade, String typeUrl) {
        // The animation view is given the size preset along with the level URL and grade.
        VipIconUtils.applyPremiumIcon(vipAnimView, vipLevelUrl, headerSizeType, vipGrade);
        VipIconUtils.applyAccountTypeIcon(vipTypeIcon, typeUrl);
    }
}
