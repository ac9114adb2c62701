/*
 * Runs the bottom share dialog: a ViewPager of share-card pages sits above either a templated
 * bottom panel or a no-templates panel, with a separate screenshot share view. bindShareContent
 * has to be called after construction and before show, because it stores the content, creates the
 * tracker that show uses, builds the pages and sets up each panel. One action listener, shared by
 * every page, toggles the panels and the close button, while a screenshot listener reports
 * captures and can dismiss the share view. For songs with no stream count, a network lookup fills
 * streamCount and then rebuilds the pages so a popularity badge page can appear.
 */
package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.obrerel.biz.adc.DisplayCutoutHelper;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.StringUtils;
import com.obrerel.model.Col;
import com.obrerel.model.DialogShareBean;
import com.obrerel.model.Music;
import com.obrerel.model.ShareTemplate;
import com.obrerel.model.StreamCountBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.mall.control.ShareActionListener;
import com.obrerel.ui.share.ShareCallbackHelper;
import com.obrerel.ui.share.ShareViewPagerAdapter;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.ui.share.view.AlbumShareView;
import com.obrerel.ui.share.view.ArtistShareView;
import com.obrerel.ui.share.view.BadgeShareView;
import com.obrerel.ui.share.view.DefaultShareView;
import com.obrerel.ui.share.view.ShareDialogBottomNoTemplatesView;
import com.obrerel.ui.share.view.ShareDialogBottomScreenshotView;
import com.obrerel.ui.share.view.ShareDialogBottomView;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import app.core.ActionCallback;
import app.net.ApiClient;
import app.net.ErrorObserver;
import prefs.PreferenceUtils;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.screenshot.ScreenshotEvents;
import app.screenshot.ScreenshotObserver;
import app.share.report.TemplateShareReporter;

import java.util.ArrayList;
import java.util.List;

public class ShareBottomDialog extends ShareBaseDialog implements View.OnClickListener {

  private ConstraintLayout guideLayout;
  private ImageView closeButton;
  private ShareDialogBottomView bottomShareView;

  private ShareContent shareContent;
  private ViewPager viewPager;
  private List<View> pageViews;
  private ShareDialogBottomNoTemplatesView noTemplatesShareView;
  /**
   * Static, so it is shared by every instance and keeps the path of the last screenshot taken
   * while no panel was showing.
   */
  public static String lastScreenShotPath;
  /**
   * Starts empty so the first screenshot path always counts as new.
   */
  private String previousScreenShotPath = "";
  private TemplateShareReporter shareTracker;
  private ShareDialogBottomScreenshotView screenshotShareView;
  /**
   * Filled only by loadStreamCount; it stays 0 until that response arrives.
   */
  private int streamCount;

  /**
   * The context passed at construction, used to build the pages and to find a BaseActivity for
   * disposables.
   */
  private Context context2;

  public ShareBottomDialog(Context context, int dialogType) {
    super(context, dialogType);
    initView(context);
  }

  /**
   * Restarts the shared observer and adds a listener only when it is not registered, so repeated
   * panel toggles do not stack listeners.
   */
  private void registerScreenshotObserver() {
    ScreenshotObserver screenshotObserver = ScreenshotObserver.INSTANCE;
    boolean isRegistered = screenshotObserver.isRegistered();
    if (!isRegistered) {
      screenshotObserver.restart();
      registerScreenshotListener();
    }
  }

  private void initView(Context context) {
    this.context2 = context;
    setContentView(R.layout.dialog_comment_share_layout);
    LoginDialogHelper.setEdgeToEdge(this);
    // This registration happens at construction, before bindShareContent creates shareTracker.
    registerScreenshotListener();
    bindViews();
  }

  /**
   * Only MUSIC shares whose Music object reports zero streams trigger the lookup; all other
   * content keeps streamCount at 0.
   */
  private void checkStreamCount() {
    if (TextUtils.equals("MUSIC", shareContent.getShareType())) {
      Object object = shareContent.getShareObj();
      if (object instanceof Music) {
        Music currentMusic = (Music) object;
        String mid = currentMusic.getMusicID();
        long mstreamCount = ((Music) object).getStreamCount();
        if (mstreamCount == 0) {
          loadStreamCount(mid);
        }
      }
    }
  }

