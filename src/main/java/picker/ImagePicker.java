/*
 * One lazily created instance carries state across the picker's screens. Options are set first,
 * the loaded folders arrive through setFolders, and the grid reads getImages for the folder at
 * currentFolderIndex. updateSelection changes selectedImages and notifies every registered
 * listener. The options, selection and camera file can be written to a Bundle and read back;
 * clearAll and release reset the picker when it closes.
 */
package picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.obrerel.lib.util.FileProviderAuthorityUtil;
import com.obrerel.vendor.imgpicker.bean.ImageFolder;
import com.obrerel.vendor.imgpicker.bean.ImageItem;
import com.obrerel.vendor.imgpicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The image picker's shared state: the options a caller sets before opening ImageGridActivity
 * (multi mode, camera tile, crop, limits, crop frame and output size), the loaded folders, the
 * current selection and the camera file. Selection changes are reported to the listeners.
 */
public class ImagePicker {

    public interface OnImageChangeListener {
        void onImageSelected(int position, ImageItem item, boolean selected, boolean refresh);
    }

    /**
     * Created on the first getInstance call and never replaced, so options set by one caller
     * remain until something changes them.
     */
    private static ImagePicker instance;

    private boolean multiMode = true;
    private boolean showCamera = true;
    private boolean crop = true;
    /**
     * The screens read this limit through getSelectLimit or getMaxCount; updateSelection itself
     * does not check it.
     */
    private int selectLimit = 9;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    /**
     * Width and height of the crop frame, 280 by 280 unless set.
     */
    private int focusWidth = 280;
    private int focusHeight = 280;
    /**
     * Size the cropped image is saved at, 800 by 800 unless set.
     */
    private int outputWidth = 800;
    private int outputHeight = 800;
    private boolean circleOutput = false;

