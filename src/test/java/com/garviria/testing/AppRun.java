package com.garviria.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Account;
import server.StandInServer;
import server.Store;

/**
 * Runs the app in Robolectric as Android would: screens are started from the intents the app
 * sends, the main looper is run while the app's network threads answer, and the app reaches the
 * server stand-in through the JVM's proxy setting.
 */
public final class AppRun {

    private static StandInServer server;

    private AppRun() {
    }

    /**
     * Starts the server stand-in on a free port (once) and points the app's hosts at it; gives the
     * device its Android id, which the app sends as its device id.
     */
    public static StandInServer server() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b7c3e9a1d4e60");
        if (server == null) {
            try {
                server = new StandInServer().start(0);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the screen that the given screen asked for, as the system would; fails if none. */
    public static Activity next(final Activity from) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(intent);
    }

    /** Starts a screen of the app from an intent that names its class. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Signs a user up on the server (if new) and logs in through the app's own login screen, as a
     * person would; returns the uid the app stored.
     */
    public static String login(String mobile, String password) {
        Store store = server().store();
        if (store.first("users", "mobile", mobile) == null) {
            Account.create(store, mobile, password, "");
        }
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.phone_login_password)).setText(password);
        login.findViewById(R.id.phone_login).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return World.Is_login();
            }
        });
        return World.sharedPreferences.getString("uid", "");
    }

    /** The latest toast's text, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every visible text on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
