package com.mirora.model;

import java.util.List;

/**
 * One page of comments; the list is live (callers append later pages to it).
 */
public class CommentPage {

    private final List<Comment> comments;

    public CommentPage(List<Comment> comments) {
        this.comments = comments;
    }

    public final List<Comment> getComments() {
        return comments;
    }
}
