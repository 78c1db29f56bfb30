/*
 * Shows short toasts on ApplicationHolder's context, either at the default position or centred on
 * the screen.
 */
package com.ellabook.project.base.util;

import android.view.Gravity;
import android.widget.Toast;

import com.ellabook.project.base.ApplicationHolder;

/**
 * Short toasts on the application context. Call on the main thread.
 */
public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(ApplicationHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCenterToast(String msg) {
        Toast toast = Toast.makeText(ApplicationHolder.getContext(), msg, Toast.LENGTH_SHORT);
        // Offsets 0,0 keep the toast exactly at the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
