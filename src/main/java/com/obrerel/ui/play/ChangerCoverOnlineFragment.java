/*
 * Shows online cover images in a 3-column grid and lets the user pick one. On confirm it downloads
 * the picked image as a bitmap and saves it as a JPEG in the cache. It then posts the saved path
 * as an icon-change event for the detail screen, followed by the close message for the host
 * activity. onCreateView sets up the grid adapter and confirm button before starting the request,
 * so the adapter exists when data arrives. A failed request shows an error layout; tapping it
 * shows the loading view and requests again.
 */
package com.obrerel.ui.play;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.model.OnlineImg;
import com.obrerel.model.net.PlaylistOnlineImageBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.OnlineImgListRecycleAdapter;
import com.obrerel.util.BitmapUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.core.BaseAdFragment;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import java.util.List;

public class ChangerCoverOnlineFragment extends BaseAdFragment {

    @BindView(R.id.content_layout)
    TextView mNoResultLayout;
    @BindView(R.id.error_layout)
    RelativeLayout errorLayout;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.item_ok_layout)
    TextView itemOkLayout;
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;

    LayoutInflater inflater;
    private OnlineImgListRecycleAdapter imageAdapter;
    /**
     * Null until the first successful response, and replaced on every load.
     */
    private List<OnlineImg> imageList;
    /**
     * Set when a grid item reports its position; the confirm button does nothing while this is
     * empty.
     */
    private String selectedImageUrl;
    /**
     * Inflated from the stub on the first showLoading call and reused afterwards, since a ViewStub
     * can be inflated only once.
     */
    private View loadingView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_changer_cover_layout, container, false);
        ButterKnife.bind(this, view);
        this.inflater = inflater;
        initRecycler();
        showLoading(true);
        loadOnlineImages();
        setupErrorRetry();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupErrorRetry() {
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.INVISIBLE);
                showLoading(true);
                loadOnlineImages();
            }
        });
    }

    private void initRecycler() {
        // The adapter reports the tapped item's position as an Integer. A null or negative value
        // is ignored; otherwise the URL is built from that entry's small icon id in imageList.
        ActionCallback listener = new ActionCallback() {
            @Override
            public void onAction(Object obj) {
                if (obj != null) {
                    int position = (int) obj;
                    if (position >= 0) {

                        selectedImageUrl = ItemCache.getInstance().buildMediaUrl(imageList.get(position).getSmIconID());

                    }
                }

            }
        };

        itemOkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(selectedImageUrl)) {
                    return;
                }
                // Glide delivers the downloaded bitmap to onResourceReady, which saves it under a
                // fixed cache file name, so each pick overwrites the previous one.
                ImageLoader.loadBitmapPlaceholder(getActivity(), selectedImageUrl, 0, new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        String photoPath = BitmapUtils.saveJpegToCache(getActivity(), resource, "playlistCropperMusicApp.jpg");
                        // The icon-change event is posted before the close message, with false as
                        // the event's second argument.
                        LiveEventBus.get("notification_change_header_icon_img_response").post(new DetailColActivity.IconChangeEvent(photoPath, false));
                        LiveEventBus.get("close_change_cover_activity").post("close_change_cover_activity");
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        });

        // The adapter is built while imageList is still null; data reaches it later through
        // setImages.
        imageAdapter = new OnlineImgListRecycleAdapter(getActivity(), imageList, listener);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(imageAdapter);

    }

    private void loadOnlineImages() {
        // The request runs on the IO scheduler and its callbacks run on the main thread, where
        // views can be touched.
        ApiClient.getMainApi().getPlaylistOnlineImages().subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread()).
                subscribe(new ErrorObserver<PlaylistOnlineImageBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // A response that arrives after the fragment is detached returns before
                        // touching any views.
                        if (!isAdded()) {
                            return;
                        }
                        showLoading(false);
                        errorLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onData(PlaylistOnlineImageBean onlineImageBean) {
                        if (!isAdded()) {
                            return;
                        }
                        showLoading(false);
                        imageList = onlineImageBean.getImages();
                        imageAdapter.setImages(imageList);
                        imageAdapter.notifyDataSetChanged();
                        recycler.getAdapter().notifyDataSetChanged();

                        // A null list shows the no-result text; an empty list shows it and hides
                        // the grid; a non-empty list hides the error layout.
                        if (imageList == null) {
                            mNoResultLayout.setVisibility(View.VISIBLE);
                        } else if (imageList.size() == 0) {
                            mNoResultLayout.setVisibility(View.VISIBLE);
                            recycler.setVisibility(View.INVISIBLE);
                        } else {
                            errorLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                });
    }

    /**
     * Hides the loading view with INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private void showLoading(boolean show) {
        if (loadingView == null) {
            loadingView = loadBar.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

}
