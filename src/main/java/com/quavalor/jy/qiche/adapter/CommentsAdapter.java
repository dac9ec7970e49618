package com.quavalor.jy.qiche.adapter;

import android.content.Context;

import com.quavalor.jy.qiche.models.CommentModel;

import java.util.List;

/**
 * Store comments over the caller's list: the caller adds to or clears that list and then calls
 * notifyDataSetChanged. Rows look like CommentListAdapter's.
 */
public class CommentsAdapter extends CommentListAdapter {

    public CommentsAdapter(Context context, List<CommentModel> comments) {
        super(context);
        setItems(comments);
    }
}
