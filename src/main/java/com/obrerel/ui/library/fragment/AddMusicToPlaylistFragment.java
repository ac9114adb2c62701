/*
 * Fragment inside AddMusicToMyPlaylistActivity that lists sections of collections for adding music
 * and offers a search box with keyword suggestions. Text typed into the box goes into a
 * PublishSubject that is sampled every 200 ms. Each sample fetches suggestions, which fill a popup
 * list while the collection list is hidden. Choosing a suggestion or pressing search passes the
 * query to activity.startSearch. The order of setup matters: onAttach stores the activity,
 * onCreate reads colId, and the first onCreateView binds views and runs initRecycler, which sets
 * up the popup before the suggestion pipeline. Collections reload on every resume and after a
 * cancel.
 */
package com.obrerel.ui.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.emoj.EmojiconEditText;
import com.obrerel.kit.function.CustomPopupWindow;
import com.obrerel.model.ColSection;
import com.obrerel.model.Item;
import com.obrerel.model.net.Keyword;
import com.obrerel.model.net.KeywordsUserBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.HistoryPlaylistCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.adapter.AssociateSearchAdapter;
import com.obrerel.ui.home.adapter.AddMusicColAdapter;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.core.BaseAdFragment;
import io.reactivex.functions.Consumer;
import app.rx.function.ThrowingFunction;
import app.rx.android.MainThreadScheduler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddMusicToPlaylistFragment extends BaseAdFragment {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadbar;

    /**
     * Kept across onCreateView calls so the same view tree is reused rather than inflated again.
     */
    private View rootView;
    /**
     * Inflated lazily from the loadbar stub the first time showLoading runs.
     */
    private View loadingView;
    private AddMusicColAdapter colAdapter;
    private AddMusicToMyPlaylistActivity activity;

    private InputMethodManager inputMethodManager;

    /**
     * Fed by the text watcher; initSearchBox replaces it with a new subject each time it runs.
     */
    private PublishSubject searchSubject;
    private RecyclerView popupList;

    private String colId;
    private AssociateSearchAdapter keywordAdapter;
    /**
     * Shared list behind keywordAdapter: index 0 holds the typed text itself, followed by the
     * server's suggestions.
     */
    private List<Keyword> keywords = new ArrayList<>();
    private CustomPopupWindow popupWindow;
    private EmojiconEditText searchEdit;
    private TextWatcher textWatcher;
    /**
     * Holds the suggestion subscription so it can be cleared when the pipeline is rebuilt and in
     * onDestroy.
     */
    private CompositeDisposable searchDisposables;

    RecyclerView.OnScrollListener scrollListener;

    /**
     * The position comes from the tapped popup row, and positions at or past the end of keywords
     * are ignored.
     */
    private void searchKeyword(int position) {

        if (position >= keywords.size()) {
            return;
        }

        hidePopup();
        // A non-empty extend is appended after a space, for example item "abc" with extend "live"
        // gives the key "abc live".
        String intonation = keywords.get(position).getExtend();
        if (intonation == null) {
            intonation = "";
        }
        String searchTabType = keywords.get(position).getItemType();
        String key = keywords.get(position).getItem();
        if (!TextUtils.isEmpty(intonation)) {
            key += " " + intonation;
        }

        // Keys that are empty or only whitespace are rejected with a toast instead of starting a
        // search.
        if (TextUtils.isEmpty(key) || key.trim().length() <= 0) {
            ToastUtils.showToastResId(R.string.tip_search_key_can_not_empty);
            return;
        }
        activity.startSearch(searchTabType, key, "RECOMMENDEDSEARCH");
    }


    /**
     * Builds the suggestion pipeline; it is called again from onFailure, which replaces the
     * subject and its subscription with fresh ones.
     */
    private void initSearchBox() {

        // Disposes the previous subscription so an old pipeline stops delivering; the composite
        // stays usable for the new one.
        if (searchDisposables != null) {
            searchDisposables.clear();
        }

        searchSubject = PublishSubject.create();
        // throttleLast emits only the latest text in each 200 ms window, so typing "a", "ab" and
        // "abc" within one window sends a single request for "abc".
        searchSubject
                .throttleLast(200, TimeUnit.MILLISECONDS)
                .flatMap(new ThrowingFunction<String, ObservableSource<KeywordsUserBean>>() {
                    @Override
                    public ObservableSource<KeywordsUserBean> apply(String s) throws Exception {
                        return ApiClient.getMainApi().searchKeywords(s);
                    }
                }).observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<KeywordsUserBean>() {
            @Override
            protected void onFailure(ResultException e) {
                // Late results are dropped once the activity is finishing or the fragment is
                // detached, so no views are touched after that.
                if (activity.isFinishing() || !isAdded()) {
                    return;
                }
                hidePopup();
                initSearchBox();
            }

            @Override
            protected void onData(KeywordsUserBean keywordsUserBean) {
                if (activity.isFinishing() || !isAdded()) {
                    return;
                }
                // Results are also dropped if the fragment is hidden or the box was emptied while
                // the request was in flight.
                if (isHidden() || searchEdit.getText().toString().length() <= 0) {
                    return;
                }
                keywords.clear();
                Keyword searchIntent = new Keyword();
                searchIntent.setItem(searchEdit.getText().toString());
                keywords.add(searchIntent);
                keywords.addAll(keywordsUserBean.getKeywords());
                if (keywords.size() > 0) {
                    // The collection list is made INVISIBLE so it keeps its layout space under the
                    // popup; hidePopup makes it visible again.
                    recycler.setVisibility(View.INVISIBLE);
                    keywordAdapter.notifyDataSetChanged();
                    popupWindow.show(searchEdit, 0, 0);
                } else {
                    hidePopup();
                }

            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registers the subscription so clear() can cancel it later.
                searchDisposables.add(d);
            }
        });
    }

    private void initSearchView() {
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit = (EmojiconEditText) rootView.findViewById(R.id.editSearch);
        View clearView = rootView.findViewById(R.id.imgClear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.getText().clear();
            }
        });
        // The popup and keywordAdapter must exist before any results reach onData.
        initPopupList();
        // Created before initSearchBox because its onSubscribe adds to this composite.
        searchDisposables = new CompositeDisposable();
        initSearchBox();
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text closes the popup instead of sending a query.
                if (s.length() > 0) {
                    searchSubject.onNext(s.toString());
                } else {
                    hidePopup();
                }
                clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        };
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action or the Enter key is handled; any other action returns
                // false so the default handling applies.
                if (actionId != EditorInfo.IME_ACTION_SEARCH
                        && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                hidePopup();
                String key = v.getText().toString();
                if (TextUtils.isEmpty(key) || key.trim().length() <= 0) {
                    ToastUtils.showToastResId(R.string.tip_search_key_can_not_empty);
                    return true;
                }
                // A typed search passes an empty tab type, unlike a suggestion, which passes its
                // own item type.
                activity.startSearch("", key, "ENTERSEARCH");
                return true;
            }
        });
    }

    /**
     * Also closes the suggestion popup; any exception from the input manager is swallowed so
     * teardown and hide steps continue.
     */
    private void hideKeyboard() {
        hidePopup();
        try {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 2);
            }
        } catch (Exception ignored) {

        }
    }

    private void initPopupList() {
        popupWindow = new CustomPopupWindow.Builder(activity).setLayout(R.layout.pop_search).setWidth(-1).setHeight(-2).build();
        popupList = (RecyclerView) popupWindow.findViewById(R.id.search_list_lv);
        popupList.setLayoutManager(new LinearLayoutManager(activity));
        popupList.setPadding(0, 0, 0, 0);
        keywordAdapter = new AssociateSearchAdapter(activity, keywords, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row index is read from the clicked view's tag as a string, so the adapter
                // must tag each row with its position.
                searchKeyword(Integer.parseInt(v.getTag().toString()));
            }
        });
        popupList.setAdapter(keywordAdapter);
    }

    private void refreshCollections() {
        loadCollections();
    }

    /**
     * Builds the sections on the io scheduler and delivers them on the main thread. There is
     * always a type-0 section with null data first. If the user is logged in, a type-2 section
     * follows holding the valid history after the activity removes its own entry.
     */
    private void loadCollections() {
        Disposable dispo = Observable.create(new ObservableOnSubscribe<List<ColSection>>() {

            @Override
            public void subscribe(ObservableEmitter<List<ColSection>> e) throws Exception {
                List<ColSection> sections = new ArrayList<>();
                sections.add(new ColSection(0, null));
                LinkedList<Item> cols = ItemCache.getInstance().getDataCache().getValidHistory();
                if (UserManager.getInstance().isLoggedIn()) {
                    activity.removeSelfFrom(cols);
                    if (cols.size() > 0) {
                        // When exactly one collection remains and the history playlist cache
                        // exists but its history is empty, only the type-0 section is sent.
                        if (cols.size() == 1) {
                            HistoryPlaylistCache historyPlaylistCache = ItemCache.getInstance().getHistoryPlaylistCache();
                            if (historyPlaylistCache != null) {
                                List<? extends Item> items = historyPlaylistCache.getHistory();
                                if (null == items || items.isEmpty()) {
                                    e.onNext(sections);
                                    e.onComplete();
                                    return;
                                }
                            }
                        }
                        sections.add(new ColSection(2, cols));
                    }
                }
                e.onNext(sections);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new Consumer<List<ColSection>>() {
            @Override
            public void accept(List<ColSection> colSections) throws Exception {
                // Hides the spinner that initRecycler showed and replaces the adapter's data with
                // the new sections.
                showLoading(false);
                colAdapter.setList(colSections);
            }
        });
        // disposables comes from the base fragment; when it is null, this subscription is not
        // tracked.
        if (disposables != null) {
            disposables.add(dispo);
        }
    }

    /**
     * Shows the spinner, attaches an empty collection adapter, then sets up search and a scroll
     * listener that hides the keyboard.
     */
    private void initRecycler() {
        showLoading(true);
        recycler.setLayoutManager(new LinearLayoutManager(this.getActivity(), RecyclerView.VERTICAL, false));
        colAdapter = new AddMusicColAdapter(activity, new ArrayList<>(), colId);
        recycler.setAdapter(colAdapter);
        initSearchView();
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is hidden as soon as the user drags the list or it starts settling
                // after a fling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 2);
                        }
                    } catch (Exception ignored) {

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        recycler.addOnScrollListener(scrollListener);


    }

    private void showLoading(boolean show) {
        if (loadingView == null) {
            // A ViewStub can be inflated only once, so the inflated view is cached and reused
            // after that.
            loadingView = loadbar.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * colId travels through the arguments under "locolColId" and is read back in onCreate.
     */
    public static AddMusicToPlaylistFragment newInstance(String colId) {

        AddMusicToPlaylistFragment fragment = new AddMusicToPlaylistFragment();
        Bundle args = new Bundle();
        args.putString("locolColId", colId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates, binds and initializes; later calls detach the cached root from
        // its old parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.newui_fragment_addmuisc_to_playlist, null);
            ButterKnife.bind(this, rootView);
            initRecycler();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is any other activity, and the rest of the fragment relies
        // on this activity's methods.
        activity = (AddMusicToMyPlaylistActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            colId = args.getString("locolColId");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textWatcher != null && searchEdit != null) {
            searchEdit.removeTextChangedListener(textWatcher);
        }
        // Also dismisses the suggestion popup before the subscription is cleared.
        hideKeyboard();
        if (searchDisposables != null) {
            searchDisposables.clear();
        }
        if (scrollListener != null) {
            recycler.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The collection list reloads on each resume so it reflects changes made elsewhere.
        refreshCollections();
    }

    @Override
    public void onHide() {
        super.onHide();
        hideKeyboard();
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // The title and list are restored only while the fragment is added and its activity is not
        // finishing.
        if (isAdded() && !getActivity().isFinishing()) {
            activity.updateTitle(activity.getResources().getString(R.string.playlist_add_music));
            refreshCollections();
        }
    }


    /**
     * Restores the collection list that onData made invisible, and dismisses the popup only if it
     * is showing.
     */
    public void hidePopup() {
        if (recycler != null) {
            recycler.setVisibility(View.VISIBLE);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
