/*
 * Shows one tab of the message screen: content messages when childType is 0, activity messages
 * when it is 2. It reads them from MessageManager's local store on an IO thread and shows them in
 * a RecyclerView with a loading footer. onCreateView inflates and sets up once, and onPageShow
 * starts the first load only once per instance. Swipe refresh asks MessageManager to pull, then
 * WeakFragmentHandler reloads the local data a second later. An upward swipe that stops at the
 * bottom pages further using the last raw message's timestamp. messageList is the list the adapter
 * shows and every load rebuilds it in place, while login and logout bus events switch the
 * not-logged-in empty state.
 */
package com.obrerel.ui.message.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.fcm.MessageCountLoader;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.message.adapter.MessageActivityRecyclerAdapter;
import com.obrerel.ui.message.adapter.MessageContentRecyclerAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.ExposureTracker;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * parentFragment comes only from newInstance and not from the arguments Bundle, so it is null
 * whenever the fragment is built another way; every use of it checks for null first.
 */
@SuppressLint("ValidFragment")
public class MessageChildFragment extends BaseAdFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Set in onAttach; initAdapter reads source data from it and the scroll listener stops early
     * while it is finishing or destroyed.
     */
    private BaseActivity baseActivity;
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

    private View footerView;
    /**
     * The adapter receives this same list instance in its constructor and again in setList, and
     * loads clear and refill it in place.
     */
    private List<Message> messageList = new ArrayList();
    /**
     * Unfiltered query results gathered across pages; its last element's timestamp is the paging
     * cursor, so filtering never changes where the next page starts.
     */
    private List<Message> rawMessages = new ArrayList<>();
    private List<Message> cachedMessages = new ArrayList<>();
    /**
     * Becomes true when a load-more returns nothing; it hides the footer and blocks further paging
     * until a full reload resets it.
     */
    private boolean noMoreData = false;
    /**
     * Blocks overlapping load-more requests; both the result path and the error path of
     * loadMoreMessages clear it.
     */
    private boolean loadingMore = false;
    private long lastTimestamp;//目前获取到的最小时间戳
    LayoutInflater layoutInflater;
    /**
     * Compared with System.currentTimeMillis() so that paging attempts are at least 1000 ms apart.
     */
    private long lastLoadTime;//限制加载时间,不能太频繁
    private int childType, startFrom;//内容和活动 ,0,2
    private View loadingView;
    private SourceEvtData sourceEvtData;

    /**
     * Only a gesture that ends more than 50 px above its start sets this to true, and each
     * load-more clears it, so every page needs a fresh upward swipe.
     */
    private boolean pullUpEnabled;
    private float downX = 0f;
    private float upX = 0f;
    private float downY = 0f;
    private float upY = 0f;
    /**
     * Makes onPageShow load and track only on its first call for this instance.
     */
    private boolean hasLoaded;
    private InputMethodManager inputMethodManager;
    private MessageMainFragment parentFragment;
    public static boolean sNeedRefresh;

    @SuppressLint("ClickableViewAccessibility")
    private void initScrollListener() {
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//当手指按下的时候
                    downX = event.getX();
                    downY = event.getY();
                }
                // A cancelled gesture is judged the same way as a released one, using its last
                // coordinates.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {//当手指离开的时候
                    upX = event.getX();
                    upY = event.getY();

                    // The checks run in order, vertical first. For example, down at y=400 and up
                    // at y=300 gives 100 > 50, which arms paging. A move under 50 px in every
                    // direction leaves the flag as it was.
                    if (downY - upY > 50) { // 上
                        pullUpEnabled = true;
                    } else if (upY - downY > 50) { // 下
                        pullUpEnabled = false;
                    } else if (downX - upX > 50) { // 左
                        pullUpEnabled = false;
                    } else if (upX - downX > 50) { // 右
                        pullUpEnabled = false;
                    }
                }
                // Returning false passes the event on to the RecyclerView, so normal scrolling
                // still happens.
                return false;
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast relies on initAdapter having installed a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (baseActivity == null || baseActivity.isFinishing() || baseActivity.isDestroyed()) {
                    return;
                }

                // Image requests resume while the list is idle or being dragged and pause while it
                // is settling after a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ImageLoader.resumeImageRequests();
                    if (null != footerView) {
                        if (!noMoreData) {
                            if (pullUpEnabled) {
                                footerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            footerView.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (!loadingMore) {

                        // canScrollVertically(1) returning false means the list is at its bottom
                        // edge.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                            long currentTime = System.currentTimeMillis();
                            // Throttle example: after an attempt at t=5000 ms, an idle at t=5800
                            // is skipped and the footer hidden, while one at t=6100 goes on and
                            // records 6100. The time is recorded even if the next check then
                            // fails.
                            if (currentTime - lastLoadTime > 1000 && null != footerView && !noMoreData) {
                                lastLoadTime = currentTime;

                                // Paging needs the last item (the footer counts in getItemCount)
                                // to be fully visible and the last gesture to be an upward swipe;
                                // otherwise the footer is hidden.
                                if (layoutManager.findLastCompletelyVisibleItemPosition()
                                        == layoutManager.getItemCount() - 1 && pullUpEnabled) {
                                    onLoadMore();
                                    pullUpEnabled = false;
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
        });
    }

    /**
     * Drops pending delayed refresh and tab messages so none reaches a torn-down view, and
     * releases the exposure tracker before the base class destroys the view.
     */
    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (adapter != null) {
            ExposureTracker tracker = adapter.mVisibilityTracker;
            if (tracker != null) {
                tracker.release();
            }
        }
        super.onDestroyView();
    }

    /**
     * The Bundle keys must match the ones onCreateView reads back.
     */
    public static MessageChildFragment newInstance(MessageMainFragment parentFragment, int chaildType, int startFrom) {
        MessageChildFragment messageChildFragment = new MessageChildFragment();
        messageChildFragment.parentFragment = parentFragment;
        Bundle bundle = new Bundle();
        bundle.putInt("chaildType", chaildType);
        bundle.putInt("startFrom", startFrom);
        messageChildFragment.setArguments(bundle);
        return messageChildFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives view destruction, so binding and every init step run only on the first
        // call and later calls return the same view. The init order matters: the footer needs the
        // adapter, and the adapter needs the bound RecyclerView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recycler_comment_layout, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                childType = bundle.getInt("chaildType");
                startFrom = bundle.getInt("startFrom");
            }
            ButterKnife.bind(this, rootView);
            layoutInflater = inflater;
            initRefresh();
            initAdapter();
            initFooterView();
            initScrollListener();
            registerLoginEvents();

            // Only the tab whose position equals startFrom loads right away; the other tabs wait
            // until onPageShow is called.
            if (getPosition() == startFrom) {
                onPageShow();
            }
        }
        return rootView;
    }

    @Override
    public void onPageShow() {
        if (!hasLoaded) {
            hasLoaded = true;
            loadMessages(true);
            trackActivityVisit();
        }
    }

    /**
     * Only the activity tab (childType 2) sends a visit event, with an empty EvtData.
     */
    private void trackActivityVisit() {
        // 仅活动页打点
        if (childType == 2) {
            EvtData eventData = new EvtData();
            EvlEvent evlEvent = EvlEventFactory.buildItemVisitEvent("NOTIFICATION_Activity_Visit", eventData);
            EvlTracker.getInstance().sendEvent(evlEvent);
        }
    }

    private WeakFragmentHandler handler;

    /**
     * Starts a server pull and, after a fixed 1000 ms, reloads the local data through handler
     * message 0. It does not wait for the pull to finish.
     */
    @Override
    public void onRefresh() {
        MessageManager.getInstance().pullNow();
        if (handler != null) {
            android.os.Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Stops the swipe spinner and then does a full reload that marks the messages as read.
     */
    @Override
    public void refreshData() {
        if (lay_fresh != null) {
            lay_fresh.setRefreshing(false);
        }
        loadMessages(true);
    }

    @Override
    public void setTrackPaused(boolean paused) {
        if (adapter != null) {
            adapter.resetTrackView(paused);
        }
    }

    @Override
    public void setTrackActive(boolean active) {
        if (adapter != null) {
            ExposureTracker tracker = adapter.mVisibilityTracker;
            if (tracker != null) {
                if (active) {
                    tracker.checkAll();
                } else {
                    tracker.checkAuto();
                }
            }
        }
    }

    /**
     * Holds the fragment only weakly, so delayed messages do not keep it alive. what 0 triggers
     * refreshData and what 1 clears the badge of tab arg1. Messages are dropped once the fragment
     * is gone or no longer added.
     */
    private static class WeakFragmentHandler extends Handler {
        private WeakReference<MessageChildFragment> fragmentRef;

        public WeakFragmentHandler(MessageChildFragment fragment) {
            // The no-argument Handler constructor binds to the calling thread's Looper;
            // initRefresh creates it during onCreateView on the main thread.
            super();
            fragmentRef = new WeakReference<> (fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            MessageChildFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && !fragment.isDetached()) {
                switch (msg.what) {
                    case 0:
                        fragment.refreshData();
                        break;
                    case 1:
                        fragment.selectParentTab(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Must run after ButterKnife.bind because it uses lay_fresh and loadBar. It also creates the
     * handler that onRefresh needs and shows the loading view until the first refreshUi.
     */
    private void initRefresh() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        setLoadingVisible(true);
        handler = new WeakFragmentHandler(this);
        lay_fresh.setColorSchemeColors(SkinAttribute.imgColor2);
        lay_fresh.setProgressBackgroundColorSchemeResource(R.color.white);
        lay_fresh.setOnRefreshListener(this);
    }

    /**
     * Needs the adapter from initAdapter. The footer is inflated with no parent and starts hidden
     * until the scroll listener shows it.
     */
    private void initFooterView() {
        noMoreData = false;
        if (null != footerView) {
            return;
        }
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footview_loading, null);
        adapter.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Only the activity tab clears its badge here (badge 2); updateEmptyView calls this for
     * logged-out users.
     */
    private void notifyActivityTab() {
        if (parentFragment != null && childType == 2) {
            parentFragment.clearBadge(2);
        }
    }

    private void selectParentTab(int position) {
        if (parentFragment != null) {
            parentFragment.clearBadge(position);
        }
    }
    /**
     * Holds the content or the activity adapter; any other childType leaves it null, which is why
     * callers check it.
     */
    public TrackPointAdapter adapter ;

    /**
     * Needs baseActivity from onAttach. Only childType 0 and 2 create an adapter, and only the
     * content adapter receives the source event data.
     */
    private void initAdapter() {
        sourceEvtData = baseActivity.getSourceData();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        switch (childType) {
            case 0:
                MessageContentRecyclerAdapter contentAdapter = new MessageContentRecyclerAdapter(getActivity(), messageList);
                adapter = contentAdapter;
                contentAdapter.initTrackPointData(mRecyclerView, "NOTIFICATIONCONTENT", null,true);
                if (sourceEvtData != null)
                    contentAdapter.setSourceEvtData(sourceEvtData);
                break;
            case 2:
                MessageActivityRecyclerAdapter activityAdapter = new MessageActivityRecyclerAdapter(getActivity(), messageList);
                adapter = activityAdapter;
                activityAdapter.initTrackPointData(mRecyclerView, "NOTIFICATIONCOMMENTS", null,true);
                break;
        }

        mRecyclerView.setAdapter(adapter);

    }

    /**
     * Order: set the empty or no-login state, tell the parent to clear this tab's badge, push
     * messageList into the adapter, then hide the loading view.
     */
    private void refreshUi() {
        updateEmptyView();
        if (parentFragment != null) {//通知父页面更新未读标记
            parentFragment.clearBadge(childType);
        }
        if (adapter != null) {
            ((BaseQuickAdapter) adapter).setList(messageList);
        }
        setLoadingVisible(false);
    }

    /**
     * Both observers are tied to the fragment's lifecycle through observe(this, ...). Login
     * re-enables refresh and reloads. On logout, tabs other than content disable refresh and empty
     * their list, while the content tab keeps its messages.
     */
    private void registerLoginEvents() {
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class)
                .observe(this, new Observer<String> () {
                    @Override
                    public void onChanged(String value) {
                        lay_fresh.setEnabled(true);
                        loadMessages(true);
                        updateEmptyView();
                        if (null != adapter)
                            adapter.notifyDataSetChanged();
                    }
                });
        LiveEventBus.get("mymusic.broadcast.filter.user.log.out", String.class)
                .observe(this, new Observer<String> () {
                    @Override
                    public void onChanged(String value) {
                        if (childType != 0) {
                            lay_fresh.setEnabled(false);
                            lay_fresh.setRefreshing(false);
                            messageList.clear();
                        }
                        updateEmptyView();
                        if (null != adapter)
                            adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Chooses between three states. A logged-out user on a non-content tab gets a tappable login
     * prompt with the list hidden. An empty list shows the empty message while the list stays
     * visible. Otherwise the empty layout is hidden. Any exception thrown while updating the views
     * is swallowed.
     */
    private void updateEmptyView() {
        try {
            if (childType != 0 && !(UserManager.getInstance().isLoggedIn())) {
                emptyTx.setText(childType == 2 ? R.string.activity_no_login : R.string.message_no_login);
                emptyLayout.setVisibility(View.VISIBLE);
                noLoginLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                if (childType == 2) {
                    emptyIV.setImageResource(R.drawable.icon_no_activity);
                } else if (childType == 0) {
                    emptyIV.setImageResource(R.drawable.icon_no_content);
                }
                lay_fresh.setEnabled(false);
                noLoginLayout.setOnClickListener(this);
                // Clears the activity badge while the user is logged out.
                notifyActivityTab();
            } else {
                if (messageList.size() <= 0) {
                    if (childType == 2) {
                        emptyIV.setImageResource(R.drawable.icon_no_activity);
                    } else if (childType == 0) {
                        emptyIV.setImageResource(R.drawable.icon_no_content);
                    }
                    emptyTx.setText(getEmptyTextRes());
                    emptyLayout.setVisibility(View.VISIBLE);
                    noLoginLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    if (getActivity() != null)
                        emptyTx.setText(getActivity().getString(getEmptyTextRes()));
                    emptyLayout.setVisibility(View.GONE);
                    noLoginLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {

        }
    }

    View rootView;

    /**
     * Only the no-login prompt registers this listener; it opens the login dialog with source 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_login_layout:
                LoginDialogHelper.showLoginDialogForSource(getActivity(), 3);
                break;
            default:
                break;
        }
    }

    /**
     * Any childType other than 2 falls back to the no-content text.
     */
    private int getEmptyTextRes() {
        int text = R.string.msg_no_content;
        switch (childType) {
            case 2:
                text = R.string.msg_no_activity;
                break;
            case 0:
                text = R.string.msg_no_content;
                break;
        }
        return text;
    }

    /**
     * The ViewStub is inflated on the first call; after that only the inflated view is toggled.
     * INVISIBLE keeps the space it takes in the layout.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView == null) {
            loadingView = loadBar.inflate();
        }
        loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Rebuilds messageList from one batch of results in two passes. First, if filterFollowed
     * returns 5 or more messages, only the first message whose cmd is "CMD_FOLLOWED" is kept; with
     * 6 such messages, 5 are removed. Second, each owner group from groupPublicColByOwner with 5
     * or more messages keeps only its first one. With fewer than 5 in either case, everything is
     * kept.
     */
    private void filterMessages(List<Message> resuts) {
        messageList.clear();
        if (childType == 2) {
            ((MessageActivityRecyclerAdapter) adapter).setFollowsMsgList(MessageCountLoader.filterFollowed(resuts));
        }
        List<Message> followsList = MessageCountLoader.filterFollowed(resuts);
        if (followsList.size() < 5) {
            messageList.addAll(resuts);
        } else {
            messageList.addAll(resuts);
            //remove all the follow message more then 1
            int i = 0;
            for (Iterator<Message> it = messageList.iterator(); it.hasNext();) {
                if (it.next().getCmd().equals("CMD_FOLLOWED")) {
                    if (i > 0) {
                        it.remove();
                    }
                    ++i;
                }
            }
        }

        //同一用户的消息达到5条时只保留第一条
        Map<String,List<Message>> grouped = MessageCountLoader.groupPublicColByOwner(resuts);
        if (childType == 2) {
            ((MessageActivityRecyclerAdapter) adapter).setGroupUserMessagesList(grouped);
        }
        for (String ownerId : grouped.keySet()){
            List<Message> childMsgList = grouped.get(ownerId);

            // Example: an owner with 7 messages gives a copy minus index 0, which is 6 messages,
            // and removeAll drops every element equal to those 6.
            if(childMsgList != null && childMsgList.size() >= 5){
                List<Message> removedMsgList = new ArrayList<>();
                removedMsgList.addAll(childMsgList);
                removedMsgList.remove(0);
                messageList.removeAll(removedMsgList);
           }

        }

    }

    /**
     * Full reload from the newest messages: the query gets Long.MAX_VALUE as text for its
     * timestamp argument. Read marking uses "Content" or "ACTIVITY", or null for any other type.
     * On the main thread it replaces rawMessages and messageList and resets the paging flags.
     */
    private void loadMessages(boolean markAsRead) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Message>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Message>> emitter) throws Exception {
                List<Message> messages = MessageManager.getInstance().queryMessagesByType(UserManager.getInstance().getCurrentUid(),
                        childType,Long.MAX_VALUE+"");
                String messageType = null;
                if (childType == 0) {
                    messageType = "Content";
                } else if (childType == 2) {
                    messageType = "ACTIVITY";
                }
                if (markAsRead) {
                    MessageManager.getInstance().markAsRead(UserManager.getInstance().getCurrentUid(),messageType);
                }
                emitter.onNext(messages);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<List<Message>>() {
                    @Override
                    public void accept(List<Message> messages) throws Exception {
                        // Results that arrive after the fragment is detached or its activity is
                        // closing are ignored.
                        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                            return;
                        }
                        setTrackActive(false);
                        setTrackPaused(true);
                        noMoreData = false;
                        loadingMore = false;
                        footerView.setVisibility(View.GONE);
                        // rawMessages gets the unfiltered batch. messageList gets the activity
                        // filter for tab 2 and filterOutAds for tab 0, and stays empty for any
                        // other type.
                        rawMessages.clear();
                        messageList.clear();
                        rawMessages.addAll(messages);
                        if (childType == 2) {
                            filterMessages(messages);
                        } else if (childType == 0) {
                            messageList.addAll(MessageCountLoader.filterOutAds(messages));
                        }

                        refreshUi();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                            return;
                        }
                        // On error the list is not cleared; only the flags, footer and views are
                        // reset.
                        noMoreData = false;
                        loadingMore = false;
                        footerView.setVisibility(View.GONE);
                        refreshUi();
                    }
                });
        // disposables comes from the base class and holds this subscription alongside the others
        // there.
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Queries with lastTimestamp as its text argument and always marks the type as read. An empty
     * or null page sets noMoreData, which stops further paging.
     */
    private void loadMoreMessages() {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Message>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Message>> emitter) throws Exception {
                List<Message> messages = MessageManager.getInstance().queryMessagesByType(UserManager.getInstance().getCurrentUid(),
                        childType,lastTimestamp+"");
                String messageType = null;
                if (childType == 0) {
                    messageType = "Content";
                } else if (childType == 2) {
                    messageType = "ACTIVITY";
                }
                MessageManager.getInstance().markAsRead(UserManager.getInstance().getCurrentUid(), messageType);
                emitter.onNext(messages);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<List<Message>>() {
                    @Override
                    public void accept(List<Message> messages) throws Exception {
                        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                            return;
                        }
                        if (messages != null && messages.size() > 0) {
                            noMoreData = false;
                            rawMessages.addAll(messages);
                            if (childType == 2) {
                                // filterMessages clears messageList and fills it from the new page
                                // alone, so the earlier items saved in bakList go back in front.
                                // The follow and owner filtering therefore applies to each page
                                // separately. Example: 20 items shown plus a page filtered down to
                                // 8 gives 28, with the old ones first.
                                List<Message> bakList = new ArrayList<>();
                                bakList.addAll(messageList);
                                filterMessages(messages);
                                messageList.addAll(0, bakList);
                            } else if (childType == 0) {
                                // The content tab adds the ad-filtered page to the end of the
                                // list.
                                messageList.addAll(MessageCountLoader.filterOutAds(messages));
                            }
                        } else {
                            noMoreData = true;
                        }
                        refreshUi();
                        footerView.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                            return;
                        }
                        refreshUi();
                        footerView.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                });
        disposables.add(disposable);
    }

    /**
     * The cursor is updated from the last raw message even while a load is already running; with
     * no raw messages there is nothing to page from, so only the footer is hidden.
     */
    private void onLoadMore() {
        if (rawMessages.size() > 0) {
            lastTimestamp = rawMessages.get(rawMessages.size() - 1).getTimestamp();
            if (loadingMore) {
                return;
            }
            loadingMore = true;
            loadMoreMessages();
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResumeTrack() {
        super.onResumeTrack();
    }

    /**
     * The cast requires the host activity to be a BaseActivity; initAdapter and the scroll
     * listener depend on this reference.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }
}
