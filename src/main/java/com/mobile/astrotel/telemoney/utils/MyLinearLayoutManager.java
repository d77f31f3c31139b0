package com.mobile.astrotel.telemoney.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The list's layout manager in landscape. RecyclerView measures a wrap_content list itself, so it
 * is a plain LinearLayoutManager.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
