/*
 * Draws a solid-colour gap after each RecyclerView item. The constructor converts the dp size to
 * pixels once. getItemOffsets reserves that many pixels on the item's right or bottom, and onDraw
 * paints a strip of the same size in the reserved space for every attached child.
 */
package com.ellabook.project.base.ui.theme.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A coloured gap of size dp after each item: orientation 0 (RecyclerView.HORIZONTAL) puts it on
 * the right, 1 (RecyclerView.VERTICAL) below.
 */
public class DividerItemView extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public DividerItemView(Context context, int orientation, int color, float size) {
        this.orientation = orientation;
        // For example, 1.5 dp at density 2.0 gives 3 px, and at density 1.5 gives 2.25, which
        // rounds to 2 px.
        this.size = Math.round(size * context.getResources().getDisplayMetrics().density);
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Any orientation other than HORIZONTAL (0) gets the bottom gap.
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(0, 0, size, 0);
        } else {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the currently attached children are drawn, each from its laid-out edge, so the
        // strip fills exactly the offset reserved for it.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == RecyclerView.HORIZONTAL) {
                // A strip running along the child's right edge for the child's full height.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            } else {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            }
        }
    }
}
