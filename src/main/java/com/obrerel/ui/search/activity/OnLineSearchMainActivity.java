/*
 * Online search screen: text typed into the search field is throttled into keyword-suggestion
 * requests whose results fill a popup list anchored under the field, while submitting (keyboard
 * action, suggestion click or a "searchContent" intent extra) replaces the fragment container with
 * a results fragment and saves the query to a comma-separated history in preferences. The fields
 * searchText, hintKeyword and searchSubmitted are shared by the text watcher, the suggestion
 * subscription and the submit paths, and decide whether the popup shows and whether a submit goes
 * to a deeplink instead of a search. onCreate must build the popup and adapter before the
 * subscription starts, because the subscription callbacks use both.
 */
package com.obrerel.ui.search.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.emoj.EmojiconEditText;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.CustomPopupWindow;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.SearchKeywordInfo;
import com.obrerel.model.net.Keyword;
import com.obrerel.model.net.KeywordsUserBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.search.fragment.OnLineSearchMainFragment;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.ui.web.WebActionRouter;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.BackPressListener;
import app.core.BaseAdFragment;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.playbar.PlayBarFragment;

import prefs.PreferenceUtils;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import skin.SkinManager;

import app.evl.tracking.EvlTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Hosts either the recent-search fragment or a results fragment in R.id.fragmentSearch, tracks
 * which one is current for back handling, and implements the back and clear buttons.
 */
public class OnLineSearchMainActivity extends TransBaseActivity implements BackPressListener, View.OnClickListener {

    private CustomPopupWindow popupWindow;
    private RecyclerView recyclerView;
    public EmojiconEditText searchEditText;
    private View inputLayout;
    private ImageView searchIcon;
    private View playCtrlBar;
    private TextWatcher textWatcher;
    private com.obrerel.ui.artist.adapter.AssociateSearchAdapter keywordAdapter;
    /**
     * Backing list shared with the suggestion adapter. Row 0 is always the typed text and the
     * server keywords follow. It is cleared and set to null in onDestroy.
     */
    private List<Keyword> keywords = new ArrayList<>();
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Bottom of the visible window frame at the last layout pass, used to detect the keyboard
     * opening or closing. 0 means no pass has been recorded yet.
     */
    private int keyboardBottom = 0;
    public String searchSource;
    /**
     * Non-empty only when the intent's hint matches keywordInfo's keyword. While it is non-empty,
     * a submit or a suggestion click opens keywordInfo's deeplink instead of searching. Any edit
     * to the field clears it.
     */
    private String hintKeyword;
    private SearchKeywordInfo keywordInfo;
    private String clickFrom;
    /**
     * While true, suggestion results and fetch errors no longer show the popup or change the
     * container. Every text change resets it to false.
     */
    public boolean searchSubmitted = false;


    public Handler searchHandler = new SearchHandler(this);
    /**
     * Last text the watcher accepted or that was submitted. afterTextChanged compares against it
     * so that an edit leaving the text unchanged does not start a new suggestion fetch.
     */
    public String searchText;

    /**
     * Stream of typed text that feeds the suggestion requests. It is rebuilt by
     * setupSearchSubscription whenever a fetch error ends the previous stream.
     */
    private PublishSubject<String> searchSubject;
    private FrameLayout searchFragmentContainer;
    InputMethodManager inputMethodManager;
    com.obrerel.ui.search.fragment.RecentSearchFragment emptyStateFragment;
    /**
     * Fragment most recently placed by showFragment. Used to forward keyword and content updates
     * to the results fragment and to call onShow on back.
     */
    BaseAdFragment currentFragment;
    /**
     * Fragment handled first on back: when set, back pops one back-stack entry and keeps the
     * activity open.
     */
    BaseAdFragment overlayFragment;

    /**
     * Held as fields so that removeCallbacks in onDestroy can match the exact Runnable instances
     * posted earlier.
     */
    private Runnable showKeyboardTask = this::showKeyboardDelayed;
    private Runnable hideKeyboardTask = this::hideKeyboardDelayed;



