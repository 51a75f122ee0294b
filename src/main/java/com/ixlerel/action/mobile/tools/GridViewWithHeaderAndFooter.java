/*
 * A plain GridView subclass whose two constructors pass straight through; layout inflation uses
 * the one with attributes.
 */
package com.ixlerel.action.mobile.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The GridView type HomeFragment declares for its grid.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
