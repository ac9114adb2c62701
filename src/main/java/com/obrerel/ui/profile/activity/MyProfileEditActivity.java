/*
 * Lets the signed-in user edit their profile (user name, display name, status, gender, birthday,
 * region and avatar) and save it to the server. initViews fills the form from a copy of the user
 * held by UserManager. Each click first reads every field into the String fields, and the click
 * handlers, requestUpdateProfile and hasUnsavedChanges then work from those snapshots. A
 * successful save writes the values back into UserManager, persists the user as JSON and closes
 * the screen. Avatar changes arrive as a local file path on the "notification_head_photo_change"
 * event, are shown at once and uploaded on their own, apart from the Done button.
 */
package com.obrerel.ui.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.core.ActionCallback;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.DateRangePickerDialog;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.lib.util.NameInputFilter;
import com.obrerel.model.User;
import com.obrerel.model.net.UpdateUserInfoBean;
import com.obrerel.net.ResultException;
import com.obrerel.net.UpdateUserInfoException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.search.activity.OnlineChangeCoverActivityNew;
import com.obrerel.ui.setting.CountrySelectActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ToastUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import dialog.GenderSelectDialog;

import app.image.ImageLoader;

import io.reactivex.disposables.Disposable;

import java.io.File;

import app.rx.android.MainThreadScheduler;

import app.net.ApiClient;
import app.net.ErrorObserver;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import prefs.PreferenceUtils;

import app.rx.Schedulers;

/**
 * Handles every clickable view of the layout in onClick, which is registered as their listener in
 * initViews.
 */
public class MyProfileEditActivity extends TransBaseActivity implements View.OnClickListener {

    private View backButton;
    private EditText usernameEditText, nameEditText;
    private TextView genderText;
    /**
     * Package-private snapshots of the birthday and region text, refreshed on every click; a
     * placeholder value is stored as "".
     */
    String birthday, country;
    private TextView doneButton;
    /**
     * Trimmed field values captured at the start of each onClick; they stay null until the first
     * click, so requestUpdateProfile and hasUnsavedChanges can only run after one.
     */
    private String userName, displayName;
    private ImageView avatarImage;
    private TextView birthdayText, regionText;
    /**
     * picColor is reset to "" on each click and sent as is; sign holds the trimmed status text.
     */
    private String picColor, sign;
    private EditText statusEditText;
    private ViewStub loadingStub;
    private View loadingView;
    /**
     * Gender code: "M", "F" or "N"; initViews overwrites it with the stored sex and the gender
     * dialog updates it.
     */
    private String sex = "N";
    ImageView usernameDelButton, statusDelButton, nameDelButton;
    /**
     * Kept so onDestroy can remove the exact watcher instances added in initViews.
     */
    ClearIconWatcher usernameWatcher, nameWatcher, statusWatcher;
    TextView usernameDescText;

