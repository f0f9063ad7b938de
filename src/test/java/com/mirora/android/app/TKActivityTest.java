/*
 * Exercises TKActivity's behaviours on a Sphinx screen that TestSupport.launch brings up against
 * the local map server: the static response handlers, the login prompt, voice input, broadcast
 * receivers, the wake lock, key logging, the progress dialog, query tasks and service stopping.
 * Helpers build DataQuery objects carrying a fixed response code, read and click AlertDialogs,
 * search view trees and count the activity's registered receivers. Each test launches its own
 * screen. Robolectric's shadows for toasts, dialogs, started activities and stopped services
 * provide what is checked. Several steps idle the main looper after an action, because dialog
 * clicks and broadcasts take effect through it.
 */
package com.mirora.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.mirora.AppConfig;
import com.mirora.Sphinx;
import com.mirora.TestSupport;
import com.mirora.android.task.QueryTask;
import com.mirora.model.DataQuery;
import com.mirora.model.ModelResponse;
import com.mirora.service.MapDownloadService;
import com.mirora.service.MapStatsService;
import com.mirora.stats.StatManager;
import com.mirora.ui.BaseActivity;
import com.mirora.ui.user.UserBaseActivity;
import com.mirora.ui.user.UserLoginRegistActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TKActivity's base behaviours, run on the launched map screen. */
@RunWith(RobolectricTestRunner.class)
public class TKActivityTest {

    /**
     * Builds a query whose response JSON holds only the given code, so each handler branch can be
     * chosen without a request to the server.
     */
    private static DataQuery answered(Sphinx s, int code) throws Exception {
        DataQuery query = new DataQuery(s);
        query.setResponse(new ModelResponse(new JSONObject().put("code", code)));
        return query;
    }