  private void loadStreamCount(String MusicID) {
    ApiClient.getMainApi()
        .getStreamCount(MusicID)
        .subscribeOn(Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<StreamCountBean>() {
              @Override
              protected void onData(StreamCountBean data) {
                if (data != null) {
                  StreamCountBean.DataDTO dataBean = data.getData();
                  if (dataBean != null) {
                    streamCount = dataBean.getStreamCount();
                    // Rebuilds the pages at the current index so the badge page can be added once
                    // the count is known, without moving the user to another page.
                    setupViewPager(
                        StringUtils.isNotNull(viewPager) ? viewPager.getCurrentItem() : 0);
                    bottomShareView.refreshTemplates(streamCount);
                  }
                }
              }

              @Override
              protected void onFailure(ResultException e) {}

              @Override
              public void onSubscribe(Disposable d) {
                // The subscription is kept in the activity's disposables only when the context is
                // a BaseActivity.
                if (context2 instanceof BaseActivity) {
                  ((BaseActivity) context2).disposables.add(d);
                }
              }
            });
  }

  private void bindViews() {
    viewPager = findViewById(R.id.viewPager);
    guideLayout = findViewById(R.id.cl_guide);
    closeButton = findViewById(R.id.iv_close);
    bottomShareView = findViewById(R.id.shareDialogBottomView);
    noTemplatesShareView = findViewById(R.id.shareDialogBottomNoTemplatesView);
    // Both extra panels start hidden; bindShareContent decides which panel is shown.
    noTemplatesShareView.hide();
    screenshotShareView = findViewById(R.id.shareDialogBottomScreenshotView);
    screenshotShareView.hide();
    guideLayout.setOnClickListener(this);
    closeButton.setOnClickListener(this);
  }

  /**
   * Rebuilds the page list in place and sets a new adapter. MUSIC and ALBUM get default, album and
   * artist pages, PLAYLIST gets default and album, ARTIST gets default and artist, and anything
   * else gets the default page only. Popular MUSIC, ALBUM and PLAYLIST shares also get a badge
   * page at the end.
   */
  private void setupViewPager(int currentIndex) {
    shareContent.toString();
    DefaultShareView defaultView =
        new DefaultShareView(context2, shareContent, createActionListener());

    if (pageViews == null) {
      pageViews = new ArrayList<>();
    } else {
      pageViews.clear();
    }

    boolean needShowBadgeView = isPopular(shareContent);
    String shareType = shareContent.getShareType();

    if ("MUSIC".equals(shareType)
        || "ALBUM".equals(shareType)) {
      AlbumShareView albumShareView =
          new AlbumShareView(context2, shareContent, createActionListener());
      ArtistShareView artistShareView =
          new ArtistShareView(context2, shareContent, createActionListener());
      pageViews.add(defaultView);
      pageViews.add(albumShareView);
      pageViews.add(artistShareView);
      if (needShowBadgeView) {
        BadgeShareView badgeShareView =
            new BadgeShareView(context2, shareContent, createActionListener(), streamCount);
        pageViews.add(badgeShareView);
      }
    } else if ("PLAYLIST".equals(shareType)) {
      AlbumShareView albumShareView =
          new AlbumShareView(context2, shareContent, createActionListener());
      pageViews.add(defaultView);
      pageViews.add(albumShareView);
      if (needShowBadgeView) {
        BadgeShareView badgeShareView =
            new BadgeShareView(context2, shareContent, createActionListener(), streamCount);
        pageViews.add(badgeShareView);
      }
    }
    else if ("ARTIST".equals(shareType)) {
      ArtistShareView artistShareView =
          new ArtistShareView(context2, shareContent, createActionListener());
      pageViews.add(defaultView);
      pageViews.add(artistShareView);
    }
     else {
      pageViews.add(defaultView);
    }

    viewPager.setAdapter(new ShareViewPagerAdapter(pageViews));
    viewPager.setCurrentItem(currentIndex);
  }

  /**
   * A collection uses its own stream count; a song with zero falls back to the fetched
   * streamCount. For example, 0 stored and 1500 fetched gives 1500, which is at least 1000, so the
   * badge page shows.
   */
  private boolean isPopular(ShareContent shareContent) {
    long playCount = 0;
    if (shareContent != null) {
      Object shareObj = shareContent.getShareObj();
      if (shareObj != null) {
        if (shareObj instanceof Col) {
          playCount = ((Col) shareObj).getStreamCount();
        } else if (shareObj instanceof Music) {
          playCount = ((Music) shareObj).getStreamCount();
          playCount = playCount == 0 ? streamCount : playCount;
        }
      }
    }
    return playCount >= 1000;
  }

