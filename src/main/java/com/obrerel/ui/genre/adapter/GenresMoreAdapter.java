/*
 * Shows each Genre as a chart row with a banner image and the category name, with load-more
 * paging. Tapping a row opens ColsMoreActivity with a Bundle that holds the group id, the category
 * id and the title. mGrpID is read at tap time, so setGrpId also affects rows that are already
 * bound.
 */
package com.obrerel.ui.genre.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obrerel.model.Genre;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.home.activity.ColsMoreActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

import java.util.List;

public class GenresMoreAdapter extends TrackPointAdapter<Genre> implements LoadMoreModule {
    private String mGrpID;
    private Context mContext;

    public GenresMoreAdapter(Context context, String grpID, List<Genre> data) {
        super(R.layout.recycle_item_charts, data);
        mContext = context;
        mGrpID = grpID;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    public void setGrpId(String id) {
        mGrpID = id;
    }


    @Override
    public void convert(BaseViewHolderEx helper, final Genre genre) {
        super.convertAddShowView(helper.itemView(), helper.layoutPosition(), genre);
        String url = ItemCache.getInstance().buildMediaUrl(genre.getBannerID());
        ImageLoader.loadImageWithColor((ImageView) helper.getViewOrNull(R.id.item_recyc_type3_item_img), url, 0);
         helper.setText(R.id.text_chart, genre.getCategory());
        helper.getViewOrNull(R.id.item_recyc_charts_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ColsMoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("grpID", mGrpID);
                // Appending "" turns the category id into a string, for example 12 becomes "12".
                bundle.putString("categoryID", genre.getCategoryID() + "");
                bundle.putString("titleName",genre.getCategory());
                // The same "Playlist" value is sent for every genre.
                bundle.putString("groupValue","Playlist");
                // The keys go into the Bundle stored under the "data" extra, not in the top-level
                // intent extras.
                intent.putExtra("data", bundle);
                mContext.startActivity(intent);
            }
        });
    }

}
