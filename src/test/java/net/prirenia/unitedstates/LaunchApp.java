/*
 * Resolves the launcher activity through the package manager and starts it under Robolectric. It
 * then starts whatever activity that one launched and treats it as the main menu. The visible
 * texts of the menu window, and of the newest dialog if it is still showing, are printed by a
 * recursive walk over the view tree. Finally the menu's decor view is drawn into a bitmap and
 * saved as a PNG, with native graphics mode doing real drawing.
 */
package net.prirenia.unitedstates;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric: the manifest's launcher activity, then the
 * activity it starts. Prints the texts of the main menu and writes target/main-menu.png.
 * Run by the README's start command; surefire's default patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Only the first match is used; if the manifest declares no launcher activity, the list is
        // empty and get(0) throws.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        System.out.println("Launcher activity: " + info.activityInfo.name);
        // setup() drives create, start and resume, so any activity the splash starts in those
        // callbacks has been recorded by its shadow on return.
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // Pops the next recorded start; if the splash started nothing this is null and the
        // following line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("It starts: " + next.getComponent().getClassName() + (splash.isFinishing() ? ", and finishes" : ""));
        // Building from the splash's own intent keeps any extras it put there for the menu.
        Activity menu = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

        System.out.println("Main menu shows:");
        printTexts(menu.getWindow().getDecorView());
        // The newest dialog of the run may be absent or already dismissed, so both checks come
        // before reading its window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog shows:");
            printTexts(dialog.getWindow().getDecorView());
        }

        View root = menu.getWindow().getDecorView();
        // setup() has laid out the decor view; a width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target/main-menu.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order. A view that is not VISIBLE is skipped together
     * with its whole subtree. Empty texts are not printed, and buttons print too, being TextView
     * subclasses.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
