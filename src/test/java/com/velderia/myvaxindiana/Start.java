package com.velderia.myvaxindiana;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import records.RecordsService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test (README): Robolectric, the app's host here, starts MainActivity as
 * a launcher does, with the records service stand-in serving; the tabs are printed and the screen
 * is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        RecordsService.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        ActionBar bar = activity.getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + bar.getTabAt(i).getText() + (i == bar.getSelectedNavigationIndex() ? " (selected)" : ""));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen written to target/start.png");
    }
}
