/*
 * Binds one picture-book record into a grid cell. It loads the cover with rounded corners, shows
 * the level and name, hides the download, edit and uninstalled overlays, and shows the bought
 * badge only for bought books. When the cell is tapped, it asks BizReader whether the book is
 * still on the shelf. A true reply routes to the detail page. A false or null reply shows a toast
 * and asks the owning fragment to reload. An error shows the error text, or a fixed message when
 * the text is null.
 */
package obdeto.list;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ellabook.netwrok.http.HttpServiceCallBack;
import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.base.img.ImgLoader;
import com.ellabook.project.base.storage.SPSaveManager;
import com.ellabook.project.base.ui.export.progress.EllaDownloadProgressView;
import com.ellabook.project.base.util.ToastUtils;
import com.ellabook.project.ellareader.biz.BizReader;

import obdeto.data.HttpPicBookInfo;
import obdeto.picbook.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PicBookAllItemHolder extends RecyclerView.ViewHolder {

    private Context context;
    private PicBookAllListFragment fragment;
    private View itemView;

    private String uid;

    /**
     * The fragment is kept so that a shelf check finding the book gone can ask it to reload; it
     * may be null, which the click callback checks before use.
     */
    public PicBookAllItemHolder(View itemView, String type, PicBookAllListFragment fragment) {
        super(itemView);
        this.itemView = itemView;
        this.fragment = fragment;
    }

    public void bind(Context context, final HttpPicBookInfo item) {
        itemView.setTag(item);
        this.context = context;

        uid = SPSaveManager.getInstance(context).getInfo("user_id");

        RelativeLayout picBookLayout = itemView.findViewById(R.id.lldsa);
        ImageView picBookImageView = itemView.findViewById(R.id.picBookImageView);
        TextView picBookLevelImageView = itemView.findViewById(R.id.picBookLevelImageView);
        TextView picBookTextView = itemView.findViewById(R.id.picBookTextView);
        EllaDownloadProgressView picDownloadProgressView = itemView.findViewById(R.id.picDownloadProgressView);
        ImageView picEditImageView = itemView.findViewById(R.id.picEditImageView);
        ImageView picDownloadImageView = itemView.findViewById(R.id.picDownloadImageView);
        ImageView ivPicUninstalledCover = itemView.findViewById(R.id.ivPicUninstalledCover);
        View picBookBoughtImageView = itemView.findViewById(R.id.picBookBoughtImageView);

        // CornerType.ALL with radius 8 rounds all four corners of the cover image.
        ImgLoader.getInstance().loadCircleImg(context,
                RoundedCornersTransformation.CornerType.ALL, 8,
                item.coverUrl, picBookImageView, 0);
        // The level gets an "L" suffix, so a lexileLevel of 520 is shown as "520L".
        picBookLevelImageView.setText(item.lexileLevel + "L");
        picBookTextView.setText(item.goodsName);

        // RecyclerView reuses cells, so every overlay is reset to hidden on each bind; otherwise
        // state from a previously bound record could remain visible.
        picDownloadProgressView.setVisibility(View.GONE);
        picEditImageView.setVisibility(View.GONE);
        ivPicUninstalledCover.setVisibility(View.GONE);
        picDownloadImageView.setVisibility(View.GONE);
        picBookBoughtImageView.setVisibility(item.bought ? View.VISIBLE : View.GONE);
        picBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //路由之前先判断书籍是否已经下架 自动调用路由
                BizReader.getInstance().bookStatus(null, item.bookCode, null, new HttpServiceCallBack<Boolean>() {
                    @Override
                    public void onHttpServiceFinished(Boolean object) {
                        // A null reply is handled like false, so a book whose status is unknown
                        // never opens the detail page.
                        if (object == null || !object) {
                            ToastUtils.showToast(ApplicationHolder.getContext().getString(R.string.book_offshelves_please_get_out));
                            //书籍已下架 刷新列表
                            if (fragment != null) {
                                // refresh() reloads the list with the loading indicator shown, so
                                // the withdrawn book disappears from the grid.
                                fragment.refresh();
                            }
                        } else {
                            routerPicDetail(item);
                        }
                    }

                    @Override
                    public void onHttpServiceError(int errorCode, String error) {
                        // The server's error text is shown when present; a null error falls back
                        // to a fixed message.
                        ToastUtils.showCenterToast(error == null ? "服务器返回异常" : error);

                    }
                });

            }
        });
    }

    /**
     * Opens the detail route with both the goods code and the picture-book code, using a fade
     * transition in both directions.
     */
    private void routerPicDetail(HttpPicBookInfo item) {
        ARouter.getInstance()
                .build(Uri.parse("/picbook/detail"))
                .withString("goodsCode", item.goodsCode)
                .withString("picBookCode", item.picBookCode)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation();
    }

}
