/*
 * Shows the device's images in a three-column grid with a folder popup, an optional camera tile
 * and tap-to-select. Selection state lives in the ImagePicker singleton. This fragment registers
 * as its change listener, mirrors the selection in chosenImages and pushes the done text to the
 * host. Images load through ImageDataLoader only after PermissionRequester reports request 711 as
 * granted, and they arrive in onFoldersLoaded. Camera shots use request code 1001 and go to
 * ImageCropActivity (1002) or, in cover mode, to CropperActivity. Results go back to the host with
 * code 1004.
 */
package com.obrerel.vendor.imgpicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseAdFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.permission.PhonePermissionTipView;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.widget.ImageCropper.CropperActivity;
import com.obrerel.lib.util.FileProviderAuthorityUtil;
import com.obrerel.util.PermissionUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.vendor.imgpicker.adapter.ImageFolderAdapter;
import com.obrerel.vendor.imgpicker.adapter.ImageRecyclerAdapter;
import com.obrerel.vendor.imgpicker.bean.ImageFolder;
import com.obrerel.vendor.imgpicker.bean.ImageItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.galviza.obrerel.lite.R;

import permission.PermissionRequester;

import picker.ImageDataLoader;
import picker.ImagePicker;

import com.obrerel.lib.util.DensityUtils;

import ui.FolderPopup;
import ui.GridSpacingDecoration;

