package com.garviria.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.utils.World;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
    private static Object serverApp;

    private AppRun() {
    }

    /**
     * Starts the server stand-in on a free port (a new one for each test, as each test gets a new
     * app) and points the app's hosts at it; gives the device its Android id, which the app sends
     * as its device id.
     */
    public static StandInServer server() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b7c3e9a1d4e60");
        if (server == null || serverApp != RuntimeEnvironment.getApplication()) {
            if (server != null) {
                server.stop();
            }
            serverApp = RuntimeEnvironment.getApplication();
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

    /**
     * Runs the main looper until the condition holds, for at most a minute (a loaded machine may
     * take seconds over a step).
     */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 60 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper until every request that the app sent (through AsyncHttpClient, Volley
     * or its image loader) has its answer handled: each of their threads waits for work again, and
     * what they handed the main looper has run. Each test ends with it, lest an answer reach the
     * main looper while the next test sets up, before its app exists.
     */
    public static void answered() {
        until(new Callable<Boolean>() {
            public Boolean call() {
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    if (sendsRequests(thread.getKey(), thread.getValue()) && !waitsForWork(thread.getValue())) {
                        return false;
                    }
                }
                return shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    private static boolean sendsRequests(Thread thread, StackTraceElement[] stack) {
        return thread.getName().equals("AsyncHttpClient") || thread.getName().equals("mImageLoader")
                || stack.length > 0 && stack[stack.length - 1].getClassName().startsWith("com.android.volley.");
    }

    private static boolean waitsForWork(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getMethodName().equals("getTask") || frame.getMethodName().equals("take")) {
                return true;
            }
        }
        return false;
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
     * person would; returns the uid the app stored. The screens the login opens (the interests of
     * a first login) stay in the queue of started screens.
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
        final String uid = Store.str(store.first("users", "mobile", mobile), "uid");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return World.Is_login() && uid.equals(World.sharedPreferences.getString("uid", ""));
            }
        });
        return uid;
    }

    /** The latest toast's text, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every visible text on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The item of a recycler list at the position, once the list has laid out its items. */
    public static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The visible texts of a view and its children, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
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

    /**
     * Hands the result the child screen set (setResult, then finish) back to the screen that
     * started it for a result, as the system does when the child closes.
     */
    public static void result(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands the screen that from started last to the running screen to, as the system does when
     * the manifest launches to singleTask or singleTop: to gets the intent in onNewIntent. Fails
     * when the intent names another screen, or when to would be started anew.
     */
    public static void deliver(Activity from, Activity to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(to.getClass().getName())) {
            throw new AssertionError("not started: " + to.getClass().getName() + " (started: " + intent + ")");
        }
        try {
            int mode = to.getPackageManager().getActivityInfo(to.getComponentName(), 0).launchMode;
            if (mode != ActivityInfo.LAUNCH_SINGLE_TASK && mode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                throw new AssertionError(to.getClass().getName() + " is launched anew (launchMode " + mode + ")");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        new Instrumentation().callActivityOnNewIntent(to, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the confirm button (newtype_ok) of the dialog shown last, as AbstractDialogFactory makes it. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.newtype_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts count pictures (small PNG files) in the device's gallery, which the app's pickers
     * read from MediaStore, in place of those there were; returns their paths.
     */
    public static List<String> gallery(int count) {
        Gallery.paths.clear();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        try {
            for (int i = 0; i < count; i++) {
                BufferedImage image = new BufferedImage(40 + i, 30 + i, BufferedImage.TYPE_INT_RGB);
                image.setRGB(i, i, 0xC08040);
                File file = new File(dir, "IMG_" + System.nanoTime() + ".png");
                ImageIO.write(image, "png", file);
                Gallery.paths.add(file.getPath());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        return new ArrayList<String>(Gallery.paths);
    }

    /** The device's media store, as far as the pictures of gallery() go: their paths (DATA). */
    public static class Gallery extends ContentProvider {
        static final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            for (String path : paths) {
                cursor.addRow(new Object[] { path });
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
