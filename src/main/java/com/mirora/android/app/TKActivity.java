/*
 * Provides shared activity behaviour: onCreate obtains system services, the map engine, location,
 * stats and a wake lock. onResume logs the page, holds or releases the wake lock, adds the
 * location listener, attaches the map engine and then registers three broadcast receivers. onPause
 * undoes these and drops the page dialog. Queries run through QueryTask with this activity as
 * TaskListener, which clears queryTask when a task reports back. Static helpers turn response
 * codes into string resources and show them as login dialogs, message dialogs or toasts. Sharing
 * and voice input are also set up here, with speech login state kept in a static flag.
 */
package com.mirora.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.collect.CollectConfig;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.mirora.AppConfig;
import com.mirora.LauncherActivity;
import com.mirora.android.location.LocationHelper;
import com.mirora.android.task.QueryTask;
import com.mirora.android.task.TaskListener;
import com.mirora.android.view.helper.ViewHelper;
import com.mirora.map.MapEngine;
import com.mirora.model.ModelResponse;
import com.mirora.model.ResponseData;
import com.mirora.model.menu.MenuHelper;
import com.mirora.service.MapDownloadService;
import com.mirora.service.MapStatsService;
import com.mirora.share.ShareCallback;
import com.mirora.share.ShareController;
import com.mirora.share.ShareHelper;
import com.mirora.share.TKTencentOpenAPI;
import com.mirora.stats.EventTracker;
import com.mirora.stats.StatManager;
import com.mirora.ui.BasePanel;
import com.mirora.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class TKActivity extends Activity implements TaskListener {
    
    /**
     * Shared by all instances; LoginRunnable appends it to "appid=" in the speech login
     * parameters.
     */
    static String appId = "YOUR_APP_ID";
    
    /**
     * activity本身的引用，用于简化回调支持
     */
    public TKActivity activityContext = null;
    
    /**
     * the last airplane state
     */
    protected boolean airplaneMode = false;
    
    /**
     * 网络管理器
     */
    protected ConnectivityManager connectivityManager;
    
    /**
     * The last non-empty list given to runQueryTask; a null or empty list leaves it unchanged.
     */
    protected List items;
    /**
     * Set by runQueryTask and cleared by onTaskCancelled or onTaskFinished, whichever task
     * reports, so a non-null value means a started task has not yet called back.
     */
    protected QueryTask queryTask;
    
    /**
     * The field passed to the most recent startVoiceInput call.
     */
    protected EditText speechInput;

    /**
     * Obtained in onCreate to create wakeLock.
     */
    protected PowerManager powerManager;

    /**
     * 屏幕锁定
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Captured from getIntent in onCreate; onNewIntent does not replace it.
     */
    public Intent launchIntent;

    /**
     * Taken from MapEngine.getInstance() in onCreate and attached to this activity on each
     * onResume.
     */
    public MapEngine mapManager;

    /** Set once onResume has registered the three receivers; onPause unregisters them only then. */
    private boolean receiversRegistered;
    
    /**
     * Added to locationHelper in onResume and removed in onPause, so it is registered only between
     * the two.
     */
    public com.mirora.map.LocationListener locationListener;

    /**
     * Activity页面对应的Dialog
     */
    protected Dialog dialog;

    public Handler handler;

    /**
     * 同步辅助工具类
     */
    protected ViewHelper viewHelper;
    
    public LayoutInflater layoutInflater;

    /**
     * 统计收集器
     */
    public StatManager statsCollector;

    /**
     * page tag
     */
    public String pageTag;

    /**
     * Started once in onCreate; only the listener registration follows the resume/pause cycle.
     */
    protected LocationHelper locationHelper;

    /**
     * Both this and shareController are set by initShareHelper, so calling enableSinaShare before
     * it hands nulls to ShareHelper.attachController.
     */
    public ShareHelper shareHelper;
    protected ShareController shareController;
    /**
     * Created lazily by getShareCallback; the share controller and the auth receiver get this same
     * instance.
     */
    protected ShareCallback shareCallback;
    /**
     * Set by enableSinaShare or enableTencentShare and read by ShareNotifyRunnable on the UI
     * thread; null means share completions are dropped.
     */
    protected ShareListener shareListener;
    protected String shareTarget;
    
    /**
     * Non-null exactly while registered, which lets registerAuthReceiver avoid a second
     * registration and unregisterAuthReceiver skip an absent one.
     */
    protected TKTencentOpenAPI.AuthReceiver authReceiver;
    
    /**
     * When set, it receives every onActivityResult call; null skips that step.
     */
    public com.weibo.sdk.android.sso.SsoHandler weiboSsoHandler;
    
    /**
     * Created empty in onCreate and reused by startVoiceInput, so onStop can cancel the one toast.
     */
    private Toast toast;
    
    /**
     * The last recognizer dialog started by startVoiceInput; onStop cancels it.
     */
    private RecognizerDialog recognizerDialog;

    public final QueryTask runQuery(ResponseData query) {
        return runQueryWithFlag(query, true);
    }
    
    /**
     * Wraps the query in a one-element list so every entry point ends in runQueryTask.
     */
    public final QueryTask runQueryWithFlag(ResponseData query, boolean cancelOriginalMessage) {
        List list = new ArrayList();
        list.add(query);
        return runQueryTask(list, cancelOriginalMessage);
    }

    public final QueryTask runQueryList(List queryList) {
        return runQueryTask(queryList, true);
    }
    
    /**
     * A non-empty list starts a QueryTask with this activity as its TaskListener and returns it. A
     * null or empty list starts nothing and returns null, leaving items and queryTask as they
     * were.
     */
    public QueryTask runQueryTask(List queryList, boolean cancelOriginalMessage) {
        if (queryList != null && queryList.size() > 0) {
            items = queryList;
            queryTask = new QueryTask(activityContext, queryList, this, cancelOriginalMessage);
            queryTask.execute();
            return queryTask;
        }
        return null;
    }
    
    /**
     * The dialog stored here is dismissed and cleared in onPause.
     */
    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * This and the view methods below delegate to the ViewHelper made in onCreate, so none of them
     * can be used before onCreate.
     */
    public final void rebindViews(final View initParentView) {
        viewHelper.bind(initParentView);
    }

    public final void unbindViews(View initParentView) {
        viewHelper.unbind(initParentView);
    }

    public final void disableViews() {
        viewHelper.setEnabled(false);
    }

    public void enableViews() {
        viewHelper.setEnabled(true);
    }

    public final void resetViews() {
        viewHelper.reset();
    }
    
    public final void releaseViews() {
        viewHelper.release();
    }

    public final void hideView(View view) {
        viewHelper.hide(view);
    }
    
    
    /**
     * Returns false when there is no model response or its code is neither 300 nor 301, leaving
     * other codes to the caller. For those two codes it returns true whether or not a dialog is
     * built. It stops early when the activity is finishing or show is false. Otherwise it builds a
     * choice dialog with resource strings, using the same message resources that
     * getErrorMessageResId gives these codes. The click listener is LoginIntentListener when
     * needLogin is true and LoginDialogListener otherwise.
     */
    public static boolean showErrorDialogOptional(ResponseData response, Activity activity, boolean needLogin, int requestCode, int loginMsgCode, int errorMsgCode, DialogInterface.OnClickListener listener, boolean show) {
        ModelResponse modelResponse = response.getModelResponse();
        if (modelResponse == null)
            return false;
        int status = modelResponse.getCode();

        int loginMsgId = -1;
        if (status == 300) {
            loginMsgId = 2131297032;
        } else if (status == 301) {
            loginMsgId = 2131297033;
        } else {
            return false;
        }
        
        // A finishing activity still gets true, so the caller treats the code as handled.
        if (activity.isFinishing()) {
            return true;
        }
        
        // This runs before the show check, so it also happens when show is false.
        CollectConfig.prepare(activity);
        Dialog dialog;
        if (!show) {
            return true;
        } else if (needLogin) {
            // Forced login passes null as the second button label, and LoginIntentListener sends
            // any click to login.
            dialog = DialogUtil.createChoiceDialog(activity, activity.getString(2131296541), activity.getString(loginMsgId), activity.getString(2131296816), null, new LoginIntentListener(activity, requestCode));
        } else {
            dialog = DialogUtil.createChoiceDialog(activity, activity.getString(2131296541), activity.getString(loginMsgId), activity.getString(2131297005), activity.getString(2131297006), new LoginDialogListener(activity, requestCode, loginMsgCode, errorMsgCode, listener));
        }
        // Cancelling the dialog goes to a CancelListener holding the caller's listener and
        // activity.
        dialog.setOnCancelListener(new CancelListener(listener, activity));
        
        

        return true;
    }
    
    /**
     * Same as showErrorDialogOptional with show set to true.
     */
    public static boolean showErrorDialog(ResponseData response, Activity activity, boolean needLogin, int requestCode, int loginMsgCode, int errorMsgCode, DialogInterface.OnClickListener listener) {
        return showErrorDialogOptional(response, activity, needLogin, requestCode, loginMsgCode, errorMsgCode, listener, true);
    }
    
    /**
     * Maps a response to a string resource id. A parameter named "resp_code_err_msg" plus the code
     * overrides the table; for code 404 it looks up "resp_code_err_msg404". The value is parsed
     * with Integer.parseInt, so non-numeric text throws NumberFormatException. Codes not in the
     * switch get the default id. 202 and 203 share an id, as do 801 and 802. Without a model
     * response, only "resp_null_err_msg" can replace the fallback id.
     */
    public static int getErrorMessageResId(ResponseData response) {
        int message = 2131296359;
        ModelResponse modelResponse = response.getModelResponse();

        if (modelResponse != null) {
            int code = modelResponse.getCode();

            String errMessage = response.getParamValue("resp_code_err_msg"+code);
            if (errMessage != null) {
                return Integer.parseInt(errMessage);
            }
            
            switch(code) {
                case 200:
                    message = 2131297029;
                    break;
                case 201:
                    message = 2131297030;
                    break;
                case 202:
                case 203:
                    message = 2131297031;
                    break;
                case 300:
                    message = 2131297032;
                    break;
                case 301:
                    message = 2131297033;
                    break;
                case 400:
                    message = 2131297034;
                    break;
                case 401:
                    message = 2131297035;
                    break;
                case 402:
                    message = 2131297036;
                    break;
                case 403:
                    // For 403 the "op" parameter chooses: "c" gets the first id, any other value
                    // the second.
                    String op = response.getParamValue("op");
                    message = op.equals("c") ? 2131297037 : 2131297038;
                    break;
                case 404:
                    message = 2131297039;
                    break;
                case 405:
                    message = 2131297040;
                    break;
                case 406:
                    message = 2131297041;
                    break;
                case 410:
                    message = 2131297043;
                    break;
                case 503:
                    message = 2131297044;
                    break;
                case 602:
                    message = 2131297046;
                    break;
                case 603:
                    message = 2131297047;
                    break;
                case 702:
                    message = 2131297048;
                    break;
                case 703:
                    message = 2131297049;
                    break;
                case 801:
                case 802:
                    message = 2131297050;
                    break;
                case 821:
                    message = 2131297051;
                    break;
                case 823:
                    message = 2131297052;
                    break;
                case 831:
                    message = 2131297053;
                    break;
                default:
                    message = 2131297042;
                    break;
            }

        } else {
            String errMessage = response.getParam("resp_null_err_msg");
            if (errMessage != null) {
                return Integer.parseInt(errMessage);
            }
        }

        return message;
    }

    /**
     * Same as handleResponseForCodes with no excluded codes.
     */
    public static boolean handleResponse(ResponseData response, Activity activity, int handleMode, Object source, boolean finish) {
        return handleResponseForCodes(response, activity, handleMode, source, finish, null);
    }

    /**
     * Returns true at once, doing nothing, when response, activity or source is null. With a model
     * response the message comes from getErrorMessageResId. Without one, "resp_null_err_msg" wins
     * if present. Error codes -1, 432 and 433 get their own id, and anything else keeps the
     * generic fallback.
     */
    public static boolean handleResponseForCodes(ResponseData response, Activity activity, int handleMode, Object source, boolean finish, int[] cannotHandleResponseCodes) {
        if (response == null || activity == null || source == null) {
            return true;
        }
        int message = 2131296359;
        ModelResponse modelResponse = response.getModelResponse();
        boolean cannotHandleCode = false;
        if (modelResponse != null) {
            int code = modelResponse.getCode();
            if (cannotHandleResponseCodes != null) {
                // Checks membership only; the backward order does not change the result, and one
                // match excludes the code.
                for(int i = cannotHandleResponseCodes.length - 1; i >= 0; i--) {
                    if (cannotHandleResponseCodes[i] == code) {
                        cannotHandleCode = true;
                        break;
                    }
                }
            }
            // The message is computed even for an excluded code, but nothing is shown for it.
            message = getErrorMessageResId(response);
        } else {
            String errMessage = response.getParam("resp_null_err_msg");
            int errorCode = response.getErrorCode();
            if (errMessage != null) {
                message = Integer.parseInt(errMessage);
            } else if (errorCode == -1 || errorCode == 432 || errorCode == 433) {
                message = 2131296518;
            }
        }
        
        // the message for response code 200 is never shown
        boolean isShow = (message != 2131297029);
        // handleMode 1 shows a dialog and 2 a toast. Any other mode shows nothing yet returns the
        // same value as the shown cases.
        if (isShow && !cannotHandleCode) {
            if (handleMode == 1) {
                showMessageDialog(activity, activity.getString(message), source, finish);
            } else if (handleMode == 2) {
                String messageText = activity.getString(message);
                if (activity != null && !TextUtils.isEmpty(messageText) && source != null) {
                    // The toast appears only while the source is visible: a BasePanel must be
                    // current, an Activity not finishing and a Dialog showing. Other object types
                    // always pass. If the source is not visible, true is returned with nothing
                    // shown.
                    boolean sourceShowing = !(source instanceof BasePanel) || ((BasePanel)source).isCurrent();
                    sourceShowing = sourceShowing && (!(source instanceof Activity) || !((Activity)source).isFinishing());
                    sourceShowing = sourceShowing && (!(source instanceof Dialog) || ((Dialog)source).isShowing());
                    if (sourceShowing == false) {
                        return true;
                    }
                    
                    Toast.makeText(activity, messageText, Toast.LENGTH_SHORT).show();
                    
                    // With finish set, the source is closed after the toast: a panel is hidden, an
                    // activity finished, a dialog dismissed.
                    if (finish == true) {
                        if (source instanceof BasePanel) {
                            ((BasePanel)source).onHide();
                        } else if (source instanceof Activity) {
                            ((Activity)source).finish();
                        } else if (source instanceof Dialog) {
                            ((Dialog)source).dismiss();
                        }
                    }
                }
            }
        }
        
        // Code 200 maps to the id that isShow excludes, so it returns false with nothing shown
        // unless a "resp_code_err_msg200" override supplies another id. A code listed in
        // cannotHandleResponseCodes also returns false.
        return isShow && !cannotHandleCode;
    }
    
    /**
     * Does nothing for a null activity or source, an empty message, or a source that fails the
     * same visibility test as the toast path. Otherwise it shows a dialog whose dismiss listener
     * gets finish and source.
     */
    public static void showMessageDialog(Activity activity, String message, Object source, boolean finish) {
        if (activity == null || TextUtils.isEmpty(message) || source == null) {
            return;
        }
        
        boolean sourceShowing = !(source instanceof BasePanel) || ((BasePanel)source).isCurrent();
        sourceShowing = sourceShowing && (!(source instanceof Activity) || !((Activity)source).isFinishing());
        sourceShowing = sourceShowing && (!(source instanceof Dialog) || ((Dialog)source).isShowing());
        if (sourceShowing == false) {
            return;
        }
        
        Dialog dialog = DialogUtil.createDialog(activity, message);
        dialog.setOnDismissListener(new OnDismissListener(activity, finish, source));
        dialog.show();
    }

    /**
     * Builds the callback once per activity and returns the same object afterwards.
     */
    private ShareCallback getShareCallback() {
        if (shareCallback == null) {
            shareCallback = new ShareCallbackImpl(this);
        }
        return shareCallback;
    }
    
    /**
     * Resetting to null lets a later registerAuthReceiver register again.
     */
    private void unregisterAuthReceiver() {
        if (authReceiver != null) {
            unregisterReceiver(authReceiver);
            authReceiver = null;
        }
    }
    
    /**
     * A call while a receiver is already registered does nothing. The receiver listens for the
     * "com.tencent.auth.BROWSER" action and reports to the shared share callback.
     */
    protected final void registerAuthReceiver() {
        if (authReceiver == null) {
            authReceiver = new TKTencentOpenAPI.AuthReceiver(this, getShareCallback());
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tencent.auth.BROWSER");
            registerReceiver(authReceiver, filter);
        }
    }
    
    /**
     * shareTarget is the value the share listener receives in onShareEvent when a share
     * completes.
     */
    public final void enableSinaShare(ShareListener listener) {
        shareListener = listener;
        shareTarget = "com_mirora_share_impl_SinaWeiboShare";
        ShareHelper.attachController(shareHelper, shareController);
    }
    
    /**
     * The auth receiver registered here is removed when onActivityResult sees request code
     * 2131099670, or in onDestroy.
     */
    public final void enableTencentShare(ShareListener listener) {
        shareListener = listener;
        shareTarget = "com_mirora_share_impl_TencentOpenShare";
        TKTencentOpenAPI.register(this);
        registerAuthReceiver();
    }
    
    /**
     * Shared across all instances; SpeechLoginListener sets it when a login attempt completes.
     */
    protected static boolean speechLoggedIn = false;
    
    /**
     * Starts a new login thread on each call until a login succeeds, so calls made before the
     * first attempt finishes each start another attempt.
     */
    private void startSpeechLogin() {
        if (!speechLoggedIn) {
            new Thread(new LoginRunnable(this)).start();
        }
    }

    /**
     * Prefixes the page tag to the code: pageTag "AB" with code "ZC" logs "ABZC".
     */
    protected final void logEvent(String actionLogCode, Object... params) {
        statsCollector.log(pageTag + actionLogCode, params);
    }

    /**
     * Must run before enableSinaShare, which uses both objects created here.
     */
    protected final void initShareHelper(boolean hasSina, boolean hasTencent) {
        shareHelper = new ShareHelper(activityContext, hasSina, hasTencent);
        shareController = new ShareController(shareHelper, getShareCallback());
    }
    
    /**
     * Stops the stats and download services and releases CollectConfig for this activity context.
     */
    protected void stopBackgroundServices() {
        stopService(new Intent(activityContext, MapStatsService.class));
        stopService(new Intent(activityContext, MapDownloadService.class));
        CollectConfig.release(activityContext);
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    /**
     * Every result is passed to weiboSsoHandler when it is set. Request code 2131099670 also
     * removes the auth receiver.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (weiboSsoHandler != null) {
            weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        
        if (requestCode == 2131099670) {
            unregisterAuthReceiver();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set first because ViewHelper, CollectConfig and StatManager below all receive
        // activityContext.
        activityContext = this;
        
        /**
         * 初始化布局填充器
         */
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        
        /**
         * 初始化网络管理器
         */
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        /**
         * 初始化同步辅助类
         */
        viewHelper = new ViewHelper(activityContext);
        
        /**
         * set power manager
         */
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Tagged with the concrete class name. It is created but not acquired here; onResume
        // decides whether to hold it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        
        /**
         * 获得启动页面的意图
         */
        launchIntent = getIntent();
        
        // Initialized on each activity creation.
        CollectConfig.initialize(activityContext);
        
        /**
         * 获得地图管理器
         */
        mapManager = MapEngine.getInstance();

        /**
         * 初始化位置观察者
         */
        locationListener = new LocationListener(this);
        
        locationHelper = LocationHelper.getInstance(getApplicationContext());
        // Started on each onCreate; listeners are added and removed in onResume and onPause.
        locationHelper.start();

        /**
         * Start statistics services
         */
        statsCollector = StatManager.getInstance(activityContext);
        statsCollector.start();
        
        // Starts with empty text; startVoiceInput sets the text before showing it.
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        
    }
    
    /**
     * Only id 2131099661 gives a dialog: a progress dialog that cannot be cancelled by back or
     * outside touch, and logs through DismissLogListener when dismissed. Every other id returns
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2131099661:
                dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                ((ProgressDialog)dialog).setMessage(getString(2131296358)+"...");
                
                dialog.setOnDismissListener(new DismissLogListener(this));
            default:
                break;
        }
        return dialog;
    }

    /**
     * Removes the auth receiver if enableTencentShare registered it and onActivityResult has not
     * already removed it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if(authReceiver != null) {
            unregisterAuthReceiver();
        }
    }
    
    /**
     * Back logs "ZA" and then uses the default handling. Menu shows the app menu and Search does
     * nothing, and both are consumed by returning true. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean doSuper = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                statsCollector.log("ZA");
                
                break;
            case KeyEvent.KEYCODE_MENU:
                MenuHelper.showMenu(layoutInflater, this);
                doSuper = false;
                break;
            case KeyEvent.KEYCODE_SEARCH:
                doSuper = false;
                break;
        }
        if (doSuper) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    /**
     * Undoes onResume: logs page exit with "ZE" when a page tag is set, releases the wake lock and
     * removes the location listener. It then unregisters the receivers, calls super, and drops the
     * page dialog.
     */
    @Override
    protected void onPause() {
        if (!TextUtils.isEmpty(pageTag)) {
            statsCollector.log(pageTag + "ZE");
        }
        
        // The isHeld check is needed because releasing a wake lock that is not held throws a
        // RuntimeException.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        
        locationHelper.removeListener(locationListener);
        
        // A resume that failed returned before registering them, and unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (receiversRegistered) {
            receiversRegistered = false;
            unregisterReceiver(mediaReceiver);
            unregisterReceiver(airplaneReceiver);
            unregisterReceiver(connectivityReceiver);
        }
        
        super.onPause();
        
        // Dismissed only if showing and always cleared, so a resumed activity starts without a
        // page dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (AppConfig.analyticsEnabled) {
            Analytics.onPause(this);
        }
    }

    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Runs the steps undone by onPause. If AppConfig.initialize or the map attach throws, it shows
     * a toast, finishes and returns before registering receivers. The location listener has
     * already been added by then and stays added until onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Records the current activity's class name, relative to the package, for
        // LauncherActivity.
        LauncherActivity.currentActivityName = getLocalClassName();
        
        if (!TextUtils.isEmpty(pageTag)) {
            statsCollector.log(pageTag);
        }

        EventTracker.getInstance().track(activityContext.toString());

        // An empty or missing "acquire_wakelock" config value keeps the screen bright lock held;
        // any non-empty value releases it.
        if (TextUtils.isEmpty(AppConfig.getConfigValue(activityContext, "acquire_wakelock"))) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        
        locationHelper.addListener(locationListener);
        
        try {
            AppConfig.initialize(activityContext);
            mapManager.attach(activityContext);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showToast(activityContext, getString(2131296634));
            finish();
            return;
        }
        
        /**
         * Add a broadcast receiver to receive SDCard state notifications.
         */
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file URI, and a filter without a data scheme does not
        // match intents that have data, so this line is required.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);

        filter = new IntentFilter("android.intent.action.SERVICE_STATE");
        // Delivers service-state changes to AirplaneModeReceiver.
        registerReceiver(airplaneReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        // Set only after all three registrations succeed.
        receiversRegistered = true;

        if (AppConfig.analyticsEnabled) {
            Analytics.onResume(this);
        }
        
        MenuHelper.refresh(activityContext);
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
    	// Cancels the shared toast and any open recognizer dialog when the activity leaves the
    	// screen.
    	toast.cancel();
        if (recognizerDialog != null) {
            recognizerDialog.cancel();
        }
        super.onStop();
    }
    
    @Override
    public void onTaskCancelled(QueryTask queryTask) {
        // Clears the field whichever task reports back.
        this.queryTask = null;
    }

    @Override
    public void onTaskFinished(QueryTask queryTask) {
        this.queryTask = null;
    }
    
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    // airplane received
    private BroadcastReceiver airplaneReceiver = new AirplaneModeReceiver(this);

    // media(SD Card) reveiver
    BroadcastReceiver mediaReceiver = new MediaReceiver(this);
    
    // connectivity receiver
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this);
    
    /**
     * Created once by initVoiceListener. Until then, startVoiceInput gives its dialogs a null
     * listener.
     */
    RecognizerDialogListener recognizerListener = null;
    
    protected final void initVoiceListener() {
        startSpeechLogin();
        if(recognizerListener == null) {
            recognizerListener = new VoiceRecognizerListener(this);
        }
    }
    
    /**
     * Each call tries speech login if needed and builds a new RecognizerDialog with domain "iat"
     * and a 16000 sample rate. It remembers the target field, shows the dialog, and shows the
     * prompt toast only when the prompt string is non-empty.
     */
    public final void startVoiceInput(EditText et) {
        startSpeechLogin();
        RecognizerDialog recognizerDialog = new RecognizerDialog(this);
        recognizerDialog.setParameter("cloud_grammar", null);
        recognizerDialog.setParameter("domain", "iat");
        String rate = "rate16k";
        if(rate.equals("rate8k")){
            recognizerDialog.setParameter("sample_rate", "8000");
        }else{
            recognizerDialog.setParameter("sample_rate", "16000");
        }
        this.recognizerDialog = recognizerDialog;
        speechInput = et;
        recognizerDialog.setListener(recognizerListener);
        recognizerDialog.show();
        String text = getString(2131297383);
        if (!TextUtils.isEmpty(text)) {
            toast.setText(text);
            toast.show();
        }
    }
}