    /**
     * Holds the activity weakly so that a queued message does not keep a finished activity alive.
     * Message what 0 forces the soft keyboard open for the search field.
     */
    public static class SearchHandler extends Handler {
        private WeakReference<OnLineSearchMainActivity> activityRef;

        SearchHandler(OnLineSearchMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the message if the activity has been collected, is finishing or is destroyed,
            // since showing input on a dead window has no effect.
            if (activityRef != null && activityRef.get() != null &&
                    !activityRef.get().isFinishing() && !activityRef.get().isDestroyed()) {
                switch (msg.what) {
                    case 0:
                        activityRef.get().inputMethodManager.showSoftInput(activityRef.get().searchEditText, InputMethodManager.SHOW_FORCED);
                        break;

                }
            }
        }
    }

    /**
     * Builds the suggestion pipeline. Clearing the disposables first disposes any previous
     * subscription before the new subject replaces it. throttleLast(200 ms) forwards only the
     * latest text of each 200 ms window: typing "a", "ab" and "abc" within 150 ms sends one
     * request for "abc". flatMap turns each text into an API call, and results are handled on the
     * main thread.
     */
    private void setupSearchSubscription() {
        if (disposables != null) {
            disposables.clear();
        }

        searchSubject = PublishSubject.create();
        searchSubject
                .throttleLast(200, TimeUnit.MILLISECONDS)
                .flatMap(this::fetchKeywords)
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<KeywordsUserBean>() {

                    @Override
                    protected void onFailure(ResultException e) {
                        // An error terminates an Rx stream, so the pipeline is rebuilt here,
                        // otherwise later typing would never fetch suggestions again. The results
                        // container is shown again in place of the popup.
                        if (!isFinishing() && !searchSubmitted) {
                            dismissPopup();
                            setupSearchSubscription();
                            searchFragmentContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onData(KeywordsUserBean model) {
                        // Drops results that arrive after the field has been emptied, so clearing
                        // the text does not reopen the popup.
                        if (!isFinishing() && !isDestroyed() && searchEditText.getText().toString().length() > 0) {
                            keywords.clear();
                            // The typed text becomes row 0. onKeywordClicked treats a click on
                            // position 0 as "ENTERSEARCH" and any other row as
                            // "RECOMMENDEDSEARCH".
                            Keyword item = new Keyword();
                            item.setItem(searchText);
                            keywords.add(item);
                            keywords.addAll(model.getKeywords());
                            if (keywords.size() > 0) {
                                keywordAdapter.notifyDataSetChanged();
                                try {
                                    // Removes the layout listener before adding it again, so one
                                    // show results in one registration. The try keeps a removal
                                    // failure from stopping the popup from showing.
                                    if (layoutListener != null) {
                                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                                    }
                                } catch (Exception e) {
                                }
                                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                                if (!searchSubmitted) {
                                    // The results container is hidden while the popup covers it,
                                    // and restored on dismiss paths elsewhere.
                                    searchFragmentContainer.setVisibility(View.INVISIBLE);
                                    popupWindow.show(searchEditText, 0, 0);
                                }
                            } else {
                                dismissPopup();
                                searchFragmentContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }


    /**
     * Sends the search-bar click event and then routes keywordInfo's deeplink with a "Search_Bar"
     * source. Nothing is routed when keywordInfo is null, and routing exceptions are swallowed so
     * a bad deeplink leaves the screen as it was.
     */
    private void openDeeplinkSearch(String keyword) {
        if (TextUtils.isEmpty(keyword)) return;
        reportSearchBarEvent(keyword);
        try {
            if (null != keywordInfo) {
                WebActionRouter.handleAction(
                        this,
                        keywordInfo.getDeeplinkData(),
                        (new SourceEvtData("Search_Bar", "Search_Bar", keyword))
                );
                hideKeyboard();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the full-width suggestion popup, its list and adapter, and a layout listener that
     * pads the list while the popup is showing.
     */
    private void initResultList() {
        popupWindow = new CustomPopupWindow.Builder(this)
                .setLayout(R.layout.pop_search)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .build();
        recyclerView = (RecyclerView) popupWindow.findViewById(R.id.search_list_lv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        keywordAdapter = new com.obrerel.ui.artist.adapter.AssociateSearchAdapter(
                this,
                keywords,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While a matching hint is active, every row opens the deeplink. Otherwise
                        // the view's tag is read as the row position.
                        if (!TextUtils.isEmpty(hintKeyword)) {
                            openDeeplinkSearch(hintKeyword);
                        } else {
                            onKeywordClicked(Integer.parseInt(v.getTag().toString()));
                        }
                    }
                }
        );
        recyclerView.setAdapter(keywordAdapter);
        final Rect r = new Rect();
        // Detects keyboard changes from the visible display frame. When the frame's bottom grows
        // compared with the last pass (the keyboard closed), the list gets bottom padding equal to
        // the play bar's height, or 48 dp if the bar is missing or not yet measured, so the play
        // bar does not cover the last rows. On the first pass, or when the bottom shrinks, padding
        // is 0. For example, a bottom of 1200 followed by 2000 with a 150 px bar gives 150 px
        // padding, and a second pass at 2000 changes nothing.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (popupWindow.isShowing()) {
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    if (r.bottom != keyboardBottom) {
                        if (keyboardBottom == 0 || (r.bottom <= keyboardBottom)) {
                            recyclerView.setPadding(0, 0, 0, 0);
                        } else {
                            int paddingBottom = DensityUtils.dpToPx(MusicApplication.getInstance(), 48.0F);
                            if (playCtrlBar != null) {
                                int height = playCtrlBar.getHeight();
                                if (height != 0) {
                                    paddingBottom = height;
                                }
                            }
                            recyclerView.setPadding(0, 0, 0, paddingBottom);
                        }
                        keyboardBottom = r.bottom;
                    }
                }
            }
        };
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Returns true only when both values are non-null and the hint equals the info keyword after
     * trimming the latter, compared case-sensitively. For example, an info keyword "pop " matches
     * the hint "pop", and "Pop" does not.
     */
    private boolean isKeywordMatch(String keyword, SearchKeywordInfo searchKeywordInfo) {
        boolean isMatch = false;
        if (keyword != null && searchKeywordInfo != null) {
            String kw = searchKeywordInfo.getKeyword();
            kw = TextUtils.isEmpty(kw) ? kw : kw.trim();
            isMatch = keyword.equals(kw);
        }
        return isMatch;


    }

    /**
     * Focuses the field, starts the suggestion pipeline, and wires the submit action and the text
     * watcher. The subject must exist before the watcher can call onNext.
     */
    private void initSearchInput() {
        searchEditText.requestFocus();
        setupSearchSubscription();
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts both the soft keyboard's search action and a hardware Enter key.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A hardware Enter produces both a down and an up event. Only the down event
                    // submits, and the up event is consumed so the key is not handled a second
                    // time.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    dismissPopup();
                    searchFragmentContainer.setVisibility(View.VISIBLE);
                    searchText = v.getText().toString();
                    // Typed text overrides the hint, so the hint and its deeplink are dropped for
                    // this submit.
                    if (!TextUtils.isEmpty(searchText)
                    ) {
                        hintKeyword = "";
                        searchEditText.setHint(hintKeyword);
                    }
                    // With neither a hint nor any non-blank text there is nothing to search, so
                    // only a toast is shown.
                    if (TextUtils.isEmpty(hintKeyword) &&
                            (TextUtils.isEmpty(searchText)
                                    || searchText.trim().length() <= 0)) {
                        ToastUtils.showToastResId(R.string.tip_search_key_can_not_empty);
                    } else {
                        if (!TextUtils.isEmpty(hintKeyword)) {
                            openDeeplinkSearch(hintKeyword);
                        } else {
                            // The results fragment gets "ARTIST" as its item type only when the
                            // screen was opened with that type, and an empty type otherwise.
                            String tempIntent = "";
                            String itemType = getIntent().getStringExtra("itemType");
                            if ("ARTIST".equals(itemType)) {
                                tempIntent = itemType;
                            }
                            showSearchResults(tempIntent, "ENTERSEARCH", true);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //no op
            }

            // Acts only when the text differs from searchText or the field is empty. It then
            // records the text, re-enables the popup and drops the hint. Non-empty text is pushed
            // to the throttled subject, while empty text hides the popup and shows the results
            // container again.
            @Override
            public void afterTextChanged(Editable editable) {
                Editable searchEdit = searchEditText.getText();
                if (searchEdit != null && (TextUtils.isEmpty(searchEdit.toString()) ||
                        !searchEdit.toString().equals(searchText))) {
                    searchText = searchEdit.toString();
                    searchSubmitted = false;

                    hintKeyword = "";
                    searchEditText.setHint(hintKeyword);
                    if (editable.length() > 0) {
                        searchSubject.onNext(searchText);
                    } else {
                        searchFragmentContainer.setVisibility(View.VISIBLE);
                        dismissPopup();
                    }
                }
            }
        };
        searchEditText.addTextChangedListener(textWatcher);
    }


    /**
     * Reads the launching intent on each call and queries the artist keyword endpoint for "ARTIST"
     * screens and the general keyword endpoint otherwise.
     */
    private ObservableSource<KeywordsUserBean> fetchKeywords(String keyword) throws Exception {
        String itemType = getIntent().getStringExtra("itemType");
        if ("ARTIST".equals(itemType)) {
            return ApiClient.getMainApi().getArtistSearchKeywords(
                    keyword);
        } else {
            return ApiClient.getMainApi().getSearchKeywords(
                    keyword);
        }
    }


    /**
     * Wrapper so showKeyboard can be held as the cancellable showKeyboardTask Runnable.
     */
    private void showKeyboardDelayed() {
        showKeyboard();
    }

    /**
     * Wrapper so hideKeyboard can be held as the cancellable hideKeyboardTask Runnable.
     */
    private void hideKeyboardDelayed() {
        hideKeyboard();
    }



    /**
     * Sends a SEARCHBARREQUEST_CLICK tracking event carrying the keyword and keywordInfo's type
     * and key ID. Nothing is sent for an empty keyword or when keywordInfo is null.
     */
    private void reportSearchBarEvent(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) return;
        if (this.keywordInfo != null) {
            EvtData evtData = new EvtData();
            evtData.setKeyword(keyWord);
            evtData.setType(this.keywordInfo.getType());
            evtData.setKeyID(this.keywordInfo.getKeyID());

            EvlEvent evlEvent = new EvlEvent();
            evlEvent.setEvtID("SEARCHBARREQUEST_CLICK");
            evlEvent.setEvtCat("SEARCH");
            evlEvent.setEvtTrigger("CLICK");
            evlEvent.setEvtData(evtData);

            EvlTracker.getInstance()
                    .sendEvent(evlEvent);
        }
    }

    /**
     * Shows results for the current searchText. The keyboard is hidden 500 ms later through a
     * posted task that onDestroy can cancel. The new results fragment replaces whatever is in the
     * container, and the history is then written on the io scheduler.
     */
    private void showSearchResults(String itemType, String searchSrc, boolean isSuggestResults) {
        // hide keyboard and popup
        dismissPopup();
        searchEditText.postDelayed(hideKeyboardTask, 500);

        // Both user suggestion types are sent to the results fragment as the single type "USER".
        if ("USERID".equals(itemType) || "USERNAME".equals(itemType)) {
            itemType = "USER";
        }

        OnLineSearchMainFragment onLineSearchMainFragment = new OnLineSearchMainFragment();
        onLineSearchMainFragment.setForcedSearchType(clickFrom);
        Bundle bundle = new Bundle();
        bundle.putString("searchContent", searchText);
        bundle.putString("itemType", itemType);
        bundle.putString("searchSrc", searchSrc);
        bundle.putBoolean("is_suggest_results", isSuggestResults);
        // The target flag comes from the type the screen was launched with, not from the itemType
        // argument, which the caller may have replaced.
        String targetType = getIntent().getStringExtra("itemType");
        if ("ARTIST".equals(targetType)) {
            bundle.putBoolean("SEARCH_IS_TARGET", true);
        }
        onLineSearchMainFragment.setArguments(bundle);
        showFragment(onLineSearchMainFragment);
        //add to history, save search history
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // Reads the searchText field when the background task runs, not when it was
                // scheduled.
                saveSearchHistory(searchText);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }


    /**
     * Shows the keyboard 100 ms after creation, and only when the screen was opened with keyword
     * info.
     */
    private void scheduleKeyboardShow() {
        if (searchEditText != null && keywordInfo != null) {
            searchEditText.postDelayed(showKeyboardTask, 100);
        }
    }

    /**
     * Positions past the end of the list are ignored. The query is built from the row: USERNAME
     * rows use only their extend value, USERID rows only their item, and other rows use item plus
     * a space plus extend when extend is present. For example, the item "Adele" with the extend
     * "Hello" gives "Adele Hello", and a USERID row with the item "123" and the extend "abc" gives
     * "123".
     */
    private void onKeywordClicked(int position) {
        if (position >= keywords.size()) return;
        dismissPopup();
        searchFragmentContainer.setVisibility(View.VISIBLE);
        String extendString = keywords.get(position).getExtend();
        extendString = extendString == null ? "" : extendString;
        String type = keywords.get(position).getItemType();
        String originalContent = keywords.get(position).getItem();
        if ("USERID".equals(type) || "USERNAME".equals(type)) {
            if ("USERNAME".equals(type)) {
                originalContent = "";
            } else {
                extendString = "";
            }
        }

        if (!TextUtils.isEmpty(extendString)) {
            originalContent += " " + extendString;
        }
        if (TextUtils.isEmpty(originalContent) || originalContent.trim().length() <= 0) {
            ToastUtils.showToastResId(R.string.tip_search_key_can_not_empty);
        } else {
            setSearchTextAndSearch(originalContent, type,
                    position == 0 ? "ENTERSEARCH" : "RECOMMENDEDSEARCH", true);
        }
    }








    /**
     * Forwards the keyword to the results fragment's tab selection. It does nothing while the
     * recent-search fragment is shown.
     */
    public void updateResultsKeyword(String keyword) {
        if (currentFragment
                instanceof com.obrerel.ui.search.fragment.OnLineSearchMainFragment) {
            ((com.obrerel.ui.search.fragment.OnLineSearchMainFragment) currentFragment).setCurrentTab(keyword);
        }
    }



    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Skipped after state is saved, because committing then throws IllegalStateException.
     * executePendingTransactions runs the replace right away, so the fragment is attached when
     * this returns, and currentFragment always names the fragment just placed.
     */
    public void showFragment(BaseAdFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return;
        }
        FragmentTransaction FT = fragmentManager.beginTransaction();
        FT.replace(R.id.fragmentSearch, fragment);
        currentFragment = fragment;
        FT.commit();
        fragmentManager.executePendingTransactions();
    }


    public void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }



    /**
     * Caps the keyword at 150 characters (a 200-character keyword keeps its first 150), places the
     * cursor at the end, and takes searchText from the field's own text before searching.
     */
    public void setSearchTextAndSearch(String keyword, String type, String searchSrc, boolean isSuggestResults) {
        if (keyword.length() > 150) {
            keyword = keyword.substring(0, 150);
        }
        searchEditText.setText(keyword);
        Editable etext = searchEditText.getText();
        Selection.setSelection(etext, etext.length());
        searchText = etext.toString();
        showSearchResults(type, searchSrc, isSuggestResults);
    }

    public void showKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(searchEditText, 0);
        }
    }

    /**
     * Changes the field and the results fragment's content together. It does nothing unless a
     * results fragment is current.
     */
    public void updateSearchText(String content) {
        if (currentFragment instanceof OnLineSearchMainFragment) {
            if (searchEditText != null) {
                searchEditText.setText(content);
            }
            ((OnLineSearchMainFragment) currentFragment).setSearchContent(content);
        }
    }

    /**
     * An overlay is handled first: onShow is called on it, one back-stack entry is popped and the
     * activity stays open. Otherwise the current fragment's onShow is called, the back stack is
     * popped and the default back runs. Exceptions are ignored so that the default back still
     * runs.
     */
    @Override
    public void onBackPressed() {

        try {
            // First check if there's an active overlay fragment to dismiss
            if (overlayFragment != null) {
                // Dismiss the overlay and remove it
                overlayFragment.onShow();
                getSupportFragmentManager().popBackStackImmediate();
                overlayFragment = null;
                return;
            } else if (currentFragment != null) {
                currentFragment.onShow();
                currentFragment = null;
            }
            getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception ignore) {

        }
        super.onBackPressed();

    }

    /**
     * The back button hides the keyboard before going back. Clearing the field also fires the text
     * watcher, which hides the popup, and the recent-search fragment is created once and reused.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            if (searchEditText != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
            onBackPressed();

        } else if (id == R.id.ib_clear) {
            searchEditText.getText().clear();
            dismissPopup();
            // switch to empty sate page
            if (emptyStateFragment == null) {
                emptyStateFragment = new com.obrerel.ui.search.fragment.RecentSearchFragment();
            }
            showFragment(emptyStateFragment);
        }

    }


    /**
     * The theme decides the look of the search box: the "Dark" theme uses fixed colors, and any
     * other theme uses the current skin attributes. After the views are set up, the intent decides
     * the first content: a "searchContent" extra searches at once with the keyboard hidden, and
     * otherwise the recent-search fragment is shown with the launching item type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_search_main_activity);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputLayout = findViewById(R.id.input_layout);
        searchIcon = findViewById(R.id.imgSearch);
        searchEditText = findViewById(R.id.et_title);
        playCtrlBar = findViewById(R.id.container_play_ctrl_bar);
        GradientDrawable gradientDrawable = (GradientDrawable) inputLayout.getBackground();
        if (gradientDrawable != null) {
            if ("Dark".equals(SkinManager.getInstance().getThemeName())) {
                gradientDrawable.setColor(getResources().getColor(R.color.color_E6FFFFFF));
                searchEditText.setTextColor(getResources().getColor(R.color.color_E6121212));
                searchEditText.setHintTextColor(getResources().getColor(R.color.color_99121212));
                if (searchIcon != null) {
                    searchIcon.getDrawable().setColorFilter(getResources().getColor(R.color.color_E6121212), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                gradientDrawable.setColor(SkinAttribute.imgColor14);
                searchEditText.setTextColor(SkinAttribute.textColor3);
                searchEditText.setHintTextColor(SkinAttribute.textColor3);
                if (searchIcon != null) {
                    searchIcon.getDrawable().setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        findViewById(R.id.ib_clear).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        searchFragmentContainer = findViewById(R.id.fragmentSearch);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container_play_ctrl_bar,
                        PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
                .commit();
        // The order matters: initSearchInput starts the subscription, whose callbacks use the
        // popup and adapter created here.
        initResultList();
        initSearchInput();

        Intent intent = getIntent();
        searchSource = intent.getStringExtra("key_search_source");
        hintKeyword = intent.getStringExtra("search_keyword_key");
        keywordInfo = (SearchKeywordInfo) intent.getSerializableExtra("search_keyword_info");
        clickFrom = intent.getStringExtra("click_from");

        // The hint is always displayed, but it stays active for deeplink submits only when it
        // matches keywordInfo's keyword.
        if (!TextUtils.isEmpty(hintKeyword)) {
            hintKeyword = hintKeyword.trim();
            searchEditText.setHint(hintKeyword);
            if (!isKeywordMatch(hintKeyword, keywordInfo)) {
                hintKeyword = "";
            }
        }
        String keyword = intent.getStringExtra("searchContent");
        String type = getIntent().getStringExtra("itemType");
        String comeFrom = getIntent().getStringExtra("come_from");
        if (!TextUtils.isEmpty(keyword)) {
            String searchSrc;
            // A query that comes from the main screen's recent list is reported as "RECENTSEARCH",
            // and every other source as "ENTERSEARCH".
            if ("from_main_recent_search".equals(comeFrom)) {
                searchSrc = "RECENTSEARCH";
            } else {
                searchSrc = "ENTERSEARCH";
            }
            setSearchTextAndSearch(keyword, type, searchSrc, true);
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        } else {
            emptyStateFragment = new com.obrerel.ui.search.fragment.RecentSearchFragment();
            Bundle bundle = new Bundle();
            bundle.putString("itemType", type);
            emptyStateFragment.setArguments(bundle);
            showFragment(emptyStateFragment);
        }
        scheduleKeyboardShow();
    }

    /**
     * Detaches the watcher and the layout listener, drops queued handler messages and posted
     * keyboard tasks so that none runs against the destroyed window, closes the popup and
     * keyboard, and releases the keyword list and subject.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        clickFrom = null;
        setResult(1188);

        // Remove listeners and callbacks
        if (textWatcher != null) {
            searchEditText.removeTextChangedListener(textWatcher);
        }

        if (recyclerView != null && layoutListener != null) {
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        // Clear handler messages
        if (searchHandler != null) {
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler = null;
        }

        // Dismiss popup
        dismissPopup();

        // hide keyboard
        try {
            // Wrapped in try so a failing input-method call cannot stop the remaining teardown
            // steps.
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }

        // remove pending keyboard tasks and release references
        if (searchEditText != null) {
            searchEditText.removeCallbacks(showKeyboardTask);
            searchEditText.removeCallbacks(hideKeyboardTask);
        }
        if (keywords != null) {
            keywords.clear();
            keywords = null;
        }
        if (searchSubject != null) {
            searchSubject = null;
        }


    }

    /**
     * Hides the keyboard 50 ms after pausing through the same cancellable task.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Hide keyboard when activity pauses
        if (searchEditText != null) {
            searchEditText.postDelayed(hideKeyboardTask, 50);
        }
    }
    /**
     * Hides the keyboard at once when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Ensure keyboard is hidden when activity stops
        hideKeyboard();
    }

    /**
     * Keeps up to 10 queries, newest first, joined by commas under "search_history". A query
     * already present moves to the front: "a,b,c" plus "b" gives "b,a,c". A new query drops
     * entries from the end until 9 remain and is then put first. Blank queries are ignored. The
     * event posted at the end lets other screens refresh their recent list.
     */
    public void saveSearchHistory(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        String strHistory = PreferenceUtils.getString("search_history", "");
        List<String> keywordList = new ArrayList<>();
        // A stored value without a comma is taken as a single entry, not split.
        if (!TextUtils.isEmpty(strHistory) && strHistory.contains(",")) {
            List<String> histordList = Arrays.asList(strHistory.split(","));
            keywordList = new ArrayList<>(histordList);
        } else {
            keywordList.add(strHistory);
        }
        if (keywordList.contains(keyword)) {
            keywordList.remove(keyword);
            keywordList.add(0, keyword);
        } else {
            if (keywordList.size() >= 10) {
                while (keywordList.size() >= 10) {
                    keywordList.remove(keywordList.size() - 1);
                }
                keywordList.add(0, keyword);
            } else {
                keywordList.add(0, keyword);
            }
        }
        String saveStr = "";
        for (int i = 0; i < keywordList.size(); i++) {
            saveStr += keywordList.get(i);
            if (i != keywordList.size() - 1) {
                saveStr += ",";
            }
        }
        PreferenceUtils.putString("search_history", saveStr);
        LiveEventBus.get("recent_search_data_change").post("recent_search_data_change");
    }


}
