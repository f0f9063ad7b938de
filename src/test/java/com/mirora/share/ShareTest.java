/*
 * Robolectric tests that start WeiboSendActivity and QZoneSendActivity by intent, passing share
 * text and an optional picture URI, then drive their buttons and dialogs. Results are checked
 * through posts received by the local MapServer, stat action codes, toasts and ShareAccountStore.
 * Posts and actions accumulate across tests, so each test records counts first and reads only what
 * came after them. QZone sign-in is followed through registered TKTencentOpenAPI.AuthReceiver
 * instances, which authReceivers counts. The last test shows that the latest enable call on Sphinx
 * decides which share target a sign-in broadcast reports.
 */
package com.mirora.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.TestSupport;
import com.mirora.stats.StatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.MapServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing to Weibo and QZone, each screen started by Intent as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private MapServer server;
    private StatManager stats;

    @Before
    public void setUp() throws Exception {
        // Keeps the server so tests can read the posts it received.
        server = TestSupport.server();
        stats = StatManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, String text, File picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("com.mirora.share.EXTRA_SHARE_CONTENT", text);
        if (picture != null) {
            intent.putExtra("com.mirora.share.EXTRA_SHARE_PIC_URI", Uri.fromFile(picture).toString());
        }
        // setup() runs the activity through creation to a resumed, visible state. Idling the main
        // looper then runs work posted during startup, such as the automatic sign-in.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Map<String, String> nextPost(int index) throws Exception {
        // Sending happens off the main thread, so this waits until the post at this index, counted
        // from the baseline size, has arrived.
        assertTrue(TestSupport.waitFor(() -> server.getPosts().size() > index));
        return server.getPosts().get(index);
    }

    private static int authReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only AuthReceiver instances count; other registered receivers are ignored.
            n += w.broadcastReceiver instanceof TKTencentOpenAPI.AuthReceiver ? 1 : 0;
        }
        return n;
    }

    @Test
    public void weiboSignsInSendsChecksTextPreviewsPictureAndSignsOut() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 120 by 60 PNG, so the 32 dp square thumbnail checked below must come from a crop.
            Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int posts = server.getPosts().size();
        int logged = stats.getActions().size();

        WeiboSendActivity a = start(WeiboSendActivity.class, "Lunch at the lake", picture).get();
        String account = a.getString(R.string.share_account);
        // Opening signs in by itself: the status line shows the account name, which is now stored
        // under SINA.
        assertEquals(account, text(a, R.id.status_text));
        assertEquals(account, ShareAccountStore.getAccount(a, ShareHelper.SINA).getName());
        // The counter shows characters left: 140 minus the 17 of "Lunch at the lake" gives 123.
        assertEquals("123", text(a, R.id.count));
        ImageView image = a.findViewById(R.id.image);
        Bitmap crop = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The thumbnail side is 32 dp in pixels, for example 32 px at density 1.
        int side = Math.round(32 * a.getResources().getDisplayMetrics().density);
        assertEquals(side, crop.getWidth());
        assertEquals(side, crop.getHeight());
        assertTrue(stats.getActions().subList(logged, stats.getActions().size()).contains("FC"));

        // the preview: its close button and then its send button
        logged = stats.getActions().size();
        image.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof WeiboSendDialog && preview.isShowing());
        // Inside the preview, send_btn only closes it, logging "FDZE".
        preview.findViewById(R.id.send_btn).performClick();
        assertFalse(preview.isShowing());
        image.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Each opening of the preview logs "FCBB" then "FD".
        assertEquals(List.of("FCBB", "FD", "FDZE", "FCBB", "FD"), stats.getActions().subList(logged, stats.getActions().size()));
        // cancel_btn in the preview sends the post. On the screen itself the same id is the send
        // button.
        again.findViewById(R.id.cancel_btn).performClick();
        assertFalse(again.isShowing());
        Map<String, String> post = nextPost(posts);
        assertEquals("Lunch at the lake", post.get("text"));
        assertEquals("shot.png", post.get("image"));
        assertEquals(ShareHelper.SINA, post.get("channel"));
        assertEquals(account, post.get("account"));
        // A successful send finishes the screen and shows the share_sent toast.
        assertTrue(TestSupport.waitFor(a::isFinishing));
        assertEquals(a.getString(R.string.share_sent), ShadowToast.getTextOfLatestToast());

        // signed in already: empty and too long texts are refused, the picture is cleared, a second post
        WeiboSendActivity b = start(WeiboSendActivity.class, "", picture).get();
        View send = b.findViewById(R.id.cancel_btn);
        EditText input = b.findViewById(R.id.send_input);
        // One refusal text serves both the empty and the too-long case.
        String refusal = b.getString(R.string.format_content_not_empty_and_length_less_140, 140);
        send.performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        input.setText("x".repeat(141));
        // 141 characters leave 140 - 141 = -1.
        assertEquals("-1", text(b, R.id.count));
        // Resetting toasts ensures the refusal checked next comes from this click, not the one
        // before it.
        ShadowToast.reset();
        send.performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        input.setText("Second post, no picture");
        b.findViewById(R.id.container).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(b.getString(R.string.weibo_container_tip), shadowOf(ask).getMessage().toString());
        // Confirming the dialog removes the picture, so the image view is gone and the post
        // carries an empty image.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, b.findViewById(R.id.image).getVisibility());
        send.performClick();
        post = nextPost(posts + 1);
        assertEquals("Second post, no picture", post.get("text"));
        assertEquals("", post.get("image"));
        assertTrue(TestSupport.waitFor(b::isFinishing));
        // Exactly two new posts, so the refused clicks sent nothing.
        assertEquals(posts + 2, server.getPosts().size());

        // the account button signs out and closes
        WeiboSendActivity c = start(WeiboSendActivity.class, "bye", null).get();
        // sent_btn signs out: the screen finishes at once, while the stored account is removed
        // later, hence the wait.
        c.findViewById(R.id.sent_btn).performClick();
        assertTrue(c.isFinishing());
        assertEquals(c.getString(R.string.please_get_auth), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.waitFor(() -> ShareAccountStore.getAccount(c, ShareHelper.SINA) == null));
    }

    @Test
    public void qzoneSignsInThroughTheAuthBroadcastSendsRefusesEmptyAndSignsOut() throws Exception {
        int posts = server.getPosts().size();
        ActivityController<QZoneSendActivity> first = start(QZoneSendActivity.class, "Evening at the harbour", null);
        QZoneSendActivity a = first.get();
        String account = a.getString(R.string.share_account);
        assertEquals(account, text(a, R.id.status_text));
        // While signing in, the screen registers exactly one AuthReceiver, and destroying it
        // unregisters it.
        assertEquals(1, authReceivers());
        a.findViewById(R.id.cancel_btn).performClick();
        Map<String, String> post = nextPost(posts);
        assertEquals("Evening at the harbour", post.get("text"));
        assertEquals(ShareHelper.TENCENT, post.get("channel"));
        assertTrue(TestSupport.waitFor(a::isFinishing));
        first.pause().stop().destroy();
        assertEquals(0, authReceivers());

        QZoneSendActivity b = start(QZoneSendActivity.class, "", null).get();
        // Already signed in, so the second screen registers no receiver.
        assertEquals(0, authReceivers());
        b.findViewById(R.id.cancel_btn).performClick();
        assertEquals(b.getString(R.string.content_not_empty), ShadowToast.getTextOfLatestToast());
        b.findViewById(R.id.sent_btn).performClick();
        assertTrue(b.isFinishing());
        // Signing out removes the TENCENT account, so the next screen has to sign in again.
        assertNull(ShareAccountStore.getAccount(b, ShareHelper.TENCENT));

        // signed out: the next screen signs in again; the auth result drops the receiver
        QZoneSendActivity c = start(QZoneSendActivity.class, "A second harbour post", null).get();
        assertEquals(account, text(c, R.id.status_text));
        // An OK result for this request code unregisters the receiver, as the count then shows.
        shadowOf(c).callOnActivityResult(2131099670, Activity.RESULT_OK, null);
        assertEquals(0, authReceivers());
        c.findViewById(R.id.cancel_btn).performClick();
        assertEquals("A second harbour post", nextPost(posts + 1).get("text"));
        assertTrue(TestSupport.waitFor(c::isFinishing));
    }

    @Test
    public void anyScreenHearsTheShareTargetOfItsLatestEnableCall() throws Exception {
        Sphinx sphinx = TestSupport.launch();
        List<String> heard = new ArrayList<>();
        sphinx.enableTencentShare(heard::add);
        // A second enable call does not add a second receiver.
        sphinx.enableTencentShare(heard::add);
        assertEquals(1, authReceivers());
        TKTencentOpenAPI.auth(sphinx);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(ShareHelper.TENCENT), heard);
        // Switching to Sina keeps the single receiver, but the next auth broadcast reports SINA to
        // the listener.
        sphinx.enableSinaShare(heard::add);
        TKTencentOpenAPI.auth(sphinx);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(ShareHelper.TENCENT, ShareHelper.SINA), heard);
        // The activity result with the same request code removes the receiver here as well.
        shadowOf(sphinx).callOnActivityResult(2131099670, Activity.RESULT_OK, null);
        assertEquals(0, authReceivers());
    }
}
