/*
 * Spaces RecyclerView items horizontally: the dp values fixed at construction become pixels anew
 * in each getItemOffsets call, using the item view's screen density.
 */
package obdeto;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item the same left and right offsets, in dp.
 */
public class OffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int right;

    public OffsetItemDecoration(int left, int right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        float density = view.getResources().getDisplayMetrics().density;
        // Top and bottom stay 0; with left 8 and right 5 at density 2.75 the offsets are
        // round(22.0) = 22 px and round(13.75) = 14 px.
        outRect.set(Math.round(left * density), 0, Math.round(right * density), 0);
    }
}
