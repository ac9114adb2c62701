/*
 * Shows the time left until an end moment as two-digit day, hour, minute and second fields,
 * refreshed once a second on the main thread. setStartCountdown sets the end on the
 * SystemClock.elapsedRealtime clock and starts an RxJava interval. Attaching to a window restarts
 * ticking and detaching stops it, so it only runs while the view is shown. Each tick recomputes
 * the remainder from the clock. When it reaches zero, the fields reset to "00", ticking stops and
 * the runnable from setOverTask runs.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import app.rx.android.MainThreadScheduler;

import java.util.concurrent.TimeUnit;

public class CountdownView extends LinearLayout {

    private TextView tvDay;
    private TextView tvHour;
    private TextView tvMin;
    private TextView tvSec;
    private ImageView ivDecor;

    private final String emptyText = "00";
    private final int secondsPerMinute = 60;
    private final int secondsPerHour = 60 * 60;
    private final int secondsPerDay = 60 * 60 * 24;
    private Context context;
    private Runnable overTask;
    private Disposable disposable;

    /**
     * Milliseconds on the SystemClock.elapsedRealtime clock; the default 0 counts as expired, so
     * attaching before setStartCountdown starts nothing.
     */
    private long endTime;
    private LinearLayout llDays;
    private TextView tvUnitDay;

    private String dayUnit;
    private String daysUnit;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        initAttrs();
        initListeners();
    }

    /**
     * Reached from inside onNext, so stopTicking disposes the very subscription delivering the
     * current tick before overTask runs.
     */
    private void finish() {
        resetText();
        stopTicking();
        if (overTask != null) {
            overTask.run();
        }
    }

    private void initAttrs() {

    }

    private void initListeners() {

    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_countdown, this);
        tvDay = view.findViewById(R.id.tv_day);
        tvHour = view.findViewById(R.id.tv_hour);
        tvMin = view.findViewById(R.id.tv_min);
        tvSec = view.findViewById(R.id.tv_sec);
        ivDecor = view.findViewById(R.id.iv_decor);
        llDays = view.findViewById(R.id.ll_days);
        tvUnitDay = view.findViewById(R.id.tv_unit_day);
        dayUnit = getResources().getString(R.string.day);
        daysUnit = getResources().getString(R.string.days);

        resetText();
    }

    private boolean isExpired() {
        return endTime <= SystemClock.elapsedRealtime();
    }

    private void resetText() {
        tvDay.setText(emptyText);
        tvHour.setText(emptyText);
        tvMin.setText(emptyText);
        tvSec.setText(emptyText);
    }

    /**
     * Stopping first keeps at most one subscription alive when called again from setStartCountdown
     * or onAttachedToWindow.
     */
    private void startTicking() {
        stopTicking();
        if (isExpired()) {
            return;
        }
        // Emits immediately and then every second; observeOn moves delivery to the main thread
        // because onNext updates views.
        Observable.interval(
                0,
                1,
                TimeUnit.SECONDS)
                .retry()
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long data) {
                        // The remainder is read from the clock on every tick rather than counted
                        // down, so late or skipped ticks do not add up to drift.
                        final long deltaTimeMills = endTime - SystemClock.elapsedRealtime();
                        if (deltaTimeMills <= 0) {
                            finish();
                            return;
                        }
                        updateTime(deltaTimeMills);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void stopTicking() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
    }

    /**
     * Splits whole seconds into fields; e.g. 90,061,000 ms is 90061 s, giving day 1, hour 25 - 24
     * = 1, minute 1501 - 1440 - 60 = 1 and second 1, shown as 01 01 01 01.
     */
    private void updateTime(long deltaTimeMills) {
        long deltaTimeSeconds = deltaTimeMills / 1000;
        final long day = deltaTimeSeconds / secondsPerDay;
        final long hour = (deltaTimeSeconds / secondsPerHour) - (day * 24);
        final long minute = (deltaTimeSeconds / secondsPerMinute) - (day * secondsPerMinute * 24) - (hour * secondsPerMinute);
        final long second = deltaTimeSeconds % secondsPerMinute;

        tvDay.setText(day < 10 ? "0" + day : String.valueOf(day));
        tvHour.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
        tvMin.setText(minute < 10 ? "0" + minute : String.valueOf(minute));
        tvSec.setText(second < 10 ? "0" + second : String.valueOf(second));

        // The day row is hidden at 0 days, uses the singular unit for exactly 1 and the plural
        // above that.
        llDays.setVisibility(day > 0 ? VISIBLE : GONE);
        tvUnitDay.setText(day > 1 ? daysUnit : dayUnit);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTicking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTicking();

    }

    public void setImg(String imgUrl) {
        ImageLoader.loadImageWithColor(ivDecor, imgUrl, 0);
    }

    public void setOverTask(Runnable overTask) {
        this.overTask = overTask;
    }

    public void setStartCountdown(long startCountdown) {
        // The extra second keeps the remainder in (0, 1000] ms during the final second, which
        // shows 00, so finish runs one second after the given time.
        this.endTime = startCountdown + 1000;
        startTicking();
    }
}
