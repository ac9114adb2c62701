/*
 * Shows an artist's profile details (country, artist type, bio, description) and a horizontal
 * strip of at most 12 videos, with a header that opens the full video list. The host must inject
 * the user, artist info, videos and load type through the setters before the view is created,
 * because bindViews reads them at that point. The root view is inflated once and reused across
 * view re-creations. onPageShow runs the info and video rendering at most once per fragment
 * instance, and the header click builds an intent from the same injected user and artist data.
 */
package app.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseAdFragment;
import app.recyclerview.EdgeSpacingDecoration;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.User;
import com.obrerel.ui.artist.activity.ArtistDetailVideoMoreActivity;
import com.obrerel.ui.search.adapter.GroupDetailItemAdapter;
import com.obrerel.util.BPLinearLayoutManager;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistMoreFragment extends BaseAdFragment implements View.OnClickListener {

  private BaseActivity activity;
  private View rootView;

  private TextView countryText;
  private TextView artistTypeText;
  private TextView bioText;
  private TextView aboutText;
  private ArtistInfo artistInfo;
  private User user;
  private RelativeLayout titleTopLayout;
  private TextView titleText;

  private RecyclerView recyclerView;
  private GroupDetailItemAdapter adapter;
  /**
   * Guards onPageShow so info and videos are rendered only the first time the page is shown.
   */
  private boolean loaded;
  /**
   * Defaults to -1; only the value 0 makes bindViews call onPageShow immediately, otherwise
   * rendering waits for the host to call onPageShow.
   */
  private int loadType = -1;
  /**
   * Raw list supplied by setVideos; showVideos may replace it with a 12-item copy, and onDestroy
   * clears whichever list the field then holds.
   */
  private List videos;

  private void openMoreVideos() {
    // Source data is always attached, even when null; name and uid are added only with a user, and
    // colID only with artist info.
    SourceEvtData data = activity.getSourceData();
    Intent intent = new Intent(getContext(), ArtistDetailVideoMoreActivity.class);
    if (this.user != null) {
      intent.putExtra("artistName", user.getName());
      intent.putExtra("owner", user.getUid());
    }
    intent.putExtra("SOURCE_EVTDATA_KEY", data);
    if (this.artistInfo != null) {
      intent.putExtra("colID", artistInfo.getColID());
    }
    startActivity(intent);
  }

  private void showVideos() {
    if (videos != null && videos.size() > 0) {
      // The count in the header comes from artistInfo.getVideoCount(), not from the list, so 40
      // videos on the server give a "(40)" suffix while the strip shows at most 12; it shows 0
      // when artistInfo is null.
      titleText.setText(
          getResources().getString(R.string.videos)
              + "("
              + (artistInfo == null ? 0 : artistInfo.getVideoCount())
              + ")");
      // Only the first 12 videos are shown here
      if (videos.size() > 12) {
        // A new list is built rather than a view of the old one; for example, 20 videos become the
        // items at indices 0 to 11, and the field then points to the copy.
        List newList = new ArrayList();
        for (int i = 0; i < 12; i++) newList.add(videos.get(i));
        videos = newList;
      }
      recyclerView.setVisibility(View.VISIBLE);
      titleTopLayout.setVisibility(View.VISIBLE);
      adapter = new GroupDetailItemAdapter(activity, R.layout.artist_detail_video_item, videos);
      getTrackSession().bindSingleAdapter(recyclerView, adapter, "ARTISTDETAIL_TAB_More", null);
      // The horizontal manager is installed only when the RecyclerView has no LinearLayoutManager
      // yet, so one set in the layout is kept.
      if (recyclerView.getLayoutManager() instanceof LinearLayoutManager == false) {
        LinearLayoutManager linearLayoutManager =
            new BPLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
      }
      recyclerView.addItemDecoration(
          new EdgeSpacingDecoration(activity, videos.size()));
      adapter.setTabName("More");
      recyclerView.setAdapter(adapter);
    } else {
      // With a null or empty list, the header is hidden along with the strip, so there is nothing
      // to click through to the full list.
      recyclerView.setVisibility(View.GONE);
      titleTopLayout.setVisibility(View.GONE);
    }
  }

  private void showInfo() {
    if (user != null) {
      if (!TextUtils.isEmpty(user.getCountry())) {
        countryText.setText(user.getCountry());
      } else {
        countryText.setText(R.string.none);
      }

      // Any sex code other than "M" or "G" falls through to the female singer label.
      if (user.getSex().equals("M")) {
        artistTypeText.setText(R.string.male_singer);
      } else if (user.getSex().equals("G")) {
        artistTypeText.setText(R.string.artist_group);
      } else {
        artistTypeText.setText(R.string.female_singer);
      }
      if (!TextUtils.isEmpty(user.getSign())) {
        bioText.setText(user.getSign());
      } else {
        bioText.setText(R.string.none);
      }
    }
    // The "none" text is used both when artistInfo is missing and when its description is empty.
    if (artistInfo != null) {
      aboutText.setText(
          TextUtils.isEmpty(artistInfo.getDescr())
              ? getResources().getString(R.string.none)
              : artistInfo.getDescr());
    } else {
      aboutText.setText(getResources().getString(R.string.none));
    }
  }

  private void bindViews(View root) {
    countryText = root.findViewById(R.id.country_tv);
    artistTypeText = root.findViewById(R.id.artist_type_tv);
    bioText = root.findViewById(R.id.bio_tv);
    aboutText = root.findViewById(R.id.about_tv);
    titleTopLayout = root.findViewById(R.id.title_top_layout);
    titleText = root.findViewById(R.id.title_text);
    recyclerView = root.findViewById(R.id.recycler_layout);
    // The header stays hidden until showVideos finds at least one video.
    titleTopLayout.setVisibility(View.GONE);
    showInfo();
    setListeners();
    if (loadType == 0) {
      onPageShow();
    }
  }

  private void setListeners() {
    titleTopLayout.setOnClickListener(this);
  }

  public void setArtistInfo(ArtistInfo artistInfo) {
    this.artistInfo = artistInfo;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public void setLoadType(int loadType) {
    this.loadType = loadType;
  }

  public void setVideos(List videos) {
    this.videos = videos;
  }

  /**
   * Re-renders the text fields after setUser or setArtistInfo; it needs bindViews to have run
   * first, because the TextView fields are null before that.
   */
  public void refreshInfo() {
    showInfo();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be a BaseActivity, or this cast throws ClassCastException.
    activity = (BaseActivity) context;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.title_top_layout:
        openMoreVideos();
        break;
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_artist_more, container, false);
      bindViews(rootView);
    } else {
      // On a later onCreateView the cached view is detached from its old parent so the container
      // can add it again; bindViews is not repeated.
      ViewGroup parentView = (ViewGroup) rootView.getParent();
      if (parentView != null) {
        parentView.removeView(rootView);
      }
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (adapter != null) {
      adapter.clearTrackPointAllViewsData();
    }
    if (videos != null) videos.clear();
  }

  @Override
  public void onPageShow() {
    if (!loaded) {
      loaded = true;
      showInfo();
      showVideos();
    }
  }
}
