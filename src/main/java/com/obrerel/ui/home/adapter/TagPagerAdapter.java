/*
 * Feeds the song chart's tag strip with one styled, clickable title per tag of the group bean. It
 * holds the trending adapter, the group, the navigator and the row holder, so each
 * TagClickListener can pass all four back to loadPagerData. The title colours and backgrounds come
 * from SkinAttribute when each title is created, so a skin change needs a new navigator and so a
 * new instance of this adapter.
 */
package com.obrerel.ui.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import ui.font.NunitoFonts;
import app.adapter.IndicatorView;
import app.adapter.PagerAdapterBase;
import app.adapter.TitleView;
import skin.ColorGradient;

import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

class TagPagerAdapter extends PagerAdapterBase {
    final NewMusicHomeTrendingAdapter adapter;
    final TrendingHomeBean bean;
    final CommonNavigator navigator;
    final BaseViewHolderEx ex;

    TagPagerAdapter(NewMusicHomeTrendingAdapter NewMusicHomeTrendingAdapter, TrendingHomeBean bean, CommonNavigator commonNavigator, BaseViewHolderEx holder) {
        this.adapter = NewMusicHomeTrendingAdapter;
        this.bean = bean;
        this.navigator = commonNavigator;
        this.ex = holder;
    }

    @Override
    public int getCount() {
        // Null tags give an empty strip instead of an error.
        return bean.tags == null ? 0 : bean.tags.size();
    }

    @Override
    public IndicatorView createHeaderView(Context context) {
        // No indicator view is drawn under the titles; selection is shown only by each title's
        // colours and background.
        return null;
    }

    @Override
    public TitleView createItemView(Context context, int position) {
        SimplePagerTitleView titleView = new SimplePagerTitleView(context, false);
        titleView.setText(bean.tags.get(position).name);
        // Unselected titles use a rounded background tinted with the skin colour; selected ones
        // use a 30 percent alpha fill of imgColor2 with a 1 px stroke in the same colour.
        GradientDrawable normalBackground = (GradientDrawable) context.getResources().getDrawable(R.drawable.round_bg_14ffffff);
        normalBackground.setColor(SkinAttribute.imgColor4);
        titleView.setNormalColor(SkinAttribute.textColor3);
        NunitoFonts.applyTypeface(titleView, Typeface.BOLD);
        titleView.setSelectedColor(SkinAttribute.textColor2);
        titleView.setNormalBackground(normalBackground);

        GradientDrawable selectedBackground = (GradientDrawable) context.getResources().getDrawable(R.drawable.round_bg_selected);
        selectedBackground.setColor(ColorGradient.withScaledAlpha(0.3f, SkinAttribute.imgColor2));
        selectedBackground.setStroke(1, SkinAttribute.imgColor2);
        titleView.setSelectBackground(selectedBackground);
        titleView.setTextSize(12.0f);
        // Each title carries its own position, so the tap loads exactly that tag's songs.
        titleView.setOnClickListener(new TagClickListener(this, position));
        return titleView;
    }
}
