/*
 * Gives the game tests their launch and looper helpers, and a runnable start that shows the game
 * as a user first sees it. launch resolves the launcher activity from the manifest, builds it
 * through setup and idles 5 s so the first deal is laid. The start test then draws the window into
 * a bitmap and walks the view tree for visible text.
 */
package com.talrirex.tarasenko.domino.free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start, not a test (the test run leaves it out): runs the activity that the manifest
 * marks MAIN/LAUNCHER under Robolectric, lets the first deal finish, saves a picture of the screen
 * as target/start-screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    /** Starts the launcher activity as the home screen would, and lets the first deal finish. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The query is limited to this package; get(0) throws if none is declared, and the first
        // match wins if there are several.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        Class<? extends Activity> launcher =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the window visible, so views have sizes
        // before the deal.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, main).setup();
        idle(5000);
        return controller;
    }

    /** Runs the main looper's clock forward in 100 ms steps. */
    static void idle(long millis) {
        // Fixed 100 ms steps let delayed tasks posted in one step run in a later step as time
        // moves; millis rounds up to whole steps, so 150 idles 200 ms.
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        View screen = activity.getWindow().getDecorView();
        // The decor view was laid out by setup, so its size is the screen's; native graphics mode
        // makes the draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName()
                + "; screen saved as target/start-screen.png; texts on screen:");
        if (printTexts(screen) == 0) {
            System.out.println("  (none: the clock and score show from the first selection)");
        }
    }

    private static int printTexts(View view) {
        int printed = 0;
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return printed;
        }
        // Buttons extend TextView, so their labels print too; empty texts are not counted.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
            printed++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printed += printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
        return printed;
    }
}
