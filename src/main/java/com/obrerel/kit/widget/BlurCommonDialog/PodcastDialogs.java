/*
 * Static builders for the podcast show pop-ups: the show action menu, an episode filter, an
 * episode order picker, and an entry into the episode download selector. The three menus are each
 * a full-screen Dialog prepared by LoginDialogHelper.setupDialogWindow, filled from a layout,
 * given a skin background through SkinManager, and closed when their root layout is tapped.
 * Choices go back to the caller through an ActionCallback as small integer codes, and most actions
 * also send tracking events through EvlEventFactory. showPodcastDialog shows the menu and then
 * binds its rows one helper at a time. Its download row leads into showDownloadDialog, which
 * checks network, login and episode state before opening DownloadMusicSelectDialog.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.FullscreenDialogHolder;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DownloadMusicSelectDialog;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.podcast.Author;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import java.util.List;

import app.core.ActionCallback;
import app.image.ImageLoader;
import app.share.ShareCallbackManager;
import app.share.ShareDialogs;
import skin.SkinManager;

/**
 * Has only static methods and no state; each dialog's state lives in the lambdas and listeners
 * that capture its arguments.
 */
public class PodcastDialogs {

    /**
     * Dismiss that tolerates a null dialog, used by most row and root-tap handlers in these menus.
     */
    private static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Share is offered only when the host activity is a TransBaseActivity with a share manager and
     * the show has a non-empty ID; otherwise the share row is hidden. Example: a host that is not
     * a TransBaseActivity gives a null manager, so the row goes GONE.
     */
    private static void bindShareClick(Activity activity, FullscreenDialogHolder holder, ShowDTO model, SourceEvtData currentSourceEvtData) {
        ShareCallbackManager shareManager =
                activity instanceof TransBaseActivity
                        ? ((TransBaseActivity) activity).getShareManager()
                        : null;
        boolean enableShare =
                shareManager != null && !TextUtils.isEmpty(model.getShowID());
        if (enableShare) {
            holder.getDialog()
                    .findViewById(R.id.layoutShare)
                    .setOnClickListener(
                            new View.OnClickListener() {
                                // Holds the last share dialog opened from this row. A repeated tap
                                // dismisses the earlier one before opening the next, so they do
                                // not stack.
                                private Dialog dialog = null;

                                @Override
                                public void onClick(View v) {
                                    ShareDialogs.dismissDialog(dialog);
                                    dialog =
                                            ShareDialogs.shareShow(
                                                    activity,
                                                    shareManager,
                                                    model,
                                                    holder,null);
                                    // The menu closes after the share dialog opens. Three tracking
                                    // events then record the click: two with the caller's source,
                                    // and one with a fixed ShowDetail_UpRightPopup click source
                                    // and the SHOW type.
                                    holder.dismiss();

                                    EvlEventFactory.sendClickEventWithSource(
                                            "BUT_POP_UPRIGHT_Share_Click",
                                            currentSourceEvtData);

                                    EvlEventFactory.sendItemClick(
                                            "BUT_POP_LIST_Share_Click",
                                            model.getItemID(),
                                            model.getBeanType(),
                                            currentSourceEvtData);
                                    SourceEvtData sourceEvtData = new SourceEvtData();
                                    sourceEvtData.setClickSource("ShowDetail_UpRightPopup");
                                    EvlEventFactory.sendItemClick(
                                            "BUT_SHARE_CLICK",
                                            model.getItemID(),
                                            "SHOW",
                                            sourceEvtData);
                                }
                            });
        } else {
            holder.getDialog().findViewById(R.id.layoutShare).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the comment screen for this show. The "" + concatenation stores the targetID extra as
     * a String whatever type getShowID returns. The menu is dismissed after the activity starts,
     * and the click event is sent with the caller's source.
     */
    private static void openComments(
            Activity activity, ShowDTO model, Dialog dialog, SourceEvtData currentSourceEvtData, View v) {
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("targetID", "" + model.getShowID());
        intent.putExtra("targetType", "SHOW");
        activity.startActivity(intent);
        dismissDialog(dialog);
        EvlEventFactory.sendClickEventWithSource(
                "BUT_POP_UPRIGHT_Comment_Click", currentSourceEvtData);
    }

    private static void bindCommentClick(Activity activity, Dialog dialog, ShowDTO model, SourceEvtData currentSourceEvtData) {
        View layoutComment = dialog.findViewById(R.id.layoutComment);
        layoutComment.setOnClickListener(
                v -> openComments(activity, model, dialog, currentSourceEvtData, v));
    }

    /**
     * Returns true at the first episode that DownloadCacheManager does not report as downloaded,
     * and false for a null or empty list. Example: for [downloaded, not downloaded] it returns
     * true on the second entry; when every episode is downloaded, the loop ends and returns false.
     */
    public static boolean hasUndownloadedEpisode(List<Episode> episodeList) {
        if (episodeList == null || episodeList.isEmpty()) {
            return false;
        }
        for (Episode ep : episodeList) {
            if (!DownloadCacheManager.getInstance().isEpisodeDownloaded(ep.getEpisodeID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the menu and logs both download click events. Then it goes through the same checks as
     * any other caller of showDownloadDialog.
     */
    private static void onDownloadClick(Dialog dialog, SourceEvtData currentSourceEvtData, FragmentActivity activity, ShowDTO model, View v) {
        dismissDialog(dialog);
        EvlEventFactory.sendClickEventWithSource(
                "BUT_DOWNLOAD_CLICK", currentSourceEvtData);
        EvlEventFactory.sendClickEventWithSource(
                "BUT_POP_UPRIGHT_Download_Click", currentSourceEvtData);
        showDownloadDialog(activity, model, currentSourceEvtData);
    }

    /**
     * Only a PodcastDetailActivity host can hide the download row, when its isAllDownloaded
     * returns true. Under any other host the row always shows, and the checks happen later in
     * showDownloadDialog. The tag view gets type 0 when the show allows free download and 1
     * otherwise.
     */
    private static void bindDownloadClick(FragmentActivity activity, Dialog dialog, ShowDTO model, SourceEvtData currentSourceEvtData) {
        View layoutDownload = dialog.findViewById(R.id.layoutDownload);
        if (activity instanceof PodcastDetailActivity) {
            // 全部剧集都下载完了，弹窗不显示下载选项
            if (((PodcastDetailActivity) activity).isAllDownloaded()) {
                layoutDownload.setVisibility(View.GONE);
                return;
            }
        }
        CommonTagView tvFreeVip = dialog.findViewById(R.id.tvFreeVip);
        if (model.isAbleFreeDownload()) {
            tvFreeVip.setTagType(0);
        } else {
            tvFreeVip.setTagType(1);
        }
        layoutDownload.setOnClickListener(
                v -> onDownloadClick(dialog, currentSourceEvtData, activity, model, v));
    }

    /**
     * Returns 4 only when a user is logged in, the favorite cache exists, and that cache lists
     * this show as a favorite of type SHOW. Every other case, including a null model, returns 3.
     * updateFollowView draws 4 as following and 3 as not following.
     */
    private static int getFollowState(ShowDTO model) {
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        if (model != null
                && UserManager.getInstance().isLoggedIn()
                && favoriteCache != null
                && favoriteCache.isFavorite(model.getShowID(), "SHOW")) {
            return 4;
        }
        return 3;
    }

    /**
     * The state is read again at click time, so it reflects the cache now rather than when the
     * menu opened. The callback gets the opposite code (3 becomes 4, 4 becomes 3), and the row is
     * redrawn with that code at once. With a null callback nothing is sent or redrawn, but the
     * dialog is still dismissed.
     */
    private static void onFollowClick(ShowDTO model, ActionCallback actionCallback, ImageView follow_iv, TextView follow_tv, Dialog dialog, View v) {
        int followState = getFollowState(model);

        if (followState == 3) {
            if (actionCallback != null) {
                actionCallback.onAction(4);
                updateFollowView(follow_iv, follow_tv, 4);
            }
        } else if (followState == 4) {
            if (actionCallback != null) {
                actionCallback.onAction(3);
                updateFollowView(follow_iv, follow_tv, 3);
            }
        }
        dismissDialog(dialog);
    }

    /**
     * Draws the current follow state before wiring the click. The listener is attached only when
     * follow_ll exists in the layout.
     */
    private static void bindFollowClick(Dialog dialog, ShowDTO model, ActionCallback actionCallback, SourceEvtData currentSourceEvtData) {
        View follow_ll = dialog.findViewById(R.id.follow_ll);
        ImageView follow_iv = dialog.findViewById(R.id.follow_iv);
        TextView follow_tv = dialog.findViewById(R.id.follow_tv);
        int followState = getFollowState(model);
        updateFollowView(follow_iv, follow_tv, followState);
        if (follow_ll != null) {
            follow_ll.setOnClickListener(
                    v -> onFollowClick(model, actionCallback, follow_iv, follow_tv, dialog, v));
        }
    }

    /**
     * Fills in cover, title and author; a show without an author shows the unknown string. The
     * cover URL comes from ItemCache.buildMediaUrl applied to the model's cover for the suffix
     * passed to getCover.
     */
    private static void bindPodcastInfo(Activity activity, FullscreenDialogHolder holder, ShowDTO model) {
        ImageView iconView = holder.getDialog().findViewById(R.id.iv_show_cover);
        TextView titleView = holder.getDialog().findViewById(R.id.tv_name);
        TextView authorNameView = holder.getDialog().findViewById(R.id.tv_authorName);
        ImageLoader.loadImageWithColor(
                iconView,
                ItemCache.getInstance().buildMediaUrl(model.getCover("_464_464.")),
                R.drawable.podcast_default_icon);
        titleView.setText(model.getTitle());
        Author author = model.getBeAuthor();
        authorNameView.setText(
                author == null
                        ? activity.getResources().getString(R.string.unknown)
                        : author.getName());
    }

    /**
     * Shows the action menu first and binds its rows afterwards. Binding after show works because
     * the views exist once setContentView has run. If the activity is already destroyed, the
     * dialog is not shown, but the bindings still run on it.
     */
    public static void showPodcastDialog(
            BaseActivity activity,
            ShowDTO model,
            ActionCallback actionCallback,
            SourceEvtData currentSourceEvtData) {
        Dialog dialog =
                new Dialog(
                        activity,
                        R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, activity, R.color.black);

        dialog.setContentView(R.layout.dialog_comment_podcast_layout);
        RelativeLayout rootLayout = dialog.findViewById(R.id.main_dialog_content_layout);
        View dialog_content_layout = dialog.findViewById(R.id.dialog_content_layout);
        SkinManager.getInstance().applyBackgroundColor(dialog_content_layout);
        // The holder pairs the dialog with its root layout. The share row uses it to close the
        // menu and hands it to ShareDialogs.
        FullscreenDialogHolder holder = new FullscreenDialogHolder(dialog, rootLayout);

        rootLayout.setOnClickListener(
                v -> dismissOnLayoutClick(dialog, v));
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
        }

        bindPodcastInfo(activity, holder, model);
        bindShareClick(activity, holder, model, currentSourceEvtData);
        bindCommentClick(activity, dialog, model, currentSourceEvtData);
        bindDownloadClick(activity, dialog, model, currentSourceEvtData);
        bindFollowClick(dialog, model, actionCallback, currentSourceEvtData);
    }

    private static void dismissOnLayoutClick(Dialog dialog, View v) {
        dismissDialog(dialog);
    }

    /**
     * Any view id outside the three rows sends no code. The dialog is dismissed on every path, so
     * a null callback still closes it.
     */
    private static void onFilterClick(ActionCallback actionCallback, Dialog dialog, View v) {
        switch (v.getId()) {
            case R.id.layoutALl:
                // 全部 1
                if (actionCallback != null) {
                    actionCallback.onAction(1);
                }
                break;
            case R.id.layoutUnplayed:
                // 未播 3
                if (actionCallback != null) {
                    actionCallback.onAction(3);
                }
                break;
            case R.id.layoutDownloaded:
                // 已下载 2
                if (actionCallback != null) {
                    actionCallback.onAction(2);
                }
                break;
            default:
                break;
        }
        dismissDialog(dialog);
    }

    private static void dismissFilterOnClick(Dialog dialog, View v) {
        dismissDialog(dialog);
    }

    /**
     * tabCounts must be non-null with at least three entries, read as the all, downloaded and
     * unplayed counts. A row whose count is zero or less gets textColor3 and no click listener.
     * Only rows with a positive count get textColor2 and can send a filter code.
     */
    public static void showEpisodeFilterDialog(
            BaseActivity activity,
            int[] tabCounts,
            ActionCallback actionCallback,
            SourceEvtData currentSourceEvtData) {
        Dialog dialog =
                new Dialog(
                        activity,
                        R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_comment_podcast_filter_layout);
        RelativeLayout rootLayout = dialog.findViewById(R.id.main_dialog_content_layout);

        TextView tv_all = dialog.findViewById(R.id.tv_all);
        TextView tv_downloaded = dialog.findViewById(R.id.tv_downloaded);
        TextView tv_unplayed = dialog.findViewById(R.id.tv_unplayed);
        View dialog_content_layout = dialog.findViewById(R.id.dialog_content_layout);
        SkinManager.getInstance().applyBackgroundColor(dialog_content_layout);

        GradientDrawable line1 = (GradientDrawable) dialog.findViewById(cn.jzvd.R.id.line1).getBackground();
        // Each divider's background is cast to GradientDrawable and tinted with the skin's
        // imgColor4. The cast throws if the layout gives the view another drawable type.
        line1.setColor(SkinAttribute.imgColor4);
        GradientDrawable line2 = (GradientDrawable) dialog.findViewById(R.id.line2).getBackground();
        line2.setColor(SkinAttribute.imgColor4);

        ImageView iv_all = dialog.findViewById(R.id.iv_all);
        iv_all.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);

        ImageView iv_downloaded = dialog.findViewById(R.id.iv_downloaded);
        iv_downloaded.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);

        ImageView iv_unplayed = dialog.findViewById(R.id.iv_unplayed);
        iv_unplayed.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);

        // One shared listener serves all three rows and tells them apart by view id in
        // onFilterClick.
        View.OnClickListener menuItemClickListener =
                v -> onFilterClick(actionCallback, dialog, v);

        // 全部
        tv_all.setText(
                String.format(
                        activity.getString(R.string.all_episode),
                        Math.abs(tabCounts[0])));
        // The label shows the absolute count, but the row is enabled only for counts above zero.
        // Example: a count of -2 prints as 2 and the row gets no listener.
        if (tabCounts[0] > 0) {
            tv_all.setTextColor(SkinAttribute.textColor2);
            rootLayout.findViewById(R.id.layoutALl).setOnClickListener(menuItemClickListener);
        } else {
            tv_all.setTextColor(SkinAttribute.textColor3);
        }

        // 已下载
        tv_downloaded.setText(
                String.format(
                        activity.getString(R.string.downloaded_n),
                        Math.abs((tabCounts[1]))));
        if (tabCounts[1] > 0) {
            tv_downloaded.setTextColor(SkinAttribute.textColor2);
            rootLayout
                    .findViewById(R.id.layoutDownloaded)
                    .setOnClickListener(menuItemClickListener);
        } else {
            tv_downloaded.setTextColor(SkinAttribute.textColor3);
        }

        // 未播
        tv_unplayed.setText(
                String.format(
                        activity.getString(R.string.unplayed),
                        Math.abs((tabCounts[2]))));
        if (tabCounts[2] > 0) {
            tv_unplayed.setTextColor(SkinAttribute.textColor2);
            rootLayout
                    .findViewById(R.id.layoutUnplayed)
                    .setOnClickListener(menuItemClickListener);
        } else {
            tv_unplayed.setTextColor(SkinAttribute.textColor3);
        }

        // Tapping the root layout closes the filter without sending a code.
        rootLayout.setOnClickListener(
                v -> dismissFilterOnClick(dialog, v));

        dialog.show();
    }

    /**
     * Runs its checks in a fixed order and returns null at the first that fails: no model, no
     * network (toast), not logged in (login dialog), no episodes (toast), nothing left to download
     * (toast). Only when all pass does it open the selection dialog with the show's episodes and
     * return it. Example: offline and logged out gives only the network toast, because the network
     * check comes first.
     */
    public static DownloadMusicSelectDialog<Episode> showDownloadDialog(
        FragmentActivity activity, ShowDTO model, SourceEvtData currentSourceEvtData) {
        if (model == null) {
            return null;
        }
        if (!AppUtils3.isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.prompt_network_error);
            return null;
        }

        if (!UserManager.getInstance().isLoggedIn()) {
            LoginDialogHelper.showLoginDialogForSource(activity, 1);
            return null;
        }

        List<Episode> episodeList = model.getEpisodeList();
        if (episodeList == null || episodeList.isEmpty()) {
            ToastUtils.showToastResId(R.string.podcast_download_show_empty);
            return null;
        }

        boolean hasUndownloadedEpisode = hasUndownloadedEpisode(episodeList);
        if (!hasUndownloadedEpisode) {
            ToastUtils.showToastResId(R.string.podcast_download_show_is_downloaded);
            return null;
        }

        DownloadMusicSelectDialog<Episode> dialogView = new DownloadMusicSelectDialog<>(activity);
        dialogView.showEpisodeList(episodeList, model.getShowID(), currentSourceEvtData);
        return dialogView;
    }

    /**
     * Redraws the follow row for code 3 (follow icon and text) or code 4 (following icon and
     * stop-following text). Any other code leaves the views unchanged, and each null view is
     * skipped on its own.
     */
    private static void updateFollowView(ImageView iv, TextView tv, int followState) {
        if (followState == 3) {
            if (iv != null) {
                iv.setImageResource(R.drawable.icon_podcasts_follow);
            }
            if (tv != null) {
                tv.setText(tv.getContext().getString(R.string.podcasts_follow));
            }
        } else if (followState == 4) {
            if (iv != null) {
                iv.setImageResource(R.drawable.icon_podcasts_following);
            }
            if (tv != null) {
                tv.setText(tv.getContext().getString(R.string.podcasts_stop_following));
            }
        }
    }

    /**
     * changeChronologyOrder marks the current order: 1 shows the old-to-new check view, 2 the
     * new-to-old one, and any other value hides both. Tapping a row sends the matching code, 1 or
     * 2, back through the callback.
     */
    public static void showOrderDialog(
            BaseActivity activity,
            int changeChronologyOrder,
            int[] tabCounts,
            ActionCallback actionCallback,
            SourceEvtData currentSourceEvtData) {
        Dialog dialog =
                new Dialog(
                        activity,
                        R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_comment_podcast_order_layout);
        RelativeLayout rootLayout = dialog.findViewById(R.id.main_dialog_content_layout);
        // Dismisses on every tap, including ids that match no case, so a null callback still
        // closes the order dialog.
        View.OnClickListener menuItemClickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.ll_old_2_new:
                                // 旧到新
                                if (actionCallback != null) {
                                    actionCallback.onAction(1);
                                }
                                break;
                            case R.id.ll_new_2_old:
                                // 新到旧
                                if (actionCallback != null) {
                                    actionCallback.onAction(2);
                                }
                                break;
                            default:
                                break;
                        }
                        dismissDialog(dialog);
                    }
                };

        boolean oldTonew = changeChronologyOrder == 1;
        boolean newToold = changeChronologyOrder == 2;

        View oldTonewIV = dialog.findViewById(R.id.change_status_old_to_new_iv);
        View newToldIV = dialog.findViewById(R.id.change_status_new_to_old_iv);

        if (oldTonewIV != null) {
            if (oldTonew) {
                oldTonewIV.setVisibility(View.VISIBLE);
            } else {
                oldTonewIV.setVisibility(View.GONE);
            }
        }
        if (newToldIV != null) {
            if (newToold) {
                newToldIV.setVisibility(View.VISIBLE);
            } else {
                newToldIV.setVisibility(View.GONE);
            }
        }

        // 旧到新
        rootLayout.findViewById(R.id.ll_old_2_new).setOnClickListener(menuItemClickListener);

        // 新到旧
        rootLayout.findViewById(R.id.ll_new_2_old).setOnClickListener(menuItemClickListener);

        rootLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(dialog);
                    }
                });

        View dialog_content_layout = dialog.findViewById(R.id.dialog_content_layout);
        SkinManager.getInstance().applyBackgroundColor(dialog_content_layout);

        // tabCounts is optional here. When it is given, it needs at least two entries: index 0 and
        // 1 color the old-to-new and new-to-old labels, textColor2 when above zero and textColor3
        // otherwise.
        if (tabCounts != null) {
            TextView tv_o2n = dialog.findViewById(R.id.tv_o2n);
            TextView tv_n2o = dialog.findViewById(R.id.tv_n2o);
            if (tabCounts[0] > 0) {
                tv_o2n.setTextColor(SkinAttribute.textColor2);
                rootLayout
                        .findViewById(R.id.layoutALl)
                        .setOnClickListener(menuItemClickListener);
            } else {
                tv_o2n.setTextColor(SkinAttribute.textColor3);
            }
            if (tabCounts[1] > 0) {
                tv_n2o.setTextColor(SkinAttribute.textColor2);
                rootLayout
                        .findViewById(R.id.layoutALl)
                        .setOnClickListener(menuItemClickListener);
            } else {
                tv_n2o.setTextColor(SkinAttribute.textColor3);
            }
        }

        ImageView iv_old_2_new = dialog.findViewById(R.id.iv_old_2_new);
        iv_old_2_new.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);

        ImageView iv_new_2_old = dialog.findViewById(R.id.iv_new_2_old);
        iv_new_2_old.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);

        // The divider background must be a GradientDrawable for this cast; it is tinted with the
        // skin's imgColor4, like the filter dialog's lines.
        GradientDrawable line = (GradientDrawable) dialog.findViewById(R.id.line).getBackground();
        line.setColor(SkinAttribute.imgColor4);

        dialog.show();
    }
}