    /**
     * Sends all captured values in one updateUserInfo call on the io scheduler and handles the
     * reply on the main thread. The user name is sent only when the account may change it,
     * otherwise null is passed. Callers disable the back and Done buttons and show the loader
     * first; both outcomes undo that, or finish the activity.
     */
    private void requestUpdateProfile() {
        ApiClient.getMainApi()
                .updateUserInfo(
                        displayName,
                        UserManager.getInstance().getUser().isCanChangeUserName() ? userName : null,
                        birthday,
                        sex,
                        "",
                        country,
                        picColor,
                        sign,
                        "F")
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<UpdateUserInfoBean>() {
                            @Override
                            protected void onFailure(ResultException exception) {
                                // The reply can arrive after the user has left; returning here
                                // keeps the closing activity's views untouched.
                                if (MyProfileEditActivity.this.isFinishing()) return;
                                backButton.setEnabled(true);
                                doneButton.setEnabled(true);
                                showLoading(false);
                                // Codes 2022 and 2024 are shown under the user name field instead
                                // of as a toast; any other code becomes a toast with the server
                                // text.
                                if (exception.getCode() == 2022) {
                                    ClickableSpan clickSpan =
                                            new ClickableSpan() {
                                                @Override
                                                public void onClick(View widget) {
                                                    // For code 2022 the exception is read as
                                                    // UpdateUserInfoException, and tapping the link puts
                                                    // the user name it carries into the field.
                                                    UpdateUserInfoException exceptionUpdate =
                                                            (UpdateUserInfoException) exception;
                                                    MyProfileEditActivity.this.usernameEditText
                                                            .setText(exceptionUpdate.getUserName());
                                                }
                                            };
                                    // Appends " Use" to the server message; for "Taken." the text
                                    // is "Taken. Use" (length 10, "Use" at index 7).
                                    SpannableStringBuilder spanStr =
                                            new SpannableStringBuilder(exception.getDesc() + " Use");
                                    // The clickable range starts two characters before "Use", at 5
                                    // in the example, so it also covers the space before the word;
                                    // a desc containing "Use" itself still works because
                                    // lastIndexOf finds the appended one.
                                    spanStr.setSpan(
                                            clickSpan,
                                            spanStr.toString().lastIndexOf("Use") - 2,
                                            spanStr.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // Underline and colour cover only the word, 7 to 10 in the
                                    // example.
                                    spanStr.setSpan(
                                            new UnderlineSpan(),
                                            spanStr.toString().lastIndexOf("Use"),
                                            spanStr.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spanStr.setSpan(
                                            new ForegroundColorSpan(
                                                    MyProfileEditActivity.this.getResources()
                                                            .getColor(R.color.color_00A0BF)),
                                            spanStr.toString().lastIndexOf("Use"),
                                            spanStr.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // Without LinkMovementMethod the TextView would not route taps
                                    // to the ClickableSpan.
                                    MyProfileEditActivity.this
                                            .usernameDescText
                                            .setMovementMethod(LinkMovementMethod.getInstance());
                                    MyProfileEditActivity.this.usernameDescText.setText(spanStr);
                                } else if (exception.getCode() == 2024) {
                                    MyProfileEditActivity.this.usernameDescText.setText(exception.getDesc());
                                } else {
                                    ToastUtils.postToastText(exception.getDesc());
                                }
                            }

                            @Override
                            protected void onData(UpdateUserInfoBean data) {
                                // Leaves UserManager untouched when the activity is already
                                // finishing.
                                if (MyProfileEditActivity.this.isFinishing()) return;
                                UserManager.getInstance().setName(displayName);
                                // The user name is stored and broadcast only when it may be
                                // changed, is non-empty and differs from the stored one, so
                                // listeners of "notification_change_user_name" fire only on a real
                                // rename.
                                if (UserManager.getInstance().getUser().isCanChangeUserName()
                                        && !TextUtils.isEmpty(userName)
                                        && !userName.equals(UserManager.getInstance().getUser().getUserName())) {
                                    UserManager.getInstance().setUserName(userName);
                                    LiveEventBus.get("notification_change_user_name")
                                            .post(userName);
                                }
                                UserManager.getInstance().setBirthday(birthday);
                                UserManager.getInstance().setCountry(country);
                                UserManager.getInstance().setSex(sex);
                                // The captured picColor, always "" from onClick, is stored as the
                                // region.
                                UserManager.getInstance().setRegion(picColor);
                                UserManager.getInstance().setSign(sign);
                                // The copy taken after all setters becomes the saved user and is
                                // persisted as Gson JSON, so the stored snapshot includes this
                                // update.
                                User user = UserManager.getInstance().getUserCopy();
                                UserManager.getInstance().setSavedUser(user);
                                PreferenceUtils.putString(
                                        "LAST_AUTH_USER_INFO_1",
                                        new Gson().toJson(user));
                                ToastUtils.showToastResId(R.string.update_profile_success);
                                MyProfileEditActivity.this.showLoading(false);
                                MyProfileEditActivity.this.finish();
                            }
                        });
    }

    /**
     * A null token, as for a view not attached to a window, is ignored; flag 2 is
     * InputMethodManager.HIDE_NOT_ALWAYS.
     */
    private void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 2);
        }
    }

    /**
     * With isRes false, img is a server image name turned into a URL through ItemCache; with isRes
     * true it is passed to ImageLoader directly, as done for the local path from the photo-change
     * event. Both fall back to the default user icon.
     */
    private void loadAvatar(String img, String sex, boolean isRes) {
        if (!isRes) {
            ImageLoader.loadImageWithColor(
                    avatarImage, ItemCache.getInstance().buildImageUrl(img), R.drawable.icon_user_default);
        } else {
            ImageLoader.loadImage(this, avatarImage, img, R.drawable.icon_user_default, true);
        }
    }

    /**
     * Time of the last click, accepted or not, used by the 700 ms click guard in onClick.
     */
    long lastClickTime;

    /**
     * Binds views, registers this activity as click listener and fills the form from one
     * UserManager copy taken here.
     */
    private void initViews() {
        loadingStub = findViewById(R.id.loading_progressbar_stub);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        usernameDelButton = findViewById(R.id.imgUserNameDel);
        usernameDelButton.setOnClickListener(this);

        nameDelButton = findViewById(R.id.imgNameDel);
        nameDelButton.setOnClickListener(this);

        statusDelButton = findViewById(R.id.status_del);
        statusDelButton.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.edit_profile);

        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        usernameEditText = findViewById(R.id.edit_username);
        nameEditText = findViewById(R.id.edit_name);
        // Both name fields pass input through NameInputFilter and are capped at 34 and 24
        // characters.
        usernameEditText.setFilters(
                new InputFilter[] {new NameInputFilter(), new InputFilter.LengthFilter(34)});
        nameEditText.setFilters(
                new InputFilter[] {new NameInputFilter(), new InputFilter.LengthFilter(24)});
        genderText = findViewById(R.id.edit_gender);
        genderText.setOnClickListener(this);
        birthdayText = findViewById(R.id.edit_birthday);
        regionText = findViewById(R.id.edit_region);
        regionText.setOnClickListener(this);
        View birthdayLayout = findViewById(R.id.rl_birthday);
        statusEditText = findViewById(R.id.edit_status);
        avatarImage = findViewById(R.id.imgPic);
        avatarImage.setOnClickListener(this);
        User oldUser = UserManager.getInstance().getUserCopy();
        nameEditText.setText(oldUser.getName());
        // The raw code is shown briefly and then replaced by a label; anything other than "M" or
        // "F", including null, shows the "none" label.
        genderText.setText(oldUser.getSex());
        sex = oldUser.getSex();
        if ("M".equals(sex)) {
            genderText.setText(R.string.male);
        } else if ("F".equals(sex)) {
            genderText.setText(R.string.female);
        } else {
            genderText.setText(R.string.none);
        }

        // Texts are set before the ClearIconWatchers are added, so the watchers do not fire for
        // them and delete-button visibility is set by hand here and below.
        usernameEditText.setText(oldUser.getUserName());

        if (!TextUtils.isEmpty(oldUser.getSign())) {
            String statusStr = oldUser.getSign();
            statusEditText.setText(statusStr);
        } else {
            statusEditText.setText("");
            statusDelButton.setVisibility(View.GONE);
        }

        usernameDelButton.setVisibility(
                TextUtils.isEmpty(oldUser.getUserName()) ? View.GONE : View.VISIBLE);
        nameDelButton.setVisibility(
                TextUtils.isEmpty(oldUser.getName()) ? View.GONE : View.VISIBLE);

        usernameDescText = findViewById(R.id.txtUsernameDesc);

        // When the account may not change its user name, the field is disabled, its key listener
        // dropped so no typing reaches it, and its delete button hidden.
        if (oldUser.isCanChangeUserName()) {
            usernameEditText.setEnabled(true);
        } else {
            usernameDelButton.setVisibility(View.GONE);
            usernameEditText.setEnabled(false);
            usernameEditText.setKeyListener(null);
        }

        // Consumes only real Enter key events (true), so a hardware Enter cannot add a line to the
        // status; IME actions with no event and other keys go on to default handling.
        statusEditText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                            return false;
                        }
                        return true;
                    }
                });

        // Each watcher is told which field it serves by view id, so one class can toggle the
        // matching delete button.
        usernameEditText.addTextChangedListener(
                usernameWatcher = new ClearIconWatcher(usernameEditText.getId()));
        nameEditText.addTextChangedListener(nameWatcher = new ClearIconWatcher(nameEditText.getId()));
        statusEditText.addTextChangedListener(
                statusWatcher = new ClearIconWatcher(statusEditText.getId()));

        // These calls use isEmpty() directly, so the stored birthday and country must not be null;
        // an empty value shows the placeholder text or hint instead.
        if (!oldUser.getBirthday().isEmpty()) {
            birthdayText.setText(oldUser.getBirthday());
        } else {
            birthdayText.setText(R.string.birthday);
        }
        if (!oldUser.getCountry().isEmpty()) {
            // The region text is read from a fresh UserManager copy rather than oldUser.
            regionText.setText(UserManager.getInstance().getUserCopy().getCountry());
        } else {
            regionText.setHint(R.string.region);
        }

        birthdayLayout.setOnClickListener(this);
        loadAvatar(oldUser.getAvatar(), sex, false);
    }

    /**
     * Asks before leaving; confirming finishes the activity, and passing null for the second
     * callback means nothing extra happens on cancel.
     */
    private void showExitDialog() {
        DialogHelper.showConfirmDialog(
                this,
                getResources().getString(R.string.exit_without_saving),
                new ActionCallback() {
                    @Override
                    public void onAction(Object o) {
                        finish();
                    }
                },
                null);
    }

    /**
     * Returns false for null or non-EditText views, so only a focused EditText can trigger hiding
     * the keyboard. Bounds are exclusive: with left 0 and width 100, a touch at x = 100 counts as
     * outside.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent ev) {
        if (view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = view.getHeight() + top;
            int right = view.getWidth() + left;
            return !(ev.getX() > (float) left
                    && ev.getX() < (float) right
                    && ev.getY() > (float) top
                    && ev.getY() < (float) bottom);
        }

        return false;
    }

    /**
     * Returns true only when all six captured values equal the stored user's, so callers finish at
     * once when nothing differs and otherwise confirm or save. It calls equals on the captured
     * fields, so they must be set by onClick first, and a null stored value makes that pair
     * unequal.
     */
    private boolean hasUnsavedChanges() {
        return userName.equals(UserManager.getInstance().getUserCopy().getUserName())
                && displayName.equals(UserManager.getInstance().getUserCopy().getName())
                && sign.equals(UserManager.getInstance().getUserCopy().getSign())
                && sex.equals(UserManager.getInstance().getUserCopy().getSex())
                && birthday.equals(UserManager.getInstance().getUserCopy().getBirthday())
                && country.equals(UserManager.getInstance().getUserCopy().getCountry());
    }

    /**
     * The ViewStub is inflated on first use only, since a stub can inflate once; later calls just
     * toggle the cached view, hiding it as INVISIBLE.
     */
    private void showLoading(boolean show) {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }

        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The first call builds a 4 dp rounded GradientDrawable; later calls recolour that same
     * drawable in place. Colours come from SkinAttribute so the button follows the current skin.
     */
    public void updateDoneButtonState(boolean isEnable) {
        doneButton.setEnabled(isEnable);
        int doneBgColor;
        if (isEnable) {
            doneBgColor = SkinAttribute.imgColor2;
            doneButton.setTextColor(SkinAttribute.bgColor5);
        } else {
            doneBgColor = SkinAttribute.imgColor5;
            doneButton.setTextColor(SkinAttribute.textColor7);
        }

        if (doneButton.getBackground() == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(DensityUtils.dpToPx(this, 4f));
            bg.setColor(doneBgColor);
            doneButton.setBackground(bg);
        } else {
            ((GradientDrawable) doneButton.getBackground()).setColor(doneBgColor);
        }
    }

    /**
     * A null path is ignored. The Done button is locked and the loader shown while the file is
     * sent as the multipart part "file" with the session id.
     */
    public void uploadAvatar(String avatarPath) {
        if (avatarPath == null) return;
        updateDoneButtonState(false);
        showLoading(true);
        File file = new File(avatarPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part =
                MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        ApiClient.getUploadApi()
                .uploadAvatar(UserManager.getInstance().getSessionId(), part)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<JsonObject>() {
                            @Override
                            protected void onFailure(ResultException exception) {
                                // Checks both destroyed and finishing before touching views.
                                if (isDestroyed() || isFinishing()) return;
                                updateDoneButtonState(true);
                                showLoading(false);
                                // The local file is removed after the upload fails as well as when
                                // it succeeds.
                                File file = new File(avatarPath);
                                if (file.isFile() && file.exists()) {
                                    file.delete();
                                }
                                // A null server description falls back to the generic
                                // network-error text.
                                String errorMsg =
                                        exception.getDesc() == null
                                                ? getResources().getString(R.string.prompt_network_error)
                                                : exception.getDesc();
                                ToastUtils.postToastText(errorMsg);
                            }

                            @Override
                            protected void onData(JsonObject data) {
                                if (isDestroyed() || isFinishing()) return;
                                updateDoneButtonState(true);
                                showLoading(false);
                                // Reads four string fields from the reply, which must all be
                                // present; the local picColor here is separate from the activity
                                // field.
                                String avatarImg = data.get("avatar").getAsString();
                                String iconMagicUrl = data.get("iconMagicUrl").getAsString();
                                String bigAvatar = data.get("bigAvatar").getAsString();
                                String picColor = data.get("picColor").getAsString();
                                UserManager.getInstance()
                                        .updateAvatarInfo(avatarImg, iconMagicUrl, bigAvatar, picColor);
                                // Tells other screens the avatar changed; the event carries no
                                // payload.
                                LiveEventBus.get("notification_change_user_header").post(null);
                                File file = new File(avatarPath);
                                if (file.isFile() && file.exists()) {
                                    file.delete();
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable disposable) {
                                super.onSubscribe(disposable);
                                // Adding the subscription to the inherited disposables lets the
                                // base activity manage it; when that container is null it is not
                                // tracked.
                                if (disposables != null) {
                                    disposables.add(disposable);
                                }
                            }
                        });
    }

    /**
     * Every listed state maps to textColor7, so the three input layouts use the skin's hint colour
     * when focused, enabled or pressed. It runs on each resume, so a skin change made elsewhere is
     * applied on return.
     */
    @Override
    public void onAfterResume() {
        super.onAfterResume();
        TextInputLayout usernameILView = findViewById(R.id.usernameInputLayout);
        TextInputLayout nameILView = findViewById(R.id.nameInputLayout);
        TextInputLayout statusILView = findViewById(R.id.statusInputLayout);

        int[] colors =
                new int[] {
                    SkinAttribute.textColor7,
                    SkinAttribute.textColor7,
                    SkinAttribute.textColor7,
                    SkinAttribute.textColor7
                };

        int[][] states = new int[4][1];
        states[0] = new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[] {android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[] {android.R.attr.state_enabled};
        states[3] = new int[] {android.R.attr.state_focused};

        ColorStateList stateList = new ColorStateList(states, colors);
        usernameILView.setDefaultHintTextColor(stateList);
        nameILView.setDefaultHintTextColor(stateList);
        statusILView.setDefaultHintTextColor(stateList);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked so one gesture hides the keyboard once; the event is always
        // passed on so the touched view still gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (isTouchOutsideEditText(focus, ev)) {
                hideKeyboard(focus.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the country picker started for edit_region; the picked name is
        // read from the "cn" extra and shown as is. The captured country is read from this text on
        // the next click.
        if (requestCode == 100 && data != null) {
            Bundle bu = data.getExtras();
            String countryBack = bu.getString("cn"); // 获取返回结果
            regionText.setText(countryBack);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same unsaved-changes check as the back button,
        // including the click guard.
        backButton.performClick();
    }

    @Override
    public void onClick(View v) {
        // Clicks less than 700 ms after the previous one are dropped, and dropped clicks also
        // reset the timer: clicks at 0, 500 and 1100 ms run only the first, since each gap is
        // under 700 ms.
        if (System.currentTimeMillis() - lastClickTime < 700) {
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Every click, including delete and picker clicks, refreshes the snapshots that the cases
        // below and requestUpdateProfile use.
        userName = usernameEditText.getText().toString().trim();
        displayName = nameEditText.getText().toString().trim();
        country = regionText.getText().toString().trim();
        birthday = birthdayText.getText().toString().trim();
        sign = statusEditText.getText().toString().trim();
        picColor = "";
        // The placeholder labels count as empty, so a birthday showing only "Birthday" text is
        // sent as "".
        if (birthday.isEmpty() || birthday.equals(getResources().getString(R.string.birthday))) {
            birthday = "";
        }
        if (country.isEmpty() || country.equals(getResources().getString(R.string.region))) {
            country = "";
        }
        switch (v.getId()) {
            case R.id.btn_back:
                // Unchanged form: leave at once; changed: ask before discarding.
                if (hasUnsavedChanges()) {
                    finish();
                } else {
                    showExitDialog();
                }
                break;
            case R.id.imgPic:
                // Multi-window mode exists from API 24 (N); there the cover picker is blocked with
                // a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                    ToastUtils.showToastResId(R.string.not_support_multiscreen);
                    return;
                }
                OnlineChangeCoverActivityNew.launch(this, "changeCoverPhotoType_myProfileInfo");
                break;
            case R.id.btn_done:
                // With nothing changed, Done just closes without a request.
                if (hasUnsavedChanges()) {
                    finish();
                    return;
                }
                if (userName.isEmpty()) {
                    ToastUtils.showToastResId(R.string.enter_username);
                } else if (displayName.isEmpty()) {
                    ToastUtils.showToastResId(R.string.enter_name);
                } else if (displayName.replaceAll(" ", "").equalsIgnoreCase("boomplayer")
                        || displayName.replaceAll(" ", "").equalsIgnoreCase("obrerel")) {
                    ToastUtils.showToastResId(R.string.prompt_name_ignore);
                } else {
                    // Back and Done stay disabled until the request reports back, so a second save
                    // cannot start meanwhile.
                    showLoading(true);
                    backButton.setEnabled(false);
                    doneButton.setEnabled(false);
                    requestUpdateProfile();
                }
                break;
            case R.id.rl_birthday:
                DateRangePickerDialog dialog = new DateRangePickerDialog(this);
                // The dialog's wheels start disabled; here the birthday is to be chosen with them.
                dialog.setPickerEnabled(true);
                // The current label, which may still be the placeholder, is passed as the
                // preselected date.
                dialog.setEndDate(birthdayText.getText().toString().trim());
                try {
                    // Showing a dialog for a destroyed context throws, so it is checked first and
                    // any exception from show is dropped.
                    if (!ImageLoader.isContextDestroyed(this)) {
                        dialog.show();
                    }
                } catch (Exception e) {
                }
                // The listener is set after show; the result reaches it later through "endTime",
                // and an empty value gives a toast instead of a date.
                dialog.setResultListener(
                        new ActionCallback() {
                            @Override
                            public void onAction(Object o) {
                                Intent data = (Intent) o;
                                Bundle bu = data.getExtras();
                                String time = bu.getString("endTime");
                                if (!TextUtils.isEmpty(time)) {
                                    String str = time;
                                    // Slashes become dashes, so "a/b/c" is shown as "a-b-c";
                                    // onClick later reads this text as the birthday.
                                    str = str.replace("/", "-");
                                    birthdayText.setText(str);
                                } else {
                                    ToastUtils.showToastResId(R.string.confirm_birthday);
                                }
                            }
                        });
                break;

            case R.id.edit_region:
                startActivityForResult(new Intent(this, CountrySelectActivity.class), 100);
                break;
            case R.id.edit_gender:
                GenderSelectDialog selectGenderDialog = new GenderSelectDialog(this);
                // The dialog starts from the stored sex, not from an unsaved choice made earlier
                // on this screen.
                selectGenderDialog.setSelectedSex(UserManager.getInstance().getUserCopy().sex);
                selectGenderDialog.setOnGenderSelectedListener(
                        new GenderSelectDialog.OnGenderSelectedListener() {
                            @Override
                            public void onGenderSelected(String selectedGender) {
                                // A null choice keeps the current sex and label; "N" shows the
                                // "prefer not to say" label, unlike the "none" label used in
                                // initViews.
                                if (selectedGender != null) {
                                    sex = selectedGender;
                                }
                                if (TextUtils.equals(selectedGender, "M")) {
                                    genderText.setText(R.string.male);
                                } else if (TextUtils.equals(selectedGender, "F")) {
                                    genderText.setText(R.string.female);
                                } else if (TextUtils.equals(selectedGender, "N")) {
                                    genderText.setText(R.string.i_prefer_not_to_say);
                                }
                            }
                        });
                selectGenderDialog.show();
                break;
            case R.id.imgUserNameDel:
                // Clearing fires the watcher, which hides this delete button.
                usernameEditText.setText("");
                break;
            case R.id.imgNameDel:
                nameEditText.setText("");
                break;
            case R.id.status_del:
                // sign was just read from the status field, so an already empty status is left
                // alone.
                if (sign.isEmpty()) {
                    break;
                }
                statusEditText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Shows a field's delete button while it has text and hides it when empty; viewId picks which
     * button, and ids other than the three fields do nothing.
     */
    class ClearIconWatcher implements TextWatcher {

        int viewId;

        ClearIconWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(
                CharSequence s, int start, int count, int after) { // 未改变前的文本
        }

        @Override
        public void onTextChanged(
                CharSequence s, int start, int before, int count) { // 改变时
        }

        @Override
        public void afterTextChanged(Editable s) { // 改变后
            switch (viewId) {
                case R.id.edit_username:
                    // Only afterTextChanged acts, since visibility depends only on the final text.
                    if (s.toString().length() > 0) {
                        usernameDelButton.setVisibility(View.VISIBLE);
                    } else {
                        usernameDelButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.edit_name:
                    if (s.toString().length() > 0) {
                        nameDelButton.setVisibility(View.VISIBLE);
                    } else {
                        nameDelButton.setVisibility(View.GONE);
                    }

                    break;
                case R.id.edit_status:
                    if (s.toString().length() > 0) {
                        statusDelButton.setVisibility(View.VISIBLE);
                    } else {
                        statusDelButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * initViews must run before the event observer and updateDoneButtonState, which use the views
     * it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_info_edit);
        initViews();

        // Bound to this activity's lifecycle, so paths are delivered only while it is active. Each
        // path is uploaded and shown locally at once, if UserManager returns a user copy.
        LiveEventBus.get("notification_head_photo_change", String.class)
                .observe(
                        this,
                        new Observer<String>() {
                            @Override
                            public void onChanged(String avatarPath) {
                                User user = UserManager.getInstance().getUserCopy();
                                if (user != null) {
                                    uploadAvatar(avatarPath);
                                    loadAvatar(avatarPath, user.getSex(), true);
                                }
                            }
                        });
        // Builds the Done button background and enables it.
        updateDoneButtonState(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Watchers are removed so the inner-class instances holding this activity are released
        // from the fields.
        usernameEditText.removeTextChangedListener(usernameWatcher);
        nameEditText.removeTextChangedListener(nameWatcher);
        statusEditText.removeTextChangedListener(statusWatcher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard as the screen loses the foreground.
        hideAllKeyboards();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the inherited handler to hide the keyboard 150 ms after resuming, so a keyboard
        // opened while the screen came back is also closed.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        hideAllKeyboards();
                    }
                },
                150L);
    }

    /**
     * isActive is read once and gates all three hides; each field's window token is used with
     * HIDE_NOT_ALWAYS, and any exception is dropped so this cannot crash onPause or the delayed
     * runnable.
     */
    public void hideAllKeyboards() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean active = inputMethodManager.isActive();
            if (active) {
                inputMethodManager.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 2);
            }
            if (active) {
                inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 2);
            }
            if (active) {
                inputMethodManager.hideSoftInputFromWindow(statusEditText.getWindowToken(), 2);
            }
        } catch (Exception e) {
        }
    }
}
