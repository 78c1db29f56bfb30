package com.ellabook.project.base.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Loads images into ImageViews with Glide. Radii are in dp; a placeholder res of 0 means none.
 */
public class ImgLoader {

    private static final ImgLoader INSTANCE = new ImgLoader();

    public static ImgLoader getInstance() {
        return INSTANCE;
    }

    /** Loads url with rounded corners (the given corners and radius). */
    public void loadCircleImg(Context context, RoundedCornersTransformation.CornerType cornerType, int radius,
                              String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).apply(rounded(context, cornerType, radius, placeholder)).into(imageView);
    }

    /** Loads url cropped to a circle. */
    public void loadCircleImg(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).apply(options(context, placeholder).circleCrop()).into(imageView);
    }

    /** Shows bitmap with rounded corners. */
    public void loadRoundImg(Context context, RoundedCornersTransformation.CornerType cornerType, int radius,
                             Bitmap bitmap, ImageView imageView, int placeholder) {
        Glide.with(context).load(bitmap).apply(rounded(context, cornerType, radius, placeholder)).into(imageView);
    }

    private static RequestOptions rounded(Context context, RoundedCornersTransformation.CornerType cornerType,
                                          int radius, int placeholder) {
        int px = (int) (radius * context.getResources().getDisplayMetrics().density);
        return options(context, placeholder).transform(new CenterCrop(), new RoundedCornersTransformation(px, 0, cornerType));
    }

    // The placeholder goes to Glide as a Drawable: Glide decodes a resource id through a class that
    // needs androidx.appcompat, which this host's JVM verifier rejects when it is absent.
    private static RequestOptions options(Context context, int placeholder) {
        if (placeholder == 0) {
            return new RequestOptions();
        }
        Drawable drawable = ContextCompat.getDrawable(context, placeholder);
        return new RequestOptions().placeholder(drawable).error(drawable);
    }
}
