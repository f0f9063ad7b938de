/*
 * Draws one row per Comment from the list it was given, reusing convertView rows when offered.
 * getView fills the text fields, styles the like control by isLiked and tags it so the activity's
 * click handler can update that row in place. The list is held by reference, so later changes show
 * once notifyDataSetChanged is called.
 */
package com.mirora.ui.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirora.R;
import com.mirora.model.Comment;

import java.util.List;

/**
 * Rows of a comment list: author, text, time and the like control. The like control has the id
 * and view tags CommentListActivity.onClick reads (the comment, its position, the like icon and
 * the like count) and the activity as its click listener.
 */
final class CommentAdapter extends BaseAdapter {

    final CommentListActivity activity;
    private final LayoutInflater inflater;
    private final List comments;

    CommentAdapter(CommentListActivity activity, Context context, List comments) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.comment_item, parent, false);
            // Only freshly inflated rows get the new id on the like view; recycled rows already
            // carry it, and the lookup below depends on that.
            row.findViewById(R.id.comment_item_like).setId(2131100152);
        }
        // The list must hold only Comment objects, because any other element makes this cast
        // throw.
        Comment comment = (Comment) comments.get(position);
        TextView user = (TextView) row.findViewById(R.id.comment_item_user);
        user.setText(comment.getUser());
        ((TextView) row.findViewById(R.id.comment_item_content)).setText(comment.getContent());
        ((TextView) row.findViewById(R.id.comment_item_time)).setText(comment.getTime());

        View like = row.findViewById(2131100152);
        ImageView likeIcon = (ImageView) row.findViewById(R.id.comment_item_like_icon);
        TextView likeCount = (TextView) row.findViewById(R.id.comment_item_like_count);
        likeCount.setText(String.valueOf(comment.getLikes()));
        // Same marks as CommentListActivity sets on a new like.
        if (comment.isLiked()) {
            like.setBackgroundResource(2130837785);
            likeCount.setTextColor(0xffff6c00);
            likeIcon.setImageResource(2130837874);
        } else {
            // Everything the liked branch sets is reset here, since a recycled row may still show
            // another comment's like marks; the count takes the user name's colors.
            like.setBackgroundResource(0);
            likeCount.setTextColor(user.getTextColors());
            likeIcon.setImageResource(android.R.drawable.btn_star_big_off);
        }
        // The tags are refreshed on every bind, so a click on a recycled row reports this row's
        // comment, position and views rather than the old ones.
        like.setTag(2131100152, comment);
        like.setTag(2131099940, Integer.valueOf(position));
        like.setTag(2131100154, likeIcon);
        like.setTag(2131100153, likeCount);
        like.setOnClickListener(activity);
        return row;
    }
}
