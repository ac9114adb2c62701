/*
 * Feeds the bottom play bar's ViewPager with one page per playable item, bound from the item's
 * title, artist and cover. setItems copies the list with its last item added in front and its
 * first item added at the end, may insert an audio ad near the selected track, and fixes the page
 * count. instantiateItem reuses detached pages from a queue filled by destroyItem, and bindItem
 * swaps in the download cache's copy of a track or episode before bindItemView fills the texts and
 * image. A tap opens the full player unless the pager reports a drag.
 */
package app.playbar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.ads.AudioAdManager;
import app.image.ImageLoader;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.Playlist;
import com.obrerel.kit.widget.BottomView.BottomPlayBarViewPager;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FavoriteFmHelper;
import com.galviza.obrerel.lite.R;
import skin.SkinManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class BottomPlayBarAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Page count reported to the ViewPager; setItems sets it to at least 1 so an empty list still
     * shows one placeholder page.
     */
    private int itemCount = 0;
    private Activity activity;
    private List<Item> items = new ArrayList<>();
    /**
     * Position of the inserted ad in items, or -2 when no ad is in the list.
     */
    private int adIndex = -2;
    /**
     * Page views detached by destroyItem, waiting to be rebound by instantiateItem instead of
     * being inflated again.
     */
    private Queue<View> recycledViews;
    private String unknownText;
    private LayoutInflater inflater;
    private BottomPlayBarViewPager bottomPlayBar;
    private boolean lightSkin;

    public BottomPlayBarAdapter(Activity activity, @Nullable List<Item> data, boolean lightSkin) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.lightSkin = lightSkin;
        recycledViews = new ArrayDeque<>(10);
        unknownText = activity.getString(R.string.unknown);
        setItems(data);
    }

    /**
     * A position past the end of items binds the placeholder, which is what the single page of an
     * empty list gets. A track or episode is bound from its download-cache copy when one exists
     * for its ID, else from the list entry.
     */
    private void bindItem(View itemLayout, int position) {
        Item item = null;
        if (items.size() > position) {
            item = items.get(position);
        }
        if (item == null) {
            bindItemView(null, itemLayout);
        } else if (item instanceof MusicFile) {
            MusicFile musicFile = (MusicFile) item;
            MusicFile music = DownloadCacheManager.getInstance().getMusic(musicFile.getMusicID());
            if (music != null) {
                bindItemView(music, itemLayout);
            } else {
                bindItemView(item, itemLayout);
            }
        } else if (item instanceof Episode) {
            Episode episode = (Episode) item;
            Episode episodeCache = DownloadCacheManager.getInstance().getEpisode(episode.getEpisodeID());
            if (episodeCache != null) {
                bindItemView(episodeCache, itemLayout);
            } else {
                bindItemView(item, itemLayout);
            }
        } else if (item instanceof BPAudioAdBean) {
            bindItemView(item, itemLayout);

        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            View view = (View) object;
            container.removeView(view);
            recycledViews.add(view);
        }
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged,
        // so each rebuilt page is bound again from the current items.
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        return 1F;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A recycled view is reused as is and only rebound; layout_music is inflated only when the
        // queue is empty.
        View view = recycledViews.poll();
        if (view != null) {
            bindItem(view, position);
        } else {
            view = inflater.inflate(R.layout.layout_music, container, false);
            bindItem(view, position);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // A playlist that exists but is empty shows a prompt instead of opening the player. A null
        // playlist skips this check.
        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        if (playlist != null && playlist.getItemList().size() == 0) {
            com.obrerel.util.ToastUtils.showToastResId(R.string.choose_play);
            return;
        }

        // A move distance over 20 from the pager counts as a swipe, not a tap. setViewPager must
        // have been called before any click reaches here.
        if (bottomPlayBar.getMoveDis() > 20) {
            return;
        }

        Intent intent = new Intent(activity, MusicPlayerCoverActivity.class);
        intent.putExtra("is_bp_click", true);
        if (FavoriteFmHelper.isFmPlaying()) {
            intent.putExtra("TYPE_FM", "TYPE_FM");
        }
        // Opens the cover player with request code 202, marking the launch as a play-bar click and
        // adding the FM type when FM is playing.
        activity.startActivityForResult(intent, 202);
        activity.overridePendingTransition(R.anim.slide_in_to_bottom, R.anim.activity_fade_out);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Empties and drops the recycle queue and the item list; the adapter is not meant to be used
     * after this.
     */
    public void release() {
        if (recycledViews != null) {
            recycledViews.clear();
            recycledViews = null;
        }
        items.clear();
        items = null;
    }

    /**
     * For A, B, C the list becomes C, A, B, C, A, so the pages on either side of the real items
     * mirror the opposite end. A null or empty list leaves items empty.
     */
    public void setItems(List<Item> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            Item lastItem = items.get(items.size() - 1);
            Item item = items.get(0);
            this.items.add(0, lastItem);
            this.items.add(item);
        }

        BPAudioAdBean ad = AudioAdManager.getInstance().getAudioAd();

        if (!this.items.isEmpty() && null != ad){
            int curIndex = -1;
            // The selected index is read from the player's playlist and stays -1 when there is
            // none, in which case no ad is inserted.
            if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
                curIndex = PalmMusicPlayer.getInstance().getPlaylist().getSelectedIndex();
            }
            if (-1 != curIndex) {
                // The leading copy puts the selected track at position curIndex + 1. With the
                // selected index 1 (B in C, A, B, C, A), an enabled manager gives adIndex 3 and C,
                // A, B, ad, C, A. Otherwise it gives adIndex 2 and C, A, ad, B, C, A.
                if (AudioAdManager.getInstance().isEnabled()) {
                    adIndex = curIndex + 2;
                } else {
                    adIndex = curIndex + 1;
                }
                this.items.add(adIndex,ad);
            } else {
                adIndex = -2;
            }
        } else {
            adIndex = -2;
        }

        // An empty list still reports one page, which bindItem fills with the placeholder.
        itemCount = this.items.isEmpty() ? 1 : this.items.size();
    }

    public void setViewPager(BottomPlayBarViewPager bottomPlayBar) {
        this.bottomPlayBar = bottomPlayBar;
    }

    /**
     * Every bound view gets this adapter as its click listener, so a tap on any page goes to
     * onClick.
     */
    public void bindItemView(final Item item, final View view) {
        ImageView ivHead = view.findViewById(R.id.singer_headicon);
        TextView textName = view.findViewById(R.id.music_name);
        TextView textSinger = view.findViewById(R.id.singer);
        SkinManager.getInstance().setTextColor2(textName, Color.WHITE);
        SkinManager.getInstance().setTextColor2(textSinger, activity.getResources().getColor(R.color.color_60ffffff));

        view.setOnClickListener(this);

        // A null item shows the unknown text for both lines and loads the default icon with an
        // empty image id.
        if (item == null) {
            textName.setText(unknownText);
            textSinger.setText(unknownText);
            int placeholderResId = R.drawable.default_col_icon;
            String id = "";
            int bgColor = 0;
            // The image background is a resource color on a light skin, and the current skin's
            // imgColor10 otherwise.
            if (lightSkin) {
                bgColor = ContextCompat.getColor(activity, R.color.imgColor10_b);
            } else {
                bgColor = SkinAttribute.imgColor10;
            }
            ImageLoader.loadImageWithResource(ivHead, id, placeholderResId, bgColor);
            return;
        }

        if (textName == null) {
            return;
        }

        // Each field that is empty falls back to the unknown text. An episode with no author also
        // shows the unknown text as its second line.
        if (item instanceof MusicFile) {
            MusicFile music = (MusicFile) item;
            textName.setText(TextUtils.isEmpty(music.getName()) ? unknownText : music.getName());
            textSinger.setText(TextUtils.isEmpty(music.getArtist()) ? unknownText : music.getArtist());
        } else if (item instanceof Episode) {
            Episode episode = (Episode) item;
            textName.setText(TextUtils.isEmpty(episode.getTitle()) ? unknownText : episode.getTitle());
            textSinger.setText(episode.getBeAuthor() != null && !TextUtils.isEmpty(episode.getBeAuthor().getName()) ? episode.getBeAuthor().getName() : unknownText);
        } else if (item instanceof BPAudioAdBean) {
            BPAudioAdBean ad = (BPAudioAdBean) item;
            textName.setText(TextUtils.isEmpty(ad.getAdTitle()) ? unknownText : ad.getAdTitle());
            textSinger.setText(TextUtils.isEmpty(ad.getAdvertiserName()) ? unknownText : ad.getAdvertiserName());
        }
        // Cover source for the item, looked up with the "_150_150." size key and passed to the
        // image loader with the same placeholder and background as the null case.
        Object imageItemID = CoverCache.loadItemCover(item, "_150_150.");
        int placeholderResId = R.drawable.default_col_icon;
        int bgColor = 0;
        if (lightSkin) {
            bgColor = ContextCompat.getColor(activity, R.color.imgColor10_b);
        } else {
            bgColor = SkinAttribute.imgColor10;
        }
        ImageLoader.loadImageWithResource(ivHead, imageItemID, placeholderResId, bgColor);
    }
}
