/*
 * Builds a ready-made 提示 confirmation on DialogHelper, whose two buttons both report to one
 * listener and are told apart by a fixed which value.
 */
package com.ellabook.project.base.ui.theme.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class DialogFactory {

    /** A question with 取消 and 确定: the listener gets which 0 for cancel and 1 for confirm. */
    public static DialogHelper getTwoButtonDialog(Context context, String message,
                                                  final DialogInterface.OnClickListener listener) {
        // The returned dialog isn't shown yet; the caller shows it by handing it a
        // FragmentManager.
        return new DialogHelper.DialogBuilder(context)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeBtnName("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The platform's which (BUTTON_NEGATIVE, -2) is replaced by 0, so callers
                        // test 0 and 1 instead of the DialogInterface constants.
                        listener.onClick(dialog, 0);
                    }
                })
                .setPositiveBtnName("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Likewise, BUTTON_POSITIVE (-1) becomes 1.
                        listener.onClick(dialog, 1);
                    }
                })
                .build();
    }
}
