/*
 * Binds one picture-book entry of a RecyclerView list: its cover, Lexile level, title, bought
 * badge, edit checkbox, off-shelf marker and download state. The type string given at construction
 * picks the mode. "BUY" rows read, download or pause the book on tap and show live download
 * progress, while other rows hide the edit and download icons and open a detail page through
 * ARouter. While the row is attached to a window the holder is registered with the default
 * EventBus, so onDownloadEvent keeps the last BookEvent for the bound book and redraws through
 * refreshDownloadUI. bind must run first, since the event handler and the refresh ignore
 * everything until a book is set.
 */
package obdeto.list;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ellabook.netwrok.http.HttpServiceCallBack;
import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.base.img.ImgLoader;
import com.ellabook.project.base.ui.export.progress.EllaDownloadProgressView;
import com.ellabook.project.base.ui.theme.dialog.DialogHelper;
import com.ellabook.project.base.user.UserInfoProvider;
import com.ellabook.project.base.util.ToastUtils;
import com.ellabook.project.ellareader.biz.BizReader;
import com.ellabook.project.ellareader.book.BookManager;
import com.ellabook.project.ellareader.book.download.BookDownloadHelper;
import com.ellabook.project.ellareader.ui.read.BookReader;

import obdeto.PicRouteConfig;
import obdeto.data.HttpPicBookInfo;
import obdeto.picbook.R;

