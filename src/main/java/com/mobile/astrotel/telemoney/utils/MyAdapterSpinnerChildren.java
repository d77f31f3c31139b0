package com.mobile.astrotel.telemoney.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mobile.astrotel.telemoney.model.ChildItem;

import java.util.ArrayList;

/**
 * Spinner adapter showing each child's name, in the order of the array.
 */
public class MyAdapterSpinnerChildren extends ArrayAdapter<String> {

    public MyAdapterSpinnerChildren(Context context, int resource, ChildItem[] children) {
        super(context, resource, new ArrayList<String>());
        for (ChildItem child : children) add(child.getName());
    }
}
