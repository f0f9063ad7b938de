/*
 * Robolectric tests for CommentListActivity: the POI is set statically through setPoi before the
 * screen is built, and the comment waiting for upload is set by reflection on Comment's private
 * fromJson and static pending field. Both are static and survive between tests, so each test sets
 * them before opening a screen. The tests then wait for mainComments and hotComments to fill from
 * the local server, driving paging, pull-to-refresh, retry and likes through the screen's own
 * views.
 */
package com.mirora.ui.poi;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirora.TestSupport;
import com.mirora.model.Comment;
import com.mirora.model.DataQuery;
import com.mirora.model.MapItem;
import com.mirora.model.PoiCommentResponse;
import com.mirora.model.ResponseData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comment list of a POI against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    /** Starts the list as the detail page does: setPoi, then the intent (poiId null: no POI). */
    private static CommentListActivity open(String poiId) throws Exception {
        // Called on every open so a server address changed by an earlier test is restored before
        // the screen queries.
        TestSupport.server();
        // setPoi has to come before the activity is built, because a null POI makes the new screen
        // finish.
        CommentListActivity.setPoi(poiId == null ? null : MapItem.fromJson("{\"id\":\"" + poiId + "\"}"));
        return Robolectric.buildActivity(CommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)).setup().get();
    }

    /** Sets the comment waiting for upload (text "fresh"), or none. */
    private static void pend(String poiId) throws Exception {
        Method fromJson = Comment.class.getDeclaredMethod("fromJson", JSONObject.class);
        Field pending = Comment.class.getDeclaredField("pending");
        fromJson.setAccessible(true);
        // Both members are private, so access is forced before they are invoked or set.
        pending.setAccessible(true);
        pending.set(null, poiId == null ? null : fromJson.invoke(null, new JSONObject().put("poiid", poiId).put("content", "fresh")));
    }

    private static String ids(List comments) {
        StringBuilder text = new StringBuilder();
        for (Object comment : comments) {
            // Joins numeric ids with commas, so a whole page order can be compared as one string.
            text.append(text.length() > 0 ? "," : "").append(((Comment) comment).getNumericId());
        }
        return text.toString();
    }

    @Test
    public void mainListPagesOnByItselfThenPullsTheNewerComment() throws Exception {
        pend(null);
        CommentListActivity list = open("p1");
        assertTrue(TestSupport.waitFor(() -> list.mainComments.size() == 10));
        // The first page holds 10 comments in this order.
        assertEquals("19,27,26,25,24,23,22,21,20,10", ids(list.mainComments));
        // a full page loads the next one 1000 ms later; the short third page ends the paging
        for (int size : new int[] {20, 27}) {
            // A springback footer means more pages remain. Idling 1000 ms runs the delayed
            // next-page load.
            assertTrue(list.mainList.isFooterSpringback());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertTrue(TestSupport.waitFor(() -> list.mainComments.size() == size));
        }
        // 27 is 20 plus a third page of 7, fewer than 10, so the footer stops springing back.
        assertFalse(list.mainList.isFooterSpringback());
        assertTrue(ids(list.mainComments).endsWith(",11,9,8,7,6,5,4,3,2,1"));

        pend("p1");
        // Opening with no POI finishes the screen, but the pending p1 comment is still uploaded,
        // after which the pending content reads null.
        CommentListActivity none = open(null);
        assertTrue(none.isFinishing());
        assertTrue(TestSupport.waitFor(() -> Comment.getPendingComment().getContent() == null));
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 150}}) {
            // A synthetic drag at x 50 from y 5 down to 150 pulls the list to refresh. The y value
            // doubles as the event's time offset in ms.
            list.mainList.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 50, e[1], 0));
        }
        // 27 plus the uploaded comment, which lands first.
        assertTrue(TestSupport.waitFor(() -> list.mainComments.size() == 28));
        assertEquals("fresh", ((Comment) list.mainComments.get(0)).getContent());
    }

    @Test
    public void hotListShowsRetryAfterAFailureAndACommentIsLikedOnce() throws Exception {
        pend(null);
        CommentListActivity list = open("p2");
        assertTrue(TestSupport.waitFor(() -> list.mainComments.size() >= 2));
        assertFalse(list.mainList.isFooterSpringback());
        // Port 1 refuses connections, so the following click's query fails and the retry view must
        // appear.
        ResponseData.serverAddress = "http://127.0.0.1:1";
        list.findViewById(2131100146).performClick();
        View retry = list.findViewById(2131099815);
        assertTrue(TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE));
        TestSupport.server();
        retry.performClick();
        assertTrue(TestSupport.waitFor(() -> list.hotComments.size() == 1 && list.hotList.findViewById(2131100152) != null));
        assertEquals(View.GONE, retry.getVisibility());

        View like = list.hotList.findViewById(2131100152);
        TextView count = (TextView) like.getTag(2131100153);
        // The like view carries its count view and an animated view as tags.
        assertEquals("1", count.getText().toString());
        like.performClick();
        assertNotNull(((View) like.getTag(2131100154)).getAnimation());
        like.performClick();
        // After two clicks the count is 2, not 3: only the first click counts.
        assertEquals("2", count.getText().toString());
        DataQuery hot = new DataQuery(list);
        hot.addParameter("dty", "11");
        hot.addParameter("poiid", "p2");
        hot.addParameter("bias", "hot");
        // Queries the hot list directly until the server reports the comment as liked with 2
        // likes.
        assertTrue(TestSupport.waitFor(() -> {
            hot.query();
            Comment comment = ((PoiCommentResponse) hot.getResponse()).getCommentPage().getComments().get(0);
            return comment.isLiked() && comment.getLikes() == 2;
        }));
    }

    @Test
    public void emptyListClosesAndAnUploadLeavesTheListOpen() throws Exception {
        pend(null);
        CommentListActivity empty = open("p3");
        // POI p3 yields no comments, so the screen closes itself.
        assertTrue(TestSupport.waitFor(empty::isFinishing));

        pend("p2");
        CommentListActivity list = open("p2");
        assertTrue(TestSupport.waitFor(() -> Comment.getPendingComment().getContent() == null && list.mainComments.size() >= 2
                && Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> "QueryTask".equals(thread.getName()))));
        // Runs results already posted to the main thread before checking that the screen stays
        // open.
        ShadowLooper.idleMainLooper();
        assertFalse(list.isFinishing());
    }
}