    /**
     * The message is read through the shadow, because AlertDialog has no public getter for it.
     */
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * An AlertDialog button click hands its work to the main looper; idling runs the listeners and
     * any dismissal before the test checks the result.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * if there is none; the loop condition ends at once for a view that is not a ViewGroup.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Counts only the activity's own registrations: its mediaReceiver plus any
     * AirplaneModeReceiver or ConnectivityReceiver. Other receivers held by the application are
     * ignored, so a resumed screen counts 3 and a paused one 0.
     */
    private static int receivers(Sphinx s) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(s.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver r = w.broadcastReceiver;
            n += r == ((TKActivity) s).mediaReceiver || r instanceof AirplaneModeReceiver || r instanceof ConnectivityReceiver ? 1 : 0;
        }
        return n;
    }

    @Test
    public void responsesShowTheirMessageByModeCodeAndOverride() throws Exception {
        Sphinx s = TestSupport.launch();
        // Mode 2 with a 404 response shows a toast, and true means the handler has dealt with the
        // response.
        assertTrue(TKActivity.handleResponse(answered(s, 404), s, 2, s, false));
        assertEquals(s.getString(2131297039), ShadowToast.getTextOfLatestToast());
        DataQuery override = answered(s, 404);
        // A parameter named resp_code_err_msg followed by the code carries a string resource id,
        // and that string replaces the default message for that code.
        override.addParameter("resp_code_err_msg404", String.valueOf(2131297034));
        assertTrue(TKActivity.handleResponse(override, s, 2, s, false));
        assertEquals(s.getString(2131297034), ShadowToast.getTextOfLatestToast());

        // 200 and the codes the caller handles show nothing; nor does a source no longer showing
        ShadowToast.reset();
        // False tells the caller to go on with the response: here for code 200, and for 700
        // because it is listed in the array passed to handleResponseForCodes.
        assertFalse(TKActivity.handleResponse(answered(s, 200), s, 2, s, false));
        assertFalse(TKActivity.handleResponseForCodes(answered(s, 700), s, 2, s, false, new int[] {700}));
        assertTrue(TKActivity.handleResponse(answered(s, 999), s, 2, new Dialog(s), true));
        assertEquals(0, ShadowToast.shownToastCount());

        // mode 1: a message dialog; dismissing it closes the source only when asked
        Dialog source = new Dialog(s);
        source.show();
        DataQuery unanswered = new DataQuery(s);
        // A query that never received a response is handled too; in mode 1 it produces an alert
        // with a default message.
        assertTrue(TKActivity.handleResponse(unanswered, s, 1, source, false));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(2131296518), message(shown));
        click(shown, DialogInterface.BUTTON_POSITIVE);
        assertTrue(source.isShowing());
        // resp_null_err_msg overrides the message for a missing response in the same way the
        // per-code parameter does for a code; the codes array plays no part when there is no
        // response.
        unanswered.addParameter("resp_null_err_msg", String.valueOf(2131296359));
        assertTrue(TKActivity.handleResponseForCodes(unanswered, s, 1, source, true, new int[] {700}));
        shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(2131296359), message(shown));
        click(shown, DialogInterface.BUTTON_POSITIVE);
        assertFalse(source.isShowing());

        // mode 2 with finish closes an activity source
        assertTrue(TKActivity.handleResponse(answered(s, 831), s, 2, s, true));
        assertEquals(s.getString(2131297053), ShadowToast.getTextOfLatestToast());
        // isFinishing only shows that finish() was called on Sphinx, the source passed in; the
        // activity has not been destroyed yet.
        assertTrue(s.isFinishing());
    }

    @Test
    public void loginPromptOpensSignInOrHandsButtonsAndCancelToTheCaller() throws Exception {
        Sphinx s = TestSupport.launch();
        List<Integer> heard = new ArrayList<>();
        DialogInterface.OnClickListener caller = (d, which) -> heard.add(which);
        // Code 404 is not one of the sign-in codes, so showErrorDialog returns false and leaves
        // the response to the caller.
        assertFalse(TKActivity.showErrorDialog(answered(s, 404), s, false, 11, 12, 13, caller));

        // Code 300 with needLogin false gives a prompt with two buttons, whose message is checked
        // next.
        assertTrue(TKActivity.showErrorDialog(answered(s, 300), s, false, 11, 12, 13, caller));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(2131297032), message(prompt));
        // The negative button and a plain cancel both reach the caller's listener as
        // BUTTON_NEGATIVE, which is why heard ends up with two equal entries.
        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        TKActivity.showErrorDialog(answered(s, 300), s, false, 11, 12, 13, caller);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEGATIVE), heard);
        TKActivity.showErrorDialog(answered(s, 300), s, false, 11, 12, 13, caller);
        // The positive button starts UserLoginRegistActivity for a result and passes the three ids
        // given to showErrorDialog (11, 12, 13) as extras.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult login = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(2131099716, login.requestCode);
        assertEquals(UserLoginRegistActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(11, login.intent.getIntExtra(UserBaseActivity.EXTRA_REQUEST_CODE, 0));
        assertEquals(12, login.intent.getIntExtra(UserBaseActivity.EXTRA_LOGIN_ID, 0));
        assertEquals(13, login.intent.getIntExtra(UserBaseActivity.EXTRA_ERROR_ID, 0));

        // needLogin: the one button opens the sign-in from the dialog
        assertTrue(TKActivity.showErrorDialog(answered(s, 301), s, true, 21, 22, 23, caller));
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(2131297033), message(prompt));
        // Unlike the code 300 prompt, the intent keeps the request code 21 but carries fixed login
        // and error ids instead of 22 and 23, plus EXTRA_FROM_DIALOG.
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        login = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(2131099716, login.requestCode);
        assertTrue(login.intent.getBooleanExtra(BaseActivity.EXTRA_FROM_DIALOG, false));
        assertEquals(21, login.intent.getIntExtra(UserBaseActivity.EXTRA_REQUEST_CODE, 0));
        assertEquals(2131099714, login.intent.getIntExtra(UserBaseActivity.EXTRA_LOGIN_ID, 0));
        assertEquals(2131099683, login.intent.getIntExtra(UserBaseActivity.EXTRA_ERROR_ID, 0));
        // heard still holds only the two entries from the earlier prompt, so this prompt's single
        // button sent nothing to the caller's listener.
        assertEquals(2, heard.size());
    }

    @Test
    public void voiceInputPutsTheRecognizedTextIntoItsBoxAndStopClosesIt() throws Exception {
        Sphinx s = TestSupport.launch();
        // speechLoggedIn is static and outlives a test, so it is cleared first; waitFor then shows
        // that initVoiceListener set it again, possibly from another thread.
        TKActivity.speechLoggedIn = false;
        s.initVoiceListener();
        assertTrue(TestSupport.waitFor(() -> TKActivity.speechLoggedIn));
        EditText box = new EditText(s);
        // Opens the recognizer dialog and a prompt toast together.
        s.startVoiceInput(box);
        Dialog recognizer = ShadowDialog.getLatestDialog();
        assertTrue(recognizer instanceof RecognizerDialog && recognizer.isShowing());
        assertEquals(s.getString(2131297383), ShadowToast.getTextOfLatestToast());
        // Typing into the first EditText in the dialog and clicking its first Button delivers a
        // recognition result, which lands in the box passed to startVoiceInput and closes the
        // dialog.
        find(recognizer.getWindow().getDecorView(), EditText.class).setText("Forbidden City");
        find(recognizer.getWindow().getDecorView(), Button.class).performClick();
        assertEquals("Forbidden City", box.getText().toString());
        assertFalse(recognizer.isShowing());

        s.startVoiceInput(box);
        recognizer = ShadowDialog.getLatestDialog();
        Toast prompt = ShadowToast.getLatestToast();
        // Stopping the activity dismisses a recognizer still open and cancels its prompt toast.
        new Instrumentation().callActivityOnStop(s);
        assertFalse(recognizer.isShowing());
        assertTrue(shadowOf(prompt).isCancelled());
    }

    @Test
    public void receiversActWhileResumedAndTheWakeLockFollowsTheSetting() throws Exception {
        Sphinx s = TestSupport.launch();
        // With the default setting the resumed screen holds the wake lock and has all three
        // receivers registered.
        assertTrue(s.wakeLock.isHeld());
        assertEquals(3, receivers(s));
        ShadowSettings.setAirplaneMode(true);
        // The broadcast carries no extras, so the airplane mode that the toast and
        // AppConfig.airplaneMode report comes from the setting changed just before.
        s.sendBroadcast(new Intent("android.intent.action.SERVICE_STATE"));
        ShadowLooper.idleMainLooper();
        assertEquals(s.getString(2131296361), ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.airplaneMode);

        // A null active network makes the connectivity receiver show its no-connection toast.
        shadowOf(s.connectivityManager).setActiveNetworkInfo(null);
        s.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(s.getString(2131296548), ShadowToast.getTextOfLatestToast());

        // AppConfig's static instance is cleared so that the media-mounted broadcast for external
        // storage shows mediaReceiver creating it again.
        AppConfig.instance = null;
        s.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        ShadowLooper.idleMainLooper();
        assertNotNull(AppConfig.instance);

        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(s);
        assertFalse(s.wakeLock.isHeld());
        assertEquals(0, receivers(s));
        // With config_acquire_wakelock set to 0, the next resume registers the receivers again but
        // no longer takes the wake lock.
        AppConfig.setPref(s, "config_acquire_wakelock", "0");
        instrumentation.callActivityOnResume(s);
        assertFalse(s.wakeLock.isHeld());
        assertEquals(3, receivers(s));
        // a resume that fails finishes before registering; the pause after it unregisters nothing
        instrumentation.callActivityOnPause(s);
        // Clearing mapManager is what makes this resume fail.
        s.mapManager = null;
        instrumentation.callActivityOnResume(s);
        assertTrue(s.isFinishing());
        instrumentation.callActivityOnPause(s);
        assertEquals(0, receivers(s));
    }

    @Test
    public void keysProgressDialogQueriesAndServiceStop() throws Exception {
        Sphinx s = TestSupport.launch();
        // Launching logs actions of its own, so logged marks where this test's actions begin in
        // the list.
        StatManager stats = StatManager.getInstance(s);
        int logged = stats.getActions().size();
        // The menu key is consumed. The two key presses and the progress dialog together add
        // exactly ZA and then ZBZE to the log.
        assertTrue(s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // This id makes the activity's managed-dialog path build and show a ProgressDialog, which
        // dismissDialog closes again.
        s.showDialog(2131099661);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        s.dismissDialog(2131099661);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("ZA", "ZBZE"), stats.getActions().subList(logged, stats.getActions().size()));

        // two queries to the server stand-in: no places in city 5 (700), a plain request (200)
        DataQuery none = new DataQuery(s);
        none.addParameter("dty", "2");
        none.setCityId(5);
        DataQuery plain = new DataQuery(s);
        plain.addParameter("dty", "100");
        // Both queries run in one task that is stored in queryTask and set back to null when it
        // ends; that null is what waitFor watches.
        QueryTask task = s.runQueryList(List.of(none, plain));
        assertSame(task, s.queryTask);
        assertTrue(TestSupport.waitFor(() -> s.queryTask == null));
        assertEquals(700, none.getResponse().getCode());
        assertEquals(200, plain.getResponse().getCode());
        // The 700 response from the server, passed through handleResponse in mode 2, shows its own
        // toast message.
        assertTrue(TKActivity.handleResponse(none, s, 2, s, false));
        assertEquals(s.getString(2131297042), ShadowToast.getTextOfLatestToast());
        task = s.runQuery(plain);
        // A cancelled task also leaves queryTask null once it winds down.
        task.cancel();
        assertTrue(TestSupport.waitFor(() -> s.queryTask == null));

        s.stopBackgroundServices();
        List<String> stopped = new ArrayList<>();
        // Stopped services are taken from the shadow one by one until it returns null; only the
        // two expected classes are checked, and others may also be in the list.
        for (Intent i; (i = shadowOf(s.getApplication()).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.contains(MapStatsService.class.getName()));
        assertTrue(stopped.contains(MapDownloadService.class.getName()));
    }
}
