package com.obrerel.ui.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obrerel.ui.login.AccountFixture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the stand-in server, points the
 * app at it, starts the app from its launcher activity to the main screen, prints the screen it
 * reached and saves a picture of it to target/main-screen.png (-Dscreen.png=PATH to change).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @BeforeClass
    public static void startServer() throws Exception {
        StartFlowTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartFlowTest.stopServer();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = StartFlowTest.launch(true);
        View root = main.getWindow().getDecorView();
        // the Music tab's feed, as the server sends it
        AccountFixture.waitFor(() -> AccountFixture.largestList(root) > 0);
        int width = 1080, height = 2280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screen.png", "target/main-screen.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Reached " + main.getClass().getSimpleName() + ", tab page "
                + main.getCurrentFragment().getClass().getSimpleName() + "; picture: " + out.getAbsolutePath());
    }
}
