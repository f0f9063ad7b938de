/*
 * Runs one end-to-end Robolectric test that goes from the map to a search result's detail page and
 * uses that page's controls in turn: folding, saving to favourites, opening a link and opening
 * comments. touch sends a down and an up with a chosen hold time and lets the main looper run in
 * between and after. click presses a button of the newest AlertDialog, and favourites counts the
 * saved rows through the content resolver. Both find methods walk the view tree depth-first, so
 * controls are located by their shown text rather than by id. The steps build on each other: the
 * detail page must be open before its controls are used, and the fold state set by "Less" is
 * undone by "More".
 */
package com.mirora.ui.poi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.TestSupport;
import com.mirora.map.MapView;
import com.mirora.provider.FavoriteColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A search result opens the POI detail page; its controls work. */
@RunWith(RobolectricTestRunner.class)
public class PoiFoldablePageTest {

    @Test
    public void searchResultOpensDetailPageWhoseControlsWork() throws Exception {
        Sphinx sphinx = TestSupport.launch();
        MapView map = sphinx.getMapView();
        // Horizontal center of the map, while touch uses the vertical middle of the view it is
        // given.
        float x = map.getWidth() / 2f;
        // Held for 1000 ms, this touch counts as a long press, and the two 50 ms touches that
        // follow are plain taps.
        touch(map, x, 1000); // long press: a point, a tap on it: its popup, a tap on that: nearby search
        touch(map, x, 50);
        touch(map, x, 50);
        // Searches the nearby panel's tree for the label "Museums" and clicks it.
        find(sphinx.getPoiCategoryView().contentView, "Museums").performClick();
        ListView list = (ListView) find(sphinx.getPoiReportPanel().contentView, v -> v instanceof ListView);
        // The result list fills later, so this polls until both museums are listed.
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 2));
        // Row 0 opens the detail page at once, so the panel id can be checked without waiting.
        list.performItemClick(null, 0, 0);
        assertEquals(R.id.view_poi_detail, sphinx.getCurrentPanelId());
        PoiFoldablePage page = sphinx.getPoiDetailPanel();
        assertTrue(page.contentView.isShown());
        // The link view is found while the page is unfolded, so it can be checked again after
        // folding and unfolding.
        TextView link = find(page.contentView, "geo:39.9163,116.3972");
        assertTrue(find(page.contentView, "Forbidden City").isShown() && find(page.contentView, "4 Jingshan Front St").isShown());

        // "Less" starts the fold animation. The animation view shows while it runs and is gone
        // after 300 ms of looper time.
        find(page.contentView, "Less").performClick();
        assertEquals(View.VISIBLE, page.animationView.getVisibility());
        shadowOf(sphinx.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, page.animationView.getVisibility());
        // Once folded, the link is hidden and the same control now reads "More".
        assertTrue(!link.isShown() && find(page.contentView, "More") != null);

        TextView save = find(page.contentView, "Save");
        save.performClick();
        // Cancelling the save dialog stores nothing, and confirming stores exactly one favourite
        // row.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, favourites(sphinx));
        save.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, favourites(sphinx));
        // A dialog is still showing after the confirmed save.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        find(page.contentView, "More").performClick();
        shadowOf(sphinx.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The link text carries one PoiLinkSpan starting at its first character, and unfolding has
        // shown it again.
        assertTrue(((Spanned) link.getText()).getSpans(0, 1, PoiLinkSpan.class).length == 1 && link.isShown());
        // A 50 ms touch near the left edge lands on the span. Confirming the dialog that follows
        // starts a view intent for the geo text.
        touch(link, 5, 50);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(sphinx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " geo:39.9163,116.3972", view.getAction() + " " + view.getDataString());

        find(page.contentView, "Comments").performClick();
        Intent comments = shadowOf(sphinx).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen is built from the exact intent the page started, and the test waits
        // for its ten main comments to load.
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, comments).setup().get();
        assertTrue(TestSupport.waitFor(() -> activity.mainComments.size() == 10));
    }

    private static void touch(View view, float x, long ms) {
        long t = SystemClock.uptimeMillis();
        // Touches at the vertical middle of the given view.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for ms between down and up, with the up stamped t + ms, makes the hold real, so a
        // 1000 ms hold registers as a long press.
        shadowOf(view.getContext().getMainLooper()).idleFor(Duration.ofMillis(ms));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
        // The 500 ms afterwards lets tap and double-tap timeouts run out and queued UI work run
        // before the next step.
        shadowOf(view.getContext().getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void click(int which) {
        // The cast fails with ClassCastException if the newest dialog is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int favourites(Sphinx sphinx) {
        // Counts every favourite row. try-with-resources closes the cursor even when the count is
        // returned.
        try (Cursor c = sphinx.getContentResolver().query(FavoriteColumns.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The text view showing this text, or null. */
    static TextView find(View root, String text) {
        // Matches the whole text exactly, so "More" does not match a longer label that contains
        // it.
        return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /**
     * A pre-order walk: the root is tested first, then each child in index order. The first match
     * wins, and null means no view matched.
     */
    static View find(View v, Predicate<View> test) {
        if (test.test(v)) {
            return v;
        }
        // For a view that is not a ViewGroup the condition is false at once, so leaves end the
        // recursion.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
