/*
 * Comment input bar with a text field, a done button or a like label in the same slot, and an
 * emoji panel that takes the soft keyboard's place. A global layout listener compares the window's
 * visible bottom with the first value it saw to tell whether the keyboard is open, and sizes the
 * emoji panel to the keyboard height so switching between them keeps the bar still. A text watcher
 * re-evaluates the done button on each edit and clears a reply target when its "@name:" prefix is
 * backspaced. A Handler message shows the keyboard after a delay, and onDetachedFromWindow removes
 * the listeners and pending messages.
 */
package com.obrerel.kit.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrerel.biz.emoj.EmojiconEditText;
import com.obrerel.kit.widget.CirclePageIndicator;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Comment;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.UiUtils;
import com.obrerel.vendor.imgpicker.bean.ImageItem;
import com.galviza.obrerel.lite.R;
import emoji.EmojiPagerAdapter;
import emoji.EmojiPanel;
import skin.ColorGradient;

import java.util.Locale;

public class BottomInputText extends RelativeLayout implements View.OnClickListener {

    /**
     * Despite the name, the layout listener sets this to true when the visible frame has shrunk by
     * more than 150 px, i.e. the keyboard is open.
     */
    boolean emojiShown = false;
    /**
     * Set by the emoji toggle so the next frame change does not hide the panel; the listener
     * clears it after each change it handles.
     */
    boolean emojiRequested = false;

    private InputMethodManager inputMethodManager;
    private OnDoneListener doneListener;

    private ImageView emojiToggle;
    private TextView likeText;
    private Button doneButton;
    private View emojiLayout;
    private EmojiconEditText editInput;
    private View editLayout;
    private View bottomEditLayout;
    private Activity activity;
    private Comment replyComment;
    private ImageItem imageItem;
    /**
     * -1 is the "not set" value: setBackground leaves the layout's own background alone.
     */
    int backgroundColor = -1;

    int selectLimit = 1;
    /**
     * Computed in beforeTextChanged, so updateDoneButton sees whether the text was at least as
     * long as the full mention before the edit.
     */
    boolean mentionMatched = false;
    private View normalLayout;
    private TextWatcher textWatcher;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public BottomInputText(Context context) {
        super(context);
        initView(context);
    }

    public BottomInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * topOffset is subtracted from the measured keyboard height when sizing the emoji panel.
     */
    private void addLayoutListener(final Activity activity, int topOffset) {
        final ViewGroup.LayoutParams layoutParams = emojiLayout.getLayoutParams();
        Rect r = new Rect();
        layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    int lastBottom = 0;
                    int maxBottom = 0;

                    public void onGlobalLayout() {
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // The first measured bottom is kept as the keyboard-closed baseline.
                        if (maxBottom == 0) {
                            maxBottom = r.bottom;
                        }
                        // Only frame changes are handled, so repeated layouts with the same bottom
                        // do nothing.
                        if (r.bottom != lastBottom) {
                            // Example: baseline 2000 and new bottom 1200 gives 800 > 150, so the
                            // keyboard counts as open and with topOffset 0 the panel is sized to
                            // 800. The first change after creation never counts, because
                            // lastBottom is still 0.
                            emojiShown = (lastBottom != 0 && r.bottom < maxBottom && (maxBottom - r.bottom > 150));
                            if (emojiShown) {
                                normalLayout.setVisibility(VISIBLE);
                                layoutParams.height = maxBottom - r.bottom - topOffset;
                                emojiLayout.setLayoutParams(layoutParams);
                                // INVISIBLE rather than VISIBLE keeps the panel's size reserved
                                // under the keyboard without drawing it.
                                emojiLayout.setVisibility(INVISIBLE);
                                emojiToggle.setImageResource(R.drawable.btn_emoji_input_post);
                            } else {
                                if (emojiLayout.getVisibility() == VISIBLE) {
                                    normalLayout.setVisibility(VISIBLE);
                                } else {
                                    normalLayout.setVisibility(VISIBLE);
                                }
                                // If the keyboard closed without the toggle asking for the panel,
                                // the panel is hidden too.
                                if (!emojiRequested) {
                                    emojiLayout.setVisibility(GONE);
                                    emojiToggle.setImageResource(R.drawable.btn_emoji_input_post);
                                }
                            }
                            lastBottom = r.bottom;
                            emojiRequested = false;
                        }
                    }
                };
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void addTextWatcher() {
        textWatcher =
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence, int start, int count, int after) {
                        // Example: replying to "ann" gives "@ann:" (5 chars); text "@ann:" before
                        // a backspace sets the flag, and afterwards "@ann" matches the placeholder
                        // in updateDoneButton.
                        if (activity.isFinishing()) return;
                        if (null == replyComment) {
                            mentionMatched = false;
                            return;
                        }
                        String ma = "@" + replyComment.getUserName() + ":";
                        mentionMatched = charSequence.length() >= ma.length();
                    }

