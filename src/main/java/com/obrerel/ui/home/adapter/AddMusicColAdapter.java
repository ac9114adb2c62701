/*
 * Builds the rows of the add-music-to-playlist screen from ColSection items, picking a layout from
 * each item's type. A header row wires two tiles that push fragments onto the hosting activity. A
 * vertical row shows its collections in a nested RecyclerView. Both the activity and the current
 * local collection ID come from the constructor and are used by the click handlers.
 */
package com.obrerel.ui.home.adapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.model.Col;
import com.obrerel.model.ColSection;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.fragment.AddMusicToPlaylistSelectedFragment;
import com.obrerel.ui.library.fragment.LibLocalFavouriteMainFragment;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.galviza.obrerel.lite.R;

import java.util.List;

public class AddMusicColAdapter extends BaseMultiItemQuickAdapter<ColSection, BaseViewHolderEx> {
    public static final int ITEM_HEAD = 0;
    public static final int ITEM_HORIZONTAL = 1;
    public static final int ITEM_VERTICAL = 2;
    private AddMusicToMyPlaylistActivity context;
    /**
     * Passed to the favourites fragment when the favourite-music tile is tapped.
     */
    private final String curLocalColID;

    public AddMusicColAdapter(
            AddMusicToMyPlaylistActivity context, List<ColSection> list, String curLocalColID) {
        super(list);
        this.context = context;
        this.curLocalColID = curLocalColID;

        // Layouts are registered here only for the header and vertical types.
        addItemType(ITEM_HEAD, R.layout.item_add_music_header);
        addItemType(ITEM_VERTICAL, R.layout.item_add_music_recent_p);
    }

    @Override
    protected void convert(BaseViewHolderEx helper, ColSection item) {
        switch (item.getItemType()) {
            case ITEM_HEAD:
                convertHead(helper);
                break;
            case ITEM_HORIZONTAL:
                break;
            case ITEM_VERTICAL:
                convertRecentPlayed(helper, item.getCols());
                break;
        }
    }

    private void convertHead(BaseViewHolderEx helper) {
        View localMusic = helper.getViewOrNull(R.id.fl_local_music);
        localMusic.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a Col for the local-music tile with type 6 and a localized name,
                        // then hands it to the selected-songs fragment.
                        Col col = new Col();
                        col.setColType(6);
                        col.setName(context.getResources().getString(R.string.local_music));
                        context.pushFragment(AddMusicToPlaylistSelectedFragment.newInstance(col));
                    }
                });

        View mFavSongsLayout = helper.getViewOrNull(R.id.fl_fav_music);
        mFavSongsLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.pushFragment(LibLocalFavouriteMainFragment.newInstance(curLocalColID));
                    }
                });
    }

    private void convertRecentPlayed(BaseViewHolderEx helper, List<Col> cols){
        RecyclerView innerRecyclerView = (RecyclerView) helper.getViewOrNull(R.id.innerRecyclerView);
        // Row views are recycled, so the layout manager is set only on the first bind and an
        // existing one is kept.
        if (innerRecyclerView.getLayoutManager() == null) {
            innerRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        // A new inner adapter is made on every bind so that a recycled nested list shows this
        // item's cols.
        LibFragmentLocalPlayedAdapter adapter =
                new LibFragmentLocalPlayedAdapter(
                        getContext(), cols);
        innerRecyclerView.setAdapter(adapter);
    }
}
