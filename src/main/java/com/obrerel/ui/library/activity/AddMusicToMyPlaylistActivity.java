/*
 * Lets the user pick songs to add to one local playlist, whose detail arrives in the launching
 * intent, while browsing, search and picked-list screens are stacked as fragments in one
 * container. fragmentStack mirrors the fragment back stack: pushFragment hides the top fragment
 * and adds the new one, and popFragmentOrFinish undoes one step or, at the root, submits. Adapters
 * built by createAdapter toggle songs in the shared selectedMusics list, which drives the count
 * label, the done button and a flying-icon animation. On submit, a cover may be taken from the
 * first song's file and uploaded before finishWithResult writes the songs into the local cache and
 * returns a result carrying the playlist id.
 */
package com.obrerel.ui.library.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.BackPressListener;
import app.core.BaseAdFragment;
import app.core.FilterCallback;
import app.core.ItemClickListener;
import app.net.ErrorObserver;
import app.rx.android.MainThreadScheduler;
import app.rx.Schedulers;
import io.reactivex.functions.Consumer;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.net.UploadColBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.ui.library.fragment.AddMusicToPlaylistFragment;
import com.obrerel.ui.library.fragment.AddMusicToPlaylistSelectedFragment;
import com.obrerel.ui.search.fragment.OnLineSearchMainFragment;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 添加新歌到歌单中界面
 */

