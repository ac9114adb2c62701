/*
 * Collects a feedback category, a message and contact details, checks that each is non-blank, and
 * sends them through the main API on an IO thread. The screen closes once the server answers with
 * data. The chosen category lives in feedbackType: it starts from the launch extra written by
 * start, falls back to feedbackTypes[0] when that is empty, and changes as the user taps one of
 * six rows, whose check icons updateTypeSelection restyles. Launching with the feedback_type5
 * string marks the sixth row and stops all rows from taking taps. Two text watchers mirror the
 * current lengths of the message and contact fields into counters and are removed in onDestroy.
 */
package com.obrerel.ui.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.net.ResultException;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.google.gson.JsonObject;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import app.net.ErrorObserver;
import app.net.ApiClient;

import app.playbar.PlayBarFragment;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import skin.SkinManager;

import com.obrerel.lib.util.ActivityLauncher;

public class FeedbackActivity extends TransBaseActivity implements View.OnClickListener {

    /**
     * Category text that is sent; null or empty until onCreate fills it from the intent extra or
     * with feedbackTypes[0].
     */
    private String feedbackType;
    /**
     * Six tappable rows, one per category; onClick maps row n to feedbackTypes[n-1].
     */
    private FrameLayout feedbackType1Layout;
    private FrameLayout feedbackType2Layout;
    private FrameLayout feedbackType3Layout;
    private FrameLayout feedbackType4Layout;
    private FrameLayout feedbackType5Layout;
    private FrameLayout feedbackType6Layout;

    /**
     * Check marks for the six rows, in the same order as the rows and feedbackTypes; each row tap
     * styles exactly one as selected and the other five as unselected.
     */
    private ImageView checkIcon1;
    private ImageView checkIcon2;
    private ImageView checkIcon3;
    private ImageView checkIcon4;
    private ImageView checkIcon5;
    private ImageView checkIcon6;

