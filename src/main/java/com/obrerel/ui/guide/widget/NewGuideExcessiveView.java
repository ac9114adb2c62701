/*
 * Shows a guide screen with one to four recommended item icons. It asks the supplied
 * RecommendCallback to load the chosen items, and reports the outcome back through that callback's
 * onRecommendResult only after the loader's completion and a minimum display timeout have both
 * arrived. Lists of four or more items on the isLowEnd path are padded and played in a loop: four
 * slots fade in one after another, and the first and second pairs swap sizes on each cycle. The
 * loop, the handler timeout and the two animator fields are shared state that finish and
 * onDetachedFromWindow tear down. setChooseData is the entry point and must run before any of this
 * happens.
 */
package com.obrerel.ui.guide.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.RecommendData;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.util.ImageUrlUtils;
import com.obrerel.util.PerformanceLevel;
import com.galviza.obrerel.lite.R;

import app.recommend.CompletionCallback;
import app.recommend.RecommendCallback;
import app.image.ImageLoader;
import app.guide.util.RecommendDataUtils;
import handler.HandlerProvider;

import java.util.ArrayList;
import java.util.List;

public class NewGuideExcessiveView extends FrameLayout {
    /**
     * These instance finals still hold constant values, so setChooseData can use them as case
     * labels when it switches on list size; any size above three falls to the four-slot layout.
     */
    public final int STEP_ONE = 1;
    public final int STEP_TWO = 2;
    public final int STEP_THREE = 3;
    /**
     * Extra seconds per item added to the timeout on the cycling path, e.g. 8 items give 0.1 × 8 ×
     * 1000 = 800 ms on top of BASE_DELAY.
     */
    public final float ITEM_SCALE = 0.1F;
    /**
     * Base of every minimum display time. The fixed layouts add 100 ms per layout size: 3100,
     * 3200, 3300 and 3400 ms for one to four slots.
     */
    public final int BASE_DELAY = 3000;
    public final int GROUP_SIZE = 4;
    public final long MS_PER_SECOND = 1000L;
    public final long FADE_IN_MS = 800L;
    /**
     * Set by finish and onDetachedFromWindow; showItemAt checks it so the endless fade loop stops
     * after either one.
     */
    public boolean finished = false;
    private final View rootView;
    /**
     * Holds this view's own copy of the chosen items. On the cycling path it also grows with
     * filler items.
     */
    private final List<RecommendData> recommendList = new ArrayList<>();
    private final Handler handler = HandlerProvider.getHandler();
    /**
     * At most one fade-in and one fade-out animator are live at a time; getAnimator and
     * getDismissAnimator cancel and replace the previous one.
     */
    private ValueAnimator fadeInAnimator, fadeOutAnimator;
    private RecommendCallback callback;
    private View viewOne, viewTwo, viewThree, viewFour;
    private ViewStub stubOne, stubTwo, stubThree, stubFour;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Marks that the minimum display time has elapsed. If the
            // finish request has not arrived yet, finish returns early and setFinishParams
            // completes it later with its own arguments.
            displayTimeElapsed = true;
            finish(resultSuccess, resultColId);
        }
    };
    /**
     * Passed to the loader as its completion listener. It is nulled on finish or detach, but the
     * loader keeps the reference it was given.
     */
    private CompletionCallback guideListener;
    /**
     * Alternates which pair of slots is drawn at 100 dp in the cycling layout; swapItemSizes flips
     * it at the start of each group of four.
     */
    private boolean bigFirst = true;
    /**
     * Set when the loader reports, or at once for empty input; finish needs this flag and
     * displayTimeElapsed together.
     */
    private boolean finishRequested = false;
    private boolean displayTimeElapsed = false;
    private long resultColId;
    private boolean resultSuccess = false;

    public NewGuideExcessiveView(Context context) {
        this(context, null);
    }

    public NewGuideExcessiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("InflateParams")
    public NewGuideExcessiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With no parent, the XML root's layout_ attributes are dropped, and addView then applies
        // FrameLayout's default match-parent params.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_new_guide_excessive, null, false);
        addView(rootView);
        bindStubs();

        // Sends the loader's result into setFinishParams, which stores it for timeoutTask and
        // tries to finish.
        this.guideListener = (success, colId) -> setFinishParams(success, colId);
    }

    /**
     * Each stub is inflated at most once, by the matching show method.
     */
    private void bindStubs() {
        stubOne = rootView.findViewById(R.id.guide_excessive_stub_one);
        stubTwo = rootView.findViewById(R.id.guide_excessive_stub_two);
        stubThree = rootView.findViewById(R.id.guide_excessive_stub_there);
        stubFour = rootView.findViewById(R.id.guide_excessive_stub_four);
    }

    /**
     * 结束指引：仅当结束请求与展示超时两者都已到达时执行，
     * 清理所有动画和 handler 任务，并把结果回调给 callback。
     */
    private void finish(boolean success, long colId) {
        // Runs only once both conditions hold: a finish request (from the loader via
        // setFinishParams, or empty input) and displayTimeElapsed (set by the display timeout or empty input).
        // So the guide ends at whichever of the two arrives later.
        if (!finishRequested || !displayTimeElapsed) {
            return;
        }

        // Must be set before the cancels below. Cancelling a running animator calls its
        // onAnimationEnd, which runs fadeOutView and showItemAt; with finished already true,
        // showItemAt returns at once.
        finished = true;

        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator.removeAllUpdateListeners();
            fadeInAnimator.removeAllListeners();
            fadeInAnimator = null;
        }
        // This block runs after the fade-in cancel, so it also stops the fade-out animator that
        // the cancel's onAnimationEnd may just have started.
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator.removeAllUpdateListeners();
            fadeOutAnimator = null;
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }

        if (callback != null) {
            callback.onRecommendResult(success, colId);
        }

        if (guideListener != null) {
            guideListener = null;
        }
    }

    /**
     * Entry point. It stores the callback, starts loading the items and shows the layout that
     * matches the list size. Each layout posts its own display timeout.
     */
    public void setChooseData(List<RecommendData> chooseData, RecommendCallback recommendCallback) {
        this.callback = recommendCallback;
        // Empty or null input marks both conditions at once. finish then reports immediately with
        // success=false and colId -1, and no layout or timeout is set up.
        if (chooseData == null || chooseData.size() == 0) {
            displayTimeElapsed = true;
            finishRequested = true;
            finish(false, -1L);
            return;
        }

        // Clearing first keeps items from an earlier call from mixing into this run.
        recommendList.clear();
        recommendList.addAll(chooseData);

        // The load starts before any layout is shown. If it reports back at once, finish returns
        // early and waits for the timeout.
        recommendCallback.loadRecommends(RecommendDataUtils.buildLoadList(recommendList), guideListener);

        switch (recommendList.size()) {
            case STEP_ONE:
                showOneLayout();
                break;
            case STEP_TWO:
                showTwoLayout();
                break;
            case STEP_THREE:
                showThreeLayout();
                break;
            default:
                showFourLayout();
        }
    }

    /**
     * Returns true when PerformanceLevel.isLowLevelDevice is false. Only a true result selects the
     * animated cycling path in showFourLayout.
     */
    private boolean isLowEnd() {
        return !PerformanceLevel.isLowLevelDevice();
    }

    private void showOneLayout() {
        // ViewStub can be inflated only once, so a repeat call reuses the view kept from the first
        // inflate.
        if (viewOne == null) {
            viewOne = stubOne.inflate();
        }
        // Posted rather than run directly, because getHeight returns 0 for a view that has not
        // been laid out yet.
        viewOne.post(this::adjustHintForOne);

        ImageView ivOne = viewOne.findViewById(R.id.guide_excessive_one_iv);
        RecommendData data = RecommendDataUtils.getFirst(recommendList);
        if (data != null) {
            loadIcon(data, ivOne);
        }

        // Minimum display time here is 3000 + 100 = 3100 ms.
        scheduleTimeout(BASE_DELAY + 100);
    }

    private void adjustHintForOne() {
        adjustHintMargin(viewOne.getHeight());
    }

    private void showTwoLayout() {
        if (viewTwo == null) {
            viewTwo = stubTwo.inflate();
        }
        viewTwo.post(this::adjustHintForTwo);

        ImageView ivOne = viewTwo.findViewById(R.id.excessive_two_first_iv);
        ImageView ivTwo = viewTwo.findViewById(R.id.excessive_two_second_iv);

        RecommendData oneData = RecommendDataUtils.getFirst(recommendList);
        if (oneData != null) {
            loadIcon(oneData, ivOne);
        }

        // The second item goes to the second slot; getItem is asked for index 1, and a null result
        // leaves that slot unloaded.
        RecommendData twoData = RecommendDataUtils.getItem(recommendList, 1);
        if (twoData != null) {
            loadIcon(twoData, ivTwo);
        }

        scheduleTimeout(BASE_DELAY + 200);
    }

    private void adjustHintForTwo() {
        adjustHintMargin(viewTwo.getHeight());
    }

    private void showThreeLayout() {
        if (viewThree == null) {
            viewThree = stubThree.inflate();
        }
        viewThree.post(this::adjustHintForThree);

        ImageView ivOne = viewThree.findViewById(R.id.excessive_there_first_iv);
        ImageView ivTwo = viewThree.findViewById(R.id.excessive_there_second_iv);
        ImageView ivThere = viewThree.findViewById(R.id.excessive_there_third_iv);

        RecommendData oneData = RecommendDataUtils.getFirst(recommendList);
        if (oneData != null) {
            loadIcon(oneData, ivOne);
        }

        RecommendData twoData = RecommendDataUtils.getItem(recommendList, 1);
        if (twoData != null) {
            loadIcon(twoData, ivTwo);
        }

        RecommendData threeData = RecommendDataUtils.getItem(recommendList, 2);
        if (threeData != null) {
            loadIcon(threeData, ivThere);
        }

        scheduleTimeout(BASE_DELAY + 300);
    }

    private void adjustHintForThree() {
        adjustHintMargin(viewThree.getHeight());
    }

    /**
     * Handles four or more items. On the isLowEnd path it pads the list and starts the fade loop,
     * then returns. Otherwise it shows only the first four items at once with a fixed 3400 ms
     * timeout.
     */
    private void showFourLayout() {
        if (viewFour == null) {
            viewFour = stubFour.inflate();
        }
        viewFour.post(this::adjustHintForFour);

        ImageView ivFirst = viewFour.findViewById(R.id.excessive_four_first_iv);
        ImageView ivSecond = viewFour.findViewById(R.id.excessive_four_second_iv);
        ImageView ivThird = viewFour.findViewById(R.id.excessive_four_third_iv);
        ImageView ivFourth = viewFour.findViewById(R.id.excessive_four_fourth_iv);

        if (isLowEnd()) {
            // 补齐到 4 的整数倍，以便按组循环展示
            if (recommendList.size() % GROUP_SIZE != 0) {

                // E.g. 6 items give a remainder of 2, which getFillers receives along with the
                // list.
                int remainder = recommendList.size() % GROUP_SIZE;

                recommendList.addAll(RecommendDataUtils.getFillers(recommendList, remainder));
            }

            // Starts the loop at slot 0. Later items are loaded one by one by showItemAt, not
            // here.
            showItemAt(0);

            // Uses the padded size, e.g. 8 items give (long)(0.1F × 8 × 1000 + 3000) = 3800 ms.
            scheduleTimeout((long) (ITEM_SCALE * recommendList.size() * MS_PER_SECOND + BASE_DELAY));
            return;
        } else {
            View flFirst = viewFour.findViewById(R.id.fl_first);
            View flSecond = viewFour.findViewById(R.id.fl_second);
            View flThird = viewFour.findViewById(R.id.fl_third);
            View flFourth = viewFour.findViewById(R.id.fl_fourth);

            // On the static path all four frames are shown fully opaque. Each frame is
            // null-checked because it is looked up by id.
            if (flFirst != null) {
                flFirst.setAlpha(1F);
            }
            if (flSecond != null) {
                flSecond.setAlpha(1F);
            }
            if (flThird != null) {
                flThird.setAlpha(1F);
            }
            if (flFourth != null) {
                flFourth.setAlpha(1F);
            }

        }


        RecommendData oneData = RecommendDataUtils.getFirst(recommendList);
        if (oneData != null) {
            loadIcon(oneData, ivFirst);
        }

        RecommendData twoData = RecommendDataUtils.getItem(recommendList, 1);
        if (twoData != null) {
            // The second and fourth icons are set to 70 dp, while the first and third keep their
            // layout sizes, matching the first cycle's pattern when bigFirst is true.
            ViewGroup.LayoutParams layoutParams = ivSecond.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = DensityUtils.dpToPx(getContext(), 70);
                layoutParams.height = DensityUtils.dpToPx(getContext(), 70);
            }
            loadIcon(twoData, ivSecond);
        }

        RecommendData threeData = RecommendDataUtils.getItem(recommendList, 2);
        if (threeData != null) {
            loadIcon(threeData, ivThird);
        }

        RecommendData fourData = RecommendDataUtils.getItem(recommendList, 3);
        if (fourData != null) {
            ViewGroup.LayoutParams layoutParams = ivFourth.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = DensityUtils.dpToPx(getContext(), 70);
                layoutParams.height = DensityUtils.dpToPx(getContext(), 70);
            }
            loadIcon(fourData, ivFourth);
        }

        scheduleTimeout(BASE_DELAY + 400);
    }

    private void adjustHintForFour() {
        adjustHintMargin(viewFour.getHeight());
    }

    /**
     * Shows the item at index in slot index % 4 and fades that slot in. When the fade ends,
     * fadeInAndAdvance calls this again for the next index, so the loop runs until finished is
     * set.
     */
    private void showItemAt(int index) {
        if (finished) {
            return;
        }
        if (index >= recommendList.size()) {
            return;
        }
        // E.g. index 5 maps to slot 1, the second frame.
        int groupIndex = index % 4;
        RecommendData data = RecommendDataUtils.getItem(recommendList, index);

        View flFirst = viewFour.findViewById(R.id.fl_first);
        View flSecond = viewFour.findViewById(R.id.fl_second);
        View flThird = viewFour.findViewById(R.id.fl_third);
        View flFourth = viewFour.findViewById(R.id.fl_fourth);

        ImageView ivFirst = viewFour.findViewById(R.id.excessive_four_first_iv);
        ImageView ivSecond = viewFour.findViewById(R.id.excessive_four_second_iv);
        ImageView ivThird = viewFour.findViewById(R.id.excessive_four_third_iv);
        ImageView ivFourth = viewFour.findViewById(R.id.excessive_four_fourth_iv);

        // Resizes the icons only when a new group of four begins.
        swapItemSizes(groupIndex, ivFirst, ivSecond, ivThird, ivFourth);

        switch (groupIndex) {
            case 0:
                if (data != null) {
                    loadIcon(data, ivFirst);
                }
                // Only the first frame is reset to transparent before fading in; the fade-in
                // update listener then drives every slot's alpha from 0.
                flFirst.setAlpha(0F);
                fadeInAndAdvance(index, flFirst);
                break;
            case 1:
                if (data != null) {
                    loadIcon(data, ivSecond);
                }
                fadeInAndAdvance(index, flSecond);
                break;
            case 2:
                if (data != null) {
                    loadIcon(data, ivThird);
                }
                fadeInAndAdvance(index, flThird);
                break;
            case 3:
                if (data != null) {
                    loadIcon(data, ivFourth);
                }
                fadeInAndAdvance(index, flFourth);
                break;
        }
    }

    /**
     * At slot 0 only, sets the first and third icons to 100 dp and the second and fourth to 70 dp
     * when bigFirst is true, or the reverse when it is false, then flips bigFirst so the next
     * group swaps the pairs.
     */
    private void swapItemSizes(int groupIndex, ImageView ivFirst, ImageView ivSecond, ImageView ivThird, ImageView ivFourth) {
        if (groupIndex == 0) {
            if (ivFirst != null) {
                ViewGroup.LayoutParams layoutParams = ivFirst.getLayoutParams();
                if (layoutParams != null) {
                    if (bigFirst) {
                        layoutParams.width = DensityUtils.dpToPx(getContext(), 100);
                        layoutParams.height = DensityUtils.dpToPx(getContext(), 100);
                    } else {
                        layoutParams.width = DensityUtils.dpToPx(getContext(), 70);
                        layoutParams.height = DensityUtils.dpToPx(getContext(), 70);
                    }
                }
            }

            if (ivSecond != null) {
                ViewGroup.LayoutParams layoutParams = ivSecond.getLayoutParams();
                if (layoutParams != null) {
                    if (bigFirst) {
                        layoutParams.width = DensityUtils.dpToPx(getContext(), 70);
                        layoutParams.height = DensityUtils.dpToPx(getContext(), 70);
                    } else {
                        layoutParams.width = DensityUtils.dpToPx(getContext(), 100);
                        layoutParams.height = DensityUtils.dpToPx(getContext(), 100);
                    }
                }
            }

            if (ivThird != null) {
                ViewGroup.LayoutParams layoutParams = ivThird.getLayoutParams();
                if (layoutParams != null) {
                    if (bigFirst) {
                        layoutParams.width = DensityUtils.dpToPx(getContext(), 100);
                        layoutParams.height = DensityUtils.dpToPx(getContext(), 100);
                    } else {
                        layoutParams.width = DensityUtils.dpToPx(getContext(), 70);
                        layoutParams.height = DensityUtils.dpToPx(getContext(), 70);
                    }
                }
            }

            if (ivFourth != null) {
                ViewGroup.LayoutParams layoutParams = ivFourth.getLayoutParams();
                if (layoutParams != null) {
                    if (bigFirst) {
                        layoutParams.width = DensityUtils.dpToPx(getContext(), 70);
                        layoutParams.height = DensityUtils.dpToPx(getContext(), 70);
                    } else {
                        layoutParams.height = DensityUtils.dpToPx(getContext(), 100);
                        layoutParams.width = DensityUtils.dpToPx(getContext(), 100);
                    }
                }
            }

            bigFirst = !bigFirst;
        }
    }

    /**
     * Builds a 200×200 icon URL and loads it at 100×100 dp, whatever size the slot currently has.
     */
    private void loadIcon(RecommendData data, ImageView imageView) {
        if (data != null) {
            // A null icon URL is passed to the loader as an empty string, with default_circle_icon
            // as the placeholder.
            String avatarUrl = data.getIconMagicUrl() != null ? ItemCache.getInstance().buildMediaUrl(ImageUrlUtils.resizeImageUrl(data.getIconMagicUrl(), "_200_200.")) : "";

            ImageLoader.loadImageSized(imageView, avatarUrl, R.drawable.default_circle_icon, DensityUtils.dpToPx(getContext(), 100), DensityUtils.dpToPx(getContext(), 100));
        }
    }

    /**
     * Fades the view in over 800 ms. When that ends, it starts the view's 1000 ms fade-out and
     * moves on to the next index. Since the next fade-in ends after 800 ms, the new fade-out then
     * cancels this one before it completes.
     */
    private void fadeInAndAdvance(int index, View view) {
        ValueAnimator animator = getAnimator();
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addUpdateListener(valueAnimator -> applyAnimatedAlpha(view, valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeOutView(view);
                // After the last item it wraps to index 0, so a padded list of 8 plays 0 to 7,
                // then 0 again.
                if (index + 1 < recommendList.size()) {
                    showItemAt(index + 1);
                } else {
                    showItemAt(0);
                }
            }
        });
        animator.start();
    }

    private void fadeOutView(View view) {
        ValueAnimator dismissAnimator = getDismissAnimator();
        dismissAnimator.removeAllUpdateListeners();
        dismissAnimator.addUpdateListener(valueAnimator -> applyClampedAlpha(view, valueAnimator));
        dismissAnimator.start();
    }

    /**
     * The same Runnable is posted each time, so removeCallbacks in finish or onDetachedFromWindow
     * removes every pending post of it.
     */
    private void scheduleTimeout(long delayMs) {
        handler.postDelayed(timeoutTask, delayMs);
    }

    private static void applyAnimatedAlpha(View view, ValueAnimator animator) {
        Object value = animator.getAnimatedValue();
        if (value instanceof Float) {
            float alpha = (Float) value;
            view.setAlpha(alpha);
        }
    }

    /**
     * Values under 0.1 are snapped to 0, e.g. 0.05 gives alpha 0 while 0.3 stays 0.3.
     */
    private static void applyClampedAlpha(View view, ValueAnimator animator) {
        Object value = animator.getAnimatedValue();
        if (value instanceof Float) {
            float alpha = (Float) value;
            if (alpha < 0.1F) {
                view.setAlpha(0f);
            } else {
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * Places the hint 48 dp below the given height and makes it visible, but only when it sits in
     * a ConstraintLayout.
     */
    private void adjustHintMargin(int offset) {
        View hint = rootView.findViewById(R.id.guide_excessive_hint);
        ViewGroup.LayoutParams layoutParams = hint.getLayoutParams();
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) layoutParams;
            lp.topMargin = offset + DensityUtils.dpToPx(getContext(), 48);
            hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call cancels the previous fade-in and returns a new 0-to-1 animator, so only one
     * fade-in runs at a time.
     */
    private ValueAnimator getAnimator() {
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
        fadeInAnimator = ValueAnimator.ofFloat(0F, 1F);
        fadeInAnimator.setDuration(FADE_IN_MS);
        return fadeInAnimator;
    }

    /**
     * Same pattern as getAnimator for the 1-to-0 fade-out, but with a 1000 ms duration.
     */
    private ValueAnimator getDismissAnimator() {
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        fadeOutAnimator = ValueAnimator.ofFloat(1F, 0F);
        fadeOutAnimator.setDuration(1000L);
        return fadeOutAnimator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Set first for the same reason as in finish: a cancel fires onAnimationEnd, and
        // showItemAt must see finished and stop.
        finished = true;

        // Unlike finish, the animators are cleared here only while running, and no result is
        // reported to the callback.
        if (fadeInAnimator != null) {
            if (fadeInAnimator.isRunning()) {
                fadeInAnimator.cancel();
                fadeInAnimator.removeAllUpdateListeners();
                fadeInAnimator.removeAllListeners();
                fadeInAnimator = null;
            }
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (fadeOutAnimator != null) {
            if (fadeOutAnimator.isRunning()) {
                fadeOutAnimator.cancel();
                fadeOutAnimator.removeAllUpdateListeners();
                fadeOutAnimator = null;
            }
        }
        if (guideListener != null) {
            guideListener = null;
        }
    }

    /**
     * Stores the loader's result so that timeoutTask can report it if the timeout fires later. It
     * then tries to finish now, which succeeds only if the display time has already elapsed.
     */
    private void setFinishParams(boolean success, long colId) {
        this.resultColId = colId;
        this.resultSuccess = success;
        this.finishRequested = true;

        finish(success, colId);
    }
}
