/*
 * Shows the signed-in user's team messages in a paged list with pull-to-refresh, an empty state
 * and a login prompt. Each load queries MessageManager on the io scheduler, marks the team
 * messages as read, and updates the shared messages list and the adapter on the main thread. A
 * swipe asks MessageManager to pull, then a handler message 500 ms later reloads from the newest
 * message. Scrolling down to the last item appends an older page using the last item's timestamp
 * as the cursor. The noMoreData and loadingMore flags, shared by the loaders and the scroll
 * listener, keep pages from being requested twice.
 */
package com.obrerel.ui.message.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.message.adapter.MessageObreRelTeamAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;
import app.image.ImageLoader;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own swipe-refresh listener and as the click listener for the login prompt.
 */
@SuppressLint("ValidFragment")
public class MessageObreRelTeamFragment extends BaseAdFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_layout)
    RelativeLayout emptyLayout;
    @BindView(R.id.empty_icon)
    ImageView emptyIV;
    @BindView(R.id.empty_tx)
    TextView emptyTx;
    @BindView(R.id.lay_refresh)
    SwipeRefreshLayout lay_fresh;
    @BindView(R.id.no_login_layout)
    TextView noLoginLayout;
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;

    /**
     * The adapter gets this same list: loadMessagesByTime appends to it, while loadLatestMessages
     * replaces the reference with a fresh result.
     */
    private List<Message> messages = new ArrayList<>();
    private List<Message> pendingMessages = new ArrayList<>();
    private MessageObreRelTeamAdapter adapter;
    private BaseActivity activity;
    private View footerView;
    /**
     * True when the latest onScrolled had a positive dy; only then may an idle list load more.
     */
    private boolean scrolledDown;
    /**
     * Time of the last load-more attempt, so attempts less than 1000 ms apart are skipped.
     */
    private long lastLoadTime;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Set when a page comes back empty, which stops the scroll listener from requesting more until
     * a reload or addFooterView clears it.
     */
    private boolean noMoreData = false;
    /**
     * Set in loadMore and cleared when a load ends, so only one page request runs at a time.
     */
    private boolean loadingMore = false;
    /**
     * Paging cursor, taken from the timestamp of the last message shown.
     */
    private long lastTimestamp;
    private FragmentHandler handler;
    private View loadingView;// loading view
    private View rootView;// contentView
    private LayoutInflater inflater;
    private SourceEvtData sourceEvtData;
    /**
     * Makes loadData run its first load only once per fragment instance.
     */
    private boolean dataLoaded;

    /**
     * add footview
     */
    private void addFooterView() {
        // Clears the end-of-data flag on every call, even when the footer already exists.
        noMoreData = false;
        // Only one footer is ever added to the adapter.
        if (footerView != null) {
            return;
        }
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footview_loading, null);
        adapter.addFooterView(footerView);
        // The footer stays hidden until the scroll listener shows it.
        footerView.setVisibility(View.GONE);

    }

    /**
     * Login is checked first: when logged out, the login prompt is shown, swipe refresh is turned
     * off and the list is not considered.
     */
    private void updateEmptyState() {

        if (!UserManager.getInstance().isLoggedIn()) {
            emptyTx.setText(R.string.message_no_login);
            emptyLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.VISIBLE);
            emptyIV.setImageResource(R.drawable.icon_no_obrerel_team);
            lay_fresh.setEnabled(false);
            noLoginLayout.setOnClickListener(this);
            return;
        }
        // Logged in with no messages shows the empty-list text; otherwise the empty layout is
        // hidden.
        if (messages.size() <= 0) {
            emptyIV.setImageResource(R.drawable.icon_no_obrerel_team);
            emptyTx.setText(R.string.msg_no_boom_play_team);
            emptyLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
        } else {
            emptyTx.setText("");
            emptyLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {

        // Relies on activity, which onAttach sets before the view is created.
        sourceEvtData = activity.getSourceData();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter is handed the fragment's list object, so appends are followed by setList to
        // refresh it.
        adapter = new MessageObreRelTeamAdapter(activity, messages);
        if (sourceEvtData != null) adapter.setSourceEvtData(sourceEvtData);
        mRecyclerView.setAdapter(adapter);

    }

    private void initViews() {
        handler = new FragmentHandler(this);
        lay_fresh.setColorSchemeColors(SkinAttribute.imgColor2);
        lay_fresh.setProgressBackgroundColor(R.color.white);
        lay_fresh.setOnRefreshListener(this);
        // The first call inflates the loading stub.
        showLoading(true);
        initScrollListener();
        initRecyclerView();
        // Must come after initRecyclerView, because the footer is added to the adapter it creates.
        addFooterView();
        loadData();
    }

    /**
     * Loads the page after lastTimestamp and appends it; an empty or null page marks the end of
     * the data.
     */
    private void loadMessagesByTime() {
        Disposable disposable = Observable
                .create(new ObservableOnSubscribe<List<Message>>() {

                    @Override
                    public void subscribe(ObservableEmitter<List<Message>> emitter) throws Exception {
                        // The timestamp is passed as a decimal string, the same form
                        // loadLatestMessages uses.
                        List<Message> listData = MessageManager.getInstance()
                                .queryObreRelTeamMessages(UserManager.getInstance().getCurrentUid(), lastTimestamp + "");
                        //mark if any of the message is  unread
                        MessageManager.getInstance().markAsRead(UserManager.getInstance().getCurrentUid(),
                                "Messages-ObreRelTeam");
                        emitter.onNext(listData);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<List<Message>>() {
                    @Override
                    public void accept(List<Message> list) throws Exception {

                        // Results that arrive after the fragment has been detached or its activity
                        // is closing are dropped.
                        if (!isAdded() || getActivity() == null || getActivity().isFinishing()
                                || getActivity().isDestroyed()) {
                            return;
                        }
                        // A non-empty page is appended; an empty one only sets noMoreData, so the
                        // list is left as it was.
                        if (list != null && list.size() > 0) {
                            noMoreData = false;
                            messages.addAll(list);
                            adapter.setList(messages);
                        } else {
                            noMoreData = true;
                        }

                        lay_fresh.setRefreshing(false);
                        showLoading(false);
                        updateEmptyState();
                        // On success or failure the footer is hidden and loadingMore is cleared,
                        // so a later scroll can try again.
                        footerView.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure noMoreData is left unchanged, so the same page can be
                        // requested again.
                        lay_fresh.setRefreshing(false);
                        showLoading(false);
                        updateEmptyState();
                        footerView.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                });
        // Stored in the inherited disposables collection with the other subscriptions.
        disposables.add(disposable);

    }

    /**
     * For example, with 20 messages the cursor becomes the timestamp of the message at index 19.
     */
    private void loadMore() {
        if (messages.size() > 0) {
            lastTimestamp = messages.get(messages.size() - 1).getTimestamp();
        } else {
            // With an empty list there is no cursor to page from, so nothing is loaded.
            footerView.setVisibility(View.GONE);
            return;
        }


        // The cursor is updated before this check, but a second page is never requested while one
        // is in flight.
        if (loadingMore) return;
        loadingMore = true;
        loadMessagesByTime();

    }

    public static MessageObreRelTeamFragment newInstance() {
        return new MessageObreRelTeamFragment();
    }

    /**
     * Runs from the handler after the refresh delay: it stops the spinner and reloads from the
     * newest message.
     */
    private void onRefreshFinished() {
        if (lay_fresh != null) {
            lay_fresh.setRefreshing(false);
        }
        loadLatestMessages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound only once; later calls return the cached rootView.
        if (rootView == null) {
            View view = inflater.inflate(R.layout.fragment_obrerel_team_layout, container, false);
            ButterKnife.bind(this, view);
            rootView = view;
            this.inflater = inflater;

            emptyLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.GONE);
            initViews();
        } else {
            // A cached view may still belong to its old container, and it must be detached before
            // it can be returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            // Re-registers the scroll listener that onDestroyView removed.
            if (mRecyclerView != null && scrollListener != null) {
                mRecyclerView.addOnScrollListener(scrollListener);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Drops a pending refresh message so no reload runs after the view is gone.
            handler.removeCallbacksAndMessages(null);
        }

        if (mRecyclerView != null && scrollListener != null) {
            mRecyclerView.removeOnScrollListener(scrollListener);
        }


        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Asks MessageManager to pull, then reloads from the local store 500 ms later through
        // message 0.
        MessageManager.getInstance().pullNow();
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(0), 500);
        }
    }

    private void initScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast holds because initRecyclerView sets a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //Whenever the activity is dead or finishing, we should not impact the image loading.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                // Image requests resume while dragging or idle and pause while the list settles
                // from a fling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoader.resumeImageRequests();
                    // Scrolling upward never shows the footer or starts a page load.
                    if (!scrolledDown) {
                        return;
                    }

                    if (footerView != null) {
                        // An invisible footer still takes its space, which marks the end of the
                        // list without a spinner.
                        if (!noMoreData) {
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            footerView.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (!loadingMore) {
                        // Only an idle list that cannot scroll further down can start a page load.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {

                            long cur = System.currentTimeMillis();
                            // For example, idle events at 5000 ms and 5600 ms: the second one only
                            // hides the footer, since 600 is not more than 1000.
                            if (cur - lastLoadTime > 1000 && footerView != null && !noMoreData) {
                                lastLoadTime = cur;
                                // The last item must be fully visible. Otherwise the attempt still
                                // counts toward the throttle and the footer is hidden.
                                if (layoutManager.findLastCompletelyVisibleItemPosition() == (layoutManager.getItemCount() - 1) && scrolledDown) {
                                    loadMore();
                                } else {
                                    footerView.setVisibility(View.GONE);
                                }
                            } else {
                                footerView.setVisibility(View.GONE);
                            }

                        }
                    }
                } else {
                    ImageLoader.pauseImageRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any upward or zero-dy scroll clears the flag.
                boolean down = dy > 0;
                scrolledDown = down;
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    private void showLoading(boolean show) {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused.
        if (loadingView == null) {
            //inflate loadingView
            loadingView = loadBar.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Reloads the list starting from the newest message.
     */
    public void loadLatestMessages() {
        // Passes Long.MAX_VALUE as the cursor, in place of the last shown timestamp that
        // loadMessagesByTime uses, so paging starts over.
        Disposable disposable = Observable
                .create(new ObservableOnSubscribe<List<Message>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<Message>> emitter) throws Exception {
                        List<Message> listData = MessageManager.getInstance()
                                .queryObreRelTeamMessages(UserManager.getInstance().getCurrentUid(), Long.MAX_VALUE + "");
                        /*
                         mark if any of the message is  unread
                         */
                        MessageManager.getInstance().markAsRead(UserManager.getInstance().getCurrentUid(),
                                "Messages-ObreRelTeam");
                        emitter.onNext(listData);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<List<Message>>() {
                    @Override
                    public void accept(List<Message> list) throws Exception {
                        //不在了，显示了，销毁了，不处理数据
                        if (!isAdded() || getActivity() == null || getActivity().isFinishing()
                                || getActivity().isDestroyed()) {
                            return;
                        }
                        noMoreData = false;
                        loadingMore = false;
                        // The result replaces the list, and later appends go to this new list.
                        messages = list;
                        adapter.setList(messages);
                        lay_fresh.setRefreshing(false);
                        showLoading(false);
                        updateEmptyState();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        lay_fresh.setRefreshing(false);
                        // A failed reload still clears both paging flags, so scrolling can start
                        // loading again.
                        noMoreData = false;
                        loadingMore = false;
                        showLoading(false);
                        updateEmptyState();
                    }
                });
        // The subscription is stored only when the inherited disposables collection exists.
        if (disposables != null) disposables.add(disposable);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (BaseActivity) context;
    }

    /**
     * Holds the fragment weakly, so a pending delayed message does not keep it in memory.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<MessageObreRelTeamFragment> fragmentRef;

        public FragmentHandler(MessageObreRelTeamFragment fragment) {
            this.fragmentRef = new WeakReference<MessageObreRelTeamFragment>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            MessageObreRelTeamFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // Message 0 is the delayed refresh sent by onRefresh.
                case 0:
                    fragment.onRefreshFinished();
                    break;
            }
        }
    }

    //Shows the login prompt when logged out, otherwise loads the messages once
    public void loadData() {
        // When logged out, the login prompt is shown and dataLoaded stays false, so a later call
        // can still load.
        if (!UserManager.getInstance().isLoggedIn()) {
            showLoading(false);
            emptyIV.setImageResource(R.drawable.icon_no_obrerel_team);
            emptyTx.setText(R.string.message_no_login);
            emptyLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.VISIBLE);
            lay_fresh.setEnabled(false);
            noLoginLayout.setOnClickListener(this);
            return;
        }
        // Later calls are ignored once the first load has started; refreshes use
        // loadLatestMessages instead.
        if (dataLoaded) return;
        dataLoaded = true;
        loadLatestMessages();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the login prompt has this listener set.
        if (id == R.id.no_login_layout) {
            LoginDialogHelper.showLoginDialog(getActivity());
        }
    }
}