    private EditText contentEdit;
    private EditText contactEdit;
    /**
     * Filled by FeedbackActivity_ViewBinding when onCreate calls ButterKnife.bind, so these four
     * fields must stay non-private.
     */
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.btn_send)
    View commitButton;
    /**
     * Show the character counts of contentEdit and contactEdit, updated after every edit by the
     * watchers set up in onCreate.
     */
    @BindView(R.id.txtCurrnInputSize)
    TextView txtCurrnInputSize;
    @BindView(R.id.txtCurrnInputSize2)
    TextView txtCurrnInputSize2;


    /**
     * Fetched at the end of onCreate and used to hide the keyboard before leaving or sending.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Six category strings indexed by row: the fourth comes from R.string.points and the sixth is
     * feedback_type5.
     */
    private String[] feedbackTypes;


    /**
     * Subscribes the request on the IO scheduler and delivers results on the main thread. Expects
     * the caller to have disabled commitButton. Both outcomes turn it back on unless the activity
     * is already finishing, and only a successful reply shows the success toast and closes the
     * screen.
     */
    private void submitFeedback(String feedbackType, String contactInfo, String feedbackContent) {
        // The feedback_type5 label is swapped for feedback_type5_real before sending, so the text
        // shown and the text sent differ for that category only.
        if (getString(R.string.feedback_type5).equals(feedbackType))
            feedbackType = getString(R.string.feedback_type5_real);
        ApiClient.getMainApi().sendFeedback(feedbackType, contactInfo, feedbackContent)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Views are left alone once the screen is closing; otherwise the button is
                        // re-enabled so the user can send again.
                        if (isFinishing()) return;
                        commitButton.setEnabled(true);
                        commitButton.setClickable(true);
                    }

                    @Override
                    protected void onData(JsonObject jsonObject) {
                        if (isFinishing()) return;
                        commitButton.setEnabled(true);
                        commitButton.setClickable(true);
                        ToastUtils.showToastResId(R.string.prompt_feedback_success);
                        finish();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps the subscription in the disposables collection inherited from the
                        // base activity.
                        disposables.add(d);
                    }
                });
    }

    /**
     * Selected means the selected icon tinted with bgColor5 through an SRC_IN filter, the selected
     * background, then a skin tint of imgColor2. Unselected means the empty icon, no background
     * and an imgColor3 tint.
     */
    private void updateTypeSelection(ImageView checkIcon, boolean isCheck) {
        if (isCheck) {
            checkIcon.setImageResource(R.drawable.filter_selected_icon);
            checkIcon.getDrawable().setColorFilter(SkinAttribute.bgColor5, PorterDuff.Mode.SRC_IN);
            checkIcon.setBackgroundResource(R.drawable.filter_selected_bg);
            SkinManager.getInstance().setImageTint(checkIcon, SkinAttribute.imgColor2);
        } else {
            checkIcon.setImageResource(R.drawable.icon_edit_chose_n);
            checkIcon.setBackground(null);
            SkinManager.getInstance().setImageTint(checkIcon, SkinAttribute.imgColor3);
        }
    }

    /**
     * Passes an optional preselected category under the key feed_back_type, which onCreate reads
     * back; passing the feedback_type5 string locks the selection to the sixth row.
     */
    public static void start(Context context, String feedback_type) {
        Bundle bundle = new Bundle();
        bundle.putString("feed_back_type", feedback_type);
        ActivityLauncher.startActivity(context, FeedbackActivity.class, bundle);
    }

    /**
     * Recolours backgrounds for the current skin on every resume. Theme type 1 gets bgColor3. Type
     * 0 gets imgColor8 for the theme named Dark and bgColor3 otherwise. Types 2 and 3 leave the
     * drawable as loaded, and any other type gets imgColor8. Each recoloured case also gets a
     * 1-pixel imgColor4 stroke.
     */
    @Override
    public void onAfterResume() {
        super.onAfterResume();
        GradientDrawable drawable =
                (GradientDrawable) getResources().getDrawable(R.drawable.black_background);
        int skinType = SkinManager.getInstance().getThemeType();
        switch (skinType) {
            case 1:
                drawable.setColor(SkinAttribute.bgColor3);
                drawable.setStroke(1, SkinAttribute.imgColor4);
                break;
            case 0:
                if ("Dark".equals(SkinManager.getInstance().getThemeName())) {
                    drawable.setColor(SkinAttribute.imgColor8);
                } else {
                    drawable.setColor(SkinAttribute.bgColor3);
                }
                drawable.setStroke(1, SkinAttribute.imgColor4);
                break;
            case 2:
            case 3:
                // these skin types leave the drawable unchanged
                break;
            default:
                drawable.setColor(SkinAttribute.imgColor8);
                drawable.setStroke(1, SkinAttribute.imgColor4);
                break;
        }

        // Both input backgrounds must be GradientDrawable instances or these casts throw; they get
        // bgColor3 and a 1-pixel imgColor4 stroke whatever the theme type.
        GradientDrawable content_drawable = (GradientDrawable) contentEdit.getBackground();
        content_drawable.setColor(SkinAttribute.bgColor3);
        content_drawable.setStroke(1, SkinAttribute.imgColor4);

        GradientDrawable contact_drawable = (GradientDrawable) contactEdit.getBackground();
        contact_drawable.setColor(SkinAttribute.bgColor3);
        contact_drawable.setStroke(1, SkinAttribute.imgColor4);
    }

    /**
     * Dispatches by view id: back, send, or one of the six category rows.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            // The keyboard is hidden against the message field's window token before the activity
            // finishes.
            if (inputMethodManager.isActive())
                inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            finish();

        } else if (i == R.id.btn_send) {
            String contentInfo = contentEdit.getText().toString();
            String contactInfo = contactEdit.getText().toString();
            // Checks run in the order category, message, contact and stop at the first failure.
            // Trimming makes whitespace-only input count as empty, so "  " fails just like "".
            // Only a missing contact moves focus to its field.
            if (TextUtils.isEmpty(feedbackType) || feedbackType.trim().length() <= 0) {
                ToastUtils.postToastText("select a reason.");
                return;
            } else if (TextUtils.isEmpty(contentInfo) || contentInfo.trim().length() <= 0) {
                ToastUtils.showToastResId(R.string.empty_feedback_hint);
                return;
            } else if (TextUtils.isEmpty(contactInfo) || contactInfo.trim().length() <= 0) {
                ToastUtils.showToastResId(R.string.feedback_email_is_null);
                contactEdit.requestFocus();
                return;
            }
            // The button is disabled before the request so repeated taps cannot send again;
            // submitFeedback turns it back on when the call returns.
            commitButton.setEnabled(false);
            commitButton.setClickable(false);
            if (inputMethodManager.isActive())
                inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            submitFeedback(feedbackType, contactInfo, contentInfo);
        } else if (i == R.id.feed_type_select_1) {
            // Each row branch marks its own icon, clears the other five, then stores the matching
            // category; for example the fourth row stores feedbackTypes[3], the R.string.points
            // text.
            updateTypeSelection(checkIcon1, true);
            updateTypeSelection(checkIcon2, false);
            updateTypeSelection(checkIcon3, false);
            updateTypeSelection(checkIcon4, false);
            updateTypeSelection(checkIcon5, false);
            updateTypeSelection(checkIcon6, false);
            feedbackType = feedbackTypes[0];
        } else if (i == R.id.feed_type_select_2) {
            updateTypeSelection(checkIcon1, false);
            updateTypeSelection(checkIcon2, true);
            updateTypeSelection(checkIcon3, false);
            updateTypeSelection(checkIcon4, false);
            updateTypeSelection(checkIcon5, false);
            updateTypeSelection(checkIcon6, false);
            feedbackType = feedbackTypes[1];
        } else if (i == R.id.feed_type_select_3) {
            updateTypeSelection(checkIcon1, false);
            updateTypeSelection(checkIcon2, false);
            updateTypeSelection(checkIcon3, true);
            updateTypeSelection(checkIcon4, false);
            updateTypeSelection(checkIcon5, false);
            updateTypeSelection(checkIcon6, false);
            feedbackType = feedbackTypes[2];
        } else if (i == R.id.feed_type_select_4) {
            updateTypeSelection(checkIcon1, false);
            updateTypeSelection(checkIcon2, false);
            updateTypeSelection(checkIcon3, false);
            updateTypeSelection(checkIcon4, true);
            updateTypeSelection(checkIcon5, false);
            updateTypeSelection(checkIcon6, false);
            feedbackType = feedbackTypes[3];
        } else if (i == R.id.feed_type_select_5) {
            updateTypeSelection(checkIcon1, false);
            updateTypeSelection(checkIcon2, false);
            updateTypeSelection(checkIcon3, false);
            updateTypeSelection(checkIcon4, false);
            updateTypeSelection(checkIcon5, true);
            updateTypeSelection(checkIcon6, false);
            feedbackType = feedbackTypes[4];
        } else if (i == R.id.feed_type_select_6) {
            updateTypeSelection(checkIcon1, false);
            updateTypeSelection(checkIcon2, false);
            updateTypeSelection(checkIcon3, false);
            updateTypeSelection(checkIcon4, false);
            updateTypeSelection(checkIcon5, false);
            updateTypeSelection(checkIcon6, true);
            feedbackType = feedbackTypes[5];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window pans instead of resizing when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_feedback);
        // Binding must come before btnBack and commitButton are used below.
        ButterKnife.bind(this);
        // Null when the screen was opened without start or with no category.
        feedbackType = getIntent().getStringExtra("feed_back_type");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.feedback);

        btnBack.setOnClickListener(this);

        commitButton.setOnClickListener(this);
        ((TextView) commitButton).setTextColor(SkinAttribute.bgColor5);
        // Row clicks route into onClick; in the feedback_type5 case below all rows are made
        // unclickable again.
        feedbackType1Layout = findViewById(R.id.feed_type_select_1);
        feedbackType2Layout = findViewById(R.id.feed_type_select_2);
        feedbackType3Layout = findViewById(R.id.feed_type_select_3);
        feedbackType4Layout = findViewById(R.id.feed_type_select_4);
        feedbackType5Layout = findViewById(R.id.feed_type_select_5);
        feedbackType6Layout = findViewById(R.id.feed_type_select_6);
        feedbackType1Layout.setOnClickListener(this);
        feedbackType2Layout.setOnClickListener(this);
        feedbackType3Layout.setOnClickListener(this);
        feedbackType4Layout.setOnClickListener(this);
        feedbackType5Layout.setOnClickListener(this);
        feedbackType6Layout.setOnClickListener(this);

        checkIcon1 = findViewById(R.id.iv_select_1);
        checkIcon2 = findViewById(R.id.iv_select_2);
        checkIcon3 = findViewById(R.id.iv_select_3);
        checkIcon4 = findViewById(R.id.iv_select_4);
        checkIcon5 = findViewById(R.id.iv_select_5);
        checkIcon6 = findViewById(R.id.iv_select_6);

        contentEdit = findViewById(R.id.et_content);
        contactEdit = findViewById(R.id.et_contact_info);

        // Built before the selection logic below indexes it; its order must match rows 1 to 6.
        feedbackTypes = new String[]{
                getString(R.string.feedback_type1),
                getString(R.string.feedback_type2),
                getString(R.string.feedback_type3),
                getString(R.string.points),
                getString(R.string.feedback_type4),
                getString(R.string.feedback_type5),};

        // With no preselected category, the first row is marked and its text becomes the
        // selection.
        if (TextUtils.isEmpty(feedbackType)) {
            updateTypeSelection(checkIcon1, true);
            updateTypeSelection(checkIcon2, false);
            updateTypeSelection(checkIcon3, false);
            updateTypeSelection(checkIcon4, false);
            updateTypeSelection(checkIcon5, false);
            updateTypeSelection(checkIcon6, false);
            feedbackType = feedbackTypes[0];
        }
        // A preselected feedback_type5 marks only the sixth icon and makes all six rows
        // unclickable, so the category cannot be changed. Any other non-empty preselection is kept
        // as passed, with no icon marked.
        if (getString(R.string.feedback_type5).equals(feedbackType)) {
            updateTypeSelection(checkIcon6, true);
            feedbackType = feedbackTypes[5];
            feedbackType1Layout.setClickable(false);
            feedbackType2Layout.setClickable(false);
            feedbackType3Layout.setClickable(false);
            feedbackType4Layout.setClickable(false);
            feedbackType5Layout.setClickable(false);
            feedbackType6Layout.setClickable(false);
        }

        // Hosts the play bar fragment in its container, replacing any fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commit();


        // The counter updates after each change; typing a third character shows "3".
        contentWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txtCurrnInputSize.setText(s.length() + "");

            }
        };

        contentEdit.addTextChangedListener(contentWatcher);

        contactWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txtCurrnInputSize2.setText(s.length() + "");

            }
        };

        contactEdit.addTextChangedListener(contactWatcher);


        // Obtained last; onClick relies on it being set, which holds because clicks arrive after
        // onCreate returns.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    /**
     * Kept as fields so onDestroy can remove the same listener instances.
     */
    TextWatcher contentWatcher;
    TextWatcher contactWatcher;

    /**
     * Detaches both watchers from the edit fields after the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentEdit.removeTextChangedListener(contentWatcher);
        contactEdit.removeTextChangedListener(contactWatcher);

    }
}
