/*
 * Application subclass that, on process start, sets up crash reporting, a main-thread handler, a
 * global message handler, activity tracking, an external data folder, logging options, cookie
 * sync, routes, and network and screen-off listeners, then refreshes the auth session. A lifecycle
 * callback keeps a synchronized, creation-ordered list of live activities, and the static find and
 * finish helpers read it; the last entry counts as the top activity. The needReload flag is state
 * shared by the screen-off receiver, onTrimMemory and onActivityResumed: the first two raise it,
 * and the next resumed activity clears it and refreshes the session once. Static accessors return
 * null until onCreate has run.
 */
package net.branovio.ticket.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.branovio.ticket.net.NetworkStateReceiver;
import net.branovio.ticket.router.RouterManager;

/**
 * 程序入口
 */

public class APP extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static APP mApp;

    /**
     * Kept in creation order: onActivityCreated appends and onActivityDestroyed removes, so the
     * last element is the newest live activity. The synchronized wrapper makes single calls
     * atomic, but a size check followed by a get only stays consistent while the list's own lock
     * is held, as the Synced methods do.
     */
    private static List<Activity> activityList = Collections.synchronizedList
            (new LinkedList<Activity>());

    /**
     * Stays null if the data folder did not exist and could not be created.
     */
    private static String dataPath;

    /**
     * The activity last reported through setCurrentActivity; clearCurrentActivity only resets it
     * when called with this same instance.
     */
    protected Activity activity;

    private int screenWidth;

    private int screenHeight;

    /**
     * Starts true, so the first resumed activity refreshes the session again after the refresh
     * made in onCreate.
     */
    private boolean needReload = true;

    protected final String className = getClass().getName();

    public static String getDataPath() {
        return dataPath;
    }

    public static APP getInstance() {
        return mApp;
    }

    private static MessageHandler messageHandler;

    /**
     * implement {@link Handler} for processing a message.
     */
    public static class MessageHandler extends Handler {

        /**
         * Override the method to process the message.
         */
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up first, so failures in the rest of onCreate can be reported.
        Fabric.with(this, new Crashlytics());
        mApp = this;
        // onCreate runs on the main thread, so this Handler and the MessageHandler below bind to
        // the main looper.
        mainHandler = new Handler();
        if (messageHandler == null)
            messageHandler = new MessageHandler();
        // Registered before any activity exists, so every activity created later is added to
        // activityList.
        registerActivityCallbacks();
        createDataDir();
        initSdk();
        CookieSyncManager.createInstance(getApplicationContext());
        RouterManager.getInstance().loadRouters();

        NetworkStateReceiver.registerNetworkStateReceiver(getApplicationContext());
        NetworkStateReceiver.checkNetworkState(getApplicationContext());
        registerScreenOffReceiver();

        // Trace: the session is refreshed here, and the first onActivityResumed finds needReload
        // still true and refreshes it once more.
        checkSession();
    }

    /**
     * The receiver is registered on the application for the life of the process; a screen-off
     * raises needReload, so the next resumed activity refreshes the session.
     */
    private void registerScreenOffReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                needReload = true;
                onBackgrounded();
            }
        }, filter);
    }

    private void checkSession() {
        AuthSession session = AuthSession.getInstance();
        session.refreshToken();
    }

    private static Handler mainHandler;

    private void onBackgrounded() {
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public boolean isNeedReload() {
        return needReload;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_UI_HIDDEN, sent when all of the app's UI is hidden, raises the flag;
        // other trim levels leave it unchanged.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            needReload = true;
            onBackgrounded();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate or any class that lives in them is used.
        MultiDex.install(this);
    }

    private void createDataDir() {
        // Resolves to the folder democorp/data under the external storage root; mkdirs also
        // creates missing parent folders.
        File folder = new File(Environment.getExternalStorageDirectory() + "/democorp/data");
        if (!folder.exists()) {
            boolean success = folder.mkdirs();

            // On failure dataPath keeps its previous value, which is null on a fresh process.
            if (success) {
                dataPath = folder.getAbsolutePath();
            }
        } else {
            dataPath = folder.getAbsolutePath();
        }
    }

    private void initSdk() {
        // Options are built by chained builder calls and passed with an anonymous AndroidLogAdapter to
        // Logger.addLogAdapter; the overridden isLoggable returns false for every priority and tag.
        PrettyFormatStrategy options = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag("DemoCorp-Helpdesk")
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(options) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }

    /**
     * Compares two fixed literals, so the result is always false.
     */
    public static boolean isBetaBuild() {
        // 当前构建渠道为 portal
        return "beta".equals("portal");
    }

    public Activity getCurrentActivity() {
        return activity;
    }

    public void setCurrentActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Identity check: if A opens B, B's onCreate makes B current, and A's later onDestroy leaves B
     * in place because A no longer matches.
     */
    public void clearCurrentActivity(Activity activity) {
        if (activity != null && activity.equals(this.activity)) {
            this.activity = null;
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (needReload) {
                    // The flag is cleared before checkSession, so when several activities resume
                    // after one screen-off, only the first one refreshes the session.
                    needReload = false;
                    checkSession();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes only activities still listed, so activities already taken out by
                // finishActivitiesOf or finishAllActivities are skipped.
                if (activityList != null || !activityList.isEmpty())
                    if (activityList.contains(activity))
                        removeActivity(activity);
            }
        });
    }

    /**
     * 添加一个当前活动
     *
     * @param activity 活动
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
        Log.d("application", "activityList:size:" + activityList.size() + "   " + activityList.toString());
    }

    /**
     * 删除一个活动
     *
     * @param activity 活动
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
        Log.d("application", "activityList:size:" + activityList.size() + "   " + activityList.toString());
    }

    /**
     * 获取最后一个活动
     *
     * @return 最后一个活动
     */
    public static Activity getTopActivity() {
        // Example: A is created, then B, giving [A, B], so B is returned; after B is destroyed the
        // list is [A] and A is returned.
        if (activityList == null || activityList.isEmpty()) {
            return null;
        } else {
            return activityList.get(activityList.size() - 1);
        }
    }

    /**
     * 结束最后一个活动
     */
    public static void finishTopActivity() {
        if (activityList != null && !activityList.isEmpty()) {
            finishActivity(activityList.get(activityList.size() - 1));
        }
    }

    /**
     * Only calls finish and leaves the list unchanged; the entry goes when the destroy callback
     * fires. Does nothing while the list is empty, even for a non-null activity.
     */
    public static void finishActivity(Activity activity) {
        if (activityList != null && !activityList.isEmpty()) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定的activity
     */
    public static void finishActivitiesOf(Class<?> cls) {
        if (activityList != null && !activityList.isEmpty()) {
            // An explicit iterator lets matches be removed during the loop; getClass().equals
            // matches the exact class only, so subclasses of cls are left running.
            for (Iterator<Activity> it = activityList.iterator(); it.hasNext(); ) {
                Activity activity = it.next();
                if (activity.getClass().equals(cls)) {
                    Log.i("application", String.valueOf(activity.getClass()) + "---finish---");
                    Log.i("application", "mActivitys:  " + activityList.toString());
                    // Finished while still listed, since finishActivity skips an empty list.
                    APP.finishActivity(activity);
                    it.remove();
                }
            }
        }
    }

    /**
     * 查找指定类的Activity
     *
     * @param cls activity.class
     *
     * @return activity
     */
    public static Activity findActivity(Class<?> cls) {
        // Returns the first match by exact class, which is the oldest live instance of that class,
        // or null if there is none.
        if (activityList != null) {
            for (Iterator<Activity> it = activityList.iterator(); it.hasNext(); ) {
                Activity activity = it.next();
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;

    }

    /**
     * 获取最后一个activity
     *
     * @return activity
     */
    public Activity getTopActivitySynced() {
        // Holding the list's lock keeps the size check and the get consistent against concurrent
        // add and remove calls.
        synchronized (activityList) {
            int lastIndex = activityList.size() - 1;
            if (lastIndex < 0) {
                return null;
            }
            return activityList.get(lastIndex);
        }
    }

    /**
     * 获取最后一个activityName
     *
     * @return activity
     */
    public String getTopActivityName() {
        synchronized (activityList) {
            int lastIndex = activityList.size() - 1;
            if (lastIndex < 0) {
                return null;
            }
            Activity activity = activityList.get(lastIndex);
            return activity.getClass().getName();
        }
    }

    /**
     * 结束所有活动
     */
    public static void finishAllActivities() {
        if (activityList != null) {
            // Every activity is finished, then the list is cleared, so the later destroy callbacks
            // find nothing left to remove.
            for (Activity activity : activityList) {
                activity.finish();
            }
            activityList.clear();
        }
    }

    /**
     * 结束其他活动
     */
    public static void finishOtherActivities() {
        if (activityList != null) {
            for (Activity activity : activityList) {
                // The top activity is looked up again on each pass and compared by identity, so
                // only the last-created activity survives.
                if (activity != getTopActivity()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 发送消息到全局的 {@link MessageHandler}
     *
     * @param message message to be added to the Queue.
     */
    public static void postMessage(Message message) {
        // Needs onCreate to have run; before that messageHandler is null.
        messageHandler.sendMessage(message);
    }
}
