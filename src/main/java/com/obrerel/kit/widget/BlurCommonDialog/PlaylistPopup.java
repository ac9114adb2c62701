/*
 * Keeps one bottom-sheet dialog per owning activity and rebuilds it when show comes from another
 * activity. refresh copies the player's playlist into items. The adapter binds rows from that copy
 * and asks the player for the selected index to colour the playing row. Taps go to the player
 * through playAt and removeItemAt, and a removal calls refresh, which closes the sheet once the
 * queue is empty. release dismisses and drops the dialog, so the next show builds a fresh one.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.Playlist;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.podcast.Episode;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;

/**
 * The play queue sheet opened from the play bar and the player page: lists the current playlist,
 * marks the playing track, plays a tapped track and removes a track with its cross.
 */
public class PlaylistPopup {

    /**
     * Null until the first show and again after release; show compares its owner activity against
     * the caller.
     */
    private Dialog dialog;
    /**
     * Snapshot of the playlist; its positions are the ones passed to playAt and removeItemAt.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Both belong to the current dialog and are replaced whenever createDialog runs.
     */
    private QueueAdapter adapter;
    private TextView titleView;

    /** dimBehind darkens the page under the sheet (the play bar's pages are light). */
    public void show(Activity activity, boolean dimBehind) {
        if (ImageLoader.isContextDestroyed(activity)) return;
        // A sheet built for another activity cannot be reused, so it is released and rebuilt here.
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            release();
            dialog = createDialog(activity);
        }
        Window window = dialog.getWindow();
        // The flag is set or cleared on every show because the reused dialog may have been shown
        // with the other choice.
        if (window != null) {
            if (dimBehind) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        // Reload first so the list and its count match the queue at the moment the sheet opens.
        refresh(activity);
        dialog.show();
    }

    private Dialog createDialog(Activity activity) {
        Dialog dlg = new Dialog(activity, R.style.Dialog_Fullscreen);
        // Recorded so show can detect a change of activity and resume can refresh against the
        // right one.
        dlg.setOwnerActivity(activity);
        dlg.setContentView(R.layout.dialog_play_queue);
        Window window = dlg.getWindow();
        if (window != null) {
            // Full width, content height, pinned to the bottom: the window acts as a bottom sheet.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AnimBottom);
        }
        titleView = dlg.findViewById(R.id.tv_title);
        RecyclerView recycler = dlg.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new QueueAdapter();
        recycler.setAdapter(adapter);
        dlg.findViewById(R.id.btn_close).setOnClickListener(v -> dlg.dismiss());
        return dlg;
    }

    /** Reloads the queue from the player; does nothing while the sheet was never opened. */
    public void refresh(Activity activity) {
        if (dialog == null || ImageLoader.isContextDestroyed(activity)) return;
        items.clear();
        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        if (playlist != null) {
            items.addAll(playlist.getItemList());
        }
        // The count goes into the title string; a queue of 3 tracks formats the title with 3.
        titleView.setText(activity.getString(R.string.play_queue_title, items.size()));
        adapter.notifyDataSetChanged();
        // Removing the last track leaves nothing to list, so a showing sheet closes itself.
        if (items.isEmpty() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void resume() {
        // Only a visible sheet is refreshed, using the activity it was built for.
        if (dialog != null && dialog.isShowing()) {
            refresh(dialog.getOwnerActivity());
        }
    }

    public void release() {
        // Dismiss is skipped when the owner activity is destroyed; the reference is dropped in
        // both cases.
        if (dialog != null && dialog.isShowing() && !ImageLoader.isContextDestroyed(dialog.getOwnerActivity())) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Music gives its name and Episode its title; any other item shows an empty line.
     */
    private static String titleOf(Item item) {
        if (item instanceof Music) return ((Music) item).getName();
        if (item instanceof Episode) return ((Episode) item).getTitle();
        return "";
    }

    private static String subtitleOf(Item item) {
        return item instanceof Music ? ((Music) item).getArtist() : "";
    }

    private class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_queue, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Item item = items.get(position);
            Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
            // The row is highlighted when its index equals the playlist's selected index.
            boolean playing = playlist != null && playlist.getSelected() == position;
            TextView name = holder.itemView.findViewById(R.id.tv_name);
            TextView artist = holder.itemView.findViewById(R.id.tv_artist);
            name.setText(titleOf(item));
            name.setTextColor(playing ? SkinAttribute.bgColor5 : SkinAttribute.textColor1);
            artist.setText(subtitleOf(item));
            holder.itemView.setOnClickListener(v -> {
                PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
                if (player != null) {
                    // The position is read at tap time, not at bind time, so rows shifted by a
                    // removal pass the right index.
                    player.playAt(holder.getAdapterPosition());
                }
                // Rebinds every row so the highlight can follow the newly selected track.
                notifyDataSetChanged();
            });
            holder.itemView.findViewById(R.id.iv_remove).setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the row is no longer bound to an item, so the tap is ignored.
                if (pos == RecyclerView.NO_POSITION) return;
                PalmMusicPlayer.getInstance().removeItemAt(pos);
                // Reloads from the player instead of dropping one row locally, which also updates
                // the title's count.
                if (dialog != null) refresh(dialog.getOwnerActivity());
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
