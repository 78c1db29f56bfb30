package com.ellabook.project.base.ui.theme.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A title bar whose parts are addressed by type: 1 the back button, its image and the word 返回 (left,
 * hidden until enableNavigation or an android:src in the layout), 3 the centred title, 4 the right text.
 */
public class Toolbar extends RelativeLayout {

    private final TextView backView;
    private final TextView titleView;
    private final TextView rightView;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(12);

        backView = new TextView(context);
        backView.setTextColor(Color.BLACK);
        backView.setPadding(padding, padding, padding, padding);
        backView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(backView, lp);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        lp.leftMargin = lp.rightMargin = dp(80);
        addView(titleView, lp);

        rightView = new TextView(context);
        rightView.setTextSize(15);
        rightView.setPadding(padding, padding, padding, padding);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(rightView, lp);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        int backRes = a.getResourceId(0, 0);
        a.recycle();
        if (backRes != 0) {
            enableNavigation(backRes);
        }
    }

    /** The part of the given type (1 back, 3 title, 4 right text), null for another type. */
    public View getViewByType(int type) {
        switch (type) {
            case 1:
                return backView;
            case 3:
                return titleView;
            case 4:
                return rightView;
            default:
                return null;
        }
    }

    /** Shows the back button: the given drawable with the word 返回 beside it. */
    public void enableNavigation(int drawableRes) {
        backView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        backView.setText("返回");
        backView.setVisibility(VISIBLE);
    }

    public void setText(int type, String text) {
        ((TextView) getViewByType(type)).setText(text);
    }

    /** color as Color.parseColor reads it, e.g. "#9b9b9b". */
    public void setTextColor(int type, String color) {
        ((TextView) getViewByType(type)).setTextColor(Color.parseColor(color));
    }

    public void setClickListener(int type, OnClickListener listener) {
        getViewByType(type).setOnClickListener(listener);
    }

    public void setRightVisiable(int type, boolean visible) {
        getViewByType(type).setVisibility(visible ? VISIBLE : GONE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
