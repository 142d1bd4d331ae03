/*
 * Acts as the process-wide Application: onCreate installs a crash handler that restarts at the
 * welcome page, starts the push, chat, image and request libraries, and fills static fields
 * (preferences, screen size, image loader) that other code reads directly. It also keeps several
 * lists of registered activities so that a group of screens can be finished together; each add
 * first drops entries that are already finishing. Static helpers check network type and login
 * state; instance helpers convert dp and px through lazily cached display metrics and show or hide
 * the soft keyboard. onCreate must have run in the main process before the static fields, Is_login
 * or getVideoMgrInstance are used.
 */
package com.garviria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.wxlib.util.SysUtil;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.garviria.activity.WelcomeActivity;
import com.garviria.chat.IMManager;
import com.garviria.imageloader.imageloader.mImageLoader;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class World extends MultiDexApplication
{
    public static int width;//手机宽屏像素
    public static int height;//手机高屏像素
    /**
     * Assigned in onCreate, so once the system has created the application this points at the real
     * instance rather than one made by getInstance or getApp.
     */
    public static World instance;
    public static mImageLoader scrollimageloader;
    public static int dp;//全局dp(dp)
    /**
     * Opened only in onCreate's main-process branch; it stays null in any other process.
     */
    public static SharedPreferences sharedPreferences;//存放数据
    /**
     * A second private file whose name is SaveUserInfo prefixed with "new", kept apart from the
     * main user-info file.
     */
    public static SharedPreferences loginOutSharedPreferences;//存放数据
    public static int index = 0;//模块标识
    public static int currenetindex = 0;//模块当前索引
    public static int mKeyBoardH = 0;//全局键盘高度
    /**
     * Overwritten with the stored value on every Is_login call.
     */
    public static String auth = "";
    public QupaiService qupaiService;
    public AppGlobalSetting qupaiSp;
    public final static String SaveUserInfo = "garviria";//userinfo的Key用于存放用户信息
    public final static int SPPRIVATE = 0;// 0表示私有
    /**
     * Registered by addActivity and finished together by exit.
     */
    private List<Activity> activities = new LinkedList<Activity>();
    /**
     * Holds one activity at a time: a later add replaces it, so exitShopInfoActivity finishes only
     * the most recent one.
     */
    private Activity shopInfoActivity;
    private Activity payDetailActivity;
    private List<Activity> tagActivities = new LinkedList<Activity>();
    private Activity auctionMoreActivity;
    private List<Activity> levelActivities = new LinkedList<Activity>();
    private List<Activity> registActivities = new LinkedList<Activity>();
    private List<Activity> tagManagerActivities = new LinkedList<Activity>();
    private List<Activity> serverPayActivities = new LinkedList<Activity>();
    private DisplayMetrics displayMetrics = null;
    public Boolean isGuideShow = true;
    public static Activity mActivity;
    /**
     * Created on first use by getVideoMgrInstance and reused afterwards.
     */
    public static UploadManager videoUploadMgr;

    /**
     * Returns the stored instance; if onCreate has not yet set it, a plain new World is created
     * without running onCreate.
     */
    public static World getInstance()
    {
        if (instance == null)
        {
            instance = new World();
        }
        return instance;
    }

    /**
     * Builds the upload manager lazily with the application instance as its context, so it needs
     * onCreate to have set instance first.
     */
    public static UploadManager getVideoMgrInstance()
    {
        if (videoUploadMgr == null)
        {
            videoUploadMgr = new UploadManager(instance, UserStatusManager.appId, Const.FileType.Video, "968574210");
        }
        return videoUploadMgr;
    }

    /**
     * When no instance exists, it creates one and calls onCreate on it directly.
     */
    public static World getApp()
    {
        if (instance != null && instance instanceof World)
        {
            return instance;
        }
        instance = new World();
        instance.onCreate();
        return instance;
    }

    /**
     * Keeps only the latest payment screen; exitPayActivity finishes that one if it is set.
     */
    public void addPayActivity(Activity activity)
    {
        this.payDetailActivity = activity;
    }

    public void exitPayActivity()
    {
        if (payDetailActivity != null)
        {
            payDetailActivity.finish();
        }
    }

    public void addShopInfoActivity(Activity shopInfoActivity)
    {
        this.shopInfoActivity = shopInfoActivity;
    }

    public void exitShopInfoActivity()
    {
        if (shopInfoActivity != null)
        {
            shopInfoActivity.finish();
        }
    }

    /**
     * Like the other add methods, it prunes finishing entries before adding, so a list does not
     * grow with screens that are already closing.
     */
    public void addServerPaysActivity(Activity activity)
    {
        if (serverPayActivities != null)
        {
            removeFinished(serverPayActivities);
            serverPayActivities.add(activity);
        }
    }

    /**
     * Registered activities stay in these lists until they are finishing; each add drops those
     * from its list.
     */
    public void addActivity(Activity activity)
    {
        if (activities != null)
        {
            removeFinished(activities);
            activities.add(activity);
        }
    }

    /**
     * Removes through the iterator, because removing from the list inside a for-each loop would
     * throw ConcurrentModificationException.
     */
    private static void removeFinished(List<Activity> list)
    {
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); )
        {
            if (it.next().isFinishing())
            {
                it.remove();
            }
        }
    }

    /**
     * Finishes every registered activity, then ends the process; activities not added through
     * addActivity are not finished individually.
     */
    public void exit()
    {
        if (activities != null && activities.size() > 0)
        {
            for (Activity activity : activities)
            {
                activity.finish();
            }
        }
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void addTagActivity(Activity activity)
    {
        if (tagActivities != null)
        {
            removeFinished(tagActivities);
            tagActivities.add(activity);
        }
    }

    /**
     * Finishes the entries but leaves them in the list; they are finishing afterwards, so the next
     * addTagActivity drops them.
     */
    public void ExitTag()
    {
        if (tagActivities != null && tagActivities.size() > 0)
        {
            for (Activity activity : tagActivities)
            {
                activity.finish();
            }
        }
    }

    public void addLevelActivity(Activity activity)
    {
        if (levelActivities != null)
        {
            removeFinished(levelActivities);
            levelActivities.add(activity);
        }
    }

    public void addReqistActivity(Activity activity)
    {
        if (registActivities != null)
        {
            removeFinished(registActivities);
            registActivities.add(activity);
        }
    }

    /**
     * Finishing does not clear registActivities; the next addReqistActivity prunes the finished
     * entries.
     */
    public void ExitRegistPage()
    {
        if (registActivities != null && registActivities.size() > 0)
        {
            for (Activity activity : registActivities)
            {
                activity.finish();
            }
        }
    }

    public void Exitlevel()
    {
        if (levelActivities != null && levelActivities.size() > 0)
        {
            for (Activity activity : levelActivities)
            {
                activity.finish();
            }
        }
    }

    public void addTagManagerActivity(Activity activity)
    {
        if (tagManagerActivities != null)
        {
            removeFinished(tagManagerActivities);
            tagManagerActivities.add(activity);
        }
    }

    public void ExitTagManager()
    {
        if (tagManagerActivities != null && tagManagerActivities.size() > 0)
        {
            for (Activity activity : tagManagerActivities)
            {
                activity.finish();
            }
        }
    }

    public void ExitServerPaysActivity()
    {
        if (serverPayActivities != null && serverPayActivities.size() > 0)
        {
            for (Activity activity : serverPayActivities)
            {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before any library initialisation so that getInstance, getApp and
        // getVideoMgrInstance see this application object.
        instance = this;

        JPushInterface.setDebugMode(false);
        // Installed before the remaining setup, so an exception thrown by a later initialisation
        // step in this process is handled by CrashHandler as well.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        JPushInterface.init(this);
        SysUtil.setApplication(this);
        // The rest runs only outside the process that SysUtil reports as its service process; in
        // that process the preferences, screen size and image loader fields stay unset.
        if (!SysUtil.isTCMSServiceProcess(this)) {
            IMManager.getInstance().init(this);
            JPushInterface.init(this);
            Fresco.initialize(this);
            sharedPreferences = this.getSharedPreferences(SaveUserInfo, SPPRIVATE);
            loginOutSharedPreferences = this.getSharedPreferences("new" + SaveUserInfo, SPPRIVATE);
            WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(this.WINDOW_SERVICE);
            @SuppressWarnings("deprecation")
            Display display = wm.getDefaultDisplay();
            // Full display size in pixels read once at startup; getScreenWidth and getScreenHeight
            // read resource metrics instead.
            width = display.getWidth();  // deprecated
            height = display.getHeight();  // deprecated
            RequestHelper.initRequestQueue(this);
            initScrollImageLoader();
            scrollimageloader = mImageLoader.getInstance();
        }
    }

    /**
     * Inner class because it needs World.this as the Context that starts the welcome screen.
     */
    class CrashHandler implements Thread.UncaughtExceptionHandler
    {

        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
            //打印异常后重新打开欢迎页并结束进程
            ex.printStackTrace();
            Intent mStartActivity = new Intent(World.this, WelcomeActivity.class);
            // NEW_TASK is needed because the start comes from the application context, not from an
            // activity.
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mStartActivity);
            // Ends the process right after the start request, so the welcome page comes up in a
            // new process with fresh static state.
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * @Description: 初始化imageloader
     */
    private void initScrollImageLoader()
    {
        // Passed to LoaderSettings before mImageLoader.init, so the loader is set up with five
        // threads.
        int threadCount = 5;

        com.garviria.imageloader.settings.LoaderSettings.setThreadCount(threadCount);

        // Bitmaps use RGB_565 at two bytes per pixel with a 640 maximum width; the memory cache
        // gets a fifth of the heap limit, for example about 51 MB when maxMemory is 256 MB, and
        // the disk cache sits under external storage.
        mImageLoader.init(getApplicationContext(), new com.garviria.imageloader.imageloader.ImageLoaderConfig()
                .setMaxWidth(640)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setMemoryCacheSize(Runtime.getRuntime().maxMemory() / 5)
                .setDiskCachePath(Environment.getExternalStorageDirectory().toString() + "/garviria/image"));
    }

    /**
     * Checks only the active network: false for a null context or no active network, otherwise its
     * isAvailable flag.
     */
    public static boolean isNetWorkConnect(Context context)
    {
        if (context != null)
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo == null)
                return false;
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Looks up the Wi-Fi network info whether or not it is active; false when the context or that
     * info is null.
     */
    public static boolean isWIFIConnect(Context context)
    {
        if (context != null)
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null)
            {
                boolean WiFiLink = mWiFiNetworkInfo.isAvailable();
                Log.d("WiFi是否连接", WiFiLink + "");
                return WiFiLink;
            }
        }
        return false;
    }

    /**
     * 判断MOBILE网络是否可用
     */
    public static boolean isMoblieConnect(Context context)
    {
        if (context != null)
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null)
            {
                boolean WiFiLink = mMobileNetworkInfo.isAvailable();
                Log.d("2g与3g是否连接", WiFiLink + "");
                return WiFiLink;
            }
        }
        return false;
    }

    /**
     * 判断当前网络是否2G
     */
    public static boolean is2GMoblie(Context context)
    {
        // True only for the GPRS, EDGE and CDMA subtypes of the mobile network info; every other
        // subtype, a null context or missing mobile info returns false.
        if (context != null)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNtwkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mNtwkInfo == null)
            {
                return false;
            }
            int netType = mNtwkInfo.getSubtype();
            switch (netType)
            {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return true;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * 功能：判断是否已经登录
     */
    public static boolean Is_login()
    {
        // Logged in means both a non-empty "auth" and "isBind" equal to "1"; for example auth
        // "abc" with isBind "0" gives false. It needs sharedPreferences from onCreate and updates
        // the static auth as a side effect.
        boolean islogin = true;

        auth = sharedPreferences.getString("auth", "");
        String isbind = sharedPreferences.getString("isBind", "");
        if (auth == null || auth.equals("") || isbind == null || isbind.equals(""))
        {
            islogin = false;
        }
        if (islogin == true)
        {
            if (!isbind.equals("1"))
            {
                islogin = false;
            }
        }
        return islogin;

    }

    /**
     * The first call among the three screen getters caches the resource DisplayMetrics;
     * setDisplayMetrics can replace the cached object.
     */
    public float getScreenDensity()
    {
        if (null == displayMetrics)
        {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.density;
    }

    public int getScreenHeight()
    {
        if (null == displayMetrics)
        {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.heightPixels;
    }

    public int getScreenWidth()
    {
        if (null == displayMetrics)
        {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.widthPixels;

    }

    public void setDisplayMetrics(DisplayMetrics dm)
    {
        this.displayMetrics = dm;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values: density 2.0
     * and dp 10.5 give 21 + 0.5 = 21.5, so 21.
     */
    public int dp2px(float dp)
    {
        return (int) ((getScreenDensity() * dp) + 0.5f);
    }

    /**
     * Same rounding in reverse: px 46 at density 3 gives 15.33 + 0.5 = 15.83, truncated to 15.
     */
    public int px2dp(float px)
    {
        return (int) ((px / getScreenDensity()) + 0.5f);
    }

    /**
     * Get application's files directory
     */
    public String getFilesDirPath()
    {
        return getFilesDir().getAbsolutePath();
    }

    /**
     * Get application's cache directory
     */
    public String getCacheDirPath()
    {
        return getCacheDir().getAbsolutePath();
    }

    /**
     * Returns without effect when there is no input method service, no focused view, or the view
     * has no window token.
     */
    public void hideSoftKeyboard(Activity activity)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
            return;

        View view = activity.getCurrentFocus();
        if (view == null)
            return;

        IBinder token = view.getWindowToken();
        if (token == null)
            return;
        inputMethodManager.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Makes the view focusable and gives it focus before calling showSoftInput, because the input
     * method shows the keyboard for the focused view.
     */
    public void showSoftKeyboard(final View view)
    {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
     * Returns the empty string if the package lookup throws.
     */
    public String getVersion()
    {
        String version = "";
        try
        {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Always returns the fixed string "m".
     */
    public String getBuildConfig()
    {
        String build = "m";
        return build;
    }


}
