/*
 * Parses one page of comments together with a paging flag that callers can switch off but never
 * back on.
 */
package com.mirora.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a comment page query (dty 11). Once turned off, paging stays off.
 */
public class PoiCommentResponse extends ModelResponse {

    private final CommentPage commentPage;
    private boolean turnPage;

    public PoiCommentResponse(JSONObject json) {
        super(json);
        // Paging is assumed possible when the answer omits "more".
        turnPage = json.optBoolean("more", true);
        JSONArray array = json.optJSONArray("comments");
        // No "comments" array gives a null page, while an empty array gives an empty page.
        if (array == null) {
            commentPage = null;
        } else {
            // Comments keep the server's order.
            List<Comment> comments = new ArrayList<Comment>();
            for (int i = 0; i < array.length(); i++) {
                comments.add(Comment.fromJson(array.optJSONObject(i)));
            }
            commentPage = new CommentPage(comments);
        }
    }

    public final CommentPage getCommentPage() {
        return commentPage;
    }

    public final boolean canTurnPage() {
        return turnPage;
    }

    public final void disableTurnPage() {
        turnPage = false;
    }
}
