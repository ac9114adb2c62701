/*
 * Shows the queue of downloads still in progress, with a count, a single button that pauses or
 * resumes every download, and a delete-all action. The fragment's refreshList reloads
 * downloadFiles from DownloadManager, recomputes allPaused, redraws the toggle, notifies the
 * adapter and switches between the list and the empty layout. It runs on every resume, on download
 * status events and on the two local cache bus events, while onProgress patches single rows in
 * place. Setup runs in a fixed order: onCreateView binds views, onViewCreated builds the list, and
 * onActivityCreated subscribes; onDestroy drops the progress listener.
 */
package com.obrerel.ui.download.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadProgressListener;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.download.utils.DownloadTaskManager;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.download.adapter.DownloadingItemAdapter;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.core.BaseAdFragment;

import java.util.ArrayList;
import java.util.List;

import playback.stats.PlaybackStats;

import app.evl.tracking.EvlTracker;

/**
 * Implements DownloadProgressListener so that DownloadTaskManager can push byte counts into
 * onProgress; it is added in registerObservers and removed in onDestroy.
 */
public class DownloadQueueFragment extends BaseAdFragment
		implements DownloadProgressListener {

	@BindView(R.id.empty_layout)
	View emptyLayout;

	@BindView(R.id.tv_op_tag)
	TextView mOpTagTV;

	@BindView(R.id.iv_all_pause_start)
	ImageView ivAllPauseStart;

	@BindView(R.id.download_total_tv)
	TextView downloadTotalTv;

	@BindView(R.id.downloading_recycler)
	RecyclerView recyclerView;

	private DownloadingItemAdapter adapter;

	/**
	 * Handed to the adapter once in setupViews; afterwards it is only cleared and refilled, never
	 * reassigned, so the adapter keeps being given the same list object.
	 */
	private List<DownloadFile> downloadFiles = new ArrayList<>();

	/**
	 * Also true for an empty list, because refreshAllPausedState starts at true and its loop then
	 * never runs.
	 */
	private boolean allPaused;

	/**
	 * Built lazily on the first delete request and reused for later dialogs.
	 */
	private ActionCallback deleteCallback;

	@BindView(R.id.empty_tx)
	TextView emptyTx;

	@BindView(R.id.top_layout)
	LinearLayout topLayout;

	private Activity activity;

	/**
	 * Returns early while the views are unbound, because refreshList can be triggered by events
	 * before onCreateView or after unbinding.
	 */
	private void updatePauseAllButton() {
		if (null == mOpTagTV) return;
		if (allPaused) {
			mOpTagTV.setText(R.string.download_all);
			ivAllPauseStart.setImageResource(R.drawable.btn_playpage_play);
			ivAllPauseStart.setBackgroundResource(R.drawable.btn_playpage_play_h);
		} else {
			mOpTagTV.setText(R.string.pause_all);
			ivAllPauseStart.setImageResource(R.drawable.btn_playpage_pause);
			ivAllPauseStart.setBackgroundResource(R.drawable.btn_playpage_pause_h);
		}
		// The instanceof test is false for a null background, so the tint is skipped when no
		// background drawable is set.
		if (ivAllPauseStart.getBackground() instanceof Drawable) {
			ivAllPauseStart.getBackground().setColorFilter(SkinAttribute.bgColor5, PorterDuff.Mode.SRC_IN);
		}
		ivAllPauseStart.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Example: states [2, 5] leave allPaused true, while [2, 3] set it false at the second file
	 * and stop the loop.
	 */
	private void refreshAllPausedState() {
		int state;
		/* the button offers "download all" only when every download is in state 2 or 5 */
		allPaused = true;
		for(DownloadFile df: downloadFiles) {
			// State comes from DownloadManager by download ID, not from the DownloadFile object,
			// so it reflects the manager's current view of that download.
			state = DownloadManager.getInstance().getState(df.getDownloadID());
			if (state != 2 && state != 5) {
				allPaused = false;
				break;
			}
		}

		updatePauseAllButton();
	}


	private void registerObservers() {
		DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
			@Override
			public void onChanged(DownloadStatus downloadStatus) {
				// The constant comes first in equals, so a null action falls through to
				// refreshList instead of throwing.
				if ("BROADCAST_DOWNLOAD_NOT_LOGIN_ACTION".equals(downloadStatus.getAction())) {
					LoginDialogHelper.showLoginDialogForSource(activity, 1);
				} else {
					refreshList();
				}
			}
		});
		DownloadTaskManager.getInstance().addListener(this);
		// One observer instance serves both cache-changed keys; each event simply reloads the
		// list.
		Observer<PlaybackStats> localListener = new Observer<PlaybackStats>() {
			@Override
			public void onChanged(PlaybackStats playbackStats) {
				refreshList();
			}
		};
		LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class).observe(this, localListener);
		LiveEventBus.get("LOCAL_VIDEO_BROADCAST_CACHE_CHANGED", PlaybackStats.class).observe(this, localListener);
	}


	/**
	 * Guests get an HTML message: the tip in the skin's text colour, two line breaks, then the
	 * login hint, and the empty layout is pushed down by 88dp.
	 */
	private void setupViews() {
		if (UserManager.getInstance().isLoggedIn()) {
			emptyTx.setText(R.string.library_queue_no_data_tip);
		} else {
			String text = "<font color=\"" + SkinAttribute.textColor2 + "\">" +
					getString(R.string.library_queue_no_data_tip) + "</font>" + "<br/>" + "<br/>" +
					getString(R.string.library_download_not_login_hint);
			emptyTx.setText(Html.fromHtml(text));
		}
		if (!UserManager.getInstance().isLoggedIn()) {
			emptyLayout.setPaddingRelative(0, DensityUtils.dpToPx(getContext(), 88.0F), 0, 0);
		}

		// Initial fill only; refreshList clears the list before reloading, so repeated resumes do
		// not duplicate entries.
		downloadFiles.addAll(DownloadManager.getInstance().getAllFiles());

		// A grid with a span count of 1 lays the items out as a single vertical column.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(gridLayoutManager);
		adapter = new DownloadingItemAdapter(getContext(), downloadFiles);
		recyclerView.setAdapter(adapter);
		// disable change animation
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
	}

	private void refreshList() {
		downloadFiles.clear();
		List<DownloadFile> allFiles = DownloadManager.getInstance().getAllFiles();
		downloadFiles.addAll(allFiles);
		// The toggle state is recomputed before the adapter is notified, so both reflect the same
		// reload.
		refreshAllPausedState();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (recyclerView != null && recyclerView.getAdapter() != null) {
			recyclerView.getAdapter().notifyDataSetChanged();
		}

		// The counter shows the size in brackets, e.g. 3 files give "(3)"; an empty queue blanks
		// it and shows only the empty layout.
		if (null == downloadFiles || downloadFiles.size() == 0) {
			if (downloadTotalTv != null) {
				downloadTotalTv.setText("");
			}
			if (null != recyclerView) recyclerView.setVisibility(View.GONE);
			if (null != topLayout) topLayout.setVisibility(View.GONE);
			if (null != emptyLayout) emptyLayout.setVisibility(View.VISIBLE);
		} else {
			if (downloadTotalTv != null) {
				downloadTotalTv.setText("(" + downloadFiles.size() + ")");
			}
			if (null != emptyLayout) emptyLayout.setVisibility(View.GONE);
			if (null != topLayout) topLayout.setVisibility(View.VISIBLE);
			if (null != recyclerView) recyclerView.setVisibility(View.VISIBLE);
		}
	}

	private void showDeleteConfirm() {
		if (deleteCallback == null) {
			deleteCallback = new ActionCallback() {
				@Override
				public void onAction(Object data) {
					// The removal gets its own copy because downloadFiles is cleared on the very
					// next steps.
					List<DownloadFile> list = new ArrayList<>(downloadFiles.size());
					list.addAll(downloadFiles);
					DownloadTaskManager.getInstance().removeDownloads(list);
					downloadFiles.clear();
					adapter.notifyDataSetChanged();
					// After the clear the list is empty, so this sets allPaused to true and the
					// button switches to its download-all form.
					refreshAllPausedState();
				}
			};
		}
		String message = getResources().getString(R.string.library_queue_items_delete_tip);
		DialogHelper.showConfirmDialog(activity, message, deleteCallback, null);
	}

	// ----------lifecycle
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host to be an Activity; the reference is later used for dialogs
		// and intents.
		activity = (Activity) context;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The LiveData observers are tied to this fragment's lifecycle, but the
		// DownloadTaskManager listener is not, hence the explicit removal in onDestroy.
		registerObservers();
	}

	@Override
	public void onDestroy() {
		DownloadTaskManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		EvlTracker.getInstance().reportVisit("DOWNLOADQUEUE_VISIT");
		// Reloading on each resume picks up changes made while the fragment was hidden.
		refreshList();
	}

	@OnClick({R.id.bt_empty_tx, R.id.download_pause_switch_layout, R.id.download_del_layout})
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.bt_empty_tx) {
			EvlTracker.getInstance().reportClick("DOWNLOADQUEUE_BUT_DISCOVERY_CLICK");
			startActivity(new Intent(activity, MainActivity.class));
			// After starting MainActivity, posts 0 on the home-jump key for whatever subscribes to
			// it.
			LiveEventBus.get("Jump_to_the_home_key").post(0);
		} else if (i == R.id.download_del_layout) {
			// An empty queue ignores the tap, so neither the dialog nor the click report happens.
			if (downloadFiles.size() == 0) {
				return;
			}
			showDeleteConfirm();

			EvlTracker.getInstance().reportClick(String.format("DOWNLOADQUEUE_%s_ALL_CLICK", "DeleteAll"));
		} else if (i == R.id.download_pause_switch_layout) {
			if (downloadFiles == null || downloadFiles.size() <= 0) {
				return;
			}
			// When allPaused is true the tap resumes through pauseAll(false); otherwise cancelAll
			// stops everything. In both cases the toggle and rows are refreshed right after.
			if (allPaused) {
				// resume
				DownloadTaskManager.getInstance().pauseAll(false);
				EvlTracker.getInstance().reportClick(String.format("DOWNLOADQUEUE_%s_ALL_CLICK", "DownloadAll"));
			} else {
				// pause
				DownloadTaskManager.getInstance().cancelAll();
				EvlTracker.getInstance().reportClick(String.format("DOWNLOADQUEUE_%s_ALL_CLICK", "PauseAll"));
			}
			refreshAllPausedState();
			adapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onProgress(DownloadFile dbDownload, int downloadedSize, int totalSize) {
		int index = 0;
		for (DownloadFile df : downloadFiles) {
			if (df.getDownloadID().equals(dbDownload.getDownloadID())) {
				df.setDownloadedSize(downloadedSize);
				df.setSourceSize(totalSize);
				if (adapter != null && adapter.getItemCount() > index) {
					try {
						adapter.notifyItemChanged(index);
					}catch (Exception ex){
					}
				}
			}
			index++;
		}
	}

	/**
	 * Holds the inflated layout so that later onCreateView calls return the same bound view
	 * instead of inflating again.
	 */
	private View cachedView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate once and reuse the view when the fragment's view is recreated
		if (null == cachedView) {
			cachedView = inflater.inflate(R.layout.fragment_download_queue, container, false);
			ButterKnife.bind(this, cachedView);
		} else {
			// A View can have only one parent, so the cached view is detached from its previous
			// container before it is returned for reattachment.
			ViewGroup parent = (ViewGroup) cachedView.getParent();
			if (null != parent) {
				parent.removeView(cachedView);
			}
		}
		return cachedView;
	}
}
