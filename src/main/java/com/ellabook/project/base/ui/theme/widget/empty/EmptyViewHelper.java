package com.ellabook.project.base.ui.theme.widget.empty;

import android.view.View;
import android.widget.TextView;

/**
 * Shows an empty view in one of its states; where a listener is given, a tap on the view calls it.
 */
public class EmptyViewHelper {

    public static void NETWORK_ERROR(TextView view, View.OnClickListener listener) {
        show(view, "网络异常，点击重试", listener);
    }

    public static void NO_DATA(TextView view) {
        show(view, "暂无数据", null);
    }

    public static void NO_LOGIN(TextView view) {
        show(view, "请先登录", null);
    }

    public static void NO_BUY_BOOK(TextView view) {
        show(view, "还没有购买绘本", null);
    }

    public static void NO_RECOMMEND_BOOK(TextView view, View.OnClickListener listener) {
        show(view, "评测阅读能力，获取推荐绘本", listener);
    }

    private static void show(TextView view, String text, View.OnClickListener listener) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }
}
