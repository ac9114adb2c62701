/*
 * Shows a screen whose title is the verified-status string and whose back button closes the
 * activity. ButterKnife.bind runs after setContentView because it finds the bound views in the
 * layout that setContentView just inflated, and the listener and title setup need those views to
 * be bound.
 */
package com.obrerel.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.galviza.obrerel.lite.R;

public class VerifyInfoActivity extends TransBaseActivity {

    @BindView(R.id.tv_title)
    AlwaysMarqueeTextView tvTitle;
    @BindView(R.id.btn_back)
    ImageButton btn_back;

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.verifyinfo_layout);
        ButterKnife.bind(this);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTitle.setText(R.string.boom_verified);
    }
}
