package com.obrerel.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.kit.widget.ImageCropper.CropperActivity;
import com.obrerel.ui.scan.DeviceMediaStore;
import com.obrerel.ui.search.activity.OnlineChangeCoverActivityNew;
import com.obrerel.vendor.imgpicker.adapter.ImageRecyclerAdapter;

import com.google.gson.JsonObject;
import com.obrerel.model.Item;
import com.obrerel.model.User;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.storage.cache.UserManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.net.ApiClient;
import stubserver.StubServer;

/** For the account tests: the stand-in server, an account made and logged in as the app does it. */
public final class AccountFixture {
    private AccountFixture() {
    }

    /**
     * The stand-in server of one test: started as startServer does before the class's own set-up, stopped after
     * the test; with an e-mail account signed up and logged in when one is given.
     */
    public static final class StandInServer extends ExternalResource {
        private final String email;
        private final String password;
        private StubServer server;

        public StandInServer() {
            this(null, null);
        }

        public StandInServer(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public StubServer get() {
            return server;
        }

        @Override
        protected void before() throws Throwable {
            server = startServer();
            if (email != null) {
                createAccount(server, email, password);
                logIn(email, password);
            }
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        String base = server.baseUrl();
        ApiClient.updateApiHost(base);
        ApiClient.updateLogHost(base);
        ApiClient.updateMessageHost(base);
        ApiClient.updateUploadHost(base);
        return server;
    }

    /** Signs the e-mail account up through the app's requests (code from the server). */
    public static void createAccount(StubServer server, String email, String password) {
        ApiClient.getMainApi().getRegEmailVerifyCode(email, null).blockingFirst();
        JsonObject verified = ApiClient.getMainApi().verifySignupEmailCode(email, server.lastVerifyCode(email)).blockingFirst();
        ApiClient.getMainApi().signupByEmail(verified.get("token").getAsString(), password, null).blockingFirst();
    }

    /** Logs in by e-mail and keeps the session as the password screen does. */
    public static void logIn(String email, String password) {
        TudcAuthBean bean = ApiClient.getMainApi().loginByEmail(email, "F", password, null, null, null, null, null).blockingFirst();
        bean.getUser().setTmpPw(password);
        UserManager.getInstance().onLoginSuccess(bean, bean.getSessionID(), bean.getUser(), email, "byEmail", null, 0);
    }

    /** A user already signed in on the phone (user 4242, no server round trip) who favours or follows the item. */
    public static void signedInFavouring(Item item) {
        User user = new User();
        user.setAfid(4242);
        UserManager.getInstance().onLoginSuccess(new TudcAuthBean(), "session-4242", user, "fan@example.org", "byEmail", null, 0);
        assertTrue(UserManager.getInstance().getFavoriteCache().toggleItem(item));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** As waitFor, failing when the condition still does not hold. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        waitFor(done);
        assertTrue(done.getAsBoolean());
    }

    /** The most items any quick-adapter list under the view holds. */
    public static int largestList(View view) {
        int most = 0;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof BaseQuickAdapter) {
            most = ((BaseQuickAdapter<?, ?>) ((RecyclerView) view).getAdapter()).getData().size();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                most = Math.max(most, largestList(((ViewGroup) view).getChildAt(i)));
            }
        }
        return most;
    }

