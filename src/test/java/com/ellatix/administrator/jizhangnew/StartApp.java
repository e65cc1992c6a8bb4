/*
 * Runs the app under Robolectric as a scriptable session. It starts MainActivity, then replays the
 * comma-separated steps property while keeping its own stack of open screens. Each step clicks a
 * view or types text into it, found by id name through Screens.view, and then idles the main
 * looper. After that it pops screens that finished and pushes the screen the top one started.
 * After every step the visible texts, the latest toast and any open dialog are printed; the final
 * screen is drawn into a bitmap and written as a PNG.
 */
package com.ellatix.administrator.jizhangnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellatix.administrator.jizhangnew.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: `mvn -q test -Dtest=StartApp`. Optional
 * -Dsteps=tab_info,myinfo_portrait,login_name=amy,... clicks views (or types into them) by id
 * name, in the open dialog or else the top screen ("back" closes it); the screen's texts are printed after each step
 * and the last screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * The top is the screen that steps act on; the deque follows the activity back stack as this
     * session sees it.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        screens.push(Robolectric.setupActivity(MainActivity.class));
        ShadowLooper.idleMainLooper();
        print();
        // An empty property gives one empty step, which is skipped, so the run only prints and
        // saves the main screen.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            if (step.equals("back")) {
                // "back" finishes the top screen without idling the looper or looking for a newly
                // started screen.
                screens.pop().finish();
                print();
                continue;
            }
            // A limit of 2 keeps any "=" inside the typed text; for example "login_name=a=b" types
            // "a=b".
            String[] parts = step.split("=", 2);
            View view = Screens.view(screens.peek(), screens.peek().getResources()
                    .getIdentifier(parts[0], "id", screens.peek().getPackageName()));
            if (parts.length > 1) ((EditText) view).setText(parts[1]);
            else view.performClick();
            ShadowLooper.idleMainLooper();
            // Read from the screen that was on top when the click happened, before finished
            // screens are popped.
            Intent next = shadowOf(screens.peek()).getNextStartedActivity();
            while (screens.peek().isFinishing()) screens.pop();
            if (next != null) {
                // The class named by the intent is loaded by reflection and must be an Activity,
                // or asSubclass throws ClassCastException.
                screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
                ShadowLooper.idleMainLooper();
            }
            print();
        }
        // The decor's laid-out size sets the bitmap size; NATIVE graphics mode lets draw render
        // real pixels.
        View decor = screens.peek().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print() {
        System.out.println("== " + screens.peek().getClass().getSimpleName());
        print(screens.peek().getWindow().getDecorView());
        // This is the latest toast of the whole run, so an old toast is printed again after later
        // steps.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("-- toast " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // Hidden views are skipped together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
