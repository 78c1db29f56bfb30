/*
 * Builds one Glide request per call, with the placeholder also used as the error image and the
 * cover center-cropped before rounding, so the corners fall on the visible edge.
 */
package com.ellabook.project.base.img;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Loads book covers with Glide, cropped with rounded corners (8dp).
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadCircleRoundedCornersTransformation(Context context, String url, ImageView imageView, Drawable placeholder) {
        // 8dp in pixels, truncated to an int; at density 2.75 this is 22px.
        int radius = (int) (8 * context.getResources().getDisplayMetrics().density);
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder)
                .transform(new CenterCrop(), new RoundedCornersTransformation(radius, 0));
        // Glide.with ties the load to the context's lifecycle.
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
