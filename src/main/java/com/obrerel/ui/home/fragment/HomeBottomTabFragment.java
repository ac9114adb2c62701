/*
 * Hosts the home screen's bottom tab bar, passing tab clicks to the hosting MainActivity and
 * showing pop-up notification dialogs. The root view is inflated once and reused; a later
 * onCreateView only detaches it from its old parent. On first inflation the message listener is
 * registered and any queued pop-ups are shown, and onDestroy disposes the badge subscription and
 * unregisters that listener. When tracking resumes and the tab layout reports refreshed tabs, the
 * download state is read on an IO thread and the tip on tab index 2 is updated on the main thread.
 */
package com.obrerel.ui.home.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.kit.widget.BlurCommonDialog.NotificationsDialog;
import com.obrerel.kit.widget.HomeBottomTabItemView;
import com.obrerel.kit.widget.HomeBottomTabLayout;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import app.core.TrackedFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import messaging.MessageListener;

import app.rx.Schedulers;

import app.rx.android.MainThreadScheduler;

public class HomeBottomTabFragment extends TrackedFragment {
    View rootView;
    HomeBottomTabLayout tabLayout;
    /**
     * Set in onAttach by casting the context, so this fragment can only be attached to a
     * MainActivity; any other host fails with ClassCastException.
     */
    MainActivity mainActivity;
    /**
     * Each loadBadgeState call overwrites this with a new subscription, so onDestroy disposes only
     * the most recent one.
     */
    private Disposable tabDisposable;
    /**
     * Loaded lazily on the first badge update and reused, so the skin color is set on the same
     * instance every time.
     */
    private GradientDrawable badgeDrawable;


    /**
     * Pop-ups are removed from the manager's pending list before display, so a message delivered
     * twice, or both queued and pushed, still opens at most one dialog.
     */
    private final MessageListener messageListener = new MessageListener() {
        @Override
        public void onPopMessage(Message message) {
            // shown once: only while it is in the list of pop-ups not shown yet
            if (MessageManager.getInstance().popMessages.remove(message)) {
                ItemCache.getInstance().savePopNotification();
                // The dialog's result callback is empty; nothing here reacts to how the user
                // closes it.
                new NotificationsDialog(mainActivity, message).showDialog((resultCode, res) -> { });
            }
        }
    };


    private void registerMessageListener() {
        // The listener is added before the pending list is replayed, so messages arriving from now
        // on go to the listener while older ones are shown by the loop.
        MessageManager.getInstance().addPopup(messageListener);
        // those that arrived before the main screen (a pull at start, a kept push) show now
        for (Message message : MessageManager.getInstance().popMessages) messageListener.onPopMessage(message);
    }




    public static HomeBottomTabFragment newInstance() {
        return new HomeBottomTabFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so mainActivity is set by the time it becomes the tab
        // listener.
        mainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A fragment can be asked for its view again after onDestroyView; reusing rootView keeps
        // the tab state and avoids registering the message listener a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_bottom_tab, container, false);
            tabLayout = rootView.findViewById(R.id.homeBottomTabLayout);
            tabLayout.setOnTabItemListener(mainActivity);
            tabLayout.setDefaultValue();
            registerMessageListener();
        } else {
            // A View can have only one parent; returning it while still attached to the old
            // container would make the new container throw IllegalStateException when adding it.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * index is the child position inside tabLayout; an out-of-range index yields null from
     * getChildAt and is ignored, and performClick sends the tap through the same listener a user
     * tap uses.
     */
    public void clickTab(int index) {
        if(tabLayout != null) {
            HomeBottomTabItemView view = (HomeBottomTabItemView) tabLayout.getChildAt(index);
            if(view != null) {
                view.performClick();
            }
        }
    }

    /**
     * hasClick only matters when no download is unfinished: true hides the tip on tab 2, false
     * shows it.
     */
    public void loadBadgeState(boolean hasClick) {
        tabDisposable = Observable
                .create(HomeBottomTabFragment::emitTabData)
                // 在 IO 线程执行
                .subscribeOn(Schedulers.io())
                // 在主线程执行
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(aBoolean -> updateTabBadge(hasClick, aBoolean));
    }

    /**
     * Emits exactly one value and completes; because of subscribeOn it runs on the IO scheduler,
     * keeping the download check off the main thread.
     */
    private static void emitTabData(ObservableEmitter<Boolean> e) throws Exception {
        boolean hasUnfinishedTasks = DownloadManager.getInstance().hasUnfinishedTasks();
        e.onNext(hasUnfinishedTasks);
        e.onComplete();
    }

    /**
     * With unfinished downloads only the badge drawable's color is set and the tab 2 tip is left
     * as it is; otherwise the tip follows hasClick. Example: onResumeTrack passes false, so with
     * no unfinished downloads the tip on tab 2 is shown.
     */
    private void updateTabBadge(boolean hasClick, Boolean aBoolean) throws Exception {
        if (aBoolean) {
            if (badgeDrawable == null) {
                badgeDrawable = (GradientDrawable) ContextCompat.getDrawable(mainActivity,
                        R.drawable.bg_common_circle);
            }
            badgeDrawable.setColor(SkinAttribute.textColor9);
        } else {
            if(hasClick){
                tabLayout.hideTabTip(2);
            } else{
                tabLayout.showTabTip(2);
            }
        }
    }

    /**
     * Does nothing before onCreateView has created tabLayout.
     */
    public void selectTab(int type) {
        if(tabLayout != null) {
            tabLayout.selectTab(type);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabDisposable != null && !tabDisposable.isDisposed()) {
            tabDisposable.dispose();
            tabDisposable = null;
        }
        // Without this the manager would keep calling this destroyed fragment's listener and try
        // to show dialogs on its activity.
        MessageManager.getInstance().removePopup(messageListener);
    }



    @Override
    public void onResumeTrack() {
        super.onResumeTrack();
        // refreshTabs runs only when the layout exists, and the badge is reloaded only when it
        // returns true.
        if(tabLayout != null && tabLayout.refreshTabs()) {
            loadBadgeState(false);
        }
    }
}