    /**
     * Set by openCamera before the camera starts, so the photo can be found when the result
     * returns. It is also saved in the Bundle for the same reason.
     */
    private File takeFile;
    private List<ImageFolder> folders;
    /**
     * Index into folders. When the loader found any image, 0 is the all-images folder.
     */
    private int currentFolderIndex = 0;
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private List<OnImageChangeListener> listeners = new ArrayList<>();

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** Cropping applies to single mode only: a multi selection is returned as it is. */
    public boolean isCropRequired() {
        // For example, crop true with multiMode false gives true; with multiMode true the result
        // is false whatever crop holds.
        return crop && !multiMode;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /** The footer with the done button shows when several images may be chosen. */
    public boolean shouldShowFooter() {
        return multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /**
     * Returns the same value as getSelectLimit.
     */
    public int getMaxCount() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public CropImageView.Style getFocusStyle() {
        return style;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    /**
     * Another name for setStyle; either call changes what isCircleOutput reports.
     */
    public void setCropStyle(CropImageView.Style style) {
        setStyle(style);
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public void setOutPutX(int outputWidth) {
        setOutputWidth(outputWidth);
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public void setOutPutY(int outputHeight) {
        setOutputHeight(outputHeight);
    }

    /** A circle frame saves a circle (transparent corners), a rectangle frame a rectangle. */
    public boolean isCircleOutput() {
        // Derived from the frame style on each call.
        return style == CropImageView.Style.CIRCLE;
    }

    /** The folder that cropped images are saved to. */
    public File getCropBitmap(Context context) {
        // Only builds the path; the directory is not created here.
        return new File(context.getCacheDir(), "ImagePicker/cropTemp");
    }

    public File getTakeFile() {
        return takeFile;
    }

    public void setFolders(List<ImageFolder> folders) {
        this.folders = folders;
    }

    public void setCurrentFolderIndex(int currentFolderIndex) {
        this.currentFolderIndex = currentFolderIndex;
    }

    /** The images of the folder that the grid shows now. */
    public ArrayList<ImageItem> getImages() {
        // Before setFolders, or when the index is past the end, the grid gets a new empty list
        // rather than an exception.
        if (folders == null || currentFolderIndex >= folders.size()) {
            return new ArrayList<>();
        }
        return folders.get(currentFolderIndex).images;
    }

    /**
     * Returns the live list; changes made through it skip the listeners.
     */
    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(ArrayList<ImageItem> images) {
        // Null becomes an empty list, so getSelectedCount and updateSelection never meet null.
        selectedImages = images == null ? new ArrayList<ImageItem>() : images;
    }

    public int getSelectedCount() {
        return selectedImages.size();
    }

    public void addOnImageChangeListener(OnImageChangeListener listener) {
        // A listener is kept once; registering it again changes nothing.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnImageChangeListener(OnImageChangeListener listener) {
        listeners.remove(listener);
    }

    /** Adds or removes one item and tells the listeners; refresh asks them to redraw its cell. */
    public void updateSelection(int position, ImageItem item, boolean add, boolean refresh) {
        if (add) {
            // Adding an item that is already selected leaves the list as it is but still notifies
            // the listeners, and removing an item that is not selected does the same.
            if (!selectedImages.contains(item)) {
                selectedImages.add(item);
            }
        } else {
            selectedImages.remove(item);
        }
        // Walks a copy of the list, so a listener may add or remove listeners during its callback.
        for (OnImageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onImageSelected(position, item, add, refresh);
        }
    }

    public void selectItem(int position, ImageItem item, boolean add) {
        updateSelection(position, item, add, true);
    }

    public void clearSelection() {
        // Empties the selection without notifying any listener.
        selectedImages.clear();
    }

    /** Forgets the loaded folders and the selection once the grid closes. */
    public void clearAll() {
        // The options and listeners stay; only the loaded data and the selection are dropped.
        folders = null;
        currentFolderIndex = 0;
        selectedImages.clear();
    }

    /** Drops the camera file and any listener left behind. */
    public void release() {
        // The options and the selection stay as they are.
        takeFile = null;
        listeners.clear();
    }

    /**
     * Starts the camera with a new file under the app's pictures folder as output; the result
     * comes back to the fragment with requestCode. Returns whether a camera was started.
     */
    public boolean openCamera(Fragment fragment, int requestCode) {
        Context context = fragment.requireContext();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles image capture, nothing starts and takeFile keeps its old value.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // getExternalFilesDir returns null when external storage is unavailable, and app-internal
        // storage is used instead.
        File dir = context.getExternalFilesDir("Pictures");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        dir.mkdirs();
        // The time in milliseconds gives each shot its own name, as IMG_<millis>.jpg.
        takeFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app gets a FileProvider content uri for the file, with the write and read
        // grants added below.
        Uri uri = FileProvider.getUriForFile(context, FileProviderAuthorityUtil.getAuthority(context), takeFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
        return true;
    }

    public void saveInstanceState(Bundle outState) {
        outState.putSerializable("ImagePicker.takeFile", takeFile);
        outState.putSerializable("ImagePicker.selected", selectedImages);
        outState.putBoolean("ImagePicker.multiMode", multiMode);
        outState.putBoolean("ImagePicker.crop", crop);
        outState.putBoolean("ImagePicker.showCamera", showCamera);
        outState.putInt("ImagePicker.selectLimit", selectLimit);
        outState.putSerializable("ImagePicker.style", style);
        // The four sizes share one array in the order focus width, focus height, output width,
        // output height, and restoreInstanceState reads them back by that index.
        outState.putIntArray("ImagePicker.sizes", new int[]{focusWidth, focusHeight, outputWidth, outputHeight});
    }

    @SuppressWarnings("unchecked")
    public void restoreInstanceState(Bundle savedInstanceState) {
        // The sizes key marks that saveInstanceState ran. Without it nothing is restored and the
        // current values stay.
        if (savedInstanceState == null || !savedInstanceState.containsKey("ImagePicker.sizes")) {
            return;
        }
        takeFile = (File) savedInstanceState.getSerializable("ImagePicker.takeFile");
        // A missing selection becomes an empty list through setSelectedImages.
        setSelectedImages((ArrayList<ImageItem>) savedInstanceState.getSerializable("ImagePicker.selected"));
        multiMode = savedInstanceState.getBoolean("ImagePicker.multiMode");
        crop = savedInstanceState.getBoolean("ImagePicker.crop");
        showCamera = savedInstanceState.getBoolean("ImagePicker.showCamera");
        selectLimit = savedInstanceState.getInt("ImagePicker.selectLimit");
        // Listeners, folders and currentFolderIndex are not in the Bundle, so they keep whatever
        // values this instance holds.
        style = (CropImageView.Style) savedInstanceState.getSerializable("ImagePicker.style");
        int[] sizes = savedInstanceState.getIntArray("ImagePicker.sizes");
        focusWidth = sizes[0];
        focusHeight = sizes[1];
        outputWidth = sizes[2];
        outputHeight = sizes[3];
    }
}
