package com.ellatix.administrator.jizhangnew;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellatix.administrator.jizhangnew.ui.LoginActivity;
import com.ellatix.administrator.jizhangnew.util.Config;
import com.ellatix.administrator.jizhangnew.util.VarietyDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's screens as a user does: start, click, type, read; the backend answers once the
 * main looper is idled.
 */
public final class Screens {
    private Screens() {
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Starts the screen that the given one asked for, and checks it is of the expected class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + next);
        }
        return open(expected, next);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs main-looper tasks until the backend's first waiting answer has been delivered. */
    public static void deliverOneAnswer() {
        Runnable answer = null;
        for (Message m = queued(); answer == null && m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith("cn.bmob.v3.")) answer = m.getCallback();
        }
        for (boolean waiting = true; waiting; ) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            waiting = false;
            for (Message m = queued(); m != null; m = ReflectionHelpers.getField(m, "next")) waiting |= m.getCallback() == answer;
        }
    }

    private static Message queued() {
        return ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
    }

    /** Clicks a view of the open dialog, or else of the screen. */
    public static void click(Activity screen, int id) {
        view(screen, id).performClick();
        idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    public static View view(Activity screen, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : screen.findViewById(id);
    }

    /** Takes the device's connection away (false) or gives it back; the backend fails without it. */
    public static void network(boolean up) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Whether a progress dialog still blocks the screen. */
    public static boolean busy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the open SweetAlertDialog, or null. */
    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView content = dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        return content == null ? null : content.getText().toString();
    }

    /** Presses the confirm button of the open SweetAlertDialog. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    /** Opens the date dialog with the given view, picks the day and confirms. */
    public static void pickDate(Activity screen, int id, int year, int month, int day) {
        click(screen, id);
        VarietyDialog.datePicker.updateDate(year, month - 1, day);
        click(screen, R.id.dialog_sure);
    }

    /** Stores an object through the backend, for setting up data. */
    public static <T extends BmobObject> T save(T object) {
        object.save(new SaveListener<String>() {
            public void done(String s, BmobException e) {
            }
        });
        idle();
        return object;
    }

    public static String newName() {
        return "u" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs a new user up through LoginActivity; the app then counts as logged in. */
    public static String register(String name, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_name, name);
        type(login, R.id.login_password, password);
        click(login, R.id.register);
        return Config.getCachedUserID(login);
    }
}
