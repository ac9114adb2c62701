/*
 * Builds share images in separate bitmap steps. loadImage delivers the cover, and resolveStyle and
 * compressBitmap turn it into a text style and a cover percentage. card draws the cover and two
 * text lines on a 720x920 card, and text renders the app name as the header, logo and watermark.
 * onBackground centres a finished piece on a 1080x1920 story image.
 */
package app.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.util.BitmapCallback;
import com.obrerel.util.BitmapUtils;
import com.galviza.obrerel.lite.R;

/**
 * Draws the share images of the Instagram and Facebook Story channels: a card with the cover,
 * title and subtitle, a header, the app's logo and watermark, laid over a 1080x1920 background.
 */
public final class ShareImageHelper {

    /**
     * Story canvas size in pixels; onBackground always produces exactly this size.
     */
    private static final int STORY_WIDTH = 1080;
    private static final int STORY_HEIGHT = 1920;
    /**
     * Width of the card and side of its cover square; the placeholder cover is also this square.
     */
    private static final int CARD_SIZE = 720;
    /**
     * Fill of the placeholder cover used when no URL is given.
     */
    private static final int COVER_COLOR = 0xFF3A5A8C;
    private static final int BACKGROUND_COLOR = 0xFF1B2436;

    /** Receives a step value: a style id or a percentage. */
    public interface StepCallback {
        void onStep(int step);
    }

    private ShareImageHelper() {
    }

    /** Loads the cover; without a URL a plain cover stands in. The callback runs on the main thread. */
    public static void loadImage(ShareContent content, String url, BitmapCallback callback) {
        // An empty or null URL skips Glide and hands back a 720x720 placeholder at once.
        if (TextUtils.isEmpty(url)) {
            callback.onBitmapLoaded(solid(CARD_SIZE, CARD_SIZE, COVER_COLOR));
            return;
        }
        // Loading through the application context ties the request to no activity lifecycle.
        Glide.with(MusicApplication.getInstance()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.onBitmapLoaded(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onBitmapLoaded(null);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** Style 1 (dark text) for a light cover, 0 (light text) for a dark one. */
    public static void resolveStyle(Bitmap bitmap, StepCallback callback) {
        // Scaling to one pixel with filtering averages the cover into a single colour.
        int c = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0);
        // Weights 0.299, 0.587 and 0.114 give perceived brightness from 0 to 255; for example grey
        // 200,200,200 gives 200, above 160, so style 1, while 128,128,128 gives style 0.
        int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        callback.onStep(luminance > 160 ? 1 : 0);
    }

    /** Hands on the percentage at which the cover fits the card. */
    public static void compressBitmap(Bitmap bitmap, StepCallback callback) {
        // The floor of 1 avoids dividing by zero for an empty bitmap; a 1440x900 cover gives
        // 720*100/1440 = 50, and any cover 720 or smaller caps at 100.
        int longest = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()));
        callback.onStep(Math.min(100, CARD_SIZE * 100 / longest));
    }

    public static Bitmap drawContent(Activity activity, Bitmap cover, int styleId, String title,
                                     String subtitle, boolean useDefaultImage) {
        // Style 1 gives black text on a white card, any other id white text on a black card; the
        // cover always fills the full square.
        return card(cover, 100, title, subtitle, styleId == 1 ? Color.BLACK : Color.WHITE,
                styleId == 1 ? Color.WHITE : Color.BLACK);
    }

    public static Bitmap drawShareCard(Activity activity, Bitmap cover, int percentage, String title,
                                       String artistName, boolean noImageUrl) {
        // Always white text on a black card, with the cover shrunk to the given percentage.
        return card(cover, percentage, title, artistName, Color.WHITE, Color.BLACK);
    }

    /** Scales the card to the width that leaves it 1/1.95 of the story's height. */
    public static Bitmap scaleContent(Bitmap content) {
        // The 720x920 card gets scale 1920/1.95/920, about 1.07, and becomes 770x984.
        float scale = STORY_HEIGHT / 1.95f / content.getHeight();
        return Bitmap.createScaledBitmap(content, Math.max(1, (int) (content.getWidth() * scale)),
                Math.max(1, (int) (content.getHeight() * scale)), true);
    }

    /**
     * The app name at 48 px; text pads it so the bitmap is the measured width plus 16, by 72 tall.
     */
    public static Bitmap createHeader(Activity activity) {
        return text(activity.getString(R.string.app_name), 48, Color.WHITE);
    }

