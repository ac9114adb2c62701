/*
 * Draws a vertical strip of short labels, by default A to Z and "#", and turns touches on it into
 * selections. dispatchTouchEvent maps the touch y to an entry and stores it in selectedIndex. It
 * then tells the listener and shows a centred popup with that label. onDraw centres each label in
 * its row and uses the selected colour only when hasData is set. A once-per-second HideRunnable,
 * started by setVisibleDelay, counts down the shared countdown field, which touches refill, and
 * fades the parent out when it runs out. setAlphaData swaps in new labels and switches colours,
 * text size, typeface and popup style to a second set.
 */
package com.obrerel.kit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import ui.font.NunitoFonts;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

public class SlideView extends View {
  public interface OnLetterSelectedListener {
    void onLetterSelected(String letter);
  }

  /**
   * Default of 27 entries; row height, touch mapping and drawing all use the current array length.
   */
  private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
      "O", "P", "Q", "R",
      "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
  private float centerX;
  private float itemHeight;
  /**
   * Index of the highlighted entry, -1 for none; it is never checked against the array length, so
   * an index past the end simply highlights no row.
   */
  private int selectedIndex = -1;
  private int selTextColor = SkinAttribute.textColor6;
  private int defTextColor = SkinAttribute.textColor7;
  private boolean hasData = false;
  private final Paint paint = new Paint();
  private OnLetterSelectedListener listener;
  private Context context;
  private final TextView popupTextView;
  private PopupWindow popupWindow;
  boolean touching = false;
  boolean pressDown = false;
  /**
   * popupHandler carries the delayed popup dismissal; hideHandler carries the repeating
   * HideRunnable, which keeps reposting only while hideTask is non-null.
   */
  private final Handler popupHandler = new Handler();
  private final Handler hideHandler = new Handler();
  private Runnable hideTask;
  /**
   * Field initialisers run after the View constructor, so getResources is usable here; the
   * multi-window size is never changed by the style setters.
   */
  private float fontSizeMultiWindow =
      getResources().getDimensionPixelSize(R.dimen.slideview_fontsize_on_multi_window);
  private float fontSize = getResources().getDimensionPixelSize(R.dimen.slideview_fontsize);
  private float popupFontSize =
      getResources().getDimensionPixelSize(R.dimen.slideview_popup_fontsize);
  private int popupHeight = getResources().getDimensionPixelSize(R.dimen.slideview_popup_height);
  /**
   * Gap above the first row and below the last; onSizeChanged subtracts it twice, and touch
   * mapping and drawing add it back.
   */
  private float topPadding = getResources().getDimensionPixelSize(R.dimen.padding_5dp);
  private float availableHeight = 0;

  public SlideView(Context context) {
    this(context, null);
  }

