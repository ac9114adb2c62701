/*
 * Shows a date-range picker dialog with a start field and an end field above one shared wheel
 * picker. Tapping a field makes it active and scrolls the wheel to that field's text, and later
 * wheel changes are written back into the active field. The constructor must build the views in
 * initViews before bindListeners attaches the wheel listener. By default the end is today and the
 * start is thirty days earlier, both as yyyy/MM/dd text. Done dismisses the dialog and hands an
 * Intent carrying the startTime and endTime texts to the result callback.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.core.ActionCallback;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.vendor.picker.TimePickerView;
import com.obrerel.vendor.picker.lib.WheelView;
import com.galviza.obrerel.lite.R;
import m5.BaseDialog;
import m5.WheelDatePicker;
import skin.SkinManager;

import java.util.Calendar;
import java.util.Date;

public class DateRangePickerDialog extends BaseDialog implements View.OnClickListener {

	protected Context context;
	private WheelDatePicker datePicker;
	private TextView startTextView, endTextView, titleView;
	private View startLine, endLine;
	private Date startDate = new Date();
	private String startDateText, endDateText;
	private Date today;
	/**
	 * Colours for the selected field's text and underline, the unselected field's text, and the
	 * unselected field's underline. They are set from SkinAttribute in initViews and replaced by
	 * white-theme resources in that branch.
	 */
	private @ColorInt
	int selectedTextColor, normalTextColor, highlightColor;

	private ActionCallback resultListener;
	/**
	 * When this or isWhiteTheme is set, initDates puts the wheel on the start date instead of
	 * today. setEndDate then only updates the text and leaves the wheel where it is.
	 */
	private boolean isDateLocked = false;
	private boolean isWhiteTheme = false;

	private static final int INDEX_START_DATE = 0;
	private static final int INDEX_END_DATE = 1;

	/**
	 * Names which header field the wheel edits, INDEX_START_DATE or INDEX_END_DATE. It is 0, the
	 * start field, until initViews clicks one of the fields.
	 */
	private int activeField;

	public DateRangePickerDialog(Context context) {
		super(context);
		this.context = context;

		// The flags are reset before initViews because initDates and the theme branch read them.
		// bindListeners comes last because it needs the wheel and the views that initViews
		// creates.
		resetFlags();
		initViews();
		bindListeners();
	}

	private void resetFlags() {
		isDateLocked = false;
		isWhiteTheme = false;
	}

	//设置顶部结束文本
	public void setEndDate(String endDate) {
		if (TextUtils.isEmpty(endDate))
			return;

		// Accepts hyphen-separated text as well as slashes. The test is indexOf greater than zero,
		// so when the first hyphen sits at index 0 nothing is replaced, and the split then fails
		// validation unless there are exactly three digit parts.
		if (endDate.indexOf("-") > 0) {
			endDate = endDate.replace("-", "/");
		}
		String[] items = endDate.split("/");

		if (!isValidDateParts(items))
			return;

		// The header text changes even when the wheel is left alone below.
		endTextView.setText(endDate);
		if (isWhiteTheme || isDateLocked) {
			return;
		}

		// The wheel takes a zero-based month, as Calendar does, so a month part of 5 is passed as
		// 4. Year and day go through unchanged.
		datePicker.setDate(Integer.parseInt(items[0]), Integer.parseInt(items[1]) - 1, Integer.parseInt(items[2]));
	}

	//进入页面时，滚动到对应的选择时间
	private void setDateFromText(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}

		// Unlike setEndDate, this does not turn hyphens into slashes, so only slash-separated text
		// moves the wheel. Empty or malformed text leaves the wheel where it is.
		String[] items = text.split("/");
		if (!isValidDateParts(items))
			return;

		datePicker.setDate(Integer.parseInt(items[0]), Integer.parseInt(items[1]) - 1, Integer.parseInt(items[2]));
	}

	/**
	 * Splits a Calendar into year, zero-based month and day of month, which is the argument order
	 * WheelDatePicker.setDate uses. A null calendar yields {0, 0, 0}.
	 */
	private int[] toYearMonthDay(Calendar calendar) {
		int[] result = new int[3];//create an array (int[]) with 3 elements

		//use default value
		result[0] = 0;
		result[1] = 0;
		result[2] = 0;


		if (calendar != null) {
			result[0] = calendar.get(Calendar.YEAR);
			result[1] = calendar.get(Calendar.MONTH);
			result[2] = calendar.get(Calendar.DATE);
		}

		return result; //This is an array
	}

	//此处早就将 开始-结束默认时间 加到文本中，需要确定是否要改变也以及改变什么的逻辑
	private void initDates() {
		// The end is today and the start is thirty days earlier, both formatted as yyyy/MM/dd. The
		// wheel goes to today, or to the start date when the dialog is locked or white-themed, and
		// initViews later moves it again through a field click.
		Calendar calendar = Calendar.getInstance();
		today = new Date();
		calendar.setTime(today);

		int[] startDatePos = toYearMonthDay(calendar);
		if (!(isDateLocked || isWhiteTheme)) {
			datePicker.setDate(startDatePos[0], startDatePos[1], startDatePos[2]);
		}

		// The same calendar is moved back 30 days, and Calendar carries the change across month
		// and year boundaries, so a day of month of 10 lands in the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -30);

		startDate = calendar.getTime();
		startDateText = FormatUtils.formatDateWithPattern(startDate.getTime(), context.getContentResolver(), "yyyy/MM/dd");
		endDateText = FormatUtils.formatDateWithPattern(today.getTime(), context.getContentResolver(), "yyyy/MM/dd");

		if (isDateLocked || isWhiteTheme) {
			startDatePos = toYearMonthDay(calendar);
			datePicker.setDate(startDatePos[0], startDatePos[1], startDatePos[2]);
		}
	}

	private void bindListeners() {
		// Each wheel change goes to the field that activeField names, so the wheel edits one end
		// of the range at a time.
		datePicker.setOnDateChangedListener(new WheelDatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(String text) {
				//修改后同时修改顶部开始结束时间文本
				if (activeField == INDEX_START_DATE)
					startTextView.setText(text);
				else
					endTextView.setText(text);
			}
		});


		// A tap on the surrounding area closes the dialog without calling the result listener.
		findView(R.id.outDialogView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

	}

	private void initViews() {
		// Inflates into the container that BaseDialog provides. Every findView below depends on
		// this layout.
		LayoutInflater.from(context).inflate(R.layout.dialog_date_picker_layout, container);

		View doneBtn = findView(R.id.btn_done);
		View backBtn = findView(R.id.btn_back);
		doneBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		titleView = (TextView) findView(R.id.tv_title);
		startLine = findView(R.id.start_view_tx);
		endLine = findView(R.id.end_view_tx);

		// The upper year bound is two years past the current year, so the wheel runs from 1900 to
		// that year.
		int maxYear = getMaxYear();

		//datePicker
		View timePicker = findView(R.id.time_picker);
		datePicker = new WheelDatePicker(timePicker, TimePickerView.Type.YEAR_MONTH_DAY);
		if (maxYear > 1900) {
			setYearRange(1900, maxYear);
		}

		// This must come after the wheel is created, because initDates calls setDate on it. It
		// must also come before the header setText calls that show the default texts.
		initDates();

		// The wheel starts disabled, and callers can turn it on with setPickerEnabled.
		setPickerEnabled(false);

		selectedTextColor = SkinAttribute.textColor1;
		normalTextColor = SkinAttribute.textColor4;
		highlightColor = SkinAttribute.textColor6;

		startTextView = (TextView) findView(R.id.start_tx);
		endTextView = (TextView) findView(R.id.end_tx);
		startTextView.setOnClickListener(this);
		endTextView.setOnClickListener(this);

		startTextView.setText(startDateText);
		endTextView.setText(endDateText);

		View title_layout = findView(R.id.title_layout);


		// The white-theme branch clears the tags on the header views, swaps in the white colour
		// resources and whitens the wheel and dialog backgrounds. The colours are reassigned
		// before performClick so the start field is drawn with them.
		if (isWhiteTheme) {
			backBtn.setTag(null);
			titleView.setTag(null);

			startTextView.setTag(null);
			endTextView.setTag(null);
			startLine.setTag(null);
			endLine.setTag(null);

			((View) title_layout.getParent()).setTag(null);

			normalTextColor = context.getResources().getColor(R.color.textColor4_w);
			highlightColor = context.getResources().getColor(R.color.textColor6_w);

			titleView.setText(context.getResources().getString(R.string.selected_time_period));
			titleView.setTextColor(context.getResources().getColor(R.color.textColor2_w));

			timePicker.setBackgroundColor(Color.WHITE);

			View dialog_layout = findView(R.id.dialog_layout);
			Drawable drawable = dialog_layout.getBackground();
			// SRC_ATOP keeps the background's shape and fills it with the colour.
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			// Selecting the start field also scrolls the wheel to the start text, which replaces
			// the position initDates chose.
			startTextView.performClick();
		} else {
			View dialog_layout = findView(R.id.dialog_layout);
			SkinManager.getInstance().applyBackgroundColor(dialog_layout);

			View select_date_title = findView(R.id.select_date_title);

			WheelView year = (WheelView) findView(R.id.year);
			// On each of the three wheels the centre row uses textColor4 at size 21 and the outer
			// rows use textColor6 at size 20.
			year.setCenterText(SkinAttribute.textColor4, 21);
			year.setOuterText(SkinAttribute.textColor6, 20);

			WheelView month = (WheelView) findView(R.id.month);
			month.setCenterText(SkinAttribute.textColor4, 21);
			month.setOuterText(SkinAttribute.textColor6, 20);

			WheelView day = (WheelView) findView(R.id.day);
			day.setCenterText(SkinAttribute.textColor4, 21);
			day.setOuterText(SkinAttribute.textColor6, 20);

			timePicker.setBackgroundColor(SkinAttribute.bgColor1);


			Drawable drawable = dialog_layout.getBackground();
			drawable.setColorFilter(SkinAttribute.bgColor1, PorterDuff.Mode.SRC_ATOP);
			select_date_title.setVisibility(TextView.GONE);
			titleView.setVisibility(TextView.GONE);
			// The default theme opens with the end field active, so the wheel scrolls to the end
			// text.
			endTextView.performClick();
		}
	}

	private boolean isValidDateParts(String[] items) {

		// Needs exactly three non-empty, all-digit parts, so signs, spaces or any other characters
		// fail. Month and day ranges are not checked here.
		if (items != null && items.length == 3) {
			for (String item : items) {
				if (TextUtils.isEmpty(item) || !item.matches("^[0-9]*$")) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void setPickerEnabled(boolean enabled) {
		datePicker.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				dismiss();
				break;
			case R.id.btn_done:
				// The Intent only carries extras back through the callback and is not started.
				Intent intent = new Intent();
				intent.putExtra("startTime", startTextView.getText().toString());
				String to_data = FormatUtils.formatDate(new Date().getTime(), context.getContentResolver());
				// If the end field still shows the R.string.end_data text, the current time
				// formatted by FormatUtils.formatDate is sent instead.
				intent.putExtra("endTime", (context.getResources().getString(R.string.end_data).equals(endTextView.getText().toString()) ? to_data : endTextView.getText().toString()));
				// The dialog is dismissed before the listener runs. With no listener set, Done
				// only closes the dialog.
				dismiss();
				if (resultListener != null) {
					resultListener.onAction(intent);
				}
				break;
			case R.id.end_tx:
				// Selecting a field colours its text and underline with selectedTextColor, greys
				// the other field and scrolls the wheel to the selected field's date.
				activeField = INDEX_END_DATE;
				startLine.setBackgroundColor(highlightColor);
				endLine.setBackgroundColor(selectedTextColor);
				startTextView.setTextColor(normalTextColor);
				endTextView.setTextColor(selectedTextColor);
				setDateFromText(endTextView.getText().toString());
				break;
			case R.id.start_tx:
				activeField = INDEX_START_DATE;
				startTextView.setTextColor(selectedTextColor);
				endTextView.setTextColor(normalTextColor);
				startLine.setBackgroundColor(selectedTextColor);
				endLine.setBackgroundColor(highlightColor);
				setDateFromText(startTextView.getText().toString());
				break;
		}
	}

	/**
	 * Reads the year from the current system time and adds 2.
	 */
	public int getMaxYear() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		return c.get(Calendar.YEAR) + 2;
	}

	public void setResultListener(ActionCallback resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Both bounds go straight to the wheel, and initViews calls this with 1900 and getMaxYear().
	 */
	public void setYearRange(int start, int end) {
		datePicker.setStartYear(start);
		datePicker.setEndYear(end);
	}

}
