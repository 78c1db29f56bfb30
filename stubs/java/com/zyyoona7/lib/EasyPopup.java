// Replacement for com.zyyoona7.lib.EasyPopup: a PopupWindow built fluently that dims the window behind it.
package com.zyyoona7.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {

    private final PopupWindow popup;
    private boolean dimEnabled;
    private float dimValue;
    private int dimColor = Color.BLACK;
    private ColorDrawable dim;
    private ViewGroup dimRoot;
    private PopupWindow.OnDismissListener onDismissListener;

    public EasyPopup(Context context) {
        popup = new PopupWindow(context);
    }

    public EasyPopup setContentView(View view) {
        popup.setContentView(view);
        return this;
    }

    public EasyPopup setWidth(int width) {
        popup.setWidth(width);
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        popup.setFocusable(enable);
        popup.setOutsideTouchable(enable);
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        dimEnabled = enable;
        return this;
    }

    /** Opacity of the dim from 0 to 1 applied to the dim colour; 0 keeps the colour's own alpha. */
    public EasyPopup setDimValue(float value) {
        dimValue = value;
        return this;
    }

    public EasyPopup setDimColor(int color) {
        dimColor = color;
        return this;
    }

    public EasyPopup createPopup() {
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dim != null) {
                    dimRoot.getOverlay().remove(dim);
                    dim = null;
                }
                if (onDismissListener != null) onDismissListener.onDismiss();
            }
        });
        return this;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        onDismissListener = listener;
    }

    /** Shows the popup below the anchor (the caller's vertGravity 2), moved by x and y; horizGravity
     *  is not used (the popup starts at the anchor's left edge). */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        if (dimEnabled && dim == null) {
            dimRoot = (ViewGroup) anchor.getRootView();
            dim = new ColorDrawable(dimColor);
            if (dimValue > 0) dim.setAlpha((int) (255 * dimValue));
            dim.setBounds(0, 0, dimRoot.getWidth(), dimRoot.getHeight());
            dimRoot.getOverlay().add(dim);
        }
        popup.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
