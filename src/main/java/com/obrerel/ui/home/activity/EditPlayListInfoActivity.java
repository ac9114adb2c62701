/*
 * Lets the user edit a playlist's name and description, handed in as a ColDetail, and change its
 * cover. Two text watchers keep live "length/limit" counters, and the name watcher also enables or
 * disables the done button. A soft keyboard is posted shortly after start for the field chosen by
 * EDIT_POSITION. New cover paths arrive through a LiveEventBus event and replace the shown cover.
 * Done returns the typed name and description as extras with RESULT_OK, and onDestroy removes the
 * pending keyboard post and both watchers.
 */
package com.obrerel.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.ContainsEmojiEditText;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.lib.util.NameInputFilter;
import com.obrerel.lib.util.Logger;
import com.obrerel.lib.util.StringUtils;
import com.obrerel.lib.util.ImagePathUtils;
import com.obrerel.model.ColDetail;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.search.activity.OnlineChangeCoverActivityNew;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.UiUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import skin.SkinManager;

public class EditPlayListInfoActivity extends TransBaseActivity {

    private ContainsEmojiEditText nameEdit;
    private ContainsEmojiEditText contentEdit;
    private ColDetail colDetail;
    private TextView doneView;
    private TextView contentCountView;
    private TextView nameCountView;
    private TextWatcher nameWatcher;
    private TextWatcher contentWatcher;
    /**
     * Kept as a field so onDestroy can cancel the delayed post if the activity ends before it
     * runs.
     */
    private Runnable showKeyboardRunnable;
    /**
     * A value of 1 focuses the name field; any other value, including the default 0, focuses the
     * description.
     */
    private int editPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_playlist_layout);
        editPosition = getIntent().getIntExtra("EDIT_POSITION", 0);
        // The extra is required: initViews calls colDetail.getName() without a null check.
        colDetail = (ColDetail) getIntent().getSerializableExtra("EDIT_COL_DETAIL");
        initViews();
        initListeners();
    }

    private void initViews() {
        View topView = findViewById(R.id.top_view);
        if (topView != null) {
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            if (layoutParams != null) {
                // Sizes the top spacer to the status bar height so the content sits below it.
                layoutParams.height = DensityUtils.getStatusBarHeight(this);
            }
        }

        nameEdit = findViewById(R.id.edit_name);
        contentEdit = findViewById(R.id.edit_content);
        // Set input filters
        nameEdit.setFilters(new InputFilter[]{
                new NameInputFilter(),
                new InputFilter.LengthFilter(40)
        });
        contentEdit.setFilters(new InputFilter[]{
                new NameInputFilter(),
                new InputFilter.LengthFilter(1000)
        });
        // Set initial data
        nameEdit.setText(colDetail.getName());
        // A missing description leaves the field empty, so its counter starts at 0.
        if (colDetail.getDescr() != null) {
            contentEdit.setText(colDetail.getDescr());
        }

        // When no cover URL can be built, the centred placeholder view is shown over the cover;
        // otherwise it is hidden.
        String coverUrl = ItemCache.getInstance().buildMediaUrl(colDetail.getSmIconIdOrLowIconId());
        View emptyIv = findViewById(R.id.cover_center_iv);
        if (emptyIv != null) {
            if (TextUtils.isEmpty(coverUrl)) {
                emptyIv.setVisibility(View.VISIBLE);
            } else {
                emptyIv.setVisibility(View.GONE);
            }
        }
        // false means coverUrl is loaded as given, not resolved as a local file path.
        loadCover(coverUrl, false);
        // Apply backgrounds
        nameEdit.setBackgroundDrawable(UiUtils.createRoundedBackground());
        contentEdit.setBackgroundDrawable(UiUtils.createRoundedBackground());

        TextView titleTv = findViewById(R.id.edit_title);
        titleTv.setText(getResources().getString(R.string.play_list_title_hint));

        contentCountView = findViewById(R.id.edit_content_count);
        nameCountView = findViewById(R.id.edit_count);
        // The counter is built from the current length and "/40", so a 7-character name gives the
        // pieces "7" and "/40".
        if (nameEdit.getText() != null) {
            String lenStr = String.valueOf(nameEdit.getText().length());
            String lenCount = StringUtils.concat(lenStr, "/" + 40);
            nameCountView.setText(lenCount);
        }

        if (contentEdit.getText() != null) {
            String lenStr = String.valueOf(contentEdit.getText().length());
            String lenCount = StringUtils.concat(lenStr, "/" + 1000);
            contentCountView.setText(lenCount);
        }

        if (editPosition == 1) {
            nameEdit.requestFocus();
        } else {
            contentEdit.requestFocus();
        }

    }

    private void initListeners() {
        // Open input box and show keyboard
        final boolean[] isShowInput = {false};
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Reload the cover when a new cover image path arrives
        LiveEventBus.get("notification_change_header_icon_img_response", DetailColActivity.IconChangeEvent.class).observe(this, event -> {
            String iconPath = event.iconPath;
            Logger.e("-----path:" + iconPath);
            loadCover(iconPath, true);
        });

        showKeyboardRunnable = () -> showKeyboard(isShowInput, imm);
        // The keyboard request is delayed 100 ms rather than made directly, so the field focused
        // in initViews is in place first.
        handler.postDelayed(showKeyboardRunnable, 100);

        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // The done button follows every edit, so it becomes disabled as soon as the
                    // name is emptied.
                    updateDoneButton(s.toString());
                    String lenStr = String.valueOf(s.length());
                    String lenCount = StringUtils.concat(lenStr, "/" + 40);
                    nameCountView.setText(lenCount);
                }
            }
        };
        nameEdit.addTextChangedListener(nameWatcher);

            contentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        String lenStr = String.valueOf(s.length());
                        String lenCount = StringUtils.concat(lenStr, "/" + 1000);
                        contentCountView.setText(lenCount);
                    }
                }
            };
        contentEdit.addTextChangedListener(contentWatcher);

            findViewById(R.id.back_iv).setOnClickListener(this::onBackClick);

        doneView = findViewById(R.id.tv_edit_done);
            // Sets the done button's initial state from the existing name, before any typing
            // happens.
            updateDoneButton(colDetail.getName());
            doneView.setOnClickListener(this::onDoneClick);

            View clearButton = findViewById(R.id.edit_title_close);
            if (clearButton != null) {
                clearButton.setOnClickListener(this::onClearClick);
            }

            ImageView coverImageView = findViewById(R.id.cover_iv);
            if (coverImageView != null) {
                coverImageView.setOnClickListener(this::onCoverClick);
            }
    }


    private void showKeyboard(boolean[] isShowInput, InputMethodManager imm) {
        // The flag makes the keyboard show at most once, even if this runs again.
        if (!isShowInput[0]) {
            if (editPosition == 1) {
                imm.showSoftInput(nameEdit, 0);
            } else {
                imm.showSoftInput(contentEdit, 0);
            }
            isShowInput[0] = true;
        }
    }

    private void onBackClick(View view) {
        LoginDialogHelper.hideKeyboard(this, nameEdit);
        LoginDialogHelper.hideKeyboard(this, contentEdit);
        finish();
    }

    /**
     * Each field falls back to an empty string when it or its text is null.
     */
    private void onDoneClick(View view) {
        String editName = "";
        String editContent = "";
        if (nameEdit != null && nameEdit.getText() != null) {
            editName = nameEdit.getText().toString();
        }
        if (contentEdit != null && contentEdit.getText() != null) {
            editContent = contentEdit.getText().toString();
        }

        String ec = editContent;
        // Validate name
        if (!TextUtils.isEmpty(editName) && editName.trim().length() > 0) {
            // Hide keyboard
            LoginDialogHelper.hideKeyboard(this, nameEdit);
            LoginDialogHelper.hideKeyboard(this, contentEdit);

            // Return data
            Intent resultIntent = new Intent();
            // The caller reads the result under the keys EDIT_NAME and EDIT_COL_DETAIL_CONTENT;
            // the description may be an empty string.
            resultIntent.putExtra("EDIT_NAME", editName);
            resultIntent.putExtra("EDIT_COL_DETAIL_CONTENT", ec);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            ToastUtils.postToastText(getString(R.string.prompt_playlist_name_can_not_empty));
        }
    }

    private void onClearClick(View view) {
        nameEdit.setText("");
    }

    private void onCoverClick(View view) {
        OnlineChangeCoverActivityNew.launch(this, "changeCoverPhotoType_playlistEdit");
    }


    /**
     * Both branches use the same placeholder and size. The true branch first resolves the path
     * with ImagePathUtils and ignores any exception, so a bad path leaves the current image in
     * place.
     */
    private void loadCover(String coverUrl, boolean isShapePath) {
        ImageView coverImageView = findViewById(R.id.cover_iv);
        if (coverImageView != null) {
            if (isShapePath) {
                try {
                    ImageLoader.loadRoundedImageOptional(this, coverImageView, ImagePathUtils.resolvePath(coverUrl, this), 3, R.drawable.bg_edit_play_list_cover, DensityUtils.dpToPx(this, 63.0F), true);
                } catch (Exception ignored) {
                }
            } else {
                ImageLoader.loadRoundedImage(this, coverImageView, coverUrl, 3, R.drawable.bg_edit_play_list_cover, DensityUtils.dpToPx(this, 63.0F));
            }
        }
    }

    private void updateDoneButton(String name) {
        // An empty or null name disables the button. Whitespace-only names still enable it, and
        // onDoneClick rejects them.
        boolean enabled = name != null && name.length() > 0;
        doneView.setEnabled(enabled);
        if (enabled) {
            // Enable done button
            SkinManager.getInstance().setBackgroundColor(doneView, SkinAttribute.imgColor2);
            SkinManager.getInstance().setTextColor2(doneView, SkinAttribute.bgColor5);
        } else {
            // Disable done button
            SkinManager.getInstance().setBackgroundColor(doneView, SkinAttribute.imgColor5);
            SkinManager.getInstance().setTextColor2(doneView, SkinAttribute.textColor2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the keyboard post if it has not run yet, so it cannot fire after destruction.
        // Then each field hides the keyboard and drops its watcher.
        handler.removeCallbacks(showKeyboardRunnable);
        if(nameEdit != null && nameWatcher != null) {
            LoginDialogHelper.hideKeyboard(this , nameEdit);
            nameEdit.removeTextChangedListener(nameWatcher);
        }

        if(contentEdit != null && contentWatcher != null) {
            LoginDialogHelper.hideKeyboard(this , contentEdit);
            contentEdit.removeTextChangedListener(contentWatcher);
        }
    }
}
