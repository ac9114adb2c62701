/*
 * Binds editor-pick search keywords into rows and reports an impression event for each keyword row
 * that becomes visible. convert first passes the row to the inherited tracking hook, then sets the
 * keyword text and either a remote round icon or a local drawable chosen by keyword type.
 * onVisibilityChanged receives the visible rows and forwards each SearchKeywordInfo to
 * reportTrackImpressData, which builds and sends the event. The list given to the constructor is
 * both the adapter's data and the editorPickList field.
 */
package com.obrerel.ui.search.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.model.SearchKeywordInfo;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.galviza.obrerel.lite.R;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EditorPickAdapter extends TrackPointAdapter<SearchKeywordInfo> {

    private ArrayList<SearchKeywordInfo> editorPickList;

    public EditorPickAdapter(ArrayList<SearchKeywordInfo> datas) {
        super(R.layout.item_editor_pick, datas);
        this.editorPickList = datas;
        initChildItemClickListener();
    }

    private void initChildItemClickListener() {
        // Registers the whole item layout as a child click view, so a child-click listener set on
        // this adapter receives taps anywhere on that layout.
        addChildClickViewIds(R.id.editor_pick_item_layout);
    }

    /**
     * Builds a SEARCH event with trigger IMPRESS that carries the keyword, its type and its key
     * ID, then sends it through the EvlTracker singleton. A null info sends nothing.
     */
    private void reportTrackImpressData(SearchKeywordInfo info){
        if (info == null) {
            return;
        }
        EvtData itemEvtDTO = new EvtData();
        itemEvtDTO.setKeyword(info.getKeyword());
        itemEvtDTO.setType(info.getType());
        itemEvtDTO.setKeyID(info.getKeyID());

        EvlEvent item = new EvlEvent();
        item.setEvtID("DEFAULTSEARCHEDITORPICKS_IMPRESS");
        item.setEvtCat("SEARCH");
        item.setEvtTrigger("IMPRESS");
        item.setEvtData(itemEvtDTO);

        EvlTracker.getInstance().sendEvent(item);
    }

    private void showLocalImage(String type, ImageView imageView) {
        // Maps the keyword type to a bundled icon, passing an empty URL with the drawable as the
        // resource. A type not listed here, for example "USER", leaves the ImageView as it was.
        switch (type) {
            case "OTHERS":
                ImageLoader.loadImageWithResource(imageView, "", R.drawable.icon_search_others, 0);
                break;
            case "ACTIVITY":
                ImageLoader.loadImageWithResource(imageView, "", R.drawable.icon_search_activity, 0);
                break;
            case "ROOM":
                ImageLoader.loadImageWithResource(imageView, "", R.drawable.icon_live, 0);
                break;
            case "MUSIC":
                ImageLoader.loadImageWithResource(imageView, "", R.drawable.icon_search_song, 0);
                break;
            case "PLAYLIST":
                ImageLoader.loadImageWithResource(imageView, "", R.drawable.icon_search_playlist, 0);
                break;
            case "ALBUM":
                ImageLoader.loadImageWithResource(imageView, "", R.drawable.icon_search_album, 0);
                break;
            case "ARTIST":
                ImageLoader.loadImageWithResource(imageView, "", R.drawable.icon_search_artist, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onVisibilityChanged(List<VisibilityInfo> visibilityInfoList, boolean isResetShow) {
        // Entries that are null or have no root view are skipped. Data of any other type is
        // ignored, so only SearchKeywordInfo rows are reported.
        for (VisibilityInfo info : visibilityInfoList) {
            if (info == null || info.getRootView() == null) {
                continue;
            }
            Object data = info.getData();
            if (data instanceof SearchKeywordInfo) {
                reportTrackImpressData((SearchKeywordInfo)data);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolderEx helper, SearchKeywordInfo item) {
        // Passes the row view, its layout position and the item to the inherited tracking hook
        // before any view is filled.
        convertAddShowView(helper.itemView(), helper.layoutPosition(), item);

        ImageView editorPickIv = helper.getView(R.id.editor_pick_iv);
        RoundImageView roundIv = helper.getView(R.id.round_iv);
        TextView editorPickTv = helper.getView(R.id.editor_pick_tv);

        if (item != null) {
            editorPickTv.setText(item.getKeyword());
            editorPickTv.setTextColor(SkinAttribute.textColor4);
            String type = item.getType();
            // Requests the icon ID with the "_80_80." size marker. A null or empty result means
            // the keyword has no remote icon.
            String iconId = item.getIconID("_80_80.");
            // Both visibilities are set on every bind because a recycled row may still be in the
            // other state. With an icon ID, the round view loads the media URL built by ItemCache
            // and falls back to the artist drawable.
            if (!TextUtils.isEmpty(iconId)) {
                editorPickIv.setVisibility(View.GONE);
                roundIv.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithResource(roundIv, ItemCache.getInstance().buildMediaUrl(iconId), R.drawable.icon_search_artist, 0);

            } else {
                // Without an icon ID, the square view shows the local drawable for the keyword's
                // type.
                editorPickIv.setVisibility(View.VISIBLE);
                roundIv.setVisibility(View.GONE);
                showLocalImage(type, editorPickIv);
            }
        }
    }
}
