/*
 * Shows the signed-in user's comment notifications in a swipe-to-refresh list and lets the user
 * reply to one of them, with text and an optional image. Messages are queried from MessageManager
 * on an IO thread, marked read under "Messages-Comments", and delivered on the main thread into
 * the messages list that the adapter displays. A full load replaces that list, while reaching the
 * bottom of the list appends an older page. A reply starts at the adapter's reply callback, which
 * sets replyTarget and pre-fills "@name: ". It then passes through onDone for validation and
 * through sendReplyWithImage, which uploads a local image first when needed, before postReply
 * calls the API. initViews must run after ButterKnife binding because every later step touches the
 * bound views.
 */
package com.obrerel.ui.message.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.BottomInputText;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Comment;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.message.adapter.MessageCommentRecyclerAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.vendor.imgpicker.bean.ImageItem;
import com.obrerel.vendor.imgpicker.view.CropImageView;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import picker.ImagePicker;

import app.core.ActionCallback;
import app.core.BaseAdFragment;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;
import analytics.AppEventTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

/**
 * Besides being a fragment, the class serves as the refresh listener for the swipe layout, the
 * done listener for the bottom input, and the click listener for the login prompt.
 */
@SuppressLint("ValidFragment")
public class MessageCommentsFragment extends BaseAdFragment
        implements SwipeRefreshLayout.OnRefreshListener, BottomInputText.OnDoneListener, View.OnClickListener {

    /**
     * Holds the fragment only through a weak reference, so the delayed reload message that
     * onRefresh posts cannot keep a discarded fragment reachable; onDestroyView clears its queue.
     */
    private static class CommentHandler extends Handler {

        private WeakReference<MessageCommentsFragment> fragmentRef;

        public CommentHandler(MessageCommentsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // If the fragment has already been collected, the message is simply dropped.
            MessageCommentsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Code 0 is the only code handled here; onRefresh sends it 500 ms after asking
            // MessageManager to pull.
            if (msg.what == 0) { // reload
                fragment.reloadMessages();
            }
        }
    }

    /**
     * All the bound views below are null until ButterKnife.bind runs in the first onCreateView
     * call.
     */
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_layout)
    RelativeLayout emptyLayout;
    @BindView(R.id.empty_tx)
    TextView emptyTx;
    @BindView(R.id.no_login_layout)
    TextView noLoginLayout;
    @BindView(R.id.empty_icon)
    ImageView emptyIV;
    /**
     * The stub is inflated lazily by showLoading, and the inflated view is kept in loadingView.
     */
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;
    @BindView(R.id.lay_refresh)
    SwipeRefreshLayout lay_fresh;
    @BindView(R.id.bottomInputText)
    BottomInputText bottomInputText;

    /**
     * Set in onAttach by casting the host context, so a host that is not a BaseActivity fails
     * there with ClassCastException.
     */
    private BaseActivity activity;
    private MessageCommentRecyclerAdapter commentAdapter;
    /**
     * The list the adapter shows. loadMessages replaces this reference with the list it receives,
     * and loadMoreMessages appends to whatever list is current.
     */
    private List<Message> messages = new ArrayList<>();
    private List<Message> pendingMessages = new ArrayList<>();
    private RecyclerView.OnScrollListener scrollListener;

    private View rootView;
    private LayoutInflater inflater;

    /**
     * These callbacks are handed to the adapter's constructor in initAdapter, so they must already
     * be assigned by then; initViews calls initListeners first for that reason.
     */
    private ActionCallback cancelReplyListener;
    private ActionCallback closeInputListener;
    private ActionCallback placeholderListener;
    private ActionCallback replyListener;
    private ActionCallback deleteListener;

    private ImagePicker imagePickerConfig;
    /**
     * Ensures onPageShow triggers the initial load only once; later reloads come from refresh,
     * deletion or the event bus.
     */
    private boolean dataRequested;
    /**
     * Time of the last accepted load-more attempt, used by the scroll listener to allow at most
     * one attempt per second.
     */
    private long lastLoadTime;
    /**
     * Timestamp of the last item in messages, set by checkLoadMore and passed as a string to the
     * page query.
     */
    private long lastTimestamp;
    /**
     * True while a page fetch is in flight. It is cleared by that fetch's result and error paths
     * and by a full reload.
     */
    private boolean loadingMore = false;
    private View footerView;
    /**
     * Set when a page fetch returns nothing. It stops further load-more attempts and makes the
     * scroll listener show the footer as INVISIBLE instead of VISIBLE.
     */
    private boolean noMoreData;
    /**
     * The comment being answered. The reply callback sets it, and onDone clears it once a reply
     * has been sent.
     */
    private Comment replyTarget = null;
    private View loadingView;
    private Dialog waitingDialog;
    /**
     * Direction of the last scroll delta; dy > 0 means the list moved toward its end, and the
     * load-more logic only runs in that case.
     */
    private boolean isScrollingDown;
    private CommentHandler handler;
    private SourceEvtData sourceData;

    /**
     * Posted 500 ms after either reply outcome so the keyboard closes once the input has been
     * reset; onDestroyView removes it.
     */
    private Runnable hideKeyboardRunnable =
            () -> {
                hideSoftInput(bottomInputText);
            };

    /**
     * Resets noMoreData on every call but adds the footer only once, hidden until scrolling
     * reveals it. It needs commentAdapter, so it must run after initAdapter.
     */
    private void addFooterView() {
        noMoreData = false;
        if (footerView != null) {
            return;
        }
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footview_loading, null);
        commentAdapter.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Chooses between three states: logged out (login prompt, refresh disabled, clicks routed to
     * onClick), logged in with no messages (the no-comments text), and logged in with messages
     * (empty layout hidden).
     */
    private void updateEmptyState() {
        if (!UserManager.getInstance().isLoggedIn()) {
            emptyTx.setText(R.string.message_no_login);
            emptyLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.VISIBLE);
            emptyIV.setImageResource(R.drawable.icon_no_comments);
            lay_fresh.setEnabled(false);
            noLoginLayout.setOnClickListener(this);
        } else {
            lay_fresh.setEnabled(true);
            if (messages.size() <= 0) {
                emptyIV.setImageResource(R.drawable.icon_no_comments);
                emptyTx.setText(R.string.msg_no_comments);
                emptyLayout.setVisibility(View.VISIBLE);
                noLoginLayout.setVisibility(View.GONE);
            } else {
                emptyTx.setText("");
                emptyLayout.setVisibility(View.GONE);
                noLoginLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initAdapter() {
        // Stores the target and pre-fills the input with the user name; for a user named "user"
        // the text is "@user: ". It also shows the input and pads the list bottom by 78 px so the
        // last rows are not covered.
        replyListener =
                new ActionCallback() {
                    @Override
                    public void onAction(Object obj) {
                        Comment comment = (Comment) obj;
                        if (comment == null) {
                            return;
                        }
                        replyTarget = comment;
                        String text = "@" + comment.getUserName() + ": ";
                        bottomInputText.setVisibility(View.VISIBLE);
                        mRecyclerView.setPadding(0, 0, 0, 78);
                        bottomInputText.setInputText(comment, text);
                    }
                };
        // Shows the success toast and passes the message ID to updateLastId for the logged-in
        // user, then starts a reload. loadMessages is asynchronous, so the empty-state update and
        // notifyDataSetChanged here act on the current list, and the reload refreshes them again
        // when it completes.
        deleteListener =
                new ActionCallback() {
                    @Override
                    public void onAction(Object obj) {
                        Message message = (Message) obj;
                        if (message == null) {
                            return;
                        }
                        ToastUtils.showToastResId(R.string.deleted_success);
                        MessageManager.getInstance()
                                .updateLastId(
                                        UserManager.getInstance().getLoggedInUid(),
                                        message.getMsgID());
                        loadMessages();
                        updateEmptyState();
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                };
        // Source data from the host activity is forwarded to the adapter only when it is present.
        sourceData = activity.getSourceData();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        commentAdapter = new MessageCommentRecyclerAdapter(getActivity(), messages, replyListener,
                placeholderListener, closeInputListener, cancelReplyListener, deleteListener);
        // Sets up the adapter's tracking on this RecyclerView under the key
        // "NOTIFICATIONCOMMENTS"; setTrackActive and setTrackPaused later act on it.
        commentAdapter.initTrackPointData(mRecyclerView, "NOTIFICATIONCOMMENTS", null, true);
        if (sourceData != null) {
            commentAdapter.setSourceEvtData(sourceData);
        }
        mRecyclerView.setAdapter(commentAdapter);
    }

    private void initListeners() {
        // Resets and hides the input and removes the bottom padding that the reply callback added;
        // replyTarget is left as it is.
        cancelReplyListener =
                new ActionCallback() {
                    @Override
                    public void onAction(Object obj) {
                        bottomInputText.reset();
                        bottomInputText.setVisibility(View.GONE);
                        mRecyclerView.setPadding(0, 0, 0, 0);
                    }
                };

        closeInputListener =
                new ActionCallback() {
                    @Override
                    public void onAction(Object obj) {
                        hideBottomInput();
                    }
                };

        // Does nothing; it only fills the adapter's constructor slot for that callback.
        placeholderListener = new ActionCallback() {
            @Override
            public void onAction(Object obj) {

            }
        };
    }

    /**
     * Configures the picker for one cropped rectangular image, with an 800×800 focus area and
     * 1000×1000 output.
     */
    private void initImagePicker() {
        imagePickerConfig = ImagePicker.getInstance();
        imagePickerConfig.setShowCamera(true);
        imagePickerConfig.setMultiMode(false);
        imagePickerConfig.setCrop(true);
        imagePickerConfig.setSelectLimit(1);
        imagePickerConfig.setStyle(CropImageView.Style.RECTANGLE);
        imagePickerConfig.setFocusWidth(800);
        imagePickerConfig.setFocusHeight(800);
        imagePickerConfig.setOutPutX(1000);
        imagePickerConfig.setOutPutY(1000);
    }

    /**
     * The order matters. The handler exists before any refresh can post to it, and the scroll
     * listener is attached to the bound RecyclerView. Listeners are created before the adapter
     * receives them, the footer is added once the adapter exists, and onPageShow runs last to
     * start the first load.
     */
    private void initViews() {
        handler = new CommentHandler(this);
        lay_fresh.setColorSchemeColors(SkinAttribute.imgColor2);
        lay_fresh.setProgressBackgroundColor(R.color.white);
        lay_fresh.setOnRefreshListener(this);
        bottomInputText.setOnDoneListener(this);

        // Shows the spinner up front; each load path hides it when the load finishes.
        showLoading(true);
        initImagePicker();
        registerEventListeners();
        initListeners();
        initAdapter();
        addFooterView();
        onPageShow();
    }

    /**
     * Fetches the page after lastTimestamp and appends it when it is not empty; an empty page
     * marks noMoreData instead. Both the result and the error path stop the refresh spinner, hide
     * the loading view and footer, and clear loadingMore.
     */
    private void loadMoreMessages() {
        Disposable disposable = Observable.create(
                new ObservableOnSubscribe<List<Message>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<Message>> emitter) throws Exception {
                        List<Message> messageList =
                                MessageManager.getInstance()
                                        .queryCommentMessages(
                                                UserManager.getInstance().getCurrentUid(),
                                                lastTimestamp + "");
                        // Marks the comment category as read on every page fetch, just as the full
                        // load does.
                        MessageManager.getInstance()
                                .markAsRead(
                                        UserManager.getInstance().getCurrentUid(),
                                        "Messages-Comments");
                        emitter.onNext(messageList);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new Consumer<List<Message>>() {
                            @Override
                            public void accept(List<Message> messages) throws Exception {
                                // UI updates run only while the fragment is attached and its
                                // activity is alive.
                                if (isAdded() && getActivity() != null &&
                                        !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                    if (messages != null && messages.size() > 0) {
                                        noMoreData = false;
                                        // The callback parameter shadows the field, so the
                                        // qualified name is needed to reach the fragment's list.
                                        MessageCommentsFragment.this.messages.addAll(messages);
                                        commentAdapter.setList(
                                                MessageCommentsFragment.this.messages);
                                    } else {
                                        noMoreData = true;
                                    }
                                    lay_fresh.setRefreshing(false);
                                    showLoading(false);
                                    updateEmptyState();
                                    footerView.setVisibility(View.GONE);
                                    loadingMore = false;
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                lay_fresh.setRefreshing(false);
                                showLoading(false);
                                updateEmptyState();
                                footerView.setVisibility(View.GONE);
                                loadingMore = false;
                            }
                        });
        // Added to the inherited disposables container together with the other subscriptions.
        disposables.add(disposable);
    }

    /**
     * For messages with timestamps 500, 400 and 300, lastTimestamp becomes 300. It is updated even
     * when a fetch is already running, and in that case the method returns without starting
     * another. With no messages it only hides the footer.
     */
    private void checkLoadMore() {
        if (messages.size() > 0) {
            // next page starts after the oldest loaded message
            lastTimestamp = messages.get(messages.size() - 1).getTimestamp();
            if (loadingMore) {
                return;
            }
            loadingMore = true;
            loadMoreMessages();
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    public static MessageCommentsFragment newInstance() {
        return new MessageCommentsFragment();
    }

    /**
     * Called from the handler after a pull-to-refresh; it stops the spinner and then does a full
     * reload.
     */
    private void reloadMessages() {
        if (lay_fresh != null) {
            lay_fresh.setRefreshing(false);
        }
        loadMessages();
    }

    /**
     * Sends the image list as a JSON string; a one-item list holding abc becomes ["abc"], and no
     * list becomes the empty string. Both outcomes dismiss the waiting dialog and schedule the
     * keyboard hide, and only success resets the input and reports the comment event.
     */
    private void postReply(String reply, JSONArray reApplyIamge, String id) {
        ApiClient.getMainApi()
                .replyComment(reply, reApplyIamge == null ? "" : reApplyIamge.toString(), id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<Comment>() {

                            @Override
                            protected void onFailure(ResultException e) {
                                // Once the fragment is detached, the result is ignored so no views
                                // are touched.
                                if (!isAdded()) {
                                    return;
                                }
                                handler.postDelayed(hideKeyboardRunnable, 500);
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }
                                ToastUtils.postToastText(e.getDesc());
                            }

                            @Override
                            protected void onData(Comment comment) {
                                if (!isAdded()) {
                                    return;
                                }
                                handler.postDelayed(hideKeyboardRunnable, 500);
                                ToastUtils.showToastResId(R.string.replied);
                                bottomInputText.reset();
                                bottomInputText.setVisibility(View.GONE);
                                mRecyclerView.setPadding(0, 0, 0, 0);
                                commentAdapter.notifyDataSetChanged();
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }
                                AppEventTracker.reportComment();
                            }

                            // The subscription is collected so it can be disposed along with the
                            // fragment's others.
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }
                        });
    }

    /**
     * Takes one of three paths: no image posts the text alone; a path starting with "http" and
     * ending with "gif" is sent by that path without uploading; any other image is compressed,
     * uploaded, and sent by the returned source ID.
     */
    private void sendReplyWithImage(String reply, String id) {
        if (null == bottomInputText.getImageItem()) {
            postReply(reply, null, id);
        } else {
            // remote gifs are sent by url, local images are uploaded first
            if (bottomInputText.getImageItem().path.endsWith("gif") && bottomInputText
                    .getImageItem()
                    .path
                    .startsWith("http")) {
                // The remote path itself becomes the single entry of the image array.
                List<String> sourcesList = new ArrayList<>();
                sourcesList.add(bottomInputText.getImageItem().path);
                postReply(reply, new JSONArray(sourcesList), id);
            } else {
                // Works on a fresh ImageItem carrying only the path. The file is then built from
                // this copy's tempPath, so the compression calls must have filled it in.
                ImageItem imageItem = new ImageItem();
                imageItem.path = bottomInputText.getImageItem().path;

                BitmapUtils.compressImageItem(
                        BitmapUtils.compressBitmapFromFile(imageItem, 200), imageItem, 200);
                File imageFile = new File(imageItem.tempPath);
                // The compressed file is sent whole as the multipart field "file", under its own
                // file name.
                RequestBody requestBody =
                        RequestBody.create(
                                MediaType.parse("multipart/form-data"), imageFile);

                // 通过RequestBody对象找到请求内容，构建具体请求信息part
                MultipartBody.Part part =
                        MultipartBody.Part.createFormData(
                                "file", imageFile.getName(), requestBody);

                // Upload and reply are chained: postReply runs only from this observer's onData,
                // so a failed upload never posts the reply.
                ApiClient.getUploadApi()
                        .uploadFile(part)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                new ErrorObserver<JsonObject>() {

                                    @Override
                                    protected void onFailure(ResultException e) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        if (waitingDialog != null && waitingDialog.isShowing()) {
                                            waitingDialog.dismiss();
                                        }
                                        ToastUtils.postToastText(
                                                e.getDesc() == null
                                                        ? getString(R.string.prompt_network_error)
                                                        : e.getDesc());
                                    }

                                    @Override
                                    protected void onData(JsonObject response) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        String text =
                                                bottomInputText
                                                        .getEditInput()
                                                        .getText()
                                                        .toString();
                                        if (TextUtils.isEmpty(text)
                                                || TextUtils.isEmpty(
                                                AppUtils2.removeWhitespace(text))) {
                                            if (waitingDialog != null
                                                    && waitingDialog.isShowing()) {
                                                waitingDialog.dismiss();
                                            }
                                            return;
                                        }
                                        // The upload response must carry a "sourceID" string,
                                        // which becomes the single entry of the image array.
                                        String sourceID =
                                                response.get("sourceID").getAsString();
                                        List<String> sourcesList = new ArrayList<>();
                                        sourcesList.add(sourceID);
                                        JSONArray jsonArray = new JSONArray(sourcesList);
                                        postReply(reply, jsonArray, id);
                                    }

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);
                                    }
                                });
            }
        }
    }

    /**
     * Any string posted under "refresh_message_comments_ui" triggers a full reload; the observer
     * is bound to this fragment's lifecycle.
     */
    private void registerEventListeners() {
        LiveEventBus.get("refresh_message_comments_ui", String.class)
                .observe(
                        this,
                        new Observer<String>() {
                            @Override
                            public void onChanged(String s) {
                                loadMessages();
                            }
                        });

        // Pauses image loading while the list settles from a fling and resumes it when the list is
        // idle or dragged. Load-more runs only after a downward scroll that comes to rest at the
        // very bottom.
        scrollListener =
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        isScrollingDown = (dy > 0);
                    }

                    @Override
                    public void onScrollStateChanged(
                            RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // The cast relies on the LinearLayoutManager set in initAdapter.
                        LinearLayoutManager linearLayoutManager =
                                (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (activity == null
                                || activity.isFinishing()
                                || activity.isDestroyed()) {
                            return;
                        }
                        if (newState == RecyclerView.SCROLL_STATE_IDLE
                                || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            ImageLoader.resumeImageRequests();
                            // After an upward scroll the footer is left as it was and no load is
                            // attempted.
                            if (!isScrollingDown) {
                                return;
                            }
                            if (footerView != null) {
                                if (!noMoreData) {
                                    footerView.setVisibility(View.VISIBLE);
                                } else {
                                    footerView.setVisibility(View.INVISIBLE);
                                }
                            }
                            // canScrollVertically(1) is false only when the list cannot move
                            // further toward its end.
                            if (!loadingMore
                                    && newState == RecyclerView.SCROLL_STATE_IDLE
                                    && !recyclerView.canScrollVertically(1)) {
                                // With lastLoadTime at 10000, a stop at 10800 gives 800, which is
                                // not over 1000, so the footer is hidden and nothing loads; a stop
                                // at 11200 passes.
                                long now = System.currentTimeMillis();
                                // throttle load-more to once per second
                                if (now - lastLoadTime > 1000
                                        && footerView != null
                                        && !noMoreData) {
                                    lastLoadTime = now;
                                    // Loads only when the last completely visible position is the
                                    // last item in the layout manager's count; otherwise the
                                    // footer is hidden.
                                    if (linearLayoutManager
                                            .findLastCompletelyVisibleItemPosition()
                                            == linearLayoutManager.getItemCount() - 1
                                            && isScrollingDown) {
                                        checkLoadMore();
                                    } else {
                                        footerView.setVisibility(View.GONE);
                                    }
                                } else {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ImageLoader.pauseImageRequests();
                        }
                    }
                };
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached. Hiding uses INVISIBLE,
     * which keeps its layout space.
     */
    private void showLoading(boolean show) {
        if (loadingView == null) {
            loadingView = loadBar.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Asks MessageManager to pull, then queues a reload 500 ms later through the handler. Before
     * initViews has created the handler, only the pull happens.
     */
    @Override
    public void onRefresh() {
        MessageManager.getInstance().pullNow();
        if (handler != null) {
            android.os.Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * Delegates to hideEmojiPanel and returns its result, so calling it also runs that method; it
     * returns false when the input view is not bound.
     */
    public boolean isInputVisible() {
        if (bottomInputText != null) {
            return bottomInputText.hideEmojiPanel();
        }
        return false;
    }

    /**
     * Unlike cancelReplyListener, it hides the input without resetting its text or image.
     */
    public void hideBottomInput() {
        bottomInputText.hideEmojiPanel();
        bottomInputText.setVisibility(View.GONE);
        mRecyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onDone(EditText editText) {
        String trackCodeStr = editText.getText().toString();
        if (TextUtils.isEmpty(trackCodeStr)
                || TextUtils.isEmpty(AppUtils2.removeWhitespace(trackCodeStr))) {
            // Blank text is accepted only when an image is attached.
            if (bottomInputText.getImageItem() == null) {
                ToastUtils.showToastResId(R.string.prompt_input_your_comment);
                return;
            }
        }
        if (replyTarget != null) {
            // the reply text has to start with the "@user:" prefix
            String atuser = "@" + replyTarget.getUserName() + ":";
            int index = trackCodeStr.indexOf(atuser);
            if (index == 0) {
                // Text that is exactly the prefix, with no image, is rejected before the substring
                // is taken.
                if (trackCodeStr.length() == atuser.length()
                        && bottomInputText.getImageItem() == null) {
                    ToastUtils.showToastResId(R.string.prompt_input_your_comment);
                    return;
                }
                String reply = trackCodeStr.substring(atuser.length(), trackCodeStr.length());
                if (TextUtils.isEmpty(reply)
                        || TextUtils.isEmpty(AppUtils2.removeWhitespace(reply))) {
                    if (bottomInputText.getImageItem() == null) {
                        ToastUtils.showToastResId(R.string.prompt_input_your_comment);
                        return;
                    }
                }

                // The dialog is shown right after the request starts; the results are delivered on
                // the main thread later, so the dialog is already showing when they dismiss it.
                sendReplyWithImage(reply, replyTarget.getCommentID());
                showWaitingDialog(getString(R.string.please_waiting));
                // Cleared so that the next send needs a new target from the reply callback.
                replyTarget = null;
            } else if (index == -1) {
                ToastUtils.showToastResId(R.string.please_select_replay_user);
            }
        }
        // Runs on every path that does not return early above.
        bottomInputText.hideKeyboard();
    }

    /**
     * Does nothing when the fragment has no activity; the window token is taken from the given
     * view.
     */
    public void hideSoftInput(View view) {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Passes Long.MAX_VALUE (9223372036854775807) as the timestamp argument, where load-more
     * passes the oldest loaded timestamp, so a full load starts from the top. It also resets
     * noMoreData and loadingMore on both success and error.
     */
    public void loadMessages() {
        Disposable disposable = Observable.create(
                new ObservableOnSubscribe<List<Message>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<Message>> emitter)
                            throws Exception {
                        List<Message> messageList =
                                MessageManager.getInstance()
                                        .queryCommentMessages(
                                                UserManager.getInstance().getCurrentUid(),
                                                Long.MAX_VALUE + "");
                        MessageManager.getInstance()
                                .markAsRead(
                                        UserManager.getInstance().getCurrentUid(),
                                        "Messages-Comments");
                        emitter.onNext(messageList);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new Consumer<List<Message>>() {
                            @Override
                            public void accept(List<Message> messages) throws Exception {
                                if (isAdded() && getActivity() != null &&
                                        !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                    // Tracking is reset around the list swap so that rows seen
                                    // before the reload are not mistaken for the new rows.
                                    setTrackActive(false);
                                    setTrackPaused(true);
                                    noMoreData = false;
                                    loadingMore = false;
                                    // The received list becomes the backing list itself, not a
                                    // copy, and later pages are appended to it.
                                    MessageCommentsFragment.this.messages = messages;
                                    commentAdapter.setList(MessageCommentsFragment.this.messages);
                                    lay_fresh.setRefreshing(false);
                                    showLoading(false);
                                    updateEmptyState();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                lay_fresh.setRefreshing(false);
                                noMoreData = false;
                                loadingMore = false;
                                showLoading(false);
                                updateEmptyState();
                            }
                        });
        // The subscription is added only when the inherited container exists.
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Only delegates to the superclass; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept for the scroll listener's liveness check and for the source data
        // read in initAdapter.
        activity = (BaseActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Opens the login dialog with source code 3 when the logged-out prompt is tapped.
        if (v.getId() == R.id.no_login_layout) {
            LoginDialogHelper.showLoginDialogForSource(getActivity(), 3);
        }
    }

    /**
     * Caches the root view. The first call inflates, binds and initializes everything. Later calls
     * detach the cached view from its old parent and re-attach the scroll listener that
     * onDestroyView removed, so initialization runs only once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_msg_comments_layout, container, false);
            ButterKnife.bind(this, rootView);
            this.inflater = inflater;
            emptyLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.GONE);
            initViews();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            if (mRecyclerView != null && scrollListener != null) {
                mRecyclerView.addOnScrollListener(scrollListener);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the pending keyboard hide and any queued reload, so neither runs against a
        // destroyed view.
        if (handler != null) {
            if (hideKeyboardRunnable != null) {
                handler.removeCallbacks(hideKeyboardRunnable);
            }
            handler.removeCallbacksAndMessages(null);
        }
        // Removing the scroll listener here pairs with re-adding it when onCreateView reuses the
        // cached view.
        if (mRecyclerView != null && scrollListener != null) {
            mRecyclerView.removeOnScrollListener(scrollListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The logged-out branch repeats the logged-out state of updateEmptyState and also hides the
     * loading view. The first logged-in call starts the single initial load, and later calls do
     * nothing.
     */
    @Override
    public void onPageShow() {
        if (!UserManager.getInstance().isLoggedIn()) {
            showLoading(false);
            emptyIV.setImageResource(R.drawable.icon_no_comments);
            emptyTx.setText(R.string.message_no_login);
            emptyLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.VISIBLE);
            lay_fresh.setEnabled(false);
            noLoginLayout.setOnClickListener(this);
            return;
        }
        if (!dataRequested) {
            dataRequested = true;
            loadMessages();
        }
    }

    /**
     * Creates the dialog once. The text is applied only when the dialog is created, so later calls
     * keep the first text. The dialog cannot be cancelled by the user and closes only when the
     * reply or upload callbacks dismiss it.
     */
    public void showWaitingDialog(String content) {
        if (waitingDialog == null) {
            waitingDialog = new Dialog(getActivity(), R.style.dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);
            if (!TextUtils.isEmpty(content)) {
                ((TextView) waitingDialog.findViewById(R.id.popup_content)).setText(content);
            }
            waitingDialog.setCanceledOnTouchOutside(false);
            waitingDialog.setCancelable(false);
        }
        waitingDialog.show();
    }

    /**
     * Forwards to the adapter's tracking reset; it does nothing before initAdapter has created the
     * adapter.
     */
    @Override
    public void setTrackPaused(boolean paused) {
        if (commentAdapter != null) {
            commentAdapter.resetTrackView(paused);
        }
    }

    /**
     * Asks the adapter's visibility tracker to re-check with the given flag, skipping the call
     * when the adapter or its tracker is absent.
     */
    @Override
    public void setTrackActive(boolean isVisiable) {
        if (commentAdapter != null) {
            if (commentAdapter.mVisibilityTracker != null) {
                commentAdapter.mVisibilityTracker.triggerCheck(isVisiable);
            }
        }
    }

}
