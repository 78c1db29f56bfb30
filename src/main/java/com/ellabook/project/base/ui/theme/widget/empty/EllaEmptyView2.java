package com.ellabook.project.base.ui.theme.widget.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The text shown in place of an empty or failed list; EmptyViewHelper sets its state.
 */
public class EllaEmptyView2 extends TextView {

    public EllaEmptyView2(Context context) {
        this(context, null);
    }

    public EllaEmptyView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
