/*
 * Shows a user's or artist's profile details (name, gender or artist type, country, bio and, for
 * artists, an about text), with the mode taken from the type_source argument. onCreateView
 * inflates and binds the layout once and runs initArguments, which picks the mode. ARTISTINFO
 * binds at once, OTHER_PROFILE waits for onPageShow, and MY_PROFILE is filled in onResume from
 * UserManager. Missing text falls back to the none or unknown strings.
 */
package com.obrerel.ui.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.core.BaseAdFragment;
import com.obrerel.model.User;
import com.obrerel.storage.cache.UserManager;
import com.galviza.obrerel.lite.R;

@SuppressLint("ValidFragment")
public class AboutFragment extends BaseAdFragment {
    /**
     * Starts as an empty string so no mode runs when there are no arguments. A bundle without
     * type_source sets it to null, which the constant-first equals calls also treat as no match.
     */
    private String sourceType = "";
    @BindView(R.id.about_layout)
    View rootLayout;

    @BindView(R.id.layoutName)
    View layoutName;

    @BindView(R.id.layoutNameLine)
    View layoutNameLine;

    @BindView(R.id.txtName)
    TextView txtName;

    @BindView(R.id.user_bio)
    TextView user_bio;

    @BindView(R.id.user_gender)
    TextView user_gender;

    @BindView(R.id.user_country)
    TextView user_country;

    @BindView(R.id.user_bio_value)
    TextView user_bio_value;

    @BindView(R.id.user_gender_value)
    TextView user_gender_value;

    @BindView(R.id.user_country_value)
    TextView user_country_value;
    @BindView(R.id.txtAboutDesc)
    TextView txtAboutDesc;
    @BindView(R.id.txtAboutValue)
    TextView txtAboutValue;
    User user;

    private View rootView;

    String aboutDesc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached across view recreations, and initArguments runs only on the
        // first inflation. A reused view is first detached from its old parent, since a view that
        // still has a parent cannot be added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.about_layout, null);
            ButterKnife.bind(this, rootView);
            initArguments();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceType = bundle.getString("type_source");
            user = (User) bundle.getSerializable("about_user");
        }
        // Both about views start hidden; only the ARTISTINFO branch shows them.
        txtAboutDesc.setVisibility(View.GONE);
        txtAboutValue.setVisibility(View.GONE);
        if ("OTHER_PROFILE".equals(sourceType)) {
            // For another user's profile, binding waits until the page is shown; at position 0 it
            // is treated as already shown and binds now.
            if (getPosition() == 0) {
                onPageShow();
            }
        } else if ("ARTISTINFO".equals(sourceType)) {
            txtAboutDesc.setVisibility(View.VISIBLE);
            txtAboutValue.setVisibility(View.VISIBLE);
            // bundle is non-null here, because sourceType can only equal ARTISTINFO after being
            // read from it.
            aboutDesc = bundle.getString("aboutdesc");
            txtAboutValue.setText(TextUtils.isEmpty(aboutDesc) ? getResources().getString(R.string.none) : aboutDesc);
            bindUser(user);
        }
    }


    /**
     * Returns without change for a null user. In ARTISTINFO mode, M gives male singer, G an artist
     * group and any other code female singer. The name row and its divider are hidden, and the
     * gender and country rows are relabelled. In other modes M is male, F female and anything else
     * none.
     */
    public void bindUser(User user) {
        if (user == null) {
            return;
        }

        if (!TextUtils.isEmpty(user.getCountry())) {
            user_country_value.setText(user.getCountry());
        } else {
            user_country_value.setText(R.string.none);
        }

        if (!TextUtils.isEmpty(user.getCountry())) {
            user_country_value.setText(user.getCountry());
        } else {
            user_country_value.setText(R.string.none);
        }

        if ("ARTISTINFO".equals(sourceType)) {
            if (user.getSex().equals("M")) {
                user_gender_value.setText(R.string.male_singer);
            } else if (user.getSex().equals("G")) {
                user_gender_value.setText(R.string.artist_group);
            } else {
                user_gender_value.setText(R.string.female_singer);
            }

            user_gender.setText(R.string.artist_type);
            user_country.setText(R.string.country_region);
            layoutName.setVisibility(View.GONE);
            layoutNameLine.setVisibility(View.GONE);
        } else {
            user_gender.setText(R.string.gender_desc);
            user_country.setText(R.string.country_desc);
            layoutName.setVisibility(View.VISIBLE);
            layoutNameLine.setVisibility(View.VISIBLE);
            if (user.getSex().equals("M")) {
                user_gender_value.setText(R.string.male);
            } else if (user.getSex().equals("F")) {
                user_gender_value.setText(R.string.female);
            } else {
                user_gender_value.setText(R.string.none);
            }
        }

        if (!TextUtils.isEmpty(user.getSign())) {
            user_bio_value.setText(user.getSign());
        } else {
            user_bio_value.setText(R.string.none);
        }

        if (!TextUtils.isEmpty(user.getName())) {
            txtName.setText(user.getName());
        } else {
            txtName.setText(R.string.unknown);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the own-profile mode refreshes here, reading UserManager's user on every resume so
        // edits made elsewhere show on return; other modes keep what bindUser wrote.
        if ("MY_PROFILE".equals(sourceType)) {

            if (!TextUtils.isEmpty(UserManager.getInstance().getUserCopy().getCountry())) {
                user_country_value.setText(UserManager.getInstance().getUserCopy().getCountry());
            } else {
                user_country_value.setText(R.string.none);
            }

            if (!TextUtils.isEmpty(UserManager.getInstance().getUserCopy().getCountry())) {
                user_country_value.setText(UserManager.getInstance().getUserCopy().getCountry());
            } else {
                user_country_value.setText(R.string.none);
            }

            if (UserManager.getInstance().getUserCopy().getSex().equals("M")) {
                user_gender_value.setText(R.string.male);
            } else if (UserManager.getInstance().getUserCopy().getSex().equals("F")) {
                user_gender_value.setText(R.string.female);
            } else {
                user_gender_value.setText(R.string.none);
            }

            if (!TextUtils.isEmpty(UserManager.getInstance().getUserCopy().getSign())) {
                user_bio_value.setText(UserManager.getInstance().getUserCopy().getSign());
            } else {
                user_bio_value.setText(R.string.none);
            }

            if (!TextUtils.isEmpty(UserManager.getInstance().getUserCopy().getName())) {
                txtName.setText(UserManager.getInstance().getUserCopy().getName());
            } else {
                txtName.setText(R.string.unknown);
            }
        }


    }

    /**
     * Set to false by the first onPageShow, so another user's profile is bound at most once
     * however often the page is shown.
     */
    boolean pendingLoad = true;


    @Override
    public void onPageShow() {
        if (pendingLoad) {
            pendingLoad = false;
            if ("OTHER_PROFILE".equals(sourceType)) {
                bindUser(user);
            }
        }
    }


}