import prefs.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridFragment extends BaseAdFragment implements ImageDataLoader.Callback, ImagePicker.OnImageChangeListener, View.OnClickListener {

    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;

    @BindView(R.id.footer_bar)
    View mFooterBar;

    @BindView(R.id.tv_dir)
    TextView mtvDir;

    @BindView(R.id.vs_phone_permission)
    ViewStub vsPhonePermission;

    private View rootView;

    private ImagePicker imagePicker;

    /**
     * Null until the first load. Folder-button clicks do nothing until then.
     */
    private List<ImageFolder> folders;

    private FolderPopup folderPopup;

    private TransBaseActivity activity;

    /**
     * Copy of the picker's selection, rebuilt on every selection change and saved with the
     * instance state.
     */
    private ArrayList<ImageItem> chosenImages = new ArrayList<>();

    private ImageRecyclerAdapter imageAdapter;
    private ImageFolderAdapter folderAdapter;

    /**
     * A non-empty value switches to single-select cover mode. Thumbnail taps and camera shots then
     * go to CropperActivity instead of returning a result.
     */
    private String coverType;

    /**
     * When set, the camera opens at start, and an unsuccessful or unrelated camera result finishes
     * the host.
     */
    private boolean directPhoto;

    /**
     * True when the last openCamera call reported success. It is saved so a pending photo can be
     * handled after recreation.
     */
    private boolean gotoPhotoTake;
    private PhonePermissionTipView permissionTipView;

    // origin as passed by this fragment: 1 = initial check, 2 = permission request result, 3 = activity result
    private final PermissionRequester.PermissionCallback permissionCallback =
            new PermissionRequester.PermissionCallback() {
                // When the requester wants a rationale, the grid shows the permission tip instead
                // of a dialog.
                @Override
                public void onRationaleNeeded(String permission, int requestCode) {
                    updatePermissionTip(true);
                }

                // When granted, the tip is hidden and a loader starts that calls back
                // onFoldersLoaded. Non-initial grants also notify DownloadCacheManager. From
                // TIRAMISU on, a permission-dialog grant (origin 2) notifies video only, and every
                // other case notifies music and video. A denial on the initial check shows the tip
                // only if a denial was stored before and no rationale would be shown. Later
                // denials store the flag and show the tip.
                @Override
                public void onPermissionChecked(
                        String permission, int requestCode, int origin, boolean permissionGranted) {
                    if (permissionGranted) {
                        updatePermissionTip(false);
                        new ImageDataLoader(activity, null, ImageGridFragment.this);
                        if (origin != 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                    && origin != 3) {
                                DownloadCacheManager.getInstance().notifyVideoChanged();
                            } else {
                                DownloadCacheManager.getInstance().notifyMusicChanged();
                                DownloadCacheManager.getInstance().notifyVideoChanged();
                            }
                        }
                    } else {
                        if (origin == 1) {
                            if (PermissionUtils.isStoredFlag(permission)
                                    && !shouldShowRequestPermissionRationale(permission)) {
                                updatePermissionTip(true);
                            }
                        } else {
                            PermissionUtils.saveBooleanFlag(permission, true);
                            updatePermissionTip(true);
                        }
                    }
                }
            };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state takes priority over the arguments from newInstance.
        Bundle bundle = savedInstanceState;
        if (savedInstanceState == null) bundle = getArguments();
        File savedFile = null;
        if (bundle != null) {
            coverType = bundle.getString("changeCoverType");
            chosenImages = bundle.getParcelableArrayList("choose_images");
            directPhoto = bundle.getBoolean("directPhoto", false);
            gotoPhotoTake = bundle.getBoolean("isGotoPhotoTake");
            savedFile = (File) bundle.getSerializable("takeFileSaved");
        }
        // newInstance omits an empty list, so the key may be missing.
        if (chosenImages == null) chosenImages = new ArrayList<>();
        imagePicker = ImagePicker.getInstance();
        imagePicker.addOnImageChangeListener(this);
        // Multi-select is on only outside cover mode.
        imagePicker.setMultiMode(TextUtils.isEmpty(coverType));
        imagePicker.setSelectedImages(chosenImages);

        // Handles a camera shot pending when the fragment was recreated, using the file saved in
        // onSaveInstanceState. A missing or zero-length file counts as cancelled.
        if (gotoPhotoTake && savedFile != null) {
            boolean back;
            if (!TextUtils.isEmpty(coverType)) {
                back =
                        handleCropCameraResult(
                                1001, savedFile.exists() && savedFile.length() > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                                savedFile);
            } else {
                back =
                        handleCameraResult(
                                1001,
                                savedFile.exists() && savedFile.length() > 0
                                        ? Activity.RESULT_OK
                                        : Activity.RESULT_CANCELED,
                                savedFile);
            }
            // Only handleCameraResult can return true, after it has finished the host. In that
            // case no further setup is done.
            if (back) return;
        }
        if (imagePicker.shouldShowFooter()) {
            setActivityFooterVisibility(View.VISIBLE);
        } else {
            setActivityFooterVisibility(View.GONE);
        }
        // Request code 2 brings the camera permission result back to onRequestPermissionsResult,
        // which opens the camera if granted.
        if (directPhoto) {
            if (!hasPermission(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            } else {
                gotoPhotoTake = imagePicker.openCamera(this, 1001);
            }
        }
        // With refresh false this only syncs chosenImages and the done button, and it returns
        // before the null item would be read.
        onImageSelected(0, null, false, false);
        // Initial permission check (origin 1). The callback starts loading images if access is
        // already granted.
        PermissionRequester.requestPermission(this, 711, 1, permissionCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes this fragment's changes to the process-wide picker so the next picker screen
        // starts with multi mode on, no listener and nothing selected.
        if (imagePicker != null) {
            imagePicker.setMultiMode(true);
            imagePicker.removeOnImageChangeListener(this);
            imagePicker.clearAll();
            imagePicker.release();
        }
        if (imageAdapter != null) {
            imageAdapter.setOnItemChildClickListener(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (TransBaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound once. On later calls it is detached from its old parent
        // before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_image_grid, container, false);
            ButterKnife.bind(this, rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // The RecyclerView survives inside the cached root view, so without this check each new
        // view creation would stack another spacing decoration.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new GridSpacingDecoration(3, DensityUtils.dpToPx(MusicApplication.getInstance(), 2.0F), false));
        }
        // Both adapters start empty and are filled in onFoldersLoaded.
        folderAdapter = new ImageFolderAdapter(null);
        imageAdapter =
                new ImageRecyclerAdapter(null);
        imageAdapter.setOnItemChildClickListener(
                new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        ImageItem item = imageAdapter.getItem(position);
                        int id = view.getId();
                        if (id == R.id.checkView) {
                            imageAdapter.updateViewsByCheck(item, position);
                        } else if (id == R.id.fl_camera) {
                            if (!hasPermission(Manifest.permission.CAMERA)) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
                            } else {
                                gotoPhotoTake = imagePicker.openCamera(ImageGridFragment.this, 1001);
                            }
                        } else if (id == R.id.iv_thumb) {
                            onThumbClick(view, item, position);
                        }
                    }
                });
        imageAdapter.setRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(imageAdapter);
    }

    private void onThumbClick(View view, ImageItem item, int position) {
        // The camera tile takes adapter position 0 when shown, so adapter positions are one ahead
        // of picker indexes. For example, a tap at adapter position 5 selects picker image 4.
        if (imagePicker.isShowCamera()) {
            //index 从1开始
            position = position - 1;
        }
        if (!TextUtils.isEmpty(coverType)) {
            CropperActivity.startCropper(activity, coverType, item.getPath());
        } else {
            // Single tap means single selection: the earlier selection is dropped before the
            // tapped image is chosen.
            imagePicker.clearSelection();
            imagePicker.selectItem(
                    position, imagePicker.getImages().get(position), true);

            if (imagePicker.isCropRequired()) {
                Intent intent = new Intent(activity, ImageCropActivity.class);
                startActivityForResult(intent, 1002);
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
                activity.setResult(1004, intent);
                activity.finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("changeCoverType", coverType);
        // The picker's pending camera file goes into saved state so onActivityCreated can handle
        // the shot after recreation.
        outState.putSerializable("takeFileSaved", ImagePicker.getInstance().getTakeFile());
        outState.putBoolean("isGotoPhotoTake", gotoPhotoTake);
        outState.putParcelableArrayList("choose_images", chosenImages);
        outState.putBoolean("directPhoto", directPhoto);
    }

    private void setActivityFooterVisibility(int visibility) {
        if (activity instanceof ImageGridActivity) {
            ((ImageGridActivity) activity).setFooterVisibility(visibility);
        }
    }

    /**
     * Toggles the folder popup. The popup is built on first use and refreshed with the latest
     * folders each time it opens.
     */
    @Override
    @OnClick({R.id.ll_dir})
    public void onClick(View v) {
        if (v.getId() == R.id.ll_dir) {
            if (folders == null) {
                return;
            }
            //点击文件夹按钮
            showFolderPopup();
            if (folderPopup.isShowing()) {
                //隐藏文件夹目录
                folderPopup.dismiss();
            } else {
                //显示文件夹目录
                folderAdapter.setFolders(folders);
                folderPopup.showAtLocation(mFooterBar, Gravity.NO_GRAVITY, 0, 0);
                //默认选择当前选择的上一个，当目录很多时，直接定位到已选中的条目
                int index = folderAdapter.getSelectedIndex();
                // Scrolls to the row above the selected folder so that folder stays visible in a
                // long list. For example, selected index 4 scrolls to 3, while 0 stays at 0.
                index = index == 0 ? index : index - 1;
                folderPopup.setSelection(index);
            }
        }
    }

    private void showFolderPopup() {
        // Built only once. Later calls reuse the same popup and listener.
        if (folderPopup != null) return;
        folderPopup = new FolderPopup(activity, folderAdapter);
        folderPopup.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Keeps the adapter, the picker and the grid on the same folder, then
                        // shows that folder's images and name.
                        folderAdapter.setSelectedIndex(i);
                        imagePicker.setCurrentFolderIndex(i);
                        folderPopup.dismiss();

                        ImageFolder imageFolder = (ImageFolder) adapterView.getAdapter().getItem(i);
                        if (null != imageFolder) {
                            imageAdapter.refreshData(imageFolder.images);
                            mtvDir.setText(imageFolder.name);
                        }
                    }
                });
        folderPopup.setMarginHeight(mFooterBar.getHeight());
    }

    /**
     * Leaves out an empty image list and an empty cover type, so onActivityCreated reads them as
     * null.
     */
    public static ImageGridFragment newInstance(ArrayList<ImageItem> images, String coverType, boolean directPhoto) {
        Bundle bundle = new Bundle();
        if (images != null && images.size() > 0) {
            bundle.putParcelableArrayList("choose_images", images);
        }
        if (!TextUtils.isEmpty(coverType)) {
            bundle.putString("changeCoverType", coverType);
        }
        bundle.putBoolean("directPhoto", directPhoto);
        ImageGridFragment fragment = new ImageGridFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 图片选中的监听回调
     */
    @Override
    public void onImageSelected(int position, ImageItem item, boolean selected, boolean refresh) {
        // Runs for every picker selection change and once from onActivityCreated. The done text
        // shows the selected and maximum counts. When refresh is set, only the grid row whose path
        // matches item is redrawn, and the search skips the camera tile. item must be non-null in
        // that case.
        chosenImages.clear();
        chosenImages.addAll(imagePicker.getSelectedImages());
        if (imagePicker.getSelectedCount() > 0) {
            updateDoneState(true, getString(R.string.ip_select_complete, imagePicker.getSelectedCount(), imagePicker.getMaxCount()));
        } else {
            updateDoneState(false, getString(R.string.ip_complete));
        }
        if (!refresh) {
            return;
        }

        int start = (imagePicker.isShowCamera()) ? 1 : 0;
        for (int i = start; i < imageAdapter.getItemCount(); i++) {
            ImageItem imageItem = imageAdapter.getItem(i);
            if (imageItem == null || imageItem.path == null) {
                continue;
            }
            if (imageItem.path.equals(item.path)) {
                try {
                    imageAdapter.notifyItemChanged(i);
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }

    /**
     * Hosts other than ImageGridActivity get no done-state updates.
     */
    private void updateDoneState(boolean doneTag, String doneText) {
        if (activity instanceof ImageGridActivity) {
            ((ImageGridActivity) activity).setDoneState(doneTag, doneText);
        }
    }

    /**
     * Checks against the application context, so it works even when the fragment is detached.
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(MusicApplication.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 图片加载完成的回调
     *
     */
    @Override
    public void onFoldersLoaded(List<ImageFolder> folders) {
        // The first folder is shown by default. An empty result clears the grid.
        this.folders = folders;
        imagePicker.setFolders(folders);
        if (folders.size() == 0) {
            imageAdapter.refreshData(null);
        } else {
            imageAdapter.refreshData(folders.get(0).images);
        }
        folderAdapter.setFolders(folders);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rechecks request 711 (origin 3) after every result, including a return from the settings
        // screen opened by the tip. Each camera handler checks for code 1001 itself.
        PermissionRequester.requestPermission(this, requestCode, 3, permissionCallback);
        if ((!TextUtils.isEmpty(coverType)))
            handleCropCameraResult(requestCode, resultCode, imagePicker.getTakeFile());
        else handleCameraResult(requestCode, resultCode, imagePicker.getTakeFile());
    }

    /**
     * Sends a successful shot to CropperActivity. From API 24 it passes a FileProvider content URI
     * and also stores the file path in preferences. Below that it passes the plain file path. It
     * always returns false, so the caller keeps setting up.
     */
    private boolean handleCropCameraResult(int requestCode, int resultCode, File takeFile) {
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT > 23) {
                    if (takeFile != null) {
                        PreferenceUtils.putString("change camera photo path", takeFile.toString());
                        Uri uri = FileProvider.getUriForFile(MusicApplication.getInstance(),
                                FileProviderAuthorityUtil.getAuthority(MusicApplication.getInstance()), takeFile);
                        CropperActivity.startCropper(activity, coverType, uri.toString());
                    }
                } else {
                    String fileUrl = takeFile.toString();
                    CropperActivity.startCropper(activity, coverType, fileUrl);
                }
            }
        }
        return false;
    }

    private boolean handleCameraResult(int requestCode, int resultCode, File takeFile) {
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // A missing take file yields an empty path rather than null.
            String url = takeFile != null ? takeFile.getAbsolutePath() : "";
            ImageItem imageItem = new ImageItem();
            imageItem.path = url;
            imagePicker.clearSelection();
            imagePicker.selectItem(0, imageItem, true);
            // Without cropping, the photo returns at once, flagged with is_take_phone_key. With
            // cropping, the 1002 result arrives in onActivityResult, where requestCode 1002 fails
            // the 1001 check and, when directPhoto is set, finishes the host.
            if (!imagePicker.isCropRequired()) {
                Intent intent = new Intent();
                intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
                intent.putExtra("is_take_phone_key", true);
                activity.setResult(1004, intent);
                activity.finish();
                return true;
            } else {
                Intent intent = new Intent(activity, ImageCropActivity.class);
                startActivityForResult(intent, 1002); //单选需要裁剪，进入裁剪界面
            }
        } else if (directPhoto) {
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.requestPermission(this, requestCode, 2, permissionCallback);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoPhotoTake = imagePicker.openCamera(this, 1001);
            } else {
                ToastUtils.showToastResId(R.string.permission_denied);
            }
        }
    }

    private void updatePermissionTip(boolean needShow) {
        // Stays hidden once the user has closed it, as recorded under the preference key. The
        // ViewStub is inflated only on first show, and its allow button opens the app permission
        // settings with request code 711.
        if (needShow && !PreferenceUtils.getBoolean("phone_permission_tip_closed_711", false)) {
            if (permissionTipView == null) {
                permissionTipView = (PhonePermissionTipView) vsPhonePermission.inflate();
                permissionTipView.setTvTip1(R.string.phone_permission_use_tip_title);
                permissionTipView.setPermissionInfo(711,
                        R.string.phone_permission_use_tip_image);
                permissionTipView.setOnAllowClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionUtils.openAppPermissionSettingsFromFragment(
                                ImageGridFragment.this, 711);
                    }
                });
            }
            permissionTipView.setVisibility(View.VISIBLE);
        } else {
            if (permissionTipView != null) {
                permissionTipView.setVisibility(View.GONE);
            }
        }
    }

}