    /** The header above the content, centred. */
    public static Bitmap attachHeader(Bitmap header, Bitmap content) {
        // Both parts are centred across the wider of the two widths, with the header on top.
        int width = Math.max(header.getWidth(), content.getWidth());
        Bitmap out = Bitmap.createBitmap(width, header.getHeight() + content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(header, (width - header.getWidth()) / 2f, 0, null);
        canvas.drawBitmap(content, (width - content.getWidth()) / 2f, header.getHeight(), null);
        return out;
    }

    public static Bitmap createLogo(Activity activity) {
        return text(activity.getString(R.string.app_name), 32, Color.WHITE);
    }

    /** The logo in the bottom right corner. */
    public static Bitmap attachLogo(Bitmap target, Bitmap logo) {
        // Drawing needs a mutable bitmap, so a copy is drawn on; the logo sits 16 px in from the
        // right and bottom.
        Bitmap out = target.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(logo, out.getWidth() - logo.getWidth() - 16f,
                out.getHeight() - logo.getHeight() - 16f, null);
        return out;
    }

    public static Bitmap finishCard(Bitmap card) {
        return BitmapUtils.toRoundedCorners(card, 24);
    }

    public static Bitmap loadBackground(Activity activity) {
        return solid(STORY_WIDTH, STORY_HEIGHT, BACKGROUND_COLOR);
    }

    public static Bitmap getWatermark(Activity activity) {
        return text(activity.getString(R.string.app_name), 40, 0xCCFFFFFF);
    }

    /** The watermark centred under the image's bottom edge. */
    public static Bitmap addWatermark(Bitmap image, Bitmap watermark) {
        // The output is as tall as both and as wide as the wider, so nothing is cropped.
        Bitmap out = Bitmap.createBitmap(Math.max(image.getWidth(), watermark.getWidth()),
                image.getHeight() + watermark.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(image, (out.getWidth() - image.getWidth()) / 2f, 0, null);
        canvas.drawBitmap(watermark, (out.getWidth() - watermark.getWidth()) / 2f, image.getHeight(), null);
        return out;
    }

    public static Bitmap overlay(Bitmap background, Bitmap image) {
        return onBackground(background, image);
    }

    public static Bitmap drawOnBackground(Activity activity, Bitmap background, Bitmap content) {
        return onBackground(background, content);
    }

    public static Bitmap composeBackground(Activity activity, Bitmap background, Bitmap shareImage) {
        return onBackground(background, shareImage);
    }

    /** A story-sized image: the background stretched over it, the foreground centred. */
    private static Bitmap onBackground(Bitmap background, Bitmap foreground) {
        Bitmap out = Bitmap.createBitmap(STORY_WIDTH, STORY_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Painted first so a null background still leaves a solid fill; a given background is then
        // stretched over the whole canvas, ignoring its aspect ratio.
        canvas.drawColor(BACKGROUND_COLOR);
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, STORY_WIDTH, STORY_HEIGHT), null);
        }
        // The foreground is fitted into 90% of each side and never enlarged; a 1000x1200 image
        // gets scale min(0.972, 1.44) = 0.972 and is drawn 972x1166.4 at left 54, top 376.8.
        float scale = Math.min(1f, Math.min(STORY_WIDTH * 0.9f / foreground.getWidth(),
                STORY_HEIGHT * 0.9f / foreground.getHeight()));
        float w = foreground.getWidth() * scale, h = foreground.getHeight() * scale;
        canvas.drawBitmap(foreground, null, new RectF((STORY_WIDTH - w) / 2, (STORY_HEIGHT - h) / 2,
                (STORY_WIDTH + w) / 2, (STORY_HEIGHT + h) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** The cover at the given percentage of the card's width, with the two lines of text below. */
    private static Bitmap card(Bitmap cover, int percentage, String title, String subtitle,
                               int textColor, int cardColor) {
        // The percentage is clamped to 10..100; at 50 the cover is 360 px and starts 180 px in
        // from both left and top, centring it in the upper 720x720 square.
        int size = CARD_SIZE * Math.max(10, Math.min(100, percentage)) / 100;
        // The 200 pixels below the square hold the title baseline at 800 and the subtitle baseline
        // at 870; null texts draw as empty.
        Bitmap out = Bitmap.createBitmap(CARD_SIZE, CARD_SIZE + 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(cardColor);
        float left = (CARD_SIZE - size) / 2f;
        canvas.drawBitmap(cover, null, new RectF(left, left, left + size, left + size),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(52);
        canvas.drawText(title == null ? "" : title, CARD_SIZE / 2f, CARD_SIZE + 80, paint);
        paint.setTextSize(38);
        canvas.drawText(subtitle == null ? "" : subtitle, CARD_SIZE / 2f, CARD_SIZE + 150, paint);
        return out;
    }

    private static Bitmap text(String text, int size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        // 8 px of padding on each side, with the text drawn from x 8; the height is size plus 24
        // and the baseline sits at size plus 4.
        int width = Math.max(1, (int) paint.measureText(text) + 16);
        Bitmap out = Bitmap.createBitmap(width, size + 24, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawText(text, 8, size + 4, paint);
        return out;
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.eraseColor(color);
        return out;
    }
}