public class AddMusicToMyPlaylistActivity extends TransBaseActivity implements BackPressListener, View.OnClickListener {
    /**
     * Inflated lazily by showLoading the first time it runs; loadingView then holds the inflated
     * view.
     */
    ViewStub loadingStub;
    private View loadingView; //加载数据进度条
    TextView searchResultView, titleView, doneButton, songCountView;
    /**
     * Stays null when the intent carries no playlist detail; it is the key for cache lookups and
     * is passed to the root fragment.
     */
    String localColId;// ID
    RelativeLayout rootLayout;
    /**
     * Kept in step with the fragment manager's back stack: each pushFragment adds one entry and
     * popFragmentOrFinish removes one, so the last entry is the visible fragment and a size of 1
     * means the root screen.
     */
    private List<BaseAdFragment> fragmentStack = new ArrayList<>();
    /****
     * 在線搜尋歌曲更多時為true
     */
    boolean moreSearch = false;
    /**
     * Detail of the target playlist read from the intent; submitPlaylist may overwrite its icon
     * fields before it is handed to the cache.
     */
    ColDetail colDetail;
    /***** 用於存放選中的歌 **** */
    List<Music> selectedMusics = new ArrayList<>();
    /**
     * Shared debounce timestamp for the done button and the root-level back action; both ignore a
     * press within 1000 ms of the previous accepted one.
     */
    long lastClickTime;
    /**
     * Summary box with the selected-song count; it is hidden while the picked list is open and
     * shown again on any pop, and its centre is where the add animation ends.
     */
    View songBoxView;
    View titleBackLayout;
    /**
     * Last keyword given to startSearch, reused as the search content each time openSearchFragment
     * builds a new search screen.
     */
    private String searchKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addmusic_to_myplaylist_activity);
        rootLayout = findViewById(R.id.rootView);
        loadingStub = findViewById(R.id.loading_progressbar_stub);
        titleBackLayout = findViewById(R.id.common_title_back_layout);
        searchResultView = findViewById(R.id.txtSearchResult);
        searchResultView.setVisibility(View.GONE);
        songBoxView = findViewById(R.id.layoutSongBox);
        songCountView = findViewById(R.id.txtSongCount);
        // Starts at zero because nothing is selected yet; the item click listener rewrites it with
        // singular or plural wording.
        songCountView.setText("0 " + getResources().getString(R.string.songs));
        initViews();
        songBoxView.setOnClickListener(this);
        colDetail = (ColDetail) getIntent().getSerializableExtra("curColDetail");
        if (colDetail != null) {
            localColId = colDetail.getLocalColID();
        }
        // The root fragment receives localColId, which is null when the intent has no playlist
        // detail.
        pushFragment(AddMusicToPlaylistFragment.newInstance(localColId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the collected subscriptions, including the cover upload, stops their callbacks
        // from reaching finishWithResult after destruction.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is acted on; repeats are ignored. Returning
        // false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            popFragmentOrFinish();
        }
        return false;
    }

    /**
     * 重寫系統返回鍵事件
     */
    @Override
    public synchronized void onBackPressed() {
        popFragmentOrFinish();
    }

    /****** 點擊事件 *******/
    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        switch (viewID) {
            //返回上一级
            case R.id.btn_back:
                popFragmentOrFinish();
                break;
            case R.id.layoutSongBox:
                // An empty selection leaves the box inert, so the picked-list screen never opens
                // empty.
                if (selectedMusics.size() <= 0) {
                    break;
                }
                songBoxView.setVisibility(View.GONE);
                // The temporary Col is given selectedMusics as its song list, so the picked-list
                // screen shows the current selection.
                Col col = new Col();
                col.setColType(10);//用10表示临时生成的已选歌曲列表
                col.setName(getResources().getString(R.string.added_songs));
                col.setMusics(selectedMusics);//用于给AddMusicToPlaylistSelectedFragment传递音乐数据
                pushFragment(AddMusicToPlaylistSelectedFragment.newInstance(col)); //切换到歌曲列表界面
                break;
            case R.id.btn_done:
                // A tap within 1000 ms returns before the timestamp is updated; for example taps
                // at 0 ms and 600 ms submit once, and a tap at 1200 ms is accepted again.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if (selectedMusics.size() <= 0) {
                    break;
                }
                submitPlaylist();
                break;
        }
    }


    public void updateTitle(String text) {
        // The search-result line is shown only when the top of fragmentStack is the online search
        // fragment, and hidden for any other top or an empty stack.
        titleView.setText(text);
        if (fragmentStack.size() > 0
                && fragmentStack.get(fragmentStack.size() - 1) instanceof OnLineSearchMainFragment) {
            searchResultView.setVisibility(View.VISIBLE);
        } else {
            searchResultView.setVisibility(View.GONE);
        }
    }

    /**
     * 創建LocalMusicCommonAdapter
     **/
    public LocalMusicCommonAdapter createAdapter(Context context, List<Music> musicList) {
        // Builds an edit-mode song adapter, with this activity as its context, whose select
        // listener toggles songs in selectedMusics and whose filter decides whether a tap may
        // proceed.
        LocalMusicCommonAdapter adapter = new LocalMusicCommonAdapter(AddMusicToMyPlaylistActivity.this, R.layout.item_local_edit_song, musicList,
                0, null, null, null, null, null, false);

        ItemClickListener selListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object) {
                // Without a local playlist cache a login dialog is shown and the selection is left
                // unchanged.
                LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
                if (localColCache == null) {
                    LoginDialogHelper.showLoginDialogForSource(AddMusicToMyPlaylistActivity.this, 2);
                    return;
                }
                if (selectedMusics == null) {
                    selectedMusics = new ArrayList();
                }
                Music music = (Music) object;
                boolean isAdd;
                // Tapping toggles: a song already in the list is removed and any other is
                // appended; contains and remove use Music equality, so the same song is never
                // added twice.
                if (selectedMusics.contains(music)) {
                    selectedMusics.remove(music);
                    isAdd = false;
                } else {
                    selectedMusics.add(music);
                    isAdd = true;
                }
                // When the picked-list screen is on top, its added-count label is refreshed; there
                // the fly animation plays only for additions, only if that screen's col type is
                // not 10, the temporary list built from the song box, and only when the prompt
                // level allows it.
                if (fragmentStack.get(fragmentStack.size() - 1) instanceof AddMusicToPlaylistSelectedFragment) {
                    AddMusicToPlaylistSelectedFragment fragmentTemp = (AddMusicToPlaylistSelectedFragment) fragmentStack.get(fragmentStack.size() - 1);
                    fragmentTemp.updateAddedCount(selectedMusics.size());
                    //播放加入歌单列表的动画
                    if (isAdd  && 10!=fragmentTemp.getColType() && AppUtils2.shouldShowPromptLevel2()) {
                        playAddAnimation(view);
                    }
                } else {
                    if (isAdd && AppUtils2.shouldShowPromptLevel2()) {
                        playAddAnimation(view);
                    }
                }

                // Exactly one song uses the singular string; zero and two or more use the plural,
                // for example 0 songs, 1 song, 3 songs.
                if (selectedMusics.size() != 1) {
                    songCountView.setText(selectedMusics.size() + " " + getResources().getString(R.string.songs));
                } else {
                    songCountView.setText(selectedMusics.size() + " " + getResources().getString(R.string.song));
                }
                // The done button and box background follow emptiness: any selection enables
                // submitting, and removing the last song disables it again.
                if (selectedMusics.size() <= 0) {
                    updateDoneButton(false);
                    songBoxView.setBackgroundResource(R.drawable.playlist_nosongs_bg);
                } else {
                    updateDoneButton(true);
                    songBoxView.setBackgroundResource(R.drawable.playlist_havesongs_bg);
                }
            }
        };
        /**** 判断哪些歌是不可以被编辑 ****/
        FilterCallback canOptionFilter = new FilterCallback() {

            @Override
            public boolean test(Object object) {
                // Returning true lets the tap through; without a local cache it prompts login and
                // refuses.
                LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
                if (localColCache == null) {
                    LoginDialogHelper.showLoginDialog(getHostActivity());
                    return false;
                }
                Music music = (Music) object;
                // Only songs for which the adapter's isSel returns true are checked against the
                // playlist limit: a target playlist already holding 2000 or more songs shows a
                // toast and refuses the tap, and a playlist missing from the cache imposes no
                // limit.
                if (adapter.isSel(music)) {
                    Col col = localColCache.getCol(getLocalColId());
                    if(col==null){
                        return true;
                    }
                    ColDetail colDetail = ItemCache.getInstance().loadColDetail(col.getColID(), col.getLocalColID());
                    if (colDetail.getSongCount() >= 2000) {
                        ToastUtils.showToastResId(R.string.tip_playlist_max_songs_count);
                        return false;
                    }
                    return true;
                } else {
                    return true;
                }

            }
        };
        adapter.setOprModelSelListener(selListener);
        adapter.setOprModelIsCanOprListener(canOptionFilter);
        adapter.resetSelectStatusList();
        return adapter;
    }

    /*歌单已选好的歌曲，点击完成按钮提交*/
    private void submitPlaylist() {
        showLoading(true);
        if (selectedMusics.size() <= 0 || colDetail == null) {
            return;
        }
        // Only the first selected song is examined for a cover.
        MusicFile file = MusicFile.newMusicFile(selectedMusics.get(0));
        ColDetail newCoverDetail = null;
        // The first selected song's album cover is used only when the playlist has no icon yet.
        // newCoverDetail stays null otherwise, and null tells finishWithResult there is no detail to store.
        if (TextUtils.isEmpty(colDetail.getSmIconIdOrLowIconId())) {
            colDetail.setSmIconID(file.getAlbumCover());
            newCoverDetail = colDetail;
        }
        // The upload path is taken only when the network is up, the first song is a local file
        // that is not third-party, and a cover was just assigned; otherwise the songs are stored
        // at once with newCoverDetail, which may be null.
        if (!AppUtils3.isNetworkConnected() || file.isThirdPartMusic() || !file.isLocal() || newCoverDetail == null) {
            finishWithResult(newCoverDetail);
            return;
        }
        if (TextUtils.isEmpty(file.getFilePath())) {
            finishWithResult(newCoverDetail);
            return;
        }
        Bitmap tempSrc = null;
        // Any exception while reading the embedded picture is treated like a file with no cover,
        // and the songs are saved without upload.
        try {
            tempSrc = CoverCache.extractEmbeddedCover(file.getFilePath());
        } catch (Exception e) {
        }

        if(tempSrc == null) {
            finishWithResult(newCoverDetail);
            return;
        }

        File dir = new File(AppUtils3.getImgDir());
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The bitmap is written as a full-quality JPEG to a fixed file name in the app image
        // directory, so each submit overwrites the last one; the bitmap is recycled once written,
        // and a write failure falls back to saving without upload.
        final File tempFile = new File(dir, "mp3_cover_temp.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            tempSrc.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            tempSrc.recycle();
        } catch (FileNotFoundException e1) {
            finishWithResult(newCoverDetail);
            return;
        } catch (IOException e2) {
            finishWithResult(newCoverDetail);
            return;
        }

        // The temp file is sent as a multipart part named file, together with the session id.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), tempFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", tempFile.getName(), requestFile);

        // The doOnNext step runs on a new thread before delivery to the main thread: it deletes
        // the temp file and copies the icon and colour fields from the response into colDetail,
        // but only while the local cache and the target playlist still exist.
        ApiClient.getUploadApi().uploadCollectionPic(
                UserManager.getInstance().getSessionId(), body).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread()).doOnNext(new Consumer<UploadColBean>() {
                    @Override
                    public void accept(UploadColBean value) throws Exception {
                        LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
                        if (tempFile.isFile() && tempFile.exists()) {
                            tempFile.delete();
                        }
                        if (localColCache == null) {
                            return;
                        }
                        Col col = localColCache.getCol(localColId);
                        if (col == null) {
                            return;
                        }
                        colDetail.setSmIconID(value.getSmIconID());
                        colDetail.setLowIconID(value.getLowIconID());
                        colDetail.setBigIconID(value.getBigIconID());
                        colDetail.setBannerID1(value.getBannerID1());
                        colDetail.setIconMagicUrl(value.getIconMagicUrl());
                        colDetail.setPicColor(value.getPicColor());
                        colDetail.setBgc(value.getBgc());
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<UploadColBean>() {

                    @Override
                    protected void onFailure(ResultException e) {

                        // An upload failure still finishes, passing null so no cover detail is
                        // stored while the songs themselves are still added; isFinishing skips the
                        // work when the activity is already finishing.
                        if (isFinishing()) {
                            return;
                        }
                        finishWithResult(null);
                    }

                    @Override
                    protected void onData(UploadColBean data) {
                        if (isFinishing()) {
                            return;
                        }
                        // On success the colDetail updated in doOnNext is stored together with the
                        // songs.
                        finishWithResult(colDetail);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so onDestroy can dispose the pending upload.
                        disposables.add(d);
                    }
                });
    }


    public Activity getHostActivity() {
        return this;
    }

    private void initViews() {
        // The done button starts disabled, which also detaches its click listener; the select
        // listener reattaches it through updateDoneButton once a song is picked.
        titleView = findViewById(R.id.tv_title);
        doneButton = findViewById(R.id.btn_done);
        titleView.setText(R.string.playlist_add_music);
        doneButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnLongClickListener(null);
        updateDoneButton(false);
    }

    private void finishWithResult(ColDetail coldDetail) {
        // The id returned to the caller is the server col id when colDetail holds a non-empty one,
        // otherwise localColId; the parameter coldDetail, distinct from the colDetail field, is
        // only the detail passed to addSongsWithDetail.
        String colId = null;
        if (colDetail != null && !TextUtils.isEmpty(colDetail.getColID())) {
            colId = colDetail.getColID();
        } else {
            colId = localColId;
        }
        Intent intent = new Intent();
        intent.putExtra("colId", colId);

        // RESULT_OK is set only when songs are selected, a cache exists and addSongsWithDetail
        // reports success, and only then are the songs also saved under colId in ItemCache; every
        // path hides the loading view and finishes.
        LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
        if (selectedMusics.isEmpty() || localColCache == null) {
            setResult(RESULT_CANCELED, intent);
        } else if (localColCache.addSongsWithDetail(localColId, coldDetail, selectedMusics)) {
            // 成功添加过歌曲, 保存到缓存
            ItemCache.getInstance().saveMusicsForKey(colId, selectedMusics);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        showLoading(false);
        finish();
    }

    private void showLoading(boolean show) {
        // A ViewStub can be inflated only once, so the stub is inflated on first use and the kept
        // view is toggled after that; hiding uses INVISIBLE so the view keeps its space.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateDoneButton(boolean enabled) {
        // Colours come from SkinAttribute, and disabling also removes the click listener so a
        // disabled button ignores taps. The rounded 4 dp background is created on the first call;
        // later calls cast the existing background to GradientDrawable and only recolour it.
        int selectedColor;
        if (enabled) {
            selectedColor = SkinAttribute.imgColor2;
            doneButton.setTextColor(SkinAttribute.bgColor5);
            doneButton.setOnClickListener(this);
        } else {
            selectedColor = SkinAttribute.imgColor5;
            doneButton.setTextColor(SkinAttribute.textColor7);
            doneButton.setOnClickListener(null);
        }
        if (doneButton.getBackground() == null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtils.dpToPx(this, 4.0F));
            drawable.setColor(selectedColor);
            doneButton.setBackground(drawable);
        } else {
            GradientDrawable drawable = (GradientDrawable) doneButton.getBackground();
            drawable.setColor(selectedColor);
        }
    }

    //获取歌单ID
    public String getLocalColId() {
        return localColId;
    }

    public List<Music> getLocalPlaylistMusics() {
        // Loads the songs already in the target playlist from ItemCache by server id, null when
        // the playlist is not cached, and by local id; returns an empty list rather than null when
        // there is no cache or no stored list.
        LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
        List<Music> list = null;
        if (localColCache != null) {
            Col col = localColCache.getCol(localColId);
            list = ItemCache.getInstance().loadMusics(col != null ? col.getColID() : null, localColId, 0);
        }
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public List<Music> getSelectedMusics() {
        return selectedMusics;
    }

    // 從列表中移除當前歌單
    public void removeSelfFrom(List<Item> list) {
        // Removes at most one entry, the first Col matching the target playlist, either by server
        // id when that id is non-empty and the cache contains the candidate, or by local id; nulls
        // and non-Col items are skipped, and nothing changes when the list is null or the playlist
        // is not cached.
        if (list == null) {
            return;
        }
        LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
        if (localColCache != null) {
            Col col = localColCache.getCol(localColId);
            if (col == null) {
                return;
            }

            for (int i = 0; i < list.size(); i++) {
                Item item = list.get(i);
                if (item == null || !(item instanceof Col)) {
                    continue;
                }
                Col tempCol = (Col) item;
                if (UserManager.getInstance().getLocalColCache().containsCol(tempCol) && !TextUtils.isEmpty(col.getColID())
                        && tempCol.getColID().equals(col.getColID())) {
                    // Returning right after list.remove(i) means the loop never walks over the
                    // shifted indices.
                    list.remove(i);
                    return;
                }
                if (!TextUtils.isEmpty(tempCol.getLocalColID()) && tempCol.getLocalColID().equals(col.getLocalColID())) {
                    list.remove(i);
                    return;
                }
            }
        }
    }


    /**
     * 搜索界面，根据传递的参数跳转对应的fragment
     *
     * @param type
     * @param searchKeyword
     * @param searchSrc
     */
    public void startSearch(String type, String searchKeyword, String searchSrc) {
        // The keyword is stored before openSearchFragment runs, because that method copies
        // searchKeyword into the fragment arguments; the result line shows it through the
        // search_key format string.
        this.searchKeyword = searchKeyword;
        searchResultView.setText(String.format(FormatUtils.getLocale(this), getResources().getString(R.string.search_key), this.searchKeyword));
        searchResultView.setVisibility(View.VISIBLE);
        openSearchFragment(type, false, searchSrc);
    }

    public void openSearchFragment(String type, boolean isMore, String searchSrc) {
        // Each call pushes a new search fragment on top, so opening more results stacks another
        // screen that back removes one at a time.
        this.moreSearch = isMore;
        OnLineSearchMainFragment searchMainFragment = new OnLineSearchMainFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchContent", searchKeyword);
        bundle.putString("itemType", type);
        bundle.putBoolean("music_more", isMore);
        bundle.putString("searchSrc", searchSrc);
        bundle.putString("searchForm", "AddMusic");
        searchMainFragment.setArguments(bundle);
        pushFragment(searchMainFragment);
    }

    private PointF getSongBoxCenter() {
        PointF p = new PointF();
        // Horizontal centre but only a quarter of the height down; a box at x 100, y 500 sized 200
        // by 80 gives 200, 520. The integer division of width and height truncates.
        p.x = songBoxView.getX() + songBoxView.getWidth() / 2;
        p.y = songBoxView.getY() + songBoxView.getHeight() / 4;
        return p;
    }

    private ImageView createFlyingIcon(View addIcon, int size) {
        // size sets both layout dimensions; playAddAnimation passes -2, which is
        // ViewGroup.LayoutParams.WRAP_CONTENT.
        ImageView add = new ImageView(this);
        add.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        add.setImageResource(R.drawable.adding_music);
        // When the tapped view carries a View in its tag, the icon starts at that view's
        // horizontal centre and half its height above its screen top. Otherwise it starts at the
        // tapped view's x and below its screen top by half its height plus size: screen y 800,
        // height 60 and size -2 give 800 + 30 - 2 = 828.
        if(addIcon.getTag() != null && (addIcon.getTag() instanceof View)) {
            View iconParent = (View) addIcon.getTag();
            int[] loc = new int[2];
            iconParent.getLocationOnScreen(loc);
            add.setX(iconParent.getX() + iconParent.getWidth() / 2);
            add.setY(loc[1] - iconParent.getHeight() / 2);
        }else {
            int[] loc = new int[2];
            addIcon.getLocationOnScreen(loc);
            add.setX(addIcon.getX());
            add.setY(loc[1] + addIcon.getHeight() / 2 + size);
        }
        return add;
    }

    public void pushFragment(BaseAdFragment fragment) {

        FragmentManager fm = getSupportFragmentManager();
        // With an empty stack the fragment replaces the container content; otherwise the current
        // top gets onHide and is hidden rather than removed so it stays alive, and the new
        // fragment is added above it.
        if (fragment == null || fragmentStack.size() < 1) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragmentLayout, fragment);
            fragmentStack.add(fragment);
            transaction.addToBackStack(null);
            transaction.commit();
            fm.executePendingTransactions();
        } else {
            FragmentTransaction fmTransaction = fm.beginTransaction();
            fragmentStack.get(fragmentStack.size() - 1).onHide();
            fmTransaction.hide(fragmentStack.get(fragmentStack.size() - 1));
            fmTransaction.add(R.id.fragmentLayout, fragment);
            fragmentStack.add(fragment);
            // Every push is added to the back stack so popBackStackImmediate reverses exactly one
            // push, and executePendingTransactions applies it before onAfterResume runs.
            fmTransaction.addToBackStack(null);
            fmTransaction.commit();
            fm.executePendingTransactions();
        }
        onAfterResume();
    }


    private void popFragmentOrFinish() {
        // At the root screen back acts like done: debounced through lastClickTime, it finishes
        // without a result when nothing is selected and otherwise submits.
        if (fragmentStack.size() == 1) { //音乐选择界面按钮有防止重复点击机制
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (selectedMusics.size() <= 0) {
                finish();
                return;
            }
            submitPlaylist();
        } else if (fragmentStack.size() > 0) {//点击返回图标关闭当前界面，返回上一级列表
            // Deeper, the song box is shown again, onShow is called on the top fragment, one
            // back-stack entry is popped, the top is dropped from fragmentStack even if the pop
            // threw, and the fragment now on top gets onCancel.
            songBoxView.setVisibility(View.VISIBLE);
            BaseAdFragment baseFragment = fragmentStack.get(fragmentStack.size() - 1);
            try {
                baseFragment.onShow();
                getSupportFragmentManager().popBackStackImmediate();
            } catch (Exception e) {
            }
            fragmentStack.remove(fragmentStack.size() - 1);
            if (fragmentStack.size() > 0) {
                fragmentStack.get(fragmentStack.size() - 1).onCancel();
            }
        }
    }

    /**
     * 播放添加音乐动画
     */
    private void playAddAnimation(View view) {
        // A temporary icon is added to rootLayout and moved on x and y to the song-box point over
        // 900 ms, the y motion with an anticipate curve so it first pulls back; when the animation
        // ends the icon is removed from the layout and the listener removes itself.
        final ImageView add = createFlyingIcon(view,-2);
        rootLayout.addView(add);
        PointF endPointF = getSongBoxCenter();
        //添加到歌单播放的动画
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(add, "x", endPointF.x);
        Animator translationAnim = ObjectAnimator.ofFloat(add, "y", endPointF.y);
        translationAnim.setInterpolator(new AnticipateInterpolator(1.0F));
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(900);
        animatorSet.playTogether(alphaAnim, translationAnim);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootLayout.removeView(add);
                animatorSet.removeListener(this);
            }
        });
    }
}
