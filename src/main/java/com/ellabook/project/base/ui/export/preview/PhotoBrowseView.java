/*
 * Shows a list of image URLs as swipeable pages, one ImageView per page filled by Glide. The pager
 * owns the URL list, and its anonymous adapter reads that list directly. setData replaces the list
 * and then notifies the adapter. The adapter answers POSITION_NONE for every page, so each
 * existing page is dropped and rebuilt after a change. switchPage jumps to an index without
 * animation.
 */
package com.ellabook.project.base.ui.export.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-size pictures, one page each, swiped through.
 */
public class PhotoBrowseView extends ViewPager {

    /**
     * The adapter reads this list for every count and page build, and only setData changes it;
     * each change must be followed by notifyDataSetChanged, or ViewPager sees a count mismatch.
     */
    private final List<String> urls = new ArrayList<>();

    public PhotoBrowseView(Context context) {
        this(context, null);
    }

    public PhotoBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Pages are keyed by the ImageView itself, since instantiateItem returns the same
                // view it added to the container.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                // Glide loads into the view asynchronously, so the page is added empty and shows
                // the picture when the load completes.
                Glide.with(container.getContext()).load(urls.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The object is the ImageView returned by instantiateItem, so removing it undoes
                // the addView.
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // New data rebuilds every page.
                return POSITION_NONE;
            }
        });
    }

    public void setData(List<String> list) {
        // The URLs are copied into the pager's own list, so later changes to the caller's list
        // don't reach the pager; addAll throws on a null list.
        urls.clear();
        urls.addAll(list);
        getAdapter().notifyDataSetChanged();
    }

    public void switchPage(int position) {
        // false jumps without the scroll animation; ViewPager clamps an index outside 0..count-1.
        setCurrentItem(position, false);
    }
}
