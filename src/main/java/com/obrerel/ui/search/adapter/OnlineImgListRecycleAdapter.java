/*
 * Shows a grid of online images where at most one can be selected at a time. selectStates is a
 * list of CheckStatus entries parallel to images and is rebuilt by resetSelectStatusList whenever
 * the constructor or setImages supplies a list. Tapping an image calls toggleSatus, which unchecks
 * every other entry and refreshes the whole grid, then flips the tapped one. The ActionCallback
 * receives the index of the image just selected, or -1 when the tap cleared the selection.
 * selectStates is static, so creating another adapter clears the states that all instances read.
 */
package com.obrerel.ui.search.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.model.CheckStatus;
import com.obrerel.model.OnlineImg;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;
import app.core.ActionCallback;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OnlineImgListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<OnlineImg> images;
    private Context context;
    private ActionCallback listener;
    private static List<CheckStatus> selectStates;

    public OnlineImgListRecycleAdapter(Context context, List<OnlineImg> images,ActionCallback listener) {
        this.context = context;
        this.images = images;
        selectStates = new ArrayList<>();
        this.listener = listener;
        // Must run after images is assigned, since it sizes selectStates from that list.
        resetSelectStatusList();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolderOnlineImgList(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_online_imgs_layout, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderOnlineImgList) {
            bindItem((ViewHolderOnlineImgList) holder, position);
        }
    }



    private void bindItem(ViewHolderOnlineImgList holder, int position) {
        // The skin tint is applied on every bind so recycled cells follow the current skin color.
        holder.selectImg.getBackground().setColorFilter(SkinAttribute.imgColor2
                       , PorterDuff.Mode.SRC_ATOP);

        OnlineImg onlineImg = images.get(position);
        if (onlineImg == null) {
            return;
        }
        String imgUrl = onlineImg.getSmIconID();
        ImageLoader.loadImageWithColor(holder.imgOnline, ItemCache.getInstance().buildMediaUrl(imgUrl), 0);
        // Visibility is set from the stored state on each bind, because a recycled holder may
        // still show an earlier cell's selection.
        if (getChckedSatus(position)) {
            holder.selectImg.setVisibility(View.VISIBLE);
            holder.selectCoverLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectImg.setVisibility(View.INVISIBLE);
            holder.selectCoverLayout.setVisibility(View.INVISIBLE);
        }

        holder.imgOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle first, then read back the new state to pick the overlay visibility and
                // the value sent to the listener.
                toggleSatus(position);
                if (getChckedSatus(position)) {
                    holder.selectImg.setVisibility(View.VISIBLE);
                    holder.selectCoverLayout.setVisibility(View.VISIBLE);
                    listener.onAction(position);
                } else {
                    holder.selectImg.setVisibility(View.INVISIBLE);
                    holder.selectCoverLayout.setVisibility(View.INVISIBLE);
                    listener.onAction(-1);
                }

            }
        });

    }


    /**
     * Sets the checked status of every element except the one at position.
     */
    public void setOthersChecked(boolean isChecked,int position) {
        // Updates state for every index except position and then refreshes the whole grid;
        // position itself is left as it was.
        for (int i = 0; i < selectStates.size(); i++) {
            if (i !=position) {
                selectStates.get(i).isChecked = isChecked;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the list and gives every image a new CheckStatus entry; it does not refresh the
     * views itself.
     */
    public void setImages(List<OnlineImg> images) {
        this.images = images;
        resetSelectStatusList();
    }


    /**
     * @param position index of the element to query
     * @return whether the element at position is checked
     */
    public boolean getChckedSatus(int position) {
        // An index past the end of either list counts as unchecked instead of throwing.
        if (position < images.size() && position < selectStates.size()) {
            return selectStates.get(position).isChecked;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    public class ViewHolderOnlineImgList extends RecyclerView.ViewHolder {
        @BindView(R.id.img_online)
        ImageView imgOnline;
        @BindView(R.id.select_img)
        ImageView selectImg;
        @BindView(R.id.select_cover_layout)
        View selectCoverLayout;

        public ViewHolderOnlineImgList(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    public void resetSelectStatusList() {

        // With a null list the existing states are kept and nothing is rebuilt.
        if (images == null) {
            return;
        }
        int len = images.size();
        selectStates.clear();
        for (int index = 0; index < len; index++) {
            selectStates.add(new CheckStatus());
        }
    }


    /**
     * Toggles the checked status at position and unchecks all other elements.
     */
    public void toggleSatus(int position) {
        // Example: entry 2 is checked and entry 5 is tapped; entry 2 becomes false, then entry 5
        // flips to true. Tapping 5 again leaves the others false and flips 5 back to false.
        if (position < images.size() && position < selectStates.size()) {
            setOthersChecked(false,position);
            selectStates.get(position).isChecked ^= true;
        }
    }

}
