/*
 * Shows a message as a toast by handing it to ToastUtils.
 */
package ellax.base.helper;

import com.ellabook.project.base.util.ToastUtils;

public class ToastHelper {

    public static void showToast(String msg) {
        ToastUtils.showToast(msg);
    }
}
