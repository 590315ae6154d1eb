/*
 * Starts the app's launcher activity under Robolectric and follows the screens it opens. The
 * package manager is asked for activities matching MAIN plus LAUNCHER in the app's own package.
 * The first match is built with that intent, run through setup, and its main looper is drained.
 * Each screen's title and visible texts are printed by printTexts, and any explicit intent the
 * current screen started becomes the next screen. The last screen reached is drawn into a bitmap
 * and written as a PNG.
 */
package com.melridex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, the way a phone's launcher does it, with Robolectric as the Android host:
 * finds the MAIN/LAUNCHER activity of the manifest, starts it (and any screen it opens on top),
 * prints each screen and its texts, and saves a picture of the screen shown to target/screen.png. Run: see README ("Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // An empty result makes get(0) throw IndexOutOfBoundsException, so a manifest without a
        // launcher activity fails here.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Naming the component makes the intent handed to the activity explicit, as a launcher's
        // would be.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Class<? extends Activity> screen = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Runs the tasks posted during setup, so the texts and layout are final before they are
        // read.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + screen.getName() + " (" + activity.getTitle() + ")");
        printTexts(activity.getWindow().getDecorView());
        // A screen that the one shown opens on top of it is shown next, as the host would do.
        Intent next;
        // getNextStartedActivity takes the intent off the shadow's queue, so only the first intent
        // each screen started is followed. An implicit intent, which has no component, ends the
        // loop.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("Screen on top: " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
            printTexts(activity.getWindow().getDecorView());
        }

        View root = activity.getWindow().getDecorView();
        // A decor view with zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws FileNotFoundException.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so none of its children are visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; the rest print depth-first in child order, indented by two
        // spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