                    @Override
                    public void onTextChanged(
                            CharSequence charSequence, int start, int count, int after) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        updateDoneButton();
                    }
                };
        editInput.addTextChangedListener(textWatcher);
    }

    /**
     * The context is cast to Activity, so this view can only be created with an Activity context.
     */
    private void initView(Context context) {
        activity = (Activity) context;
        View view = View.inflate(context, R.layout.bottom_edit, this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        likeText = view.findViewById(R.id.txtLike);
        doneButton = view.findViewById(R.id.btnDone);
        emojiToggle = view.findViewById(R.id.imgToggleEmojiSofit);
        emojiLayout = view.findViewById(R.id.layoutEmoji);
        editInput = view.findViewById(R.id.editInput);
        editLayout = view.findViewById(R.id.layoutEdit);
        bottomEditLayout = findViewById(R.id.layoutBottomEdit);
        // This rounded background is replaced shortly after by initEditBackground.
        editLayout.setBackground(UiUtils.createRoundedBackground());
        normalLayout = findViewById(R.id.layoutNormal);
        emojiToggle.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        likeText.setOnClickListener(this);
        ViewPager pager = view.findViewById(R.id.viewpagerEmoji);
        CirclePageIndicator indicator = view.findViewById(R.id.circlePageIndicator);
        EmojiPanel emojiPanel = new EmojiPanel(context, editInput);
        emojiPanel.setMaxLength(1999);
        pager.setAdapter(new EmojiPagerAdapter(emojiPanel.getPages()));
        indicator.setViewPager(pager);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        // The 48 dp offset applies only when the emoji panel uses a non-default column count; the
        // layout listener subtracts it from the panel height.
        int topOffset = emojiPanel.getColumns() != EmojiPanel.defaultColumns ? DensityUtils.dpToPx(activity, 48.0F) : 0;

        //emoji input edit view set background
        initEditBackground();
        addLayoutListener(activity, topOffset);
        addTextWatcher();
        // Starts with the done button shown but disabled and the like label hidden.
        setIsShowLike(false);
        setBackground();
        adjustRussianTextSize();
    }

    /**
     * With no reply target and null text, nothing is changed.
     */
    private void updateDoneButton() {
        if (activity.isFinishing()) return;
        Editable editable = editInput.getText();
        boolean enable;
        if (replyComment != null) {
            String rc = "@" + replyComment.getUserName() + ":";
            String deletePlaceHolder = "@" + replyComment.getUserName();
            // The mention's colon was deleted: clear the input and the reply target.
            if (null != editable
                    && editable.toString().length() < rc.length()
                    && editable.toString().equals(deletePlaceHolder)
                    && mentionMatched) {
                // This setText re-enters the watcher while replyComment is still set, and that
                // nested call enables the button; the lines after it then override that with
                // imageItem != null.
                editInput.setText("");
                replyComment = null;
                enable = imageItem != null;
                if (showLike) {
                    setLikeVisible(enable);
                } else {
                    setBtnDoneEnable(enable);
                }
            } else {
                if (showLike) {
                    setLikeVisible(true);
                } else {
                    setBtnDoneEnable(true);
                }
            }
        } else if (editable != null) {
            // Whitespace-only text with no image keeps the button disabled.
            enable = editable.toString().trim().length() > 0 || imageItem != null;
            if (showLike) {
                setLikeVisible(enable);
            } else {
                setBtnDoneEnable(enable);
            }
        }
    }

    private void adjustRussianTextSize() {
        float textSize = activity.getResources().getDimension(R.dimen.buzz_content_post_size);
        Locale locale = FormatUtils.getLocale(activity);
        if (locale != null) {
            // For Russian the input and done text are shrunk by 2 dp, converted to pixels, from
            // the dimension value.
            if ("ru".equals(locale.getLanguage())) {
                textSize -= AppUtils2.dpToPx(2f);
                editInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    private void initEditBackground() {
        GradientDrawable GD = new GradientDrawable();
        GD.setCornerRadius(AppUtils2.dpToPx(15f));
        GD.setColor(SkinAttribute.imgColor5);
        GD.setStroke(1, 0x20FFFFFF);
        editLayout.setBackground(GD);
    }

    /**
     * Disabling removes the click listener, so a disabled button ignores taps, and it is drawn at
     * half alpha.
     */
    private void setBtnDoneEnable(boolean enable) {
        int color;
        if (enable) {
            doneButton.setOnClickListener(this);
            color = SkinAttribute.imgColor2;
            doneButton.setTextColor(Color.BLACK);
        } else {
            doneButton.setOnClickListener(null);
            color = ColorGradient.withScaledAlpha(0.5f, SkinAttribute.imgColor2);
            doneButton.setTextColor(ColorGradient.withScaledAlpha(0.5f, Color.WHITE));
        }

        // A background is created once with 4 dp corners and later only recolored. An existing
        // background must be a GradientDrawable or the cast fails.
        if (doneButton.getBackground() == null) {
            GradientDrawable GD = new GradientDrawable();
            GD.setCornerRadius(DensityUtils.dpToPx(getContext(), 4.0F));
            GD.setColor(color);
            doneButton.setBackground(GD);
        } else {
            GradientDrawable GD = (GradientDrawable) doneButton.getBackground();
            GD.setColor(color);
        }
    }

    /**
     * true hides the like label and shows the done button; false does the reverse.
     */
    private void setLikeVisible(boolean isVisible) {
        if (isVisible) {
            likeText.setVisibility(GONE);
            doneButton.setVisibility(VISIBLE);
        } else {
            likeText.setVisibility(VISIBLE);
            doneButton.setVisibility(GONE);
        }
    }

    public EmojiconEditText getEditInput() {
        return editInput;
    }

    public ImageItem getImageItem() {
        return imageItem;
    }

    /**
     * Clearing the text triggers the watcher, and setBtnDoneEnable then leaves done disabled, or
     * enabled but hidden when the like label is shown.
     */
    public void reset() {
        replyComment = null;
        imageItem = null;
        editInput.clearFocus();
        if (editInput.getText() != null) {
            editInput.getText().clear();
        }

        emojiLayout.setVisibility(GONE);
        emojiToggle.setImageResource(R.drawable.btn_emoji_input_post);
        // Not covered by the mention check, since both references were cleared above.
        setBtnDoneEnable(showLike);
    }

    public void hideKeyboard() {
        // Only hides when the layout listener has detected the keyboard as open.
        if (emojiShown && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        // One 1000 ms debounce covers all clicks: a tap 400 ms after the last accepted one is
        // ignored. A zero or negative difference is let through.
        long time = System.currentTimeMillis() - lastClickTime;
        if (time > 0 && time < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int id = view.getId();
        if (id == R.id.btnDone) {
            // Without a done listener the click does nothing; when logged out, the login dialog is
            // shown instead of onDone.
            if (doneListener != null) {
                if (UserManager.getInstance().isLoggedIn()) {

                    doneListener.onDone(editInput);
                } else {

                    LoginDialogHelper.showLoginDialogForSource(activity, 3);
                }
            }
        } else if (id == R.id.imgToggleEmojiSofit) {
            // Set before the keyboard is hidden, so the frame change that follows keeps the panel
            // shown.
            emojiRequested = true;
            // Panel already open: the toggle switches back to the keyboard at once through the
            // handler.
            if (emojiLayout.getVisibility() == VISIBLE) {
                showKeyboardDelayed(0);
            } else {
                emojiToggle.setImageResource(R.drawable.btn_keyboard_input_n);
                emojiLayout.setVisibility(VISIBLE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending keyboard messages are dropped first, since inputMethodManager is nulled below.
        // reset runs while the watcher is still attached so the button state updates, then the
        // listeners are removed.
        handler.removeCallbacksAndMessages(null);
        clearFocus();
        reset();
        inputMethodManager = null;
        doneListener = null;
        editInput.removeTextChangedListener(textWatcher);
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        textWatcher = null;
    }

    public void setOnDoneListener(OnDoneListener listener) {
        doneListener = listener;
    }

    /**
     * text must be non-null, as its length sets the cursor to the end. The keyboard opens 50 ms
     * later through the handler.
     */
    public void setInputText(Comment replyComment, String text) {
        this.replyComment = replyComment;
        imageItem = null;
        if (editInput != null) {
            editInput.setText(text);
            editInput.setSelection(text.length());
            showKeyboardDelayed(50);
        }
    }

    public void showKeyboardDelayed(long delayMillis) {
        handler.sendEmptyMessageDelayed(0, delayMillis);
    }

    private long lastClickTime;
    /**
     * The no-argument Handler binds to the looper of the thread creating the view. Message 0
     * focuses the input and opens the keyboard; 2 is InputMethodManager.SHOW_FORCED.
     */
    Handler handler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 0) {
                        editInput.setFocusable(true);
                        editInput.setFocusableInTouchMode(true);
                        editInput.requestFocus();
                        emojiToggle.setImageResource(R.drawable.btn_emoji_input_post);
                        inputMethodManager.showSoftInput(editInput, 2);
                    }
                }
            };

    public void setLikeCount(String likeCount) {
        likeText.setText(likeCount);
    }

    public void setOnLikeListener(OnLikeListener listener) {
    }

    /**
     * true shows the like label, hides the done button and leaves it enabled; false shows a
     * disabled done button.
     */
    public void setIsShowLike(boolean isShow) {
        showLike = isShow;
        setLikeVisible(!showLike);
        setBtnDoneEnable(showLike);
        invalidate();
    }

    public void setBackground() {
        if (backgroundColor != -1) {
            bottomEditLayout.setBackgroundColor(backgroundColor);
        }
    }

    boolean showLike;

    public void setOnHeightChangeListener(OnHeightChangeListener onHeightChangeListener) {
    }

    public void setBtnDoneText(int text) {
        doneButton.setText(text);
    }

    public void setSelectLimint(int selectLimint) {
        this.selectLimit = selectLimint;
    }

    public interface OnLikeListener {}

    public interface OnDoneListener {
        void onDone(EditText v);
    }

    public interface OnHeightChangeListener {}

    /**
     * Returns to keyboard mode visually: hides the panel, resets the toggle icon and hides the
     * keyboard if the IME is active.
     */
    public void setDefaultStatus() {
        emojiToggle.setImageResource(R.drawable.btn_emoji_input_post);
        emojiLayout.setVisibility(GONE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
        }
    }

    /**
     * Returns false when neither the keyboard nor the panel is showing; otherwise hides both and
     * returns true.
     */
    public boolean hideEmojiPanel() {
        if (!emojiShown && emojiLayout.getVisibility() != VISIBLE) {
            return false;
        } else {
            emojiToggle.setImageResource(R.drawable.btn_emoji_input_post);
            emojiLayout.setVisibility(GONE);
            normalLayout.setVisibility(VISIBLE);
            hideKeyboard();
            return true;
        }
    }
}
