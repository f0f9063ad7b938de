package com.mirora.model;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * One comment on a POI. Comments are equal when their ids are.
 */
public class Comment {

    /** Newest first; server times compare as strings. */
    public static final Comparator COMPARATOR = new Comparator<Comment>() {
        @Override
        public int compare(Comment a, Comment b) {
            return String.valueOf(b.time).compareTo(String.valueOf(a.time));
        }
    };

    /** The comment whose upload has not gone through yet, or null. */
    static volatile Comment pending;

    private long id;
    private String poiId;
    private String user;
    private String content;
    private String time;
    private int likes;
    private boolean liked;
    /** When written on this device (ms), 0 for comments from the server. */
    long localTime;

    static Comment fromJson(JSONObject json) {
        Comment c = new Comment();
        c.id = json.optLong("id");
        c.poiId = json.optString("poiid", null);
        c.user = json.optString("user", null);
        c.content = json.optString("content", null);
        c.time = json.optString("time", null);
        c.likes = json.optInt("likes");
        c.liked = json.optBoolean("liked");
        return c;
    }

    /** The pending comment, or an empty one when nothing waits for upload. */
    public static Comment getPendingComment() {
        Comment c = pending;
        return c != null ? c : new Comment();
    }

    public static long getLocalTime(Comment comment) {
        return comment.localTime;
    }

    /** The upload request for this comment, or null when it has nothing to send. */
    public final CommentData createQuery(Context context, int type) {
        if (TextUtils.isEmpty(content) || poiId == null) {
            return null;
        }
        CommentData data = new CommentData(context, this);
        data.addParameter("op", "c");
        data.addParameter("poiid", poiId);
        data.addParameter("content", content);
        data.addParameter("type", String.valueOf(type));
        return data;
    }

    final String getPoiId() {
        return poiId;
    }

    public final String getTime() {
        return time;
    }

    public final long getNumericId() {
        return id;
    }

    public final String getCommentId() {
        return String.valueOf(id);
    }

    public final String getUser() {
        return user;
    }

    public final String getContent() {
        return content;
    }

    public final int getLikes() {
        return likes;
    }

    public final boolean isLiked() {
        return liked;
    }

    public final void markLiked() {
        if (!liked) {
            liked = true;
            likes++;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Comment && ((Comment) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
