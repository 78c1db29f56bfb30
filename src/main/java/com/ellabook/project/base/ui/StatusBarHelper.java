package com.ellabook.project.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.ellabook.project.base.ui.theme.widget.Toolbar;

public class StatusBarHelper {

    /** dark: dark status bar text and icons (for a light background). */
    public static void setStatusTextColor(boolean dark, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** A toolbar below the status bar, lifted by a small shadow. */
    public static void toolbarStatusWithElevation(Context context, Toolbar toolbar) {
        toolbar.setElevation(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The page draws behind a transparent status bar and the toolbar grows by the status bar's
     * height, so its background stands in for the status bar.
     */
    public static void pretend2BeStatus(Activity activity, Toolbar toolbar, boolean dark) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusTextColor(dark, activity);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + height,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += height;
            toolbar.setLayoutParams(lp);
        }
    }
}