  /**
   * Used by the screenshot view: runs the action, then records the chosen bean's track tag against
   * the current trackPage.
   */
  private void onShareBeanSelected(ActionCallback actionCallback, DialogShareBean bean) {
    if (bean != null) {
      actionCallback.onAction(bean);
      trackTag = bean.getTrackTag();
      shareTracker.onResult(trackPage, trackTag);
    }
  }

  /**
   * Used by the templated bottom panel, with the same steps as onShareBeanSelected.
   */
  private void onNoTemplateShareBeanSelected(ActionCallback actionCallback, DialogShareBean bean) {
    if (bean != null) {
      actionCallback.onAction(bean);
      trackTag = bean.getTrackTag();
      shareTracker.onResult(trackPage, trackTag);
    }
  }

  /**
   * Moves the pager to the chosen template and makes its tracker tag the current trackPage. A
   * click is reported only when reportClick is false.
   */
  private void onTemplateSelected(int index, ArrayList data, boolean reportClick) {
    if (data != null) {
      viewPager.setCurrentItem(index);
      trackPage = ((ShareTemplate) data.get(index)).getTrackerTag();
      screenshotShareView.setTrackTemplate();
      if (!reportClick) {
        shareTracker.reportTemplateClick(((ShareTemplate) data.get(index)).getTrackerTag());
      }
    }
  }

  private ShareDismissListener2 createGuideListener() {
    return new ShareDismissListener2() {
      @Override
      public void onDismiss() {
        // The first-run guide is offered only in templated mode; the close button hides in both
        // modes.
        if (!shareContent.isShareNoTemplatesView()) {
          showGuideIfNeeded();
        }
        closeButton.setVisibility(View.GONE);
      }

      public void showGuideIfNeeded() {
        // The preference is written as soon as the guide shows, so it appears once per install.
        if (!PreferenceUtils.getBoolean("share_guide_page_is_show", false)) {
          guideLayout.setVisibility(View.VISIBLE);
          PreferenceUtils.putBoolean("share_guide_page_is_show", true);
        }
      }
    };
  }

  private ShareViewProvider createScreenshotAction() {
    // Gives the screenshot and panel views the page under the pager's current index, which always
    // matches the page on screen.
    return this::currentPageView;
  }

  private View currentPageView() {
    return pageViews.get(viewPager.getCurrentItem());
  }

  private void registerScreenshotListener() {
    ScreenshotObserver.INSTANCE.addListener(
        new ScreenshotEvents.Listener() {
          @Override
          public void onFinish(String path) {}

          @Override
          public void onBegin(String path) {
            // Each distinct path is reported once, even when the event repeats.
            if (!previousScreenShotPath.equals(path)) {
              previousScreenShotPath = path;
              shareTracker.reportScreenshot();
            }
            // While either panel is visible the screenshot is only reported; otherwise the share
            // view is dismissed and the path is saved in the static field.
            if (bottomShareView.isShowing() || screenshotShareView.isVisible()) {
              return;
            }
            shareTracker.dismissShareView(path);
            lastScreenShotPath = path;
          }
        });
  }

  private ShareViewListener createActionListener() {
    return new ShareViewListener() {
      @Override
      public void onAction() {
        // An open screenshot view takes priority and is only closed. Otherwise the active panel is
        // toggled. Hiding a panel re-arms the screenshot observer and hides the close button, and
        // showing one closes the screenshot view first and shows the close button.
        if (screenshotShareView.isVisible()) {
          screenshotShareView.hide();
        } else if (shareContent.isShareNoTemplatesView()) {
          if (noTemplatesShareView.isVisible()) {
            noTemplatesShareView.hide();
            registerScreenshotObserver();
            closeButton.setVisibility(View.GONE);
          } else {
            if (screenshotShareView != null && screenshotShareView.isVisible()) {
              screenshotShareView.hide();
            }
            noTemplatesShareView.show();
            closeButton.setVisibility(View.VISIBLE);
          }
        } else {
          if (bottomShareView.isShowing()) {
            bottomShareView.hide();
            registerScreenshotObserver();
            closeButton.setVisibility(View.GONE);
          } else {
            if (screenshotShareView != null && screenshotShareView.isVisible()) {
              screenshotShareView.hide();
            }
            bottomShareView.show();
            closeButton.setVisibility(View.VISIBLE);
          }
        }
      }
    };
  }

  public boolean isScreenshotShowing() {
    return screenshotShareView.isVisible();
  }

