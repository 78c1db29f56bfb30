// Replacement for co.lujun.androidtagview.TagView: one tag, its text in a rounded, bordered box.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView styled with a drawable, unlike the library's TagView, which extends View and draws
 * its text and box itself.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    private final GradientDrawable box = new GradientDrawable();
    private final int borderWidth;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderWidth = Math.max(1, (int) density);
        box.setCornerRadius(15 * density);
        box.setColor(Color.WHITE);
        setBackground(box);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
        int grey = Color.parseColor("#9b9b9b");
        setTagBorderColor(grey);
        setTagTextColor(grey);
    }

    void setTagBackgroundColor(int color) {
        box.setColor(color);
    }

    public void setTagBorderColor(int color) {
        box.setStroke(borderWidth, color);
    }

    public void setTagTextColor(int color) {
        setTextColor(color);
    }
}
