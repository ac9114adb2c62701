/*
 * Static helpers for the collection detail screen. They open the add-music screen (request code
 * 201) and the edit-playlist screen (request code 203), confirm removing the selected songs,
 * toggle select-all along with its filter icon, and save a new name and description. None of them
 * keeps state.
 */
package app.coldetail;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ActionCallback;

import com.obrerel.kit.function.ColDetailExpandableTextView;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.home.adapter.DetailColCommonAdapter;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.galviza.obrerel.lite.R;

import skin.SkinManager;

public class ColDetailHelper {

    public static void startAddMusic(DetailColActivity activity, ColDetail detail) {
        Intent intent = new Intent(activity, AddMusicToMyPlaylistActivity.class);
        intent.putExtra("curColDetail", detail);
        activity.startActivityForResult(intent,
                201);
    }

    /**
     * mode is passed to openEditPlaylist unchanged.
     */
    public static void openSongPicker(DetailColActivity activity, ColDetail detail, int mode) {
        LoginDialogHelper.openEditPlaylist(activity, mode, detail, 203);
    }

    /**
     * Shows the confirm dialog only when the adapter exists, the cache has songs and selection is
     * active; musicCache must be non-null. The title is singular or plural by the selected count,
     * so a count of 1 picks the single-song string. callback is handed to the dialog.
     */
    public static void confirmRemoveSongs(DetailColActivity activity,
            LinkedPageCache<Music> musicCache,
            DetailColCommonAdapter commonAdapter,
            ActionCallback callback) {
        if (commonAdapter != null && musicCache.size() > 0 && commonAdapter.isSelectStatus()) {
            int count = commonAdapter.getSelectCount();
            String buttomTitle = FormatUtils.formatPluralTarget(count,
                    activity.getString(R.string.remove_form_my_playlist_single_song),
                    activity.getString(R.string.remove_form_my_playlist_songs));
            DialogHelper.showConfirmDialog(activity, buttomTitle, callback, null);
        }
    }

    /**
     * Does nothing on an empty list. Otherwise it flips select-all and redraws the list, then
     * restyles the filter label and icon. Cleared gives textColor7 text and the outline icon;
     * selected gives the filled icon tinted bgColor5 and textColor4 text. Both paths ask the
     * activity to refresh the remove button.
     */
    public static void toggleSelectAll(DetailColActivity activity,
            DetailColCommonAdapter commonAdapter,
            RecyclerView songListRV,
            TextView filterTextView,
            ImageView filterImageView) {
        if (commonAdapter.getData().size() <= 0) {
            return;
        }
        if (commonAdapter.isSelectStatusAll()) {
            commonAdapter.setSelectStatusAll(false);
            songListRV.getAdapter().notifyDataSetChanged();

            SkinManager.getInstance().setTextColor2(filterTextView, SkinAttribute.textColor7);
            filterImageView.setImageResource(R.drawable.transaction);
            filterImageView.setBackgroundResource(R.drawable.icon_edit_chose_n);
            SkinManager.getInstance()
                    .setBackgroundFilter(filterImageView, SkinAttribute.textColor2);
            activity.updateRemoveButton();
        } else {
            commonAdapter.setSelectStatusAll(true);
            songListRV.getAdapter().notifyDataSetChanged();
            filterImageView.setImageResource(R.drawable.filter_selected_icon);
            filterImageView.setBackgroundResource(R.drawable.filter_selected_bg);
            filterImageView.getDrawable()
                    .setColorFilter(SkinAttribute.bgColor5, PorterDuff.Mode.SRC_IN);
            SkinManager.getInstance().setTextColor2(filterTextView, SkinAttribute.textColor4);
            activity.updateRemoveButton();
        }
    }

    /**
     * Does nothing at all unless there is a signed-in uid and a local collection cache. The
     * description argument becomes the title and the collection's name. A null newDescription
     * leaves the description view's text unchanged, a blank one shows the add-description prompt,
     * and any other value shows its trimmed text. It is stored untrimmed, and the cache is saved
     * once per field given, so twice when both are set.
     */
    public static void updateDescription(String description,
            String newDescription,
            ColDetailExpandableTextView expand,
            TextView txtTitle,
            ColDetail detail) {
        String uid = UserManager.getInstance().getCurrentUid();
        LocalColCache colCache = UserManager.getInstance().getLocalColCache();
        if (uid == null || colCache == null) {
            return;
        }
        if (newDescription != null) {
            if (TextUtils.isEmpty(newDescription.trim())) {
                expand.setText(expand.getContext().getString(R.string.add_col_des));
            } else {
                expand.setText(newDescription.trim());
            }
        }

        txtTitle.setText(description);
        if (detail != null && description != null) {
            detail.setName(description);
            colCache.updateColDetail(detail);
        }
        if (detail != null && newDescription != null) {
            detail.setDescr(newDescription);
            colCache.updateColDetail(detail);
        }

        // Hidden only for null or empty input, so a whitespace-only value stays visible and shows
        // the prompt.
        if (TextUtils.isEmpty(newDescription)) {
            expand.setVisibility(View.GONE);
        } else {
            expand.setVisibility(View.VISIBLE);
        }
    }
}