  public boolean isBottomShowing() {
    return bottomShareView.isShowing();
  }

  /** True for content without templates: a screenshot then shows the plain share page. */
  public boolean isRandomTemplate() {
    return shareContent != null && shareContent.isShareNoTemplatesView();
  }

  /**
   * Opens the screenshot view only if it is not already visible, and hides the templated bottom
   * panel first; the no-templates panel is left as it is.
   */
  public void showScreenshot() {
    if (screenshotShareView != null) {
      if (!screenshotShareView.isVisible()) {
        if (bottomShareView != null && bottomShareView.isShowing()) {
          bottomShareView.hide();
        }
        screenshotShareView.show();
      }
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Restarts the shared observer after closing.
    ScreenshotObserver.INSTANCE.restart();
  }

  /**
   * Resource ids are not constants in library modules, which is why the lint warning about using
   * them in a switch is suppressed.
   */
  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Tapping the guide replaces it with the templated bottom panel and shows the close button.
      case R.id.cl_guide:
        guideLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        bottomShareView.show();
        break;
      case R.id.iv_close:
        dismiss();
        break;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    Window window = getWindow();
    if (window != null) {
      window.setWindowAnimations(R.style.AnimBottom);
      try {
        // Short-edges cutout mode is set only on API 28 and above; any exception here is ignored
        // and the dialog still shows.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
          WindowManager.LayoutParams lp = window.getAttributes();
          DisplayCutoutHelper.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
          window.setAttributes(lp);
        }
      } catch (Exception e) {
      }
    }
  }

  /** 先以不可获取焦点的方式显示，隐藏系统栏后再恢复焦点 */
  @Override
  public void show() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    super.show();
    LoginDialogHelper.hideSystemUi(getWindow().getDecorView());
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    // shareTracker exists only after bindShareContent, so show has to follow it.
    shareTracker.onReady();
  }

  public void bindShareContent(
      ShareCallbackManager shareCallbackManager,
      ShareContent shareContent,
      String page,
      String trackInfo,
      ShareActionListener shareListener,
      ActionCallback actionCallback) {
    // Stored first because the stream-count check, the tracker and setupViewPager all read it.
    this.shareContent = shareContent;
    checkStreamCount();
    shareTracker = new TemplateShareReporter(shareContent, this);
    shareCallbackManager.setShareCallback(
        ShareCallbackHelper.createShareListenerWithoutObject(this, page, trackInfo, shareListener));
    // Pages are built before the screenshot adapter, which reads pageViews through
    // createScreenshotAction.
    setupViewPager(0);
    screenshotShareView.setupAdapter(
        context2,
            this,
            shareContent,
        shareCallbackManager,
        bean -> onShareBeanSelected(actionCallback, bean),
        trackInfo,
        createScreenshotAction());
    // No-templates mode shows the plain panel and gives it an inline bean and template listener;
    // templated mode shows the guide and the bottom panel and passes the current streamCount,
    // which is often still 0 here and is refreshed later by loadStreamCount.
    if (shareContent.isShareNoTemplatesView()) {
      noTemplatesShareView.show();
      bottomShareView.hide();
      noTemplatesShareView.bind(
          context2,
          this,
          shareContent,
          shareCallbackManager,
          new ShareBeanListener() {
            @Override
            public void onShare(DialogShareBean bean) {
              if (bean != null) {
                actionCallback.onAction(bean);
                trackTag = bean.getTrackTag();
                shareTracker.onResult(trackPage, trackTag);
              }
            }
          },
          trackInfo,
          new TemplateListener() {
            @Override
            public void onTemplatesLoaded(
                int index, ArrayList<ShareTemplate> data, boolean reportClick) {
              if (data != null) {
                viewPager.setCurrentItem(index);
                trackPage = data.get(index).getTrackerTag();
                screenshotShareView.setTrackTemplate();
                if (!reportClick) {
                  shareTracker.reportTemplateClick(data.get(index).getTrackerTag());
                }
              }
            }
          },
          createGuideListener(),
          createScreenshotAction(),
          0);
    } else {
      noTemplatesShareView.hide();
      bottomShareView.showGuide();
      bottomShareView.show();
      bottomShareView.setup(
          context2,
          this,
          shareContent,
          shareCallbackManager,
          bean -> onNoTemplateShareBeanSelected(actionCallback, bean),
          trackInfo,
          this::onTemplateSelected,
          createGuideListener(),
          createScreenshotAction(),
          streamCount);
    }
  }
}
