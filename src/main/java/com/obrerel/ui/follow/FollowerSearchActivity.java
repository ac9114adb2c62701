/*
 * Searches users by name and lists the matches in a paged RecyclerView. Submitting text resets the
 * PageWindow, shows the spinner and requests page 0; load-more then asks for further pages, 12
 * users per request. Each response's "users" array is parsed into People and passed to
 * onPeopleLoaded, which updates the window, replaces or appends the adapter data, and switches
 * between the list, the no-result text and the error layout. The keyboard is shown on create and
 * first resume, and hidden on later resumes, back, clear, search and destroy.
 */
package com.obrerel.ui.follow;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.lib.util.NameInputFilter;
import com.obrerel.model.People;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.profile.adapter.PeopleOtherAdapter;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class FollowerSearchActivity extends TransBaseActivity implements View.OnClickListener {

	@BindView(R.id.error_layout)
	RelativeLayout errorLayout;

	@BindView(R.id.recycler)
	RecyclerView recyclerView;

	@BindView(R.id.loading_progressbar_stub)
	ViewStub loadBar;

	@BindView(R.id.et_title)
	EditText mSearchEditText;

	@BindView(R.id.content_layout)
	TextView mNoResultLayout;
	/**
	 * Inflated from loadBar on the first showLoading call and cached, since a ViewStub can be
	 * inflated only once.
	 */
	private View loadingView;

	@BindView(R.id.search_title)
	RelativeLayout searchLayout;
	private InputMethodManager inputMethodManager;
	/**
	 * True only until the first onResume that finds the input manager, which shows the keyboard;
	 * later resumes hide it.
	 */
	private boolean isFirstFocus = true;
	private PeopleOtherAdapter adapter;

	/**
	 * Built with 12, the same number loadPeople sends as the page size.
	 */
	private PageWindow<People> pageLoader = new PageWindow<People>(12);
	private String searchText;
	/**
	 * Set only by startSearch, so load-more and error retry reuse the last submitted keyword even
	 * if the text box has changed since.
	 */
	private String searchKeyword = "";

	private void setupLoadMore() {
		adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
		adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Once the window reports its end, the footer is closed; otherwise the page count
				// goes out as the offset and comes back as startPage.
				if (pageLoader.isReachedEnd()) {
					adapter.getLoadMoreModule().loadMoreEnd(true);
					return;
				}
				loadPeople(pageLoader.getPageCount());
			}
		});
	}

	private void onPeopleLoaded(int startPage, List<People> result) {
		// Network callbacks can arrive after finish, when the views should no longer be updated.
		if (isFinishing())
			return;
		pageLoader.loadPage(startPage, result);
		showLoading(false);
		errorLayout.setVisibility(View.INVISIBLE);
		mNoResultLayout.setVisibility(View.INVISIBLE);
		adapter.getLoadMoreModule().loadMoreComplete();
		// startPage 0 (a new search or a retry) replaces the list; any other value appends, e.g. a
		// load-more with page count 1 adds to the existing rows.
		if (startPage == 0) {
			adapter.setList(result);
		} else {
			adapter.addData(result);
		}
		if (pageLoader.isReachedEnd()) {
			// Passing true asks the load-more module to hide its footer when the last page was not
			// full.
			boolean disableLoadMoreIfNotFullPage = true;
			adapter.getLoadMoreModule().loadMoreEnd(disableLoadMoreIfNotFullPage);
		}
		recyclerView.setVisibility(View.VISIBLE);
		// An empty total overrides the visibility set just above, showing the no-result text
		// instead of the list.
		if (pageLoader.getTotalCount() <= 0) {
			recyclerView.setVisibility(View.INVISIBLE);
			mNoResultLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		adapter = new PeopleOtherAdapter(this, null);
		adapter.observeFollowLiveEvent(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		errorLayout.setOnClickListener(this);
		setupLoadMore();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before leaving, so it does not stay open over the previous
				// screen.
				if (mSearchEditText != null && inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
				}
				onBackPressed();
			}
		});

		SpannableString ss = new SpannableString(getResources().getString(R.string.enter_user_name));
		// true makes the 12 a dip size, shrinking only the hint text, not typed text.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
		ss.setSpan(ass, 0, ss.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSearchEditText.setHint(new SpannedString(ss));
		mSearchEditText.requestFocus();
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// do search
					searchText = v.getText().toString();
					// Empty input returns false, leaving the key event unconsumed and sending no
					// request.
					if (TextUtils.isEmpty(searchText)) {
						return false;
					} else {
						if (pageLoader != null) {
							// Resetting first means the page-0 response starts a fresh window
							// rather than merging with the previous keyword's results.
							pageLoader.reset();
						}
						showLoading(true);
						startSearch(searchText);// 收起键盘
						FollowerSearchActivity.this.hideKeyboard();
						return true;
					}

				}

				return false;
			}
		});

		// Input passes NameInputFilter and is then capped at 24 characters.
		mSearchEditText.setFilters(new InputFilter[] { new NameInputFilter(), new InputFilter.LengthFilter(24) });

		findViewById(R.id.ib_clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mSearchEditText.setText("");
				hideKeyboard();
			}
		});
	}

	private void loadPeople(int offset) {
		ApiClient.getMainApi().searchUsers(searchKeyword, offset, 12).subscribeOn(Schedulers.io())
				.observeOn(MainThreadScheduler.mainThread())
				.subscribe(new ErrorObserver<JsonObject>() {
					@Override
					protected void onFailure(ResultException e) {
						if (isFinishing())
							return;
						// Code 2 suppresses the toast; every failure still hides the list and
						// shows the tappable error layout.
						if (2 != e.getCode()) {
							ToastUtils.postToastText(e.getDesc());
						}
						recyclerView.getAdapter().notifyDataSetChanged();
						recyclerView.setVisibility(View.INVISIBLE);
						errorLayout.setVisibility(View.VISIBLE);
						showLoading(false);
					}

					@Override
					protected void onData(JsonObject jsonObject) {
						// Only a response with a "users" member reaches onPeopleLoaded; Gson
						// converts that array into a People list.
						if (jsonObject != null && jsonObject.get("users") != null) {
							List<People> list = new Gson().fromJson(jsonObject.get("users"),
									new TypeToken<List<People>>() {
									}.getType());
							onPeopleLoaded(offset, list);
						}
					}

					@Override
					public void onSubscribe(Disposable d) {
						// Held in the inherited disposables collection with the activity's other
						// subscriptions.
						disposables.add(d);
					}
				});
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
	}

	private void startSearch(String key) {
		searchKeyword = key;
		loadPeople(0);
	}

	private void showLoading(boolean isVisibility) {
		if (loadingView == null) {
			loadingView = loadBar.inflate();
		}
		loadingView.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Retry requests page 0 again with searchKeyword and shows the spinner while it loads.
		if (id == R.id.error_layout) {
			errorLayout.setVisibility(View.INVISIBLE);
			showLoading(true);
			loadPeople(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follower_search);
		ButterKnife.bind(this);
		initViews();

		// Stored after initViews; onResume checks it for null before showing the keyboard.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		showKeyboard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideKeyboard();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSearchEditText != null) {

			// The first resume focuses the box and shows the keyboard; every later resume clears
			// focus and force-hides it.
			if (inputMethodManager != null && isFirstFocus) {
				mSearchEditText.requestFocus();
				isFirstFocus = false;
				InputMethodManager mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputManager.showSoftInput(mSearchEditText, 0);
			} else {
				mSearchEditText.clearFocus();
				hideKeyboardForce();
			}
		}

		// Redraws all rows on every resume, so the adapter's rows are rebuilt from its current
		// data.
		refreshList();
	}

	public void hideKeyboard() {
		try {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides only while the input method is active; any exception, such as the edit text
			// already unbound, is swallowed.
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * 强制关闭键盘
	 */
	public void hideKeyboardForce() {
		try {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Setting ALWAYS_HIDDEN on the window also keeps the keyboard closed when the window
			// regains focus.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		} catch (Exception e) {

		}
	}

	public void showKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isActive()){
				// SHOW_IMPLICIT is a soft request that the system may ignore; errors are swallowed
				// as in the hide methods.
				imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		} catch (Exception e) {

		}
	}

}