    /** Runs the phone's next frames on the activity's window: laid out and drawn, lists create their rows, scrolls advance. */
    public static void frames(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /**
     * On the laid-out screen, each shown text (its coloured parts too), and an empty field's hint, has a contrast of
     * 3 or more against what is drawn behind it.
     */
    public static void assertTextsRead(Activity activity) {
        assertTextsRead(layOut(activity));
    }

    public static void assertTextsRead(View view) {
        assertTextsRead(view, view, null);
    }

    /**
     * Each shown text under view reads, with its views' opacity, on ground: what is drawn behind view (a picture's
     * colour, a pixel of the drawn screen), under the one-colour backgrounds of view and the views inside it.
     */
    public static void assertTextsRead(View view, int ground) {
        assertTextsRead(view, view, ground);
    }

    private static void assertTextsRead(View view, View top, Integer base) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertTextsRead(((ViewGroup) view).getChildAt(i), top, base);
            }
        }
        if (!(view instanceof TextView)) {
            return;
        }
        TextView text = (TextView) view;
        boolean hint = text.getText().length() == 0;
        CharSequence shown = hint ? text.getHint() : text.getText();
        if (shown == null || shown.length() == 0) {
            return;
        }
        List<Integer> colours = new ArrayList<>();
        colours.add(hint ? text.getCurrentHintTextColor() : text.getCurrentTextColor());
        if (shown instanceof Spanned) {
            for (ForegroundColorSpan span : ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class)) {
                colours.add(span.getForegroundColor());
            }
        }
        float opacity = 1;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            opacity *= v.getAlpha();
        }
        int ground = groundOf(view, top, base);
        for (int colour : colours) {
            colour = ColorUtils.setAlphaComponent(colour, Math.round(Color.alpha(colour) * opacity));
            double contrast = ColorUtils.calculateContrast(ColorUtils.compositeColors(colour, ground), ground);
            assertTrue("\"" + shown + "\" reads at " + contrast, contrast >= 3);
        }
    }

    /**
     * What is drawn behind the view's text: its own and its parents' one-colour backgrounds over the window's, or, up to
     * top, over base when one is given.
     */
    private static int groundOf(View view, View top, Integer base) {
        int below = view == top && base != null ? base | 0xff000000
                : view.getParent() instanceof View ? groundOf((View) view.getParent(), top, base) : Color.BLACK;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            return ColorUtils.compositeColors(((ColorDrawable) background).getColor(), below);
        }
        if (background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null) {
            return ColorUtils.compositeColors(((GradientDrawable) background).getColor().getDefaultColor(), below);
        }
        return below;
    }

    /** The view showing text under root, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row holding view, as a finger does (tap). */
    public static void clickRow(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /**
     * A finger's tap: the view has been laid out on its window's screen, it and each parent are VISIBLE with a width
     * and a height, and part of it is on the screen; then it is clicked. Fails when a finger could not reach it.
     */
    public static void tap(View view) {
        assertTrue("not on a laid-out screen: " + view, view.isAttachedToWindow() && view.isLaidOut());
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertEquals("not shown: " + v, View.VISIBLE, v.getVisibility());
            assertTrue("no size: " + v, v.getWidth() > 0 && v.getHeight() > 0);
        }
        assertTrue("off the screen: " + view, view.getGlobalVisibleRect(new Rect()));
        view.performClick();
    }

    /** The screen showing the view laid out and scrolled (its lists and scroll views, as a finger does) until the view is on it; the view. */
    public static View scrolledTo(View view) {
        layOut(view);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        layOut(view);
        return view;
    }

    /** One frame of the phone: time moves on by a frame, the activity's window is measured, laid out and drawn at the screen's size. */
    public static View layOut(Activity activity) {
        return layOut(activity.getWindow());
    }

    /** As layOut(Activity), for any window shown on the screen (a dialog's). */
    public static View layOut(Window window) {
        return layOut(window.getDecorView());
    }

    /** As layOut(Window), for the window showing the view. */
    public static View layOut(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View root = view.getRootView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        root.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    /**
     * The view with the id on the laid-out screen, after a finger swipes its lists until it shows: to their end when
     * no row holds it yet, then back until the view is on the screen.
     */
    public static View swipedTo(Activity activity, int id) {
        View view = layOut(activity).findViewById(id);
        if (view == null) {
            swipeListsToEnd(activity.getWindow().getDecorView());
            view = layOut(activity).findViewById(id);
        }
        return scrolledTo(view);
    }

    private static void swipeListsToEnd(View view) {
        if (view instanceof RecyclerView) {
            view.scrollBy(0, 100000);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                swipeListsToEnd(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The height that views showing nothing take beside the laid-out list in its parent: empty views (a plain View with
     * nothing to draw, a container holding nothing) and, in a row or column, hidden views that keep their room (INVISIBLE).
     */
    public static int blankBeside(View list) {
        ViewGroup parent = (ViewGroup) list.getParent();
        int blank = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            boolean empty = child.getClass() == View.class && child.getBackground() == null
                    || child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 0;
            boolean hidden = parent instanceof LinearLayout && child.getVisibility() == View.INVISIBLE;
            if (child != list && (empty || hidden)) {
                blank += child.getHeight();
            }
        }
        return blank;
    }

    /** Laid out as on a phone, the list shows rows, with no blank (blankBeside) beside it or beside any container it sits in. */
    public static void assertShowsRows(Activity activity, ViewGroup list) {
        View root = layOut(activity);
        assertTrue(list.getChildCount() > 0);
        for (View view = list; view != root; view = (View) view.getParent()) {
            assertEquals("blank beside " + view, 0, blankBeside(view));
        }
    }

    /** A finger on the top of the laid-out view pulls down by half the screen, the events going to the activity's window. */
    public static void pullDown(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 1;
        drag(activity, x, y, activity.getResources().getDisplayMetrics().heightPixels / 2f);
    }

    /** A finger on the bottom of the laid-out view's shown part pushes up by half the screen, as to see what lies below. */
    public static void pushUp(Activity activity, View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.centerX();
        float y = shown.bottom - 1;
        drag(activity, x, y, -activity.getResources().getDisplayMetrics().heightPixels / 2f);
    }

    /** A finger put down at (x, y) in the activity's window moves by dy over ten frames and lifts. */
    private static void drag(Activity activity, float x, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A finger holds the list's row until the long press picks it up, then moves it by dy inside the list and lets go. */
    public static void holdAndDrag(RecyclerView rows, View row, float dy) {
        long down = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int i = 1; i <= 10; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            layOut(rows);
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        layOut(rows);
    }

    /** The rows that the laid-out lists of the given adapter type under the view hold. */
    public static List<View> rows(View view, Class<?> adapterType) {
        List<View> rows = new ArrayList<>();
        if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                rows.add(((RecyclerView) view).getChildAt(i));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i), adapterType));
            }
        }
        return rows;
    }

    /**
     * From a screen whose avatar button was just tapped: the picker lists the phone's picture, a tap on it opens
     * the cropper, and the cropper keeps the cut.
     */
    public static void pickAndCropAvatar(Activity screen) throws Exception {
        File dir = new File(screen.getCacheDir(), "DCIM");
        dir.mkdirs();
        DeviceMediaStore.install(dir);
        String picture = DeviceMediaStore.addImages(dir, "Beach").get(0);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent pick = waitForStart(screen);
        assertEquals(OnlineChangeCoverActivityNew.class.getName(), pick.getComponent().getClassName());
        OnlineChangeCoverActivityNew picker = Robolectric.buildActivity(OnlineChangeCoverActivityNew.class, pick).setup().get();
        View[] thumb = new View[1];
        waitUntil(() -> {
            for (View row : rows(layOut(picker), ImageRecyclerAdapter.class)) {
                thumb[0] = thumb[0] != null ? thumb[0] : row.findViewById(R.id.iv_thumb);
            }
            return thumb[0] != null;
        });
        tap(thumb[0]);
        Intent crop = waitForStart(picker);
        assertEquals(picture, crop.getStringExtra("photoPath"));
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop).setup().get();
        tap(layOut(cropper).findViewById(R.id.bottom_layout));
        waitUntil(picker::isFinishing);
    }

    /** The next activity the given one starts, waiting for a request that leads to it. */
    public static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
