/*
 * Searches local songs by keyword and lists the matches, in modes chosen by the fromType argument:
 * 2 takes candidate songs from the hosting SongSearchActivity, and any other value takes all
 * offline music. Mode 1 also adds library tracking and a footer that opens online search.
 * filterLocalMusic is the single path that rebuilds searchResults, the list the adapter was built
 * on; it then sets the empty panel and footer through updateEmptyState. The fragment's own search
 * bar is shown and wired to filter only when the host is SongSearchActivity. lastQuery holds the
 * last non-empty key that was matched, and both search-all buttons send it to
 * OnLineSearchMainActivity.
 */
package com.obrerel.ui.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.OfflineCollections;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.NameInputFilter;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.artist.activity.SongSearchActivity;
import com.obrerel.ui.library.activity.LibraryLocalMusicSearchActivity;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.core.BaseAdFragment;

import app.evl.tracking.EvlTracker;

import java.util.ArrayList;
import java.util.List;

public class SearchLocalMusicFragment extends BaseAdFragment {
    // 搜索歌曲
    public static final int FROM_SONG_SEARCH_ACTIVITY = 2;
    /**
     * Written into sourceEvtData as both download and click source when fromType is 1.
     */
    public static final String LIB_TAG = "Lib_Search_Songs";
    @BindView(R.id.et_title)
    EditText mSearchEditText;
    private String searchKeyword;
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.tv_search_all_bp)
    TextView tvSearchAllBP;
    @BindView(R.id.no_result_layout)
    LinearLayout mNoResultLayout;
    @BindView(R.id.tv_no_result)
    TextView tvNoResult;
    @BindView(R.id.search_title)
    RelativeLayout searchLayout;
    private InputMethodManager inputMethodManager;
    /**
     * The host must be a TransBaseActivity; mode 2 also casts it to SongSearchActivity.
     */
    TransBaseActivity activity;
    private SourceEvtData sourceEvtData;
    private int fromType;
    /**
     * Makes only the first onResume focus the field and show the keyboard; later resumes hide it.
     */
    private boolean firstResume = true;
    // 搜索结果
    private List<Music> searchResults = new ArrayList<>();
    /**
     * 本地歌曲
     */
    private List<MusicFile> localFiles;
    /**
     * 按名字搜索时的上次搜索关键字
     */
    private String lastQuery = "";
    /**
     * Built over searchResults itself, so filtering mutates that list in place and then calls
     * notifyDataSetChanged.
     */
    private LocalMusicCommonAdapter adapter;
    /**
     * Exists only in mode 1 and stays null otherwise, which is why updateEmptyState checks it.
     */
    private View footerView;

    public static SearchLocalMusicFragment newInstance(SourceEvtData sourceEvtData, int fromType) {
        SearchLocalMusicFragment fragment = new SearchLocalMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sourceEvtData", sourceEvtData);
        bundle.putInt("fromType", fromType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (TransBaseActivity) context;
    }

    /**
     * Handles the three views bound in SearchLocalMusicFragment_ViewBinding, and the footer's
     * button, which forwards here with tvSearchAllBP.
     */
    @OnClick({R.id.btn_back, R.id.ib_clear, R.id.tv_search_all_bp})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                if (mSearchEditText != null && inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(),
                            InputMethodManager.RESULT_UNCHANGED_SHOWN);
                }
                getActivity().onBackPressed();
                break;
            case R.id.ib_clear:
                mSearchEditText.setText("");
                hideKeyboard();
                break;
            case R.id.tv_search_all_bp:
                inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // lastQuery starts as an empty string and is only ever set to a non-empty key, so
                // before any match run an empty string is sent.
                if (lastQuery != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("searchContent", lastQuery);
                    bundle.putString("click_from", "SONGS");
                    ActivityLauncher.startActivity(getContext(),
                            OnLineSearchMainActivity.class, bundle);
                    trackSearchAllClick();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflated without a parent; ButterKnife.bind then fills the @BindView fields and click
        // handlers through SearchLocalMusicFragment_ViewBinding.
        View view = inflater.inflate(R.layout.newui_fragment_search_local_music, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceEvtData = (SourceEvtData) bundle.getSerializable("sourceEvtData");
            fromType = bundle.getInt("fromType");
        }

        // Mode 2 copies the host's songs as MusicFile objects; if the host has none, localFiles
        // stays null and filterLocalMusic stops before matching.
        if (fromType == FROM_SONG_SEARCH_ACTIVITY) {
            if (((SongSearchActivity) activity).getSearchSongs() != null && ((SongSearchActivity) activity)
                    .getSearchSongs().size() > 0) {
                localFiles = new ArrayList<>(MusicFile.newMusicFiles(((SongSearchActivity) activity)
                        .getSearchSongs()));
            }
        } else {
            localFiles = OfflineCollections.getAllOfflineMusic();
        }

        // The empty-result text depends on the host: library local search gets its own tip, other
        // hosts the generic no-result string.
        int resId = (activity instanceof LibraryLocalMusicSearchActivity) ? R.string.library_local_search_empty_tip_text : R.string.no_result;
        tvNoResult.setText(resId);
        tvSearchAllBP.setTextColor(SkinAttribute.bgColor5);

        // Mode 1 makes sure tracking data exists and tags it, then builds a footer that stays
        // hidden until updateEmptyState shows it.
        if (fromType == 1) {
            if (sourceEvtData == null) {
                sourceEvtData = new SourceEvtData();
            }
            sourceEvtData.setDownloadSource(LIB_TAG);
            sourceEvtData.setClickSource(LIB_TAG);
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.footer_local_music_search, null);
            footerView.setVisibility(View.GONE);
            footerView.findViewById(R.id.tv_bottom_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onClick so the footer behaves like the search-all button,
                    // tracking included.
                    SearchLocalMusicFragment.this.onClick(tvSearchAllBP);
                }
            });

            // The adapter is given a callback, but this one ignores every action.
            ActionCallback callback = new ActionCallback() {

                @Override
                public void onAction(Object data) {
                }

            };
            String deleteTip = activity.getString(R.string.query_delete_local_single_song);

            adapter = new LocalMusicCommonAdapter(getActivity(),
                    R.layout.item_local_edit_song, searchResults, 0, null, callback,
                    deleteTip, null, null, false);
            adapter.addFooterView(footerView);
            getTrackSession().bindSingleAdapter(recyclerView, adapter,
                    "LIB_SEARCH_TAB", "Songs");
        } else {
            adapter = new LocalMusicCommonAdapter(getActivity(),
                    R.layout.item_local_edit_song, searchResults, 0, null, null,
                    null, null, null, false);
        }

        adapter.setSourceEvtData(sourceEvtData);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adapter);
        // The initial call with an empty key clears the results and hides the empty panel and the
        // footer.
        filterLocalMusic("", false);

        if (!(activity instanceof SongSearchActivity)) {
            // Only the song search screen shows its own search bar
            searchLayout.setVisibility(View.GONE);
            mSearchEditText.clearFocus();
            // With the search bar hidden, the root's padding is reset to zero.
            view.findViewById(R.id.layoutRoot).setPadding(0, 0, 0, 0);
            return;
        }

        SpannableString ss = new SpannableString(getResources().getString(R.string.enter_keywords)); // 定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true); // 设置字体大小 true表示单位是sp
        // The size span covers the whole hint, so only the hint text is drawn at 12 sp.
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSearchEditText.setHint(new SpannedString(ss));

        mSearchEditText.requestFocus();
        // Handles the keyboard's search action or an Enter key; with an empty field it returns
        // false and leaves the event unhandled.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchKeyword = v.getText().toString();

                    if (TextUtils.isEmpty(searchKeyword)) {
                        return false;
                    }
                    filterLocalMusic(searchKeyword, false);
                    hideKeyboard();

                    return true;
                }
                return false;
            }
        });
        // Filters on every text change, so the search action above mainly closes the keyboard
        // after re-running the same filter.
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String val = s.toString();
                filterLocalMusic(s.toString(), false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Input passes NameInputFilter and is capped at 24 characters.
        mSearchEditText.setFilters(new InputFilter[]{new NameInputFilter(), new InputFilter.LengthFilter(24)});

    }

    /**
     * An empty key or an empty result hides the footer; the no-result panel appears only for a
     * non-empty key with no matches. For example, key "ab" with 3 matches in mode 1 hides the
     * panel and shows the footer.
     */
    private void updateEmptyState(String searchKey, boolean emptyResult) {
        if (TextUtils.isEmpty(searchKey)) {
            mNoResultLayout.setVisibility(View.GONE);
        } else if (emptyResult) {
            mNoResultLayout.setVisibility(View.VISIBLE);
        } else {
            mNoResultLayout.setVisibility(View.GONE);
        }
        if (footerView != null) {
            footerView.setVisibility(!TextUtils.isEmpty(searchKey) && !emptyResult && fromType == 1
                    ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched early so onClick, onResume and the keyboard helpers can use it.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        showKeyboard();
    }

    @Override
    public void onTrackReady() {
        // Scrolls back to the top when tracking is ready.
        super.onTrackReady();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        // Any exception from unregistering is swallowed so onDestroy always finishes.
        try {
            if (adapter != null) {
                adapter.unRegisterReceiver();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the search field gets focus only under SongSearchActivity, and the
        // keyboard is requested; every later resume clears focus and force-hides the keyboard.
        if (mSearchEditText != null && inputMethodManager != null && firstResume) {
            if (!(activity instanceof SongSearchActivity)) {
                mSearchEditText.clearFocus();
            } else {
                mSearchEditText.requestFocus();
            }
            firstResume = false;
            inputMethodManager.showSoftInput(mSearchEditText, 0);
        } else if (mSearchEditText != null) {
            mSearchEditText.clearFocus();
            forceHideKeyboard();
        }
        // Refreshes every row on each resume, in case the local data changed while the screen was
        // away.
        adapter.notifyDataSetChanged();
        trackVisit();
    }

    /**
     * Mode 2 reports "ARTISTDETAIL_TAB_Songs_BUT_SEARCH_SEARCHONLINE_CLICK"; mode 1 reports
     * BLANKONLINE when the adapter has no rows and MOREONLINE otherwise; in other modes the tag
     * stays null.
     */
    private void trackSearchAllClick() {
        String tag = null;
        if (fromType == FROM_SONG_SEARCH_ACTIVITY) {
            tag = "ARTISTDETAIL_TAB_%s_BUT_SEARCH_SEARCHONLINE_CLICK";
            tag = String.format(tag, "Songs");
        } else if (fromType == 1) {
            String value = adapter.getData().isEmpty() ? "LIB_SEARCH_TAB_%s_BLANKONLINE_CLICK" :
                    "LIB_SEARCH_TAB_%s_MOREONLINE_CLICK";
            tag = String.format(value, "Songs");
        }
        EvlTracker.getInstance().reportClick(tag);
    }

    /**
     * Only mode 1 reports a visit, as "LIB_SEARCH_TAB_Songs_VISIT".
     */
    private void trackVisit() {
        if (fromType == 1) {
            String tabName = "Songs";
            String pageName = "LIB_SEARCH_TAB_%s_VISIT";

            EvlTracker.getInstance().reportVisit(
                    String.format(pageName, tabName));
        }
    }

    /**
     * Clears the previous results, then keeps each local file that isMatchSearchByKey accepts. For
     * example, key "lo" against 5 files, 2 of them matching, leaves 2 rows, hides the empty panel
     * and sets lastQuery to "lo". isInsertLocal reloads the offline list first, but only in mode
     * 1.
     */
    public void filterLocalMusic(String key, boolean isInsertLocal) {

        // Ignores calls made while the fragment is not attached, since the views and adapter may
        // not be usable.
        if (!isAdded() || isDetached()) return;

        if (fromType == 1 && isInsertLocal) {
            localFiles.clear();
            localFiles.addAll(OfflineCollections.getAllOfflineMusic());
        }

        if (searchResults != null && searchResults.size() > 0) {
            // Tracking is paused only when there were rows to remove.
            setTrackActive(false);
            setTrackPaused(true);
            searchResults.clear();
        }

        // An empty key leaves the list empty and lastQuery unchanged.
        if (TextUtils.isEmpty(key)) {
            updateEmptyState(key, true);
            this.adapter.notifyDataSetChanged();
            return;
        }

        // Without candidate songs the list is already cleared, but the empty panel and footer are
        // left as they were.
        if (localFiles == null) {
            return;
        }

        for (MusicFile music : localFiles) {
            // Null entries are skipped rather than matched.
            if (music != null && music.isMatchSearchByKey(key)) searchResults.add(music);
        }
        updateEmptyState(key, searchResults.isEmpty());
        // Recorded only after a real match run, so search-all sends the last key that was
        // searched.
        this.lastQuery = key;
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the input method manager again and ignores any exception, so it can be called from
     * onDestroy or after the view is gone.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    public void forceHideKeyboard() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Also sets the window to keep the keyboard hidden, but only while the activity
                // exists and is not finishing.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager
                    .HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    public void showKeyboard() {
        try {
            if (inputMethodManager.isActive()) {
                // Asks for a forced show, and only while the input method manager reports itself
                // active; exceptions are ignored.
                inputMethodManager.showSoftInputFromInputMethod(mSearchEditText.getWindowToken(), InputMethodManager
                        .SHOW_FORCED);
            }
        } catch (Exception e) {

        }
    }
}
