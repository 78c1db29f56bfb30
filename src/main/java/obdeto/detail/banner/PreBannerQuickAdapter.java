/*
 * Shows a book's preview banner as a RecyclerView list in which each entry is either a video,
 * drawn with a play button and a cover taken from a frame of the video, or a picture drawn from
 * its cover URL. replaceData is the only way entries arrive: it copies them, hands the picture
 * covers to a PhotoBrowseView and redraws. Tapping a picture opens that browser at the picture's
 * index among the pictures. The position stored as each item view's tag ties clicks and late frame
 * results back to the entry the view currently shows.
 */
package obdeto.detail.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellabook.project.base.img.ImgLoader;
import com.ellabook.project.base.ui.export.preview.PhotoBrowseView;
import com.ellabook.project.base.util.ToastUtils;
import com.ellabook.project.base.util.VideoUtil;

import obdeto.PicRouteConfig;
import obdeto.detail.PicBookDetailActivity;
import obdeto.picbook.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PreBannerQuickAdapter extends RecyclerView.Adapter<PreBannerQuickAdapter.ViewHolder> {
    private Context context;
    /**
     * Owned by the adapter: replaceData copies entries in, so later changes to the caller's list
     * are not seen until replaceData runs again.
     */
    private List<PreBannerEntity> bannerList;
    /**
     * Null until the first replaceData; the list is also empty until then, so no item exists whose
     * click could reach it earlier.
     */
    private PhotoBrowseView photoBrowseView;

    public PreBannerQuickAdapter(Context context) {
        this.context = context;
        this.bannerList = new ArrayList<>();
    }


    @NonNull
    @Override
    public PreBannerQuickAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null parent the layout_ attributes on the item layout's root are not applied, so
        // the RecyclerView's layout manager supplies the item's layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.picbook_item_banner_pre, null));
    }

    @Override
    public void onBindViewHolder(@NonNull PreBannerQuickAdapter.ViewHolder viewHolder, int i) {
        final PreBannerEntity item = bannerList.get(i);

        // A non-empty video path makes the entry a video, whether or not it also has a cover URL.
        if (!TextUtils.isEmpty(item.getVideoPath())) {
            viewHolder.ivPlayer.setVisibility(View.VISIBLE);
            viewHolder.ivPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(item.getVideoPath())) {
                        PicRouteConfig.getInstance().getRouter().routerVideoPlay(item.getVideoPath(),context);
                    } else {
                        ToastUtils.showCenterToast(context.getResources().getString(R.string.video_path_empty));
                    }
                }
            });


            // Loads an empty URL with the default cover as fallback, so a recycled view stops
            // showing the previous entry's image while the frame is fetched.
            ImgLoader.getInstance().loadCircleImg(context, RoundedCornersTransformation.CornerType.ALL, 16, "", viewHolder.ivCoverUrl, PicBookDetailActivity.getDetailPreBannerDefault());

            // Extract a video frame off the main thread and show it as the cover
            Observable.fromArray(item.getVideoPath()).map(new Function<String, Bitmap>() {
                @Override
                public Bitmap apply(String url) {
                    try {
                        // Any failure becomes null, which lands in the error consumer below rather
                        // than the success one.
                        return VideoUtil.getNetVideoBitmap(url);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap s) {
                            // The frame arrives later on the main thread, and by then the screen
                            // may be gone or the view may show another item. The cast requires the
                            // adapter's context to be an Activity.
                            if (((Activity) context).isDestroyed() || !viewHolder.itemView.getTag().equals(i)) {
                                return;
                            }
                            if (s != null) {
                                ImgLoader.getInstance().loadRoundImg(context, RoundedCornersTransformation.CornerType.ALL, 16, s, viewHolder.ivCoverUrl, PicBookDetailActivity.getDetailPreBannerDefault());
                            } else {
                                viewHolder.ivCoverUrl.setImageResource(PicBookDetailActivity.getDetailPreBannerDefault());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            // RxJava 2 refuses the null of an unreadable frame: show the default cover.
                            if (!((Activity) context).isDestroyed() && viewHolder.itemView.getTag().equals(i)) {
                                viewHolder.ivCoverUrl.setImageResource(PicBookDetailActivity.getDetailPreBannerDefault());
                            }
                        }
                    });
        } else {
            // Pictures hide the play button, which a recycled video row may have left visible, and
            // load the cover URL straight away.
            viewHolder.ivPlayer.setVisibility(View.GONE);
            ImgLoader.getInstance().loadCircleImg(context, RoundedCornersTransformation.CornerType.ALL, 16, item.getCoverUrl(), viewHolder.ivCoverUrl, PicBookDetailActivity.getDetailPreBannerDefault());
        }

        // Set on every bind after the frame request starts; that request's callbacks run later on
        // the main thread, so they read this value. Example: a view bound to position 3 and
        // rebound to 7 carries tag 7, and the frame for 3 is dropped.
        viewHolder.itemView.setTag(i);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Video rows do nothing on a whole-row tap; they play only through the play
                // button.
                if (notPic((Integer) view.getTag())) {
                    return;
                }

                // A picture with an empty cover is not in the browser's list, so tapping it opens
                // nothing.
                if (!TextUtils.isEmpty(item.getCoverUrl())) {
                    photoBrowseView.setVisibility(View.VISIBLE);
                    photoBrowseView.switchPage(calcPicPosition((Integer) view.getTag()));
                }
            }
        });

    }


    /**
     * Returns false only when x is below the list size and that entry is non-null with an empty
     * video path; a null entry or a video counts as not a picture.
     */
    public boolean notPic(int x) {
        if (bannerList != null && x < bannerList.size()) {
            PreBannerEntity temp = bannerList.get(x);
            if (temp != null && TextUtils.isEmpty(temp.getVideoPath())) {
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }

    // Index of the item among picture-only entries (videos are skipped)
    public int calcPicPosition(int x) {
        // Counts pictures at indices 0 to x-1. Example: for [picture, video, picture, picture] and
        // x = 3, indices 0 and 2 count, giving page 2; an x at or past the list size gives 0.
        int newPosition = 0;
        if (bannerList != null && x < bannerList.size()) {
            PreBannerEntity temp = null;
            for (int i = 0; i < bannerList.size() && i < x; i++) {
                temp = bannerList.get(i);
                if (temp != null && TextUtils.isEmpty(temp.getVideoPath())) {
                    newPosition += 1;
                }
            }
        }
        return newPosition;
    }

    @Override
    public int getItemCount() {
        return bannerList.size();
    }

    public void replaceData(List<PreBannerEntity> bannerList, PhotoBrowseView photoBrowseView) {
        this.photoBrowseView = photoBrowseView;
        this.bannerList.clear();
        this.bannerList.addAll(bannerList);
        List<String> images = new ArrayList<>();
        // The browser gets every picture's non-empty cover URL, in list order; videos are skipped
        // as calcPicPosition skips them.
        for (PreBannerEntity entity : bannerList) {
            String coverUrl = entity.getCoverUrl();
            if (!TextUtils.isEmpty(coverUrl) && TextUtils.isEmpty(entity.getVideoPath())) {
                images.add(coverUrl);
            }
        }
        this.photoBrowseView.setData(images);
        // Redraws every row, which also resets each view's position tag.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPlayer, ivCoverUrl;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPlayer = itemView.findViewById(R.id.ivPlayer);
            ivCoverUrl = itemView.findViewById(R.id.ivCoverUrl);
        }
    }
}
