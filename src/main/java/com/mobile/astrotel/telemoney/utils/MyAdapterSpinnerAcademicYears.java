package com.mobile.astrotel.telemoney.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mobile.astrotel.telemoney.model.AcademicYearItem;

import java.util.ArrayList;

/**
 * Spinner adapter showing each academic year's description, in the order of the array.
 */
public class MyAdapterSpinnerAcademicYears extends ArrayAdapter<String> {

    public MyAdapterSpinnerAcademicYears(Context context, int resource, AcademicYearItem[] years) {
        super(context, resource, new ArrayList<String>());
        for (AcademicYearItem year : years) add(year.getDescription());
    }
}