  public SlideView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Builds the popup label once with a 5dp rounded background; applyDefaultStyles may later
   * replace its background, colour, size and padding.
   */
  public SlideView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    GradientDrawable drawable = new GradientDrawable();
    drawable.setCornerRadius(DensityUtils.dpToPx(this.context, 5.0F));
    drawable.setColor(SkinAttribute.bgColor3);
    this.popupTextView = new TextView(getContext());
    popupTextView.setBackground(drawable);
    popupTextView.setTextColor(SkinAttribute.textColor4);
    popupTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, popupFontSize);
    popupTextView.setGravity(Gravity.CENTER);
    paint.setFakeBoldText(true);
    paint.setAntiAlias(true);
  }

  /**
   * Called only from setAlphaData, so a strip that never gets data keeps the constructor's colours
   * and sizes. setPopupHeight has an effect only before the first popup is shown, because
   * showPopup creates the window once and reads popupHeight then.
   */
  private void applyDefaultStyles() {
    setSlideViewSelTextColor();
    setSlideViewDefTextColor();
    setSlideViewTextSize();
    setSlideViewTextBold();
    setPopupBgDrawable();
    setPopupTextColor();
    setPopupFontSize();
    setPopupTextBold();
    setPopupPaddingSize();
    setPopupHeight();
  }

  private boolean isViewVisible() {
    return getVisibility() == View.VISIBLE;
  }

  /**
   * The listener check guards the popup too: with no listener, touches still move the highlight
   * but show no popup.
   */
  private void selectLetter(int index) {
    if (listener != null) {
      listener.onLetterSelected(letters[index]);
      showPopup(index);
    }
  }

  /**
   * Ticks left before the strip hides. Example: ACTION_UP sets 1, the next tick makes it 0 and the
   * one after -1, so the fade starts on the second tick after release.
   */
  private int countdown = 1;

  // Ticks once per second and fades the view out once the countdown runs out.
  class HideRunnable implements Runnable {
    @Override
    public void run() {
      try {
        popupHandler.removeCallbacks(this);
        // Fires once the count drops below 0 while the view is still visible; after the fade
        // leaves it GONE, later ticks only keep decrementing.
        if (--countdown < 0 && isViewVisible()) {
          countdown = 0;
          fadeOutAndHide();
        }
        if (hideHandler != null) {
          if (hideTask != null) {
            hideHandler.postDelayed(this, 1000);
          }
        }
      } catch (Exception e) {

      }
    }
  }

  /**
   * Fades the parent over 600 ms, then hides this view and closes any popup. The parent stays at
   * alpha 0 until setVisibleDelay restores it. With no parent the view is hidden at once.
   */
  private void fadeOutAndHide() {
    View parent = (View) getParent();
    if (parent == null) {
      setVisibility(GONE);
      return;
    }
    parent.animate().alpha(0f).setDuration(600).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        setVisibility(GONE);
        if (popupWindow != null && popupWindow.isShowing()) {
          popupWindow.dismiss();
        }
      }
    });
  }

  /**
   * Cancelling the pending dismissal keeps the popup open when a new entry is chosen within a
   * second of a release. The window is created on first use, sized popupHeight both ways, and
   * always centred on the root view.
   */
  private void showPopup(int index) {
    popupHandler.removeCallbacks(dismissPopupTask);
    if (popupWindow == null) {
      popupWindow = new PopupWindow(popupTextView, popupHeight, popupHeight);
    }
    popupTextView.setText(letters[index]);

    if (popupWindow.isShowing()) {
      popupWindow.update();
    } else {
      popupWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
    }
  }

  /**
   * Returns true without calling super, so every event on the strip is consumed, and no touch
   * listener or onTouchEvent of this view ever runs.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    final int action = event.getAction();
    final float y = event.getY();
    final int oldChoose = selectedIndex;
    // Maps y, less topPadding, over availableHeight to an entry. With availableHeight 540,
    // topPadding 10, 27 entries and y 110, (int)((110 - 10) / 540 * 27) = 5, which is "F". Values
    // outside the view are dropped by the range checks below.
    final int touchedIndex = (int) ((y - topPadding) / availableHeight * letters.length);
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        touching = true;
        pressDown = true;
        // A press holds the strip visible for about ten ticks.
        countdown = 10;
        // Touching the entry that is already selected does not call the listener again, so it
        // fires once per change.
        if (oldChoose != touchedIndex) {
          if (touchedIndex >= 0 && touchedIndex < letters.length) {
            selectLetter(touchedIndex);
            selectedIndex = touchedIndex;
            invalidate();
          }
        }
        break;
      // Unlike a press, a drag selects only while the view is visible and refills the countdown
      // only when the entry changes, so resting on one entry lets the strip hide.
      case MotionEvent.ACTION_MOVE:
        if (oldChoose != touchedIndex) {
          if (isViewVisible()) {
            if (touchedIndex >= 0 && touchedIndex < letters.length) {
              selectLetter(touchedIndex);
              selectedIndex = touchedIndex;
              countdown = 10;
              invalidate();
            }
          }
        }
        break;
      // Release keeps the selection and shortens the countdown to one tick; other actions fall
      // through unchanged.
      case MotionEvent.ACTION_UP:
        touching = false;
        countdown = 1;
        schedulePopupDismiss();
        invalidate();
        break;
    }
    return true;
  }

  public void schedulePopupDismiss() {
    popupHandler.postDelayed(dismissPopupTask, 1000);
  }

  Runnable dismissPopupTask = new Runnable() {
    @Override
    public void run() {
      try {
        if (popupWindow != null && popupWindow.isShowing()) {
          popupWindow.dismiss();
        }
      } catch (Exception e) {
      }
    }
  };

  /**
   * Nulling hideTask stops an in-flight tick from reposting and lets a later setVisibleDelay start
   * a new ticker; removeCallbacksAndMessages also drops any scheduled popup dismissal.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
    if (popupHandler != null) {
      popupHandler.removeCallbacksAndMessages(null);
    }
    if (hideHandler != null) {
      hideHandler.removeCallbacks(this.hideTask);
      hideTask = null;
    }
  }

  /**
   * Precondition: the context must be a BaseActivity, since it is cast unchecked for every row to
   * pick the multi-window size.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Saved because reset() clears the typeface; the last line restores it so
    // setSlideViewTextBold's choice lasts into the next draw.
    final Typeface typeface = paint.getTypeface();
    for (int i = 0; i < letters.length; i++) {
      if (((BaseActivity) context).isInMultiWindowMode()) {
        paint.setTextSize(fontSizeMultiWindow);
      } else {
        paint.setTextSize(fontSize);
      }
      // Bold, anti-alias and typeface are set again on each pass because reset() at the end of the
      // loop clears them.
      paint.setTypeface(typeface);
      paint.setFakeBoldText(true);
      paint.setAntiAlias(true);
      if (i == selectedIndex && hasData) {
        paint.setColor(selTextColor);
      } else {
        paint.setColor(defTextColor);
      }
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      // The baseline centres the glyph span in its row. With topPadding 10, itemHeight 20, top -15
      // and bottom 4, fontTotalHeight is 11, so row 0 draws at 10 + (20 + 11) / 2 = 25.5 and row 3
      // at 85.5.
      float fontTotalHeight = -fontMetrics.top - fontMetrics.bottom;
      float xPos = centerX - paint.measureText(letters[i]) / 2;
      float yPos = topPadding + (i * itemHeight) + ((itemHeight + fontTotalHeight) / 2);
      canvas.drawText(letters[i], xPos, yPos, paint);
      paint.reset();
    }
    paint.setTypeface(typeface);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    availableHeight = h - topPadding * 2;
    itemHeight = availableHeight / letters.length;
    centerX = w / 2;
  }

  /**
   * Null or empty input keeps the current labels. The array is held by reference, so later edits
   * by the caller show on the next draw. selectedIndex is not reset. Before first layout
   * availableHeight is 0; onSizeChanged sets the real row height later.
   */
  public void setAlphaData(String[] alphaData) {
    if (alphaData == null || alphaData.length <= 0) {
      return;
    }
    letters = alphaData;
    itemHeight = availableHeight / alphaData.length;
    applyDefaultStyles();
    invalidate();
  }

  /**
   * Does not call the listener or show a popup.
   */
  public void setChoose(int index) {
    selectedIndex = index;
    invalidate();
  }

  /**
   * Takes effect on the next draw; it does not invalidate.
   */
  public void setHasData(boolean hasData) {
    this.hasData = hasData;
  }

  public void setOnItemClickListener(OnLetterSelectedListener listener) {
    this.listener = listener;
  }

  public void setPopupBgDrawable() {
    Drawable drawable = getResources().getDrawable(R.drawable.artist_selected_icon_bg);
    drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    if (popupTextView != null) {
      popupTextView.setBackground(drawable);
    }
  }

  public void setPopupFontSize() {
    popupFontSize =
        getResources().getDimensionPixelSize(R.dimen.slideview_popup_fontsize_17sp);
    if (popupTextView != null) {
      popupTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, popupFontSize);
    }
  }

  /**
   * With WRAP_CONTENT the popup sizes itself to its text and padding.
   */
  public void setPopupHeight() {
    popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  /**
   * Padding on the end side only shifts the centred letter toward the start.
   */
  public void setPopupPaddingSize() {
    int paddingSize = getResources().getDimensionPixelSize(R.dimen.padding_10dp);
    if (popupTextView != null) {
      popupTextView.setPaddingRelative(0, 0, paddingSize, 0);
    }
  }

  public void setPopupTextBold() {
    if (popupTextView != null) {
      NunitoFonts.applyTypeface(popupTextView, Typeface.BOLD);
    }
  }

  public void setPopupTextColor() {
    if (popupTextView != null) {
      popupTextView.setTextColor(SkinAttribute.textColor1);
    }
  }

  public void setPressDown(boolean press) {
    pressDown = press;
  }

  public void setSlideViewDefTextColor() {
    defTextColor = SkinAttribute.textColor5;
  }

  public void setSlideViewSelTextColor() {
    selTextColor = SkinAttribute.textColor1;
  }

  public void setSlideViewTextBold() {
    paint.setTypeface(NunitoFonts.getNunitoSans(getContext()));
  }

  public void setSlideViewTextSize() {
    fontSize = getResources().getDimensionPixelSize(R.dimen.slideview_fontsize_10sp);
  }

  /**
   * Refills the countdown and undoes a finished fade. The ticker starts only once, and later calls
   * just refill. Example: delay 3 counts 2, 1, 0, -1, so the fade starts about four ticks on.
   */
  public void setVisibleDelay(int delay) {
    countdown = delay;
    if (!isViewVisible()) {
      setVisibility(VISIBLE);
      View parent = (View) getParent();
      if (parent != null) {
        parent.setAlpha(1f);
      }
    }
    if (this.hideTask != null) {
      return;
    }
    this.hideTask = new HideRunnable();
    hideHandler.postDelayed(this.hideTask, 1000);
  }
}
