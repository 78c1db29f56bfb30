/*
 * Binds recommended picture books into rows showing the name, an optional level label and a
 * rounded cover; tapping a row routes to the book detail screen with the book's goodsCode and
 * picBookCode.
 */
package obdeto.detail.banner;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ellabook.project.base.img.BookDefaultDrawable;
import com.ellabook.project.base.img.ImageLoader;

import obdeto.data.HttpPicBookInfo;
import obdeto.picbook.R;

import java.util.List;

public class RecommendBannerQuickAdapter extends BaseQuickAdapter<HttpPicBookInfo, BaseViewHolder> {

    public RecommendBannerQuickAdapter(@Nullable List<HttpPicBookInfo> data) {
        super(R.layout.picbook_item_banner_recommend, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final HttpPicBookInfo item) {
        // A null item skips all binding, so the row keeps whatever a previous bind put in it,
        // including its click listener.
        if(item!=null) {
            helper.setText(R.id.picBookTextView, item.goodsName);

            // The level view is looked up first because the layout may lack it; the text is set
            // only when it is present.
            if (helper.itemView.findViewById(R.id.picBookLevelImageView) != null) {
                helper.setText(R.id.picBookLevelImageView, item.lexileLevelCode);
            }

            ImageView picBookImageView = helper.getView(R.id.picBookImageView);

            ImageLoader.getInstance().loadCircleRoundedCornersTransformation(mContext, item.coverUrl, picBookImageView, new BookDefaultDrawable());

            // The listener captures the item bound now, so a rebound row replaces it with a
            // listener for its new item.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("goodsCode", item.goodsCode);
                    bundle.putString("picBookCode", item.picBookCode);
                    ARouter.getInstance().build(Uri.parse("/picbook/detail")).with(bundle).navigation();
                }
            });
        }
    }
}
