/*
 * Builds a Facebook Story share: it loads a cover image for the shared item, composes a titled
 * card over a blurred copy of that image, then logs in and opens the story dialog. Control goes
 * from share through loadIcon, onIconLoaded, shareBitmap, composeShareImage and buildShareImage,
 * and then through a blur step into shareStoryWithBackground and shareStory. init has to run
 * before share, because it stores the activity and creates the callback manager and the dialog.
 * The host has to pass activity results to onActivityResult, or the login and share callbacks
 * never fire.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Artist;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Ower;
import com.obrerel.model.UWNCWebViewShareBean;
import com.obrerel.model.User;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.ImageBlurUtil;
import com.obrerel.util.ToastUtils;
import com.obrerel.lib.util.StringUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareStoryContent;
import com.facebook.share.widget.ShareDialog;
import com.galviza.obrerel.lite.R;

import app.core.AppFlags;

import java.util.Collections;

public class FacebookStoryShare extends ShareChannel {

  /**
   * All three are set only by init, and only when AppFlags.daemonsStopped is true; until then they
   * stay null.
   */
  private CallbackManager callbackManager;
  private ShareDialog shareDialog;
  private Activity activity;

  // 没有图片地址时为 true，分享图会叠加默认背景
  private boolean noImageUrl;

  public FacebookStoryShare(int requestCode) {
    super(requestCode);
  }

  @Override
  public String getSrModel() {
    return "FB_STORIES";
  }

  @Override
  public boolean isInstalled() {
    // Uses the activity stored by init, so it should be called after init.
    return AppUtils2.isAppLaunchable("com.facebook.katana", activity);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // While the flag is false this only initializes the SDK and returns, so the result does not
    // reach the callback manager.
    if (!AppFlags.daemonsStopped) {
      FacebookSdk.sdkInitialize(MusicApplication.getInstance());
      return;
    }
    // One manager serves both the login callback from shareStory and the dialog callback from
    // registerShareCallback, so this single call drives both.
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void release() {}

  @Override
  public void share(ShareContent shareContent, String url) {
    // The base share runs first, even when the flag check below ends the call.
    super.share(shareContent, url);
    if (!AppFlags.daemonsStopped) {
      FacebookSdk.sdkInitialize(MusicApplication.getInstance());
      return;
    }
    if (!AppUtils2.isAppLaunchable("com.facebook.katana", activity)) {
      if (listener != null) {
        listener.onNotInstalled(requestCode);
      }
      return;
    }

    // Returns without any listener callback, so the caller hears nothing for content with no
    // image.
    if (hasNoImage(shareContent)) return;

    if (ShareDialog.canShow(ShareStoryContent.class)) {
      // imagePath and bitmap come from the base class; when there is no path the image is built
      // from scratch, otherwise the held bitmap is shared directly.
      if (imagePath == null) {
        loadIcon(shareContent);
      } else {
        shareStory(shareContent, bitmap);
      }
    } else {
      if (listener != null) {
        listener.onError(requestCode);
      }
    }
  }

  /**
   * Wraps the bitmap as the story background, then starts a Facebook login; the story dialog opens
   * only in the login success callback.
   */
  private void shareStory(ShareContent shareContent, Bitmap bitmap) {
    SharePhoto photo =
        new SharePhoto.Builder()
            .setBitmap(bitmap)
            .build();
    // The attribution link is the content URL run through buildShareUri, so the story links back
    // to the shared page.
    String shareWebLink = buildShareUri(shareContent.getUrl()).toString();
    ShareStoryContent storyContent =
        new ShareStoryContent.Builder()
            .setBackgroundAsset(photo) // 设置背景图
            .setAttributionLink(shareWebLink)
            .build();
    // A new login callback is registered on each share, before the login starts, so it is in place
    // when the result comes back.
    LoginManager.getInstance()
        .registerCallback(
            callbackManager,
            new FacebookCallback<LoginResult>() {
              @Override
              public void onSuccess(LoginResult loginResult) {
                // 登录成功后调用分享
                if (shareDialog != null) shareDialog.show(storyContent);
              }

              @Override
              public void onCancel() {
                if (listener != null) {
                  listener.onCancel(requestCode);
                }
              }

              @Override
              public void onError(FacebookException e) {
                if (listener != null) {
                  listener.onError(requestCode);
                }
              }
            });
    // Asks only for public_profile; the outcome arrives through onActivityResult and the callback
    // manager.
    LoginManager.getInstance()
        .logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
  }

  /**
   * Must run before share and shareStory; if the flag is false it only initializes the SDK and
   * leaves every field unset.
   */
  public void init(Activity activity) {
    if (!AppFlags.daemonsStopped) {
      FacebookSdk.sdkInitialize(MusicApplication.getInstance());
      return;
    }
    this.activity = activity;
    callbackManager = CallbackManager.Factory.create();
    shareDialog = new ShareDialog(activity);
    // Sends the dialog's success, cancel and error results to the listener under this channel's
    // requestCode.
    registerShareCallback();
  }

  private void registerShareCallback() {
    shareDialog.registerCallback(
        callbackManager,
        new FacebookCallback<Sharer.Result>() {
          @Override
          public void onSuccess(Sharer.Result result) {
            if (listener != null) {
              listener.onSuccess(requestCode, trackTag);
            }
          }

          @Override
          public void onCancel() {
            if (listener != null) {
              listener.onCancel(requestCode);
            }
          }

          @Override
          public void onError(FacebookException exception) {
            if (listener != null) {
              listener.onError(requestCode);
            }
          }
        });
  }

  /** Facebook 没有图片则无法分享 */
  private boolean hasNoImage(ShareContent shareContent) {
    // A null content counts as having no image.
    if (StringUtils.isNull(shareContent)) return true;
    // Only PlatformShareBean objects are checked for an image; any other object type is treated as
    // having one.
    if (shareContent.getShareObj() instanceof UWNCWebViewShareBean.PlatformShareBean) {
      return StringUtils.isEmpty(
          ((UWNCWebViewShareBean.PlatformShareBean) shareContent.getShareObj()).getImage());
    }
    return false;
  }

  /**
   * Picks an image id only for ColDetail items, with the big icon first and the small or low icon
   * as fallback; other types keep an empty id.
   */
  private void loadIcon(ShareContent shareContent) {
    Object shareObj = shareContent.getShareObj();
    String imageID = "";
    if (shareObj instanceof ColDetail) {
      Col col = ((ColDetail) shareObj);
      imageID = col.getBigIconID();
      if (TextUtils.isEmpty(imageID)) imageID = col.getSmIconIdOrLowIconId();
    }
    // Falls back to the content's own image URL when no media URL comes from the id.
    String imageUrl = ItemCache.getInstance().buildMediaUrl(imageID);
    if (TextUtils.isEmpty(imageUrl)) imageUrl = shareContent.getImageUrl();
    // The flag is set here on every load, and it decides whether the card goes over the
    // default background. Loading still runs with the empty URL.
    noImageUrl = TextUtils.isEmpty(imageUrl);
    // The loaded bitmap continues through onIconLoaded into shareBitmap.
    ShareImageHelper.loadImage(
        shareContent, imageUrl, bitmap -> onIconLoaded( shareContent, bitmap));
  }

  private void shareBitmap(ShareContent shareContent, Bitmap bitmap) {
    // A failed load shows a toast and stops, without notifying the listener.
    if (bitmap == null) {
      ToastUtils.showToastResId(R.string.img_url_empty);
      return;
    }
    // Each step value that compressBitmap reports goes on to buildShareImage as the percentage for
    // drawing the card.
    ShareImageHelper.compressBitmap(
        bitmap,
        (ShareImageHelper.StepCallback)
            step -> composeShareImage(shareContent, bitmap, step));
  }

  private void composeShareImage(ShareContent shareContent, Bitmap bitmap, int percentage) {
    buildShareImage(shareContent, bitmap, percentage);
  }

  private void onIconLoaded(ShareContent shareContent, Bitmap bitmap) {
    shareBitmap(shareContent, bitmap);
  }

  private void shareStoryWithBackground(
      ShareContent shareContent, Bitmap background, Bitmap shareImage) {
    Bitmap finalBackground = ShareImageHelper.composeBackground(activity, background, shareImage);
    shareStory(shareContent, finalBackground);
  }

  /**
   * Builds the foreground card from the title, a resolved author name and the step percentage,
   * then picks one of two ways to build the blurred background.
   */
  private void buildShareImage(ShareContent shareContent, Bitmap bitmap, int percentage) {
    Object shareObj = shareContent.getShareObj();

    // 标题
    String title = shareContent.getTitle();

    // 作者
    String artistName = "";
    // For collections the author is the artist name, then the owner's user name, then the owner's
    // name, and finally the unknown string.
    if (shareObj instanceof ColDetail) {
      Col col = ((ColDetail) shareObj);
      Artist artist = col.getArtist();
      if (artist != null) {
        artistName = artist.getName();
      }
      if (TextUtils.isEmpty(artistName)) {
        Ower ower = col.getOwner();
        if (ower != null) {
          artistName = ower.getUserName();
          if (TextUtils.isEmpty(artistName)) {
            artistName = ower.getName();
          }
        }
      }

      // This override sits inside the ColDetail branch, so it applies only when the object is also
      // an ArtistInfo.
      if ("ARTIST".equals(shareContent.getShareType())) {
        if (shareObj instanceof ArtistInfo) {
          artistName = activity.getResources().getString(R.string.on_obrerel_lite);
        }
      }
      // The unknown fallback is skipped when activity is null, which can leave the name empty.
      if (TextUtils.isEmpty(artistName) && activity != null) {
        artistName = activity.getResources().getString(R.string.unknown);
      }
    } else if (shareObj instanceof MusicFile) {
      // Songs and music files give the artist name, or an empty string when there is no artist; no
      // unknown fallback is used.
      artistName = ((MusicFile) shareObj).getBeArtist() != null ? ((MusicFile) shareObj).getBeArtist().getName() : "";
    } else if (shareObj instanceof Music) {
      artistName = ((Music) shareObj).getBeArtist() != null ? ((Music) shareObj).getBeArtist().getName() : "";
    } else if (shareObj instanceof User) {
      User user = (User) shareObj;
      String name = user.getName();
      // Users show their display name, or their user name when that is empty.
      artistName = TextUtils.isEmpty(name) ? user.getUserName() : name;
    } else if (shareObj instanceof ShowDTO) {
      artistName = ((ShowDTO) shareObj).getAuthor();
      if (TextUtils.isEmpty(artistName) && activity != null) {
        artistName = activity.getResources().getString(R.string.unknown);
      }
    } else if (shareObj instanceof Episode) {
      artistName = ((Episode) shareObj).getAuthor();
      if (TextUtils.isEmpty(artistName) && activity != null) {
        artistName = activity.getResources().getString(R.string.unknown);
      }
    }
    Bitmap shareImage = ShareImageHelper.drawShareCard(activity, bitmap, percentage, title, artistName, noImageUrl);

    shareImage = ShareImageHelper.finishCard(shareImage);

    // 水印
    if (noImageUrl) {
      Bitmap shareBackground = ShareImageHelper.loadBackground(activity);
      shareImage = ShareImageHelper.overlay(shareBackground, shareImage);
    }
    Bitmap watermark = ShareImageHelper.getWatermark(activity);
    shareImage = ShareImageHelper.addWatermark(shareImage, watermark);

    // Both paths blur the original cover bitmap, not the composed card. One runs synchronously
    // with radius 20, scale 0.5 and an alpha color; the other runs asynchronously with value 15
    // and continues in onBlurredBackground.
    if (AppUtils2.shouldShowPromptLevel2()) {
      int withAlpha = activity.getResources().getColor(R.color.color_95000000);
      Bitmap background =
          ImageBlurUtil.blurBitmap(MusicApplication.getInstance().getApplicationContext(), bitmap, 20, 0.5f, withAlpha);
      shareStoryWithBackground(shareContent, background, shareImage);
    } else {
      // Copied into a final local because shareImage is reassigned above, and a lambda may capture
      // only effectively final variables.
      Bitmap finalShareImage = shareImage;
      BitmapUtils.applyAlphaAsync(
          bitmap,
          15,
          res -> {
            onBlurredBackground(shareContent, finalShareImage, res);
          });
    }
  }

  /**
   * The async result is the background and the card is the foreground, matching the argument order
   * of shareStoryWithBackground.
   */
  private void onBlurredBackground(
      ShareContent shareContent, Bitmap foreGround, Bitmap background) {
    shareStoryWithBackground(shareContent, background, foreGround);
  }
}
