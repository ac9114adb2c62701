/*
 * Lets the user pick a date range and returns it to the caller as two strings. initViews sets the
 * range to the last 30 days, shows both ends and selects the start tab. Tapping either end
 * switches selectedTab and the highlight colors. The wheel built by showDatePicker writes each
 * change into the selected tab's text as year-month-day. Done returns both texts with result code
 * 23, and a tap outside a focused EditText hides the keyboard.
 */
package com.obrerel.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.kit.widget.timePicker.WheelDatePicker;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.galviza.obrerel.lite.R;

import java.util.Calendar;
import java.util.Date;

import skin.SkinManager;

public class UserTimePickerActivity extends TransBaseActivity implements View.OnClickListener {

    private View doneButton;
    private View backButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private String startTimeString;
    private String endTimeString;
    /**
     * Replaced in initViews with the date 30 days before endDate.
     */
    private Date startDate = new Date();
    private Date endDate;
    private Calendar calendar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.title_layout)
    RelativeLayout title_layout;
    private ViewGroup wheelContainer;
    @BindView(R.id.start_view_tx)
    View startViewTx;
    @BindView(R.id.end_view_tx)
    View endViewTx;
    /**
     * 0 while the start text is selected and 1 for the end. It decides which text the wheel writes
     * to.
     */
    private int selectedTab;

    /**
     * Taken from the skin in initViews. When isDarkTheme is set, the two inactive colors are
     * replaced with fixed resources.
     */
    private int activeTextColor, inactiveTextColor, inactiveLineColor;
    /**
     * Read from the targetType extra in onCreate, before initViews uses it.
     */
    private boolean isDarkTheme = false;

    /**
     * The wheel opens on endDate. Its range runs from 2014-1-1 up to the day taken from endDate.
     */
    private void showDatePicker() {
        final WheelDatePicker picker = new WheelDatePicker(this);
        picker.setCyclic(true);
        picker.setShowLabel(true);
        picker.setItemSpacing(DensityUtils.dpToPx(this, 3.0F));

        // calendar is shared. It is pointed at endDate here and again below, so each read
        // must directly follow its setTime.
        calendar.setTime(endDate);
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 month the picker takes. For
        // example, January reads 0 and becomes 1.
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curYear = calendar.get(Calendar.YEAR);

        picker.setSelectedDate(curYear, curMonth, curDay);
        picker.setMinDate(2014, 1, 1);

        calendar.setTime(endDate);

        int maxDay = calendar.get(Calendar.DAY_OF_MONTH);
        int maxMonth = calendar.get(Calendar.MONTH) + 1;
        int maxYear = calendar.get(Calendar.YEAR);

        // Both the selection and the maximum come from endDate, so the wheel opens on the latest
        // day it allows.
        picker.setMaxDate(maxYear, maxMonth, maxDay);

        picker.setColors(activeTextColor, inactiveLineColor);
        picker.setHeaderVisible(false);
        picker.setOnCancelListener(new WheelDatePicker.OnCancelListener() {});

        picker.setOnDateSelectedListener(
                new WheelDatePicker.OnDateSelectedListener() {
                    @Override
                    public void onDaySelected(int position, String day) {
                        if (selectedTab == 0) {
                            startTimeText.setText(picker.getYear() + "-" + picker.getMonth() + "-" + day);
                        } else {
                            endTimeText.setText(picker.getYear() + "-" + picker.getMonth() + "-" + day);
                        }
                    }

                    @Override
                    public void onMonthSelected(int position, String month) {
                        if (selectedTab == 0) {
                            startTimeText.setText(picker.getYear() + "-" + month + "-" + picker.getDay());
                        } else {
                            endTimeText.setText(picker.getYear() + "-" + month + "-" + picker.getDay());
                        }
                    }

                    @Override
                    public void onYearSelected(int position, String year) {
                        if (selectedTab == 0) {
                            startTimeText.setText(year + "-" + picker.getMonth() + "-" + picker.getDay());
                        } else {
                            endTimeText.setText(
                                    year + "-" + picker.getMonth() + "-" + picker.getDay());
                        }
                    }
                });

        View pickerView = picker.getView();
        wheelContainer.addView(pickerView);
    }

    /**
     * Does nothing when there is no window token.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initViews() {
        endDate = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        // Calendar.add rolls back across month and year boundaries, so the start always lands 30
        // calendar days before endDate.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        startDate = calendar.getTime();
        startTimeString = FormatUtils.formatDate(startDate.getTime(),getContentResolver());
        endTimeString = FormatUtils.formatDate(endDate.getTime(),getContentResolver());
        activeTextColor = SkinAttribute.textColor1;
        inactiveTextColor = SkinAttribute.textColor4;
        inactiveLineColor = SkinAttribute.textColor6;

        startTimeText = (TextView) findViewById(R.id.start_tx);
        tvTitle.setText(getResources().getString(R.string.selected_time_period));
        endTimeText = (TextView) findViewById(R.id.end_tx);
        wheelContainer = (ViewGroup) findViewById(R.id.wheelview_container);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        startTimeText.setText(startTimeString);
        endTimeText.setText(endTimeString);
        // Dark mode keeps activeTextColor but swaps both inactive colors for fixed resources.
        // onAfterResume then colors the title bar.
        if (isDarkTheme) {
            tvTitle.setTag(null);
            backButton.setTag(null);
            doneButton.setTag(null);
            View parent = (View) title_layout.getParent();
            parent.setTag(null);
            inactiveTextColor = getResources().getColor(R.color.textColor4_w);
            inactiveLineColor = getResources().getColor(R.color.textColor6_w);
        }
        // Runs the start_tx branch of onClick, so the start tab is selected and colored on launch.
        // The listeners and colors above must already be set.
        startTimeText.performClick();
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its bounds in window
     * coordinates. The comparisons are strict, so a touch on the edge counts as outside. For
     * example, for a field at left 100 and width 200, x = 300 is outside. A null or non-EditText
     * view gives false.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean check = false;
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            check = event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom;
            check = !check;
        }
        return check;
    }

    @Override
    public void onAfterResume() {
        super.onAfterResume();
        if (isDarkTheme) {
            View parent = (View) title_layout.getParent();
            parent.setBackgroundColor(Color.WHITE);
            // The title bar is black only for the skin theme named Dark. Other themes use the
            // skin's imgColor2.
            if ("Dark".equals(SkinManager.getInstance().getThemeName())) {
                title_layout.setBackgroundColor(Color.BLACK);
            } else {
                title_layout.setBackgroundColor(SkinAttribute.imgColor2);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only on ACTION_DOWN and always passes the event on, so taps still reach their
        // views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_done:
                // Returns result code 23 with startTime and endTime extras holding the displayed
                // texts.
                Intent intent = new Intent();
                intent.putExtra("startTime", startTimeText.getText().toString());
                String currentTime = FormatUtils.formatDate(new Date().getTime(),getContentResolver());
                // If the end text equals the end_data string, today's formatted date is sent as
                // endTime instead.
                String endTime = getResources().getString(R.string.end_data).equals(endTimeText.getText().toString()) ? currentTime : endTimeText.getText().toString();
                intent.putExtra("endTime", endTime);
                setResult(23, intent);
                finish();
                break;
            case R.id.edit_region:
                startActivityForResult(new Intent(this, CountrySelectActivity.class), 100);
                break;
            case R.id.rl_birthday:
                showDatePicker();
                break;
            case R.id.end_tx:
                // Switching tabs changes only selectedTab and the colors. The wheel keeps its
                // current date until its next change.
                selectedTab = 1;
                startViewTx.setBackgroundColor(inactiveLineColor);
                endViewTx.setBackgroundColor(activeTextColor);
                startTimeText.setTextColor(inactiveTextColor);
                endTimeText.setTextColor(activeTextColor);
                break;
            case R.id.start_tx:
                selectedTab = 0;
                startTimeText.setTextColor(activeTextColor);
                endTimeText.setTextColor(inactiveTextColor);
                startViewTx.setBackgroundColor(activeTextColor);
                endViewTx.setBackgroundColor(inactiveLineColor);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isDarkTheme must be read before initViews. ButterKnife.bind must also run before it,
        // because initViews uses the bound tvTitle and title_layout. initViews in turn creates
        // calendar and endDate, which showDatePicker reads.
        super.onCreate(savedInstanceState);
        isDarkTheme = getIntent().getBooleanExtra("targetType", false);
        setContentView(R.layout.activity_time_picker);
        ButterKnife.bind(this);
        initViews();
        showDatePicker();
    }
}
