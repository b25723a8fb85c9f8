/*
 * Starts the main activity with native graphics, so drawing yields real pixels, and asserts
 * nothing. It skips AppTestSupport, so preferences and permissions are those of a fresh
 * Robolectric app. After idling four seconds, it writes the decor view, and the latest dialog if
 * one is showing, as PNG files.
 */
package com.zalderen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric (mvn test -Dtest=StartApp): lets the splash run out, then
 * saves PNGs of the screen and of the dialog showing under target/screens and prints their paths.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ZalderenMainActivity activity = Robolectric.buildActivity(ZalderenMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        save(activity.getWindow().getDecorView(), "main.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), "dialog.png");
        }
    }

    /**
     * The bitmap takes the view's laid-out size, so a view with zero width or height makes
     * createBitmap throw. Files go under target/screens relative to the working directory; mkdirs
     * creates it when absent, and a file of the same name is overwritten. PNG is lossless, so the
     * quality value 100 has no effect.
     */
    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
