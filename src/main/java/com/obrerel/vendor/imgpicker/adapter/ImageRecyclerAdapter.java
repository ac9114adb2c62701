/*
 * Shows a picker grid of image thumbnails, optionally led by a camera placeholder, and keeps each
 * cell's check box and dim mask in step with the shared ImagePicker selection. convert binds image
 * cells from the picker's current selection. updateViewsByCheck toggles one on-screen cell,
 * enforcing the selection limit before changing the cell and the picker's selection. Whenever the
 * picker shows the camera, the placeholder is put at index 0, both in the constructor and in
 * refreshData, so image positions shift by one.
 */
package com.obrerel.vendor.imgpicker.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.obrerel.vendor.imgpicker.bean.ImageItem;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

import picker.ImagePicker;

import com.obrerel.lib.util.DensityUtils;

import java.util.ArrayList;

public class ImageRecyclerAdapter extends BaseMultiItemQuickAdapter<ImageItem, BaseViewHolderEx> {

    /**
     * Cell height that onCreateDefViewHolder applies to every cell, computed once per adapter.
     */
    private int mImageSize = DensityUtils.getGridItemSize(MusicApplication.getInstance(), 3,2);

    private ImagePicker imagePicker;

    public ImageRecyclerAdapter(ArrayList<ImageItem> dataList) {
        super(dataList);
        // A shared picker instance whose camera, mode and limit settings are read each time they
        // are needed.
        imagePicker = ImagePicker.getInstance();
        if (imagePicker.isShowCamera()) {
            //添加拍照占位
            getData().add(0, new ImageItem("camera_image_path", 0, 0));
            // The type 0 layout is registered only when the camera is shown.
            addItemType(0, R.layout.adapter_camera_item);
        }
        addItemType(1, R.layout.adapter_image_list_item);
        addChildListener();
    }

    private void addChildListener() {
        // Registers these ids so taps on them reach the adapter's child click listener.
        addChildClickViewIds(R.id.fl_camera);
        addChildClickViewIds(R.id.iv_thumb);
        addChildClickViewIds(R.id.checkView);
    }

    private void setCheckBoxColor(CheckBox checkBox, boolean isCheck) {
        GradientDrawable mDrawable = (GradientDrawable) checkBox.getBackground();
        // mutate gives this box its own drawable, so the tint does not spread to other users of
        // the same resource.
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.skin_main_selected_icon).mutate();
        if (isCheck) {
            drawable.setColorFilter(SkinAttribute.bgColor5, PorterDuff.Mode.SRC_IN);
        } else {
            drawable.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
        }
        checkBox.setButtonDrawable(drawable);

        // A box without a background still gets its tinted check icon; only the background fill is
        // skipped.
        if (mDrawable == null) {
            return;
        }
        // Mutated for the same reason, so the fill color stays on this box.
        mDrawable.mutate();
        if (isCheck) {
            mDrawable.setColor(SkinAttribute.imgColor2);
        } else {
            mDrawable.setColor(ContextCompat.getColor(MusicApplication.getInstance(), R.color.imgColor8_b));
        }
    }

    /**
     * Attaches this adapter to the list at once, so getViewByPosition works from here on (the
     * library learns its list only when attached).
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    /**
     * The placeholder is re-added after the new images, so it stays first; the whole list is then
     * redrawn.
     */
    public void refreshData(ArrayList<ImageItem> images) {
        getData().clear();
        if (images != null && images.size() > 0) {
            getData().addAll(images);
        }
        if (imagePicker.isShowCamera()) {
            //添加拍照占位
            getData().add(0, new ImageItem("camera_image_path", 0, 0));
        }
        notifyDataSetChanged();
    }

    public void updateViewsByCheck(ImageItem imageItem, int position) {
        // The header count turns a data position into the adapter position that getViewByPosition
        // expects, while updateSelection below gets the data position.
        int postion = getHeaderLayoutCount() + position;
        CheckBox checkBoxView = (CheckBox) getViewByPosition(postion, R.id.cb_check);
        View maskView = getViewByPosition(postion, R.id.mask);
        // A cell that is not bound on screen returns without changing the selection.
        if (checkBoxView == null || maskView == null) {
            return;
        }
        // The new state is the inverse of what the box shows now.
        boolean check = !checkBoxView.isChecked();
        int maxCount = imagePicker.getSelectLimit();
        // Only a new selection is limited. Example: with a limit of 9 and 9 already selected,
        // checking a tenth shows the limit toast and changes nothing, while unchecking is always
        // allowed. A limit of 1 uses the single-image message.
        if (check && imagePicker.getSelectedImages().size() >= maxCount) {
            int tipId = maxCount == 1 ? R.string.ip_select_limit_single : R.string.ip_select_limit;
            String tip = getContext().getString(tipId, maxCount);
            ToastUtils.postToastText(tip);
            return;
        }
        checkBoxView.setChecked(check);
        setCheckBoxColor(checkBoxView, check);
        maskView.setVisibility(check ? View.VISIBLE : View.GONE);

        imagePicker.updateSelection(position, imageItem, check, false);
    }

    @Override
    protected void convert(BaseViewHolderEx holder, ImageItem item) {
        // Only image cells (type 1) are bound; the camera cell's layout needs no binding.
        if (item.getItemType() == 1) {
            CheckBox checkBoxView = holder.getViewOrNull(R.id.cb_check);
            View maskView = holder.getViewOrNull(R.id.mask);
            ImageView thumbView = (ImageView) holder.getViewOrNull(R.id.iv_thumb);
            //是否显示选择指示器
            boolean multiple = imagePicker.isMultiMode();
            if (multiple) {
                checkBoxView.setVisibility(View.VISIBLE);
                // The checked state is recomputed from the picker's selection on every bind,
                // because cells are recycled.
                boolean checked = imagePicker.getSelectedImages().contains(item);
                if (checked) {
                    maskView.setVisibility(View.VISIBLE);
                    checkBoxView.setChecked(true);
                    setCheckBoxColor(checkBoxView, true);
                } else {
                    maskView.setVisibility(View.GONE);
                    checkBoxView.setChecked(false);
                    setCheckBoxColor(checkBoxView, false);
                }
            } else {
                // In single-select mode the check box is hidden.
                checkBoxView.setVisibility(View.GONE);
            }
            //显示图片
            ImageLoader.loadImageWithResource(thumbView, item.path, R.drawable.default_col_icon, 0);
        }
    }

    @Override
    public BaseViewHolderEx onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolderEx viewHolderEx = super.onCreateDefViewHolder(parent, viewType);
        // Every cell, the camera cell included, fills the row width and takes mImageSize as its
        // height.
        viewHolderEx.itemView().setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImageSize));
        return viewHolderEx;
    }
}
