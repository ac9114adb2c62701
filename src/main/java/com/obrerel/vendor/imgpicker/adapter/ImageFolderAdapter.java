/*
 * Lists image folders for a ListView, each row showing the folder cover, its name with an image
 * count, and a check mark on the selected row. The selection is an index kept here, and
 * setSelectedIndex and setFolders redraw the list when they change it.
 */
package com.obrerel.vendor.imgpicker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.util.AppUtils2;
import com.obrerel.vendor.imgpicker.bean.ImageFolder;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

import app.manager.ActivityStack;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderAdapter extends BaseAdapter {

    private List<ImageFolder> folders;
    private int selectedIndex = 0;

    /**
     * Null or empty input gets a fresh list, so getCount and setFolders never see null.
     */
    public ImageFolderAdapter(List<ImageFolder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public ImageFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The given list is stored by reference, not copied; empty or null input clears the list held
     * now, which may be a list a caller passed earlier.
     */
    public void setFolders(List<ImageFolder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        // Skips the redraw when the selection is unchanged.
        if (selectedIndex == index) return;
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        // FolderViewHolder stores itself as the row's tag, so recycled rows find their holder
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_folder_list_item, parent, false);
            holder = new FolderViewHolder(convertView);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        ImageFolder imageFolder = getItem(position);
        // The count text comes from the current top activity's resources, so a top activity must
        // exist whenever rows are drawn.
        String nameLabel = String.format("%s %s", imageFolder.name, ActivityStack.getInstance().getTopActivity().getString(R.string.ip_folder_image_count, imageFolder.images.size()));
        holder.nameView.setText(nameLabel);
        AppUtils2.setGravityForRtl(holder.nameView);
        // Each folder must have a cover image; its path loads with a default placeholder.
        ImageLoader.loadImageWithResource(holder.coverView, imageFolder.cover.path, R.drawable.ic_default_image, 0);

        if (selectedIndex == position) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check mark's space in the row layout.
            holder.checkView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static final class FolderViewHolder {

        ImageView coverView;
        TextView nameView;
        ImageView checkView;

        public FolderViewHolder(View root) {
            coverView = root.findViewById(R.id.iv_cover);
            nameView = root.findViewById(R.id.tv_folder_name);
            checkView = root.findViewById(R.id.iv_folder_check);
            root.setTag(this);
        }
    }
}
