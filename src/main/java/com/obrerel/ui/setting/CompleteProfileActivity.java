/*
 * Collects a new user's name, sex and age, sends them to the main API, and then either shows a
 * success panel or closes the screen. Sex and age come from selection dialogs as short codes and
 * default to "N" when left empty at submit. A successful update writes the result into the
 * UserManager cache and saves a JSON snapshot of the user in preferences. Avatar changes arrive as
 * file paths on a LiveEventBus channel; each one is uploaded as multipart data, and the returned
 * URLs are stored in UserManager. The inviterRegister flag lets the success panel appear once;
 * after that, back, submit and enter all lead to finish.
 */
package com.obrerel.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.lib.util.NameInputFilter;
import com.obrerel.model.User;
import com.obrerel.model.net.UpdateUserInfoBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.search.activity.OnlineChangeCoverActivityNew;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ThemeStyler;
import com.obrerel.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import dialog.AgeSelectDialog;
import dialog.GenderSelectDialog;
import app.image.ImageLoader;
import io.reactivex.disposables.Disposable;
import app.net.ApiClient;
import app.net.ErrorObserver;
import prefs.PreferenceUtils;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CompleteProfileActivity extends TransBaseActivity implements View.OnClickListener {

  /**
   * Tapping it opens the cover picker; a picked photo comes back through the
   * notification_head_photo_change observer.
   */
  private RoundImageView avatarImage;

  private LinearLayout profileLayout;
  private LinearLayout successLayout;
  private LinearLayout inviteLayout;
  private Button enterButton;
  private TextView nameInput;
  private TextView sexText;
  private TextView ageText;

  /**
   * Age and sex hold the codes from the dialogs (for example "18-25" or "M"), not the labels
   * shown. They stay null until a choice is made.
   */
  private String age;
  private String sex;

  /**
   * Read from the "reg_type" extra and left at 0 when absent; only the value 3 changes behaviour,
   * by skipping the under-12 toast.
   */
  private int regType;

  /**
   * True means the next showSuccessPage call reveals the success panel instead of finishing; it is
   * cleared in that call, so it works once.
   */
  private boolean inviterRegister;

  /**
   * Both start null; showLoading looks up and inflates the stub on first use, then reuses
   * loadingView.
   */
  ViewStub loadingStub;
  private View loadingView;

  @SuppressLint("ClickableViewAccessibility")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_complete_profile);

    // A long press on back acts like a short one. Returning true consumes the long click.
    findViewById(R.id.btn_back)
        .setOnLongClickListener(
            new View.OnLongClickListener() {
              @Override
              public boolean onLongClick(View v) {
                onBackPressed();
                return true;
              }
            });

    profileLayout = (LinearLayout) findViewById(R.id.comp_profile_layout);
    avatarImage = (RoundImageView) findViewById(R.id.people_man);
    avatarImage.setOnClickListener(this);
    successLayout = (LinearLayout) findViewById(R.id.sign_up_success);
    enterButton = (Button) findViewById(R.id.btn_enter);

    inviteLayout = (LinearLayout) findViewById(R.id.btn_enter_invited);
    nameInput = (TextView) findViewById(R.id.et_your_name);
    // NameInputFilter runs first, then LengthFilter caps the text at 34 characters.
    nameInput.setFilters(
        new InputFilter[] {new NameInputFilter(), new InputFilter.LengthFilter(34)});
    nameInput.setSingleLine();
    ThemeStyler.setRoundedBackground(this, nameInput);
    // Undoes the dimming applied when the sex or age dialog opens. Returning false lets the field
    // still take focus and place the cursor normally.
    nameInput.setOnTouchListener(
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              nameInput.setCursorVisible(true);
              nameInput.setTextColor(SkinAttribute.textColor4);
            }
            return false;
          }
        });

    sexText = (TextView) findViewById(R.id.edit_sex);
    sexText.setOnClickListener(this);
    ageText = (TextView) findViewById(R.id.edit_age);
    ageText.setOnClickListener(this);
    ThemeStyler.setRoundedBackground(this, sexText);
    ThemeStyler.setRoundedBackground(this, ageText);

    // A missing key reads as false, so the success panel is skipped and submit finishes directly.
    inviterRegister = getIntent().getExtras().getBoolean("isInviterRegister");

    TextView titleText = (TextView) findViewById(R.id.tv_title);
    titleText.setText(R.string.complete_your_info);

    TextView invite1 = (TextView) findViewById(R.id.btn_enter_invited1);
    // Wrapping the string in u tags makes Html.fromHtml render it underlined.
    invite1.setText(Html.fromHtml("<u>" + getString(R.string.invited_by_other) + "</u>"));
    TextView invite2 = (TextView) findViewById(R.id.btn_enter_invited2);
    invite2.setText(Html.fromHtml("<u>" + getString(R.string.enter_the_invited_code) + "</u>"));
    inviteLayout.setOnClickListener(this);
    invite1.setOnClickListener(this);
    invite2.setOnClickListener(this);

    // Must follow the findViewById calls above, because it attaches a listener to enterButton.
    bindListeners();

    readRegType();

    // Always starts on the form; the success panel appears only through showSuccessPage.
    profileLayout.setVisibility(View.VISIBLE);
    successLayout.setVisibility(View.GONE);

    // Tied to this activity's lifecycle. For each posted path it starts the upload and shows the
    // local file at once (isLoginPhoto true), but only while a user is cached.
    LiveEventBus.get("notification_head_photo_change", String.class)
        .observe(
            this,
            new Observer<String>() {
              @Override
              public void onChanged(String photo) {
                User user = UserManager.getInstance().getUserCopy();
                if (user != null) {
                  uploadAvatar(photo);
                  loadAvatar(photo, user.getSex(), true);
                }
              }
            });
  }

  /**
   * Submit goes through validation; enter is ignored unless the success panel is showing.
   */
  private void bindListeners() {
    findViewById(R.id.btn_back).setOnClickListener(this);
    findViewById(R.id.btn_submit)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                validateAndSubmit();
              }
            });
    enterButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (successLayout.getVisibility() != View.VISIBLE) {
              return;
            }
            finishProfile();
          }
        });
  }

  /**
   * The isFinishing guard keeps repeated calls from showing the toast twice. For example, with age
   * "0-12" and regType 0 the toast shows once and the screen closes; with regType 3 it just
   * closes.
   */
  private void finishProfile() {
    if (isFinishing()) return;
    if (regType != 3) {
      if ("0-12".equals(age))
        ToastUtils.showCustomToast(this, getString(R.string.age_tips), 1, R.drawable.toast_background);
    }
    finish();
  }

  /**
   * Uses the focused view's window token; with no focused view, the keyboard is left as is.
   */
  private void hideKeyboard() {
    View view = getCurrentFocus();
    if (null != view) {
      ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Tolerates a null intent or null extras, leaving regType at its default of 0.
   */
  private void readRegType() {
    Intent intent = getIntent();
    if (intent != null) {
      Bundle data = intent.getExtras();
      if (data != null) {
        regType = data.getInt("reg_type");
      }
    }
  }

  /**
   * With isLoginPhoto false the value is turned into a URL by ItemCache; with true it is passed to
   * ImageLoader as given, which is how a freshly picked local path is shown.
   */
  private void loadAvatar(String userPhoto, String sex, boolean isLoginPhoto) {
    if (!isLoginPhoto) {
      ImageLoader.loadImageWithColor(
          avatarImage,
          ItemCache.getInstance().buildImageUrl(userPhoto),
          R.drawable.icon_user_default);
    } else {
      ImageLoader.loadImage(this, avatarImage, userPhoto, R.drawable.icon_user_default, true);
    }
  }

  /**
   * For example, an invited user submits: the form hides, the panel shows, and the flag drops to
   * false. A later back press reaches the else branch and finishes.
   */
  private void showSuccessPage() {
    if (inviterRegister) {
      inviterRegister = false;
      profileLayout.setVisibility(View.GONE);
      successLayout.setVisibility(View.VISIBLE);
    } else {
      finishProfile();
    }
  }

  /**
   * Copies birthday, country, region and sign from the cached user into the request so the update
   * sends their current values. They stay empty strings when no user is cached.
   */
  private void submitProfile(String name, final String sex, final String age) {
    UserManager userCache = UserManager.getInstance();
    User user = userCache.getUserCopy();
    String birthday = "";
    String country = "";
    String region = "";
    String sign = "";
    if (user != null) {
      birthday = user.getBirthday();
      country = user.getCountry();
      region = user.getRegion();
      sign = user.getSign();
    }
    // The keyboard is hidden and the spinner shown before the request starts; both callbacks hide
    // the spinner again.
    hideKeyboard();
    showLoading(true);
    String finalBirthday = birthday;
    String finalCountry = country;
    String finalRegion = region;
    String finalSign = sign;
    ApiClient.getMainApi()
        .updateUserInfo(
            null,
            name,
            finalBirthday,
            sex,
            age,
            finalCountry,
            finalRegion,
            finalSign,
            "T")
        .subscribeOn(Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<UpdateUserInfoBean>() {
              @Override
              protected void onFailure(ResultException e) {
                // Views are not touched once the activity is finishing.
                if (CompleteProfileActivity.this.isFinishing()) return;
                showLoading(false);
                ToastUtils.postToastText(e.getDesc());
              }

              @Override
              protected void onData(final UpdateUserInfoBean updateInfoRst) {
                if (CompleteProfileActivity.this.isFinishing()) return;
                showLoading(false);
                // The live user object, not a copy, is changed: the server's name is used if it is
                // non-empty, otherwise the typed one.
                String userName = updateInfoRst.getUserName();
                User user = UserManager.getInstance().getUser();
                if (user != null && !TextUtils.isEmpty(userName)) {
                  user.setUserName(userName);
                } else if (user != null) {
                  user.setUserName(name);
                }
                // setName stores the typed name and setSex the submitted code in UserManager. The
                // saved snapshot is taken after both calls, so it includes them.
                UserManager.getInstance().setName(name);
                UserManager.getInstance().setSex(sex);
                PreferenceUtils.putString(
                    "LAST_AUTH_USER_INFO_1", new Gson().toJson(UserManager.getInstance().getUserCopy()));
                showSuccessPage();
              }
            });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A result code of 1012 closes the screen only while the success panel is showing; other codes
    // are ignored here.
    if (resultCode == 1012) {
      if (successLayout.getVisibility() == View.VISIBLE) {
        finishProfile();
      }
    }
  }

  /**
   * Does not call super; back either reveals the success panel once, for invited users, or
   * finishes through finishProfile.
   */
  @Override
  public void onBackPressed() {
    hideKeyboard();
    showSuccessPage();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // isInMultiWindowMode exists only from API 24, and the short-circuit on SDK_INT keeps older
      // devices from calling it; in multi-window mode a toast is shown instead.
      case R.id.people_man:
        if (Build.VERSION.SDK_INT < 24 || !isInMultiWindowMode())
          OnlineChangeCoverActivityNew.launch(
              CompleteProfileActivity.this, "changeCoverPhotoType_myProfileInfo");
        else ToastUtils.showToastResId(R.string.not_support_multiscreen);
        break;
      case R.id.edit_sex:
        hideKeyboard();
        // Dims the name field while the dialog is open; the touch listener on nameInput restores
        // it.
        nameInput.setCursorVisible(false);
        nameInput.setTextColor(SkinAttribute.textColor6);
        GenderSelectDialog genderDialog = new GenderSelectDialog(this);
        // Passing the current code lets the dialog preselect the earlier choice, or none when sex
        // is still null.
        genderDialog.setSelectedSex(sex);
        genderDialog.setOnGenderSelectedListener(
            new GenderSelectDialog.OnGenderSelectedListener() {
              @Override
              public void onGenderSelected(String gen) {
                // The code is stored even when it matches none of the three branches; in that case
                // the label keeps its previous text.
                sex = gen;
                if (TextUtils.equals(gen, "M")) {
                  sexText.setText(R.string.male);
                } else if (TextUtils.equals(gen, "F")) {
                  sexText.setText(R.string.female);
                } else if (TextUtils.equals(gen, "N")) {
                  sexText.setText(R.string.i_prefer_not_to_say);
                }
              }
            });
        genderDialog.show();
        break;
      case R.id.edit_age:
        hideKeyboard();
        nameInput.setCursorVisible(false);
        nameInput.setTextColor(SkinAttribute.textColor6);
        AgeSelectDialog ageSelectDialog = new AgeSelectDialog(this);
        ageSelectDialog.setSelectedAge(age);
        ageSelectDialog.setOnAgeSelectedListener(
            new AgeSelectDialog.OnAgeSelectedListener() {
              @Override
              public void onAgeSelected(String gen) {
                // Same pattern as sex: the code is kept, and six known codes map to labels. Only
                // "0-12" matters later, in finishProfile.
                age = gen;
                if (TextUtils.equals(gen, "0-12")) {
                  ageText.setText(R.string.age_12);
                } else if (TextUtils.equals(gen, "13-17")) {
                  ageText.setText(R.string.age_17);
                } else if (TextUtils.equals(gen, "18-25")) {
                  ageText.setText(R.string.age_25);
                } else if (TextUtils.equals(gen, "26-30")) {
                  ageText.setText(R.string.age_30);
                } else if (TextUtils.equals(gen, "31-99")) {
                  ageText.setText(R.string.more_than_30);
                } else if (TextUtils.equals(gen, "N")) {
                  ageText.setText(R.string.i_prefer_not_to_say);
                }
              }
            });
        ageSelectDialog.show();
        break;
      case R.id.btn_back:
        onBackPressed();
        break;
    }
  }

  /**
   * A ViewStub can be inflated only once, so the inflated view is cached and later calls just
   * toggle it. INVISIBLE keeps the view's layout space.
   */
  protected void showLoading(boolean isShow) {
    if (loadingStub == null) loadingStub = (ViewStub) findViewById(R.id.loading_progressbar_stub);
    if (loadingView == null) loadingView = loadingStub.inflate();
    loadingView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * An empty name or a reserved name shows a toast and sends nothing. Spaces are stripped before
   * the case-insensitive check, so "Obre Rel" becomes "ObreRel" and is rejected.
   */
  public void validateAndSubmit() {
    int code = 0;
    String name = nameInput.getText().toString();
    if (TextUtils.isEmpty(name)) {
      code = R.string.prompt_input_name;
    } else if (name.replaceAll(" ", "").equalsIgnoreCase("boomplayer")
        || name.replaceAll(" ", "").equalsIgnoreCase("obrerel")) {
      code = R.string.prompt_name_ignore;
    } else {
      code = 0;
    }

    if (code == 0) {
      // An untouched sex or age is sent as "N", and the field keeps that value for later submits.
      if (age == null || age.isEmpty()) {
        age = "N";
      }
      if (sex == null || sex.isEmpty()) {
        sex = "N";
      }
      submitProfile(name, sex, age);
    } else {
      ToastUtils.showToastResId(code);
    }
  }

  /**
   * Ignores a null path. Otherwise it sends the file as a form part named "file" together with the
   * session id, and deletes the local file whether the upload succeeds or fails.
   */
  public void uploadAvatar(String filePath) {
    if (filePath == null) return;
    showLoading(true);
    File file = new File(filePath);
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
              protected void onFailure(ResultException e) {
                // Returns early if the activity is destroyed or finishing; in that case the
                // temporary file is not deleted.
                if (CompleteProfileActivity.this.isDestroyed()
                    || CompleteProfileActivity.this.isFinishing()) return;

                showLoading(false);
                File fileObj = new File(filePath);
                if (fileObj.isFile() && fileObj.exists()) {
                  fileObj.delete();
                }
                // Falls back to the generic network error string when the failure has no
                // description.
                ToastUtils.postToastText(
                    e.getDesc() == null
                        ? getResources().getString(R.string.prompt_network_error)
                        : e.getDesc());
              }

              @Override
              protected void onData(JsonObject jsonObject) {
                if (CompleteProfileActivity.this.isDestroyed()
                    || CompleteProfileActivity.this.isFinishing()) return;

                showLoading(false);
                // Reads four string fields from the response and hands them to UserManager in one
                // call, then posts a null payload on the header-change channel to signal the
                // update.
                String newAvatar = jsonObject.get("avatar").getAsString();
                String iconUrl = jsonObject.get("iconMagicUrl").getAsString();
                String bigUrl = jsonObject.get("bigAvatar").getAsString();
                String pictureColor = jsonObject.get("picColor").getAsString();

                UserManager.getInstance().updateAvatarInfo(newAvatar, iconUrl, bigUrl, pictureColor);
                LiveEventBus.get("notification_change_user_header").post(null);

                File file = new File(filePath);
                if (file.isFile() && file.exists()) {
                  file.delete();
                }
              }

              @Override
              public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                if (CompleteProfileActivity.this.disposables != null) {
                  CompleteProfileActivity.this.disposables.add(d);
                }
              }
            });
  }
}