import ellax.bookmanager.BookEvent;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PicBookBuyItemHolder extends RecyclerView.ViewHolder {
    ImageView picEditImageView;
    ViewGroup picBookLayout;
    ImageView picBookImageView;
    TextView picBookLevelImageView;
    ImageView ivPicUninstalledCover;
    TextView picBookBoughtImageView;
    TextView picBookTextView;
    EllaDownloadProgressView picDownloadProgressView;
    TextView picDownloadProgressTextView;
    ImageView picDownloadImageView;
    View vOffShelves;

    /**
     * Looks up each child view once per holder; only the off-shelf view is null-checked in bind,
     * so a layout without it still binds there.
     */
    private void injectView(View view) {
        vOffShelves = view.findViewById(R.id.vOffShelves);
        picEditImageView = view.findViewById(R.id.picEditImageView);
        picBookLayout =  view.findViewById(R.id.lldsa);
        picBookImageView = view.findViewById(R.id.picBookImageView);
        picBookLevelImageView = view.findViewById(R.id.picBookLevelImageView);
        ivPicUninstalledCover = view.findViewById(R.id.ivPicUninstalledCover);
        picBookBoughtImageView = view.findViewById(R.id.picBookBoughtImageView);
        picBookTextView = view.findViewById(R.id.picBookTextView);
        picDownloadProgressView = view.findViewById(R.id.picDownloadProgressView);
        picDownloadProgressTextView = view.findViewById(R.id.picDownloadProgressTextView);
        picDownloadImageView = view.findViewById(R.id.picDownloadImageView);
    }

    /**
     * Compared against "BUY" with TextUtils.equals, so a null type behaves like any other non-buy
     * mode.
     */
    private String type;
    public PicBookBuyItemHolder(View itemView, String type) {
        super(itemView);
        this.type = type;
        injectView(itemView);
        // Registration follows attach and detach rather than bind, so holders that are recycled
        // off screen stop receiving download events and register again when reattached.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(PicBookBuyItemHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(PicBookBuyItemHolder.this);
            }
        });
    }

    public void onDestroy() {

    }

    /**
     * Set by the adapter and called only from the edit icon in "BUY" mode; it may be null, which
     * the click handler checks.
     */
    private PicBookBuyItemAdapter.PicBookItemHolderListener listener;
    public void setOnPicBookItemHolderListener(PicBookBuyItemAdapter.PicBookItemHolderListener listener) {
        this.listener = listener;
    }

    /**
     * The currently bound book; the row click, the dialog buttons and the event handler read this
     * field rather than the captured item, so after a rebind they act on the new book.
     */
    private HttpPicBookInfo httpPicBookInfo;

    /**
     * When isUpdateEdit is false the edit checkbox is left as it was; otherwise
     * editImgVisiableState 1 shows it and any other value removes it with GONE.
     */
    public void bind(final Context context, final HttpPicBookInfo item, int editImgVisiableState, int startDownload, boolean isUpdateEdit){
        this.httpPicBookInfo = item;
        if(isUpdateEdit) {
            if (editImgVisiableState == 1) {
                picEditImageView.setVisibility(View.VISIBLE);
                // selectType 0 means unselected; any other value shows the icon selected.
                if (item.selectType == 0) {
                    picEditImageView.setSelected(false);
                } else {
                    picEditImageView.setSelected(true);
                }
            } else {
                picEditImageView.setVisibility(View.GONE);
            }
        }

        // An available book gets INVISIBLE rather than GONE, so the marker keeps its layout space;
        // an unavailable one also hides the download icon.
        if(vOffShelves!=null){
            if(!item.available){
                vOffShelves.setVisibility(View.VISIBLE);
                picDownloadImageView.setVisibility(View.GONE);
            }else{
                vOffShelves.setVisibility(View.INVISIBLE);
            }
        }

        // 绘制封面
        ImgLoader.getInstance().loadCircleImg(context,
                RoundedCornersTransformation.CornerType.ALL, 8, item.coverUrl, picBookImageView, 0);
        // The level is joined with "L" by string concatenation, so a level of 520 shows as "520L".
        picBookLevelImageView.setText(item.lexileLevel  + "L");

        picBookTextView.setText(item.goodsName);
        // Reset so a recycled row does not show the previous book's bar before refreshDownloadUI
        // or a new event redraws it.
        picDownloadProgressView.setProgress(0);
        // 是否已经购买
        if (TextUtils.equals("BUY", type)) {
            picBookBoughtImageView.setVisibility(View.GONE);
        } else {
            picBookBoughtImageView.setVisibility(item.bought
                            ? View.VISIBLE : View.GONE);
        }
        if(TextUtils.equals("BUY", type)){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An off-shelf book only gets a toast and stops here, before any install or
                    // download check.
                    if(httpPicBookInfo!=null&&!httpPicBookInfo.available){
                        ToastUtils.showCenterToast(ApplicationHolder.getContext().getString(R.string.book_offshelves_please_get_out));
                        return;
                    }
                    boolean isInstalled = BookManager.isBookInstalled(httpPicBookInfo.getBookCode());
                    // An installed copy that is not up to date for this version and
                    // public-resource flag counts as not installed, so the tap takes the download
                    // path instead of opening the old copy.
                    if(!BookManager.isBookUp2Date(httpPicBookInfo.getBookCode(),
                            httpPicBookInfo.version,
                            httpPicBookInfo.isPublicResource())){
                        isInstalled = false;
                    }
                    if (isInstalled) {
                        int mBookLevelNum = 0;
                        int mUserLevelNum = 0;
                        // Empty level strings count as 0; for example book "3" and user "" give
                        // user level 0, so the unranked prompt is checked first.
                        if (!TextUtils.isEmpty(httpPicBookInfo.levelCode)) {
                            mBookLevelNum = Integer.valueOf(httpPicBookInfo.levelCode);
                        }
                        if (!TextUtils.isEmpty(UserInfoProvider.getUserLevel())) {
                            mUserLevelNum = Integer.valueOf(UserInfoProvider.getUserLevel());
                        }
                        FragmentActivity mActivity = getActivity(v.getContext());
                        // The unranked prompt wins over the over-level prompt, and each is keyed
                        // by book code. With book level 5, user level 3 and the "over_rank_" key
                        // still available the over-level dialog shows; once that key is cleared
                        // the book opens directly.
                        if (mUserLevelNum == 0 && UserInfoProvider.isGuideAvailable("not_rank_" + httpPicBookInfo.bookCode, true)) {
                            showBookLevelOver(mActivity, true);
                        }else if (mBookLevelNum > mUserLevelNum && UserInfoProvider.isGuideAvailable("over_rank_" + httpPicBookInfo.bookCode, true)) {
                            showBookLevelOver(mActivity, false);
                        }else {
                            // The last argument is true only when the pic_book_type string
                            // resource equals "LESSON".
                            BookReader.bookRead(v.getContext(), httpPicBookInfo, false, "LESSON".equals(ApplicationHolder.getContext().getString(R.string.pic_book_type)));
                        }
                    } else {
                        // A tap during a download pauses it; otherwise the server is asked for the
                        // book status and the download starts only on a non-null true result.
                        if (BookManager.isDownloading(httpPicBookInfo)) {
                            // 处于下载中，则暂停下载
                            BookManager.pause(httpPicBookInfo);
                        } else {
                            BizReader.getInstance().bookStatus(null, httpPicBookInfo.bookCode, null, new HttpServiceCallBack<Boolean>() {
                                @Override
                                public void onHttpServiceFinished(Boolean result) {
                                    if(result!=null&&result.booleanValue()){
                                        BookDownloadHelper downloadHelper = new BookDownloadHelper(httpPicBookInfo);
                                        downloadHelper.start(null, false);
                                    } else {
                                        ToastUtils.showCenterToast(ApplicationHolder.getContext().getString(R.string.book_offshelves_please_get_out));
                                    }
                                }

                                @Override
                                public void onHttpServiceError(int code, String error) {
                                    // A null error message falls back to the fixed toast text.
                                    ToastUtils.showCenterToast(error!=null?error:"服务器返回异常");
                                }
                            });
                        }
                    }
                }
            });
            picEditImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the icon's selected state flips here; the item's selectType is left to
                    // the listener or a later bind.
                    v.setSelected(!v.isSelected());
                    if (listener != null) {
                        listener.onItemClicked(item);
                    }
                }
            });
            // Draws the download state from mLastBookEvent, which is ignored unless its bookCode
            // matches this book.
            refreshDownloadUI();
        } else{
            picEditImageView.setVisibility(View.GONE);
            picDownloadImageView.setVisibility(View.GONE);
            // Non-buy rows listen on the book layout, not the whole item view, and pass goodsCode
            // and picBookCode to the detail route with fade transitions.
            picBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build(Uri.parse("/picbook/detail"))
                            .withString("goodsCode", item.goodsCode)
                            .withString("picBookCode", item.picBookCode)
                            .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            .navigation();
                }
            });
        }
    }
    /**
     * Unwraps ContextWrapper layers one base context at a time until a FragmentActivity is found;
     * a chain with none, such as an application context, ends in null.
     */
    private FragmentActivity getActivity(Context context) {
        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * The positive button opens or downloads the book and then clears guide keys so this book's
     * prompt does not return: the unranked case clears both keys, the over-level case only
     * "over_rank_". The negative button routes to the Lexile assessment only in the unranked case.
     */
    private void showBookLevelOver(final FragmentActivity context, final boolean mNotRanked) {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(context)
                .setTitle("提示")
                .setMessage(mNotRanked ? "你还没有评测阅读能力，当前书籍难度可能高于你的阅读能力，是否继续阅读？" : "当前书籍难度可能高于你的阅读能力，是否继续阅读？")
                .setPositiveBtnName("继续阅读", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (httpPicBookInfo != null) {
                            // Installation is checked again when the button is pressed, because
                            // the state may have changed while the dialog was open.
                            if (BookManager.isBookInstalled(httpPicBookInfo.bookCode)) {
                                BookReader.bookRead(context, httpPicBookInfo, false, "LESSON".equals(context.getString(R.string.pic_book_type)));
                            } else {
                                BookDownloadHelper downloadHelper = new BookDownloadHelper(httpPicBookInfo);
                                downloadHelper.start(null, false);
                            }
                            if (mNotRanked) {
                                UserInfoProvider.setGuide("not_rank_" + httpPicBookInfo.bookCode, false);
                                UserInfoProvider.setGuide("over_rank_" + httpPicBookInfo.bookCode, false);
                            } else {
                                UserInfoProvider.setGuide("over_rank_" + httpPicBookInfo.bookCode, false);
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeBtnName(mNotRanked ? "评测阅读能力" : "稍后阅读", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mNotRanked) {
                            PicRouteConfig.getInstance().getRouter().routerLexi(context);
                        }
                        dialog.dismiss();
                    }
                });

        dialogBuilder.build().show(context.getSupportFragmentManager());
    }

    /**
     * Shows the download icon for an available book, otherwise hides it and shows the off-shelf
     * marker.
     */
    private void showDownloadOrOffShelves(){
        if(httpPicBookInfo.available){
            picDownloadImageView.setVisibility(View.VISIBLE);
        }else{
            picDownloadImageView.setVisibility(View.GONE);
            vOffShelves.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An installed book hides every download widget and the uninstalled cover overlay; otherwise
     * the last event is used only if it is for this book, else the idle state is drawn.
     */
    private void refreshDownloadUI() {
        if (httpPicBookInfo == null) return;
        boolean isInstalled = BookManager.isBookInstalled(httpPicBookInfo.getBookCode());
        if (isInstalled) {
            picDownloadImageView.setVisibility(View.GONE);
            picDownloadProgressView.setVisibility(View.GONE);
            picDownloadProgressTextView.setVisibility(View.GONE);
            ivPicUninstalledCover.setVisibility(View.GONE);
        } else {
            if (mLastBookEvent != null && TextUtils.equals(httpPicBookInfo.getBookCode(), mLastBookEvent.bookCode)) {
                // -8, -1 and -4 all draw the idle state; -7, -6 and -2 fall through into the
                // progress branch of -5 and -3; any other code changes nothing before the success
                // check.
                switch (mLastBookEvent.eventType) {
                    case -8:
                    case -1:
                        showDownloadOrOffShelves();
                        picDownloadProgressView.setVisibility(View.GONE);
                        picDownloadProgressTextView.setVisibility(View.GONE);
                        ivPicUninstalledCover.setVisibility(View.VISIBLE);
                        break;
                    case -7:
                    case -6:
                    case -2:
                        // 这些事件按 100% 进度显示，继续走进度显示分支
                        mLastBookEvent.progress = 100;
                    // No break above, so the three codes before this one reach this branch too.
                    case -5:
                    case -3:
                        picDownloadImageView.setVisibility(View.GONE);
                        picDownloadProgressTextView.setVisibility(View.VISIBLE);
                        picDownloadProgressView.setVisibility(View.VISIBLE);
                        picDownloadProgressTextView.setText(mLastBookEvent.progress + "%");
                        picDownloadProgressView.setProgress(mLastBookEvent.progress);
                        ivPicUninstalledCover.setVisibility(View.VISIBLE);
                        break;
                    case -4:
                        showDownloadOrOffShelves();
                        picDownloadProgressView.setVisibility(View.GONE);
                        picDownloadProgressTextView.setVisibility(View.GONE);
                        ivPicUninstalledCover.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // success overrides whatever the switch drew and hides all download widgets, even
                // though the book is not yet reported as installed.
                if (mLastBookEvent.success) {
                    picDownloadImageView.setVisibility(View.GONE);
                    picDownloadProgressView.setVisibility(View.GONE);
                    picDownloadProgressTextView.setVisibility(View.GONE);
                    ivPicUninstalledCover.setVisibility(View.GONE);
                }
            } else {
                showDownloadOrOffShelves();
                picDownloadProgressView.setVisibility(View.GONE);
                picDownloadProgressTextView.setVisibility(View.GONE);
                ivPicUninstalledCover.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Not cleared on rebind; refreshDownloadUI compares bookCodes, so an event left from a
     * previous book has no effect.
     */
    BookEvent mLastBookEvent;
    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(BookEvent event) {
        if (httpPicBookInfo == null) return;
        // Every attached row receives every BookEvent but keeps only those for its own book.
        if (TextUtils.equals(httpPicBookInfo.getBookCode(), event.bookCode)) {
            mLastBookEvent = event;
            refreshDownloadUI();
        }
    }

    /**
     * Repeats bind's edit-icon logic for the bound book but hides with INVISIBLE instead of GONE,
     * keeping the icon's space; before the first bind it does nothing.
     */
    public void refreshWithVisibleState(int editImgVisiableState, boolean isUpdateEdit){
        if(httpPicBookInfo != null) {
            if(isUpdateEdit){
                if (editImgVisiableState == 1) {
                    picEditImageView.setVisibility(View.VISIBLE);
                    if (httpPicBookInfo.selectType == 0) {
                        picEditImageView.setSelected(false);
                    } else {
                        picEditImageView.setSelected(true);
                    }
                } else {
                    picEditImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
