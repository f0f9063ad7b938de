package com.mirora.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * A comment request ("c"): an upload (op=c) or a like (op=l, cid). A comment whose upload fails
 * stays pending (Comment.getPendingComment) until one succeeds.
 */
public class CommentData extends DataQuery {

    private final Comment comment;

    public CommentData(Context context) {
        this(context, null);
    }

    CommentData(Context context, Comment comment) {
        super(context, "c");
        this.comment = comment;
    }

    @Override
    protected ModelResponse parse(JSONObject json) {
        return new ModelResponse(json);
    }

    @Override
    public void query() {
        super.query();
        if (comment != null) {
            boolean sent = response != null && response.getCode() == 200;
            if (sent) {
                if (Comment.pending == comment) {
                    Comment.pending = null;
                }
            } else {
                Comment.pending = comment;
            }
        }
    }
}
