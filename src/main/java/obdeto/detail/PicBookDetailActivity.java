/*
 * Shows one picture book's detail screen and runs its read, download, purchase and comment
 * actions. onResume asks the presenter for the book detail and the comment list. The answers come
 * back through the IView callbacks, which bind them into the views, and mHttpPicBookDetailInfo
 * stays null until the first detail arrives. Reading and buying first ask BizReader whether the
 * book is still on the shelf. Download progress arrives as EventBus BookEvents that relabel the
 * read button. Payments go through the presenter and EllaPayHelper, with indexType recording which
 * route is in progress, and a successful payment reloads the detail.
 */
package obdeto.detail;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ellabook.netwrok.MapOrderCommonDialog;
import com.ellabook.netwrok.bean.HttpOrderPriceResponse;
import com.ellabook.netwrok.bean.order.HttpAliRequest;
import com.ellabook.netwrok.bean.order.HttpOrderRequest;
import com.ellabook.netwrok.bean.order.HttpOrderResponse;
import com.ellabook.netwrok.bean.profile.HttpJuge;
import com.ellabook.netwrok.http.EllaHttpService;
import com.ellabook.netwrok.http.HttpServiceCallBack;
import com.ellabook.netwrok.recharge.EllaRechargeEvent;
import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.base.HttpUserInfo;
import com.ellabook.project.base.event.RayResultEvent;
import com.ellabook.project.base.font.EllaBoldFontTypefaceSpan;
import com.ellabook.project.base.font.EllaFontUtils;
import com.ellabook.project.base.img.ImgLoader;
import com.ellabook.project.base.log.EllaLog;
import com.ellabook.project.base.mvp.EllaBaseActivity;
import com.ellabook.project.base.orderpay.EllaPayHelper;
import com.ellabook.project.base.storage.SPConstantConfig;
import com.ellabook.project.base.trade.HttpCoin;
import com.ellabook.project.base.ui.StatusBarHelper;
import com.ellabook.project.base.ui.export.preview.PhotoBrowseView;
import com.ellabook.project.base.ui.theme.dialog.DialogHelper;
import com.ellabook.project.base.ui.theme.widget.DividerItemView;
import com.ellabook.project.base.ui.theme.widget.ExpandableTextView;
import com.ellabook.project.base.ui.theme.widget.Toolbar;
import com.ellabook.project.base.user.UserInfoProvider;
import com.ellabook.project.base.util.ToastUtils;
import com.ellabook.project.base.util.bitmap.BitmapUtil;
import com.ellabook.project.ellareader.biz.BizReader;
import com.ellabook.project.ellareader.book.BookManager;
import com.ellabook.project.ellareader.book.download.BookDownloadHelper;
import com.ellabook.project.ellareader.ui.read.BookOffShelvesDialog;
import com.ellabook.project.ellareader.ui.read.BookReader;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import obdeto.OffsetItemDecoration;
import obdeto.PicRouteConfig;
import obdeto.data.HttpPicBookDetailInfo;
import obdeto.detail.banner.PreBannerEntity;
import obdeto.detail.banner.PreBannerQuickAdapter;
import obdeto.detail.banner.RecommendBannerQuickAdapter;
import obdeto.juge.PicJugeListAdapter;
import obdeto.picbook.R;

import ellax.bookmanager.BookEvent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Registered with ARouter under "/picbook/detail". init reads the string extras "goodsCode" and
 * "picBookCode" from the launching intent, and the detail, comment and order requests below reuse
 * them.
 */
@Route(path = "/picbook/detail")
public class PicBookDetailActivity extends EllaBaseActivity<PicBookDetailContract.IPresent>
        implements PicBookDetailContract.IView {

    public static int getDetailPreBannerDefault() {
        return 0;
    }

    /**
     * View references filled once by injectView from R.layout.picbook_details. They are null until
     * onCreate has run setContentView and then injectView.
     */
    Toolbar toolbar;
    TextView title;
    NestedScrollView scrollView;
    ImageView ivBookImg;
    TextView tvLexileLevel;
    TextView tvBookName;
    TextView tvBookAge;
    TagContainerLayout tagContainer;
    TextView tvBookStone;
    TextView tvBookFrom;
    ExpandableTextView expandBookDes;
    RecyclerView preRecyclerView;
    LinearLayout llPreview;
    RecyclerView recommendRecyclerView;
    TextView picAllCount;
    RecyclerView picJugeRecyclerView;
    TextView picJugeCopy;
    TextView picJugeAuthor;
    TextView picJugeAuthor1;
    TextView picJugeAuthor2;
    TextView picJugeAuthor3;
    TextView picJugeAuthor4;
    TextView picJugeAuthor5;
    TextView picJugeShowAll;
    TextView picReadTextView;
    PhotoBrowseView picPhotoBrowseView;
    View mapAllView;
    View llTestRead;

    /**
     * Comment dialog, created on the first write action that passes the login and read-finished
     * checks and reused after that. showCommentSuccess cancels it.
     */
    private EllaCommentDialog dialog = null;
    /**
     * Order dialog for the purchase in progress. Payment success dismisses it and drops the
     * reference, showEllaPayFail asks it to show its batch view again, and showGetCoinConfigSuc
     * fills it only while it is non-null.
     */
    private MapOrderCommonDialog orderDialog = null;
    /**
     * Total comment count from the last comment-list response. While it is 0, showJugeAllAction
     * does nothing.
     */
    private int count = 0;
    private PicJugeListAdapter adapter;
    private PreBannerQuickAdapter mPreBannerQuickAdapter;  //展示banner
    private RecommendBannerQuickAdapter mRecommendBannerQuickAdapter;  //推荐breaner
    /**
     * Both codes come from the intent extras in init. goodsCode goes into orders; picBookCode goes
     * into the detail request, the comment requests and the comment-list route.
     */
    private String goodsCode;
    private String picBookCode;
    private String bookName;
    /**
     * Checked in doPicWriteAction as a second condition, besides the detail's isReadFinish, that
     * allows commenting.
     */
    private boolean mAllReadFinish;
    /**
     * Payment route of the current order. It is 2 for a balance payment; otherwise it holds the
     * type reported by the order dialog, where 0 selects "WX_PAY" and any other value selects
     * "ALIPAY". showEllaPaySucess branches on it.
     */
    private int indexType;

    // 绑定视图与点击事件
    private void injectView() {
        // Binds every view field and the five button listeners. onCreate must call it before init,
        // because init configures these views.
        toolbar = findViewById(R.id.toolbar);
        // The same type index 3 is passed to toolbar.setText in bindPicBookDetailInfo to put the
        // book name there.
        title = (TextView) toolbar.getViewByType(3);
        scrollView = findViewById(R.id.scrollView);
        ivBookImg = findViewById(R.id.ivBookImg);
        tvLexileLevel = findViewById(R.id.tvLexileLevel);
        tvBookName = findViewById(R.id.tvBookName);
        tvBookAge = findViewById(R.id.tvBookAge);
        tagContainer = findViewById(R.id.tagContainer);
        tvBookStone = findViewById(R.id.tvBookStone);
        tvBookFrom = findViewById(R.id.tvBookFrom);
        expandBookDes = findViewById(R.id.expandBookDes);
        preRecyclerView = findViewById(R.id.preRecyclerView);
        // llPreview is hidden by bindPicBookDetailInfo when the book has neither a video nor
        // preview images.
        llPreview = findViewById(R.id.lll2);
        recommendRecyclerView = findViewById(R.id.recommendRecyclerView);
        picAllCount = findViewById(R.id.picAllCount);
        picJugeRecyclerView = findViewById(R.id.picJugeRecyclerView);
        picJugeCopy = findViewById(R.id.picJugeCopy);
        picJugeAuthor = findViewById(R.id.picJugeAuthor);
        picJugeAuthor1 = findViewById(R.id.picJugeAuthor1);
        picJugeAuthor2 = findViewById(R.id.picJugeAuthor2);
        picJugeAuthor3 = findViewById(R.id.picJugeAuthor3);
        picJugeAuthor4 = findViewById(R.id.picJugeAuthor4);
        picJugeAuthor5 = findViewById(R.id.picJugeAuthor5);
        picJugeShowAll = findViewById(R.id.picJugeShowAll);
        picReadTextView = findViewById(R.id.picReadTextView);
        picPhotoBrowseView = findViewById(R.id.picPhotoBrowseView);
        mapAllView = findViewById(R.id.mapAllView);
        llTestRead = findViewById(R.id.llTestRead);
        // picJugeShowAll and picReadTextView are looked up again by id here, so the listeners
        // attach to the same views stored above.
        findViewById(R.id.picJugeShowAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJugeAllAction();
            }
        });
        //阅读按钮
        findViewById(R.id.picReadTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReadAction();
            }
        });
        // The try-read button uses the same doDownload path as the read button, so both run the
        // shelf check and the level prompts.
        findViewById(R.id.tvReadPicBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDownload();
            }
        });
        findViewById(R.id.tvShopPicBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShop();
            }
        });
        findViewById(R.id.picWrite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPicWriteAction();
            }
        });
    }

    /**
     * Opens the full comment list only after a comment response reported at least one comment. The
     * route extras are the book code, the book name and the current detail's read-finished flag.
     */
    void showJugeAllAction() {
        if (count == 0) {
            return;
        }
        ARouter.getInstance().build(Uri.parse("/picbook/jugelist"))
                .withString("resId", picBookCode)
                .withString("bookName", bookName)
                .withBoolean("isReadFinish", mHttpPicBookDetailInfo.isReadFinish)
                .navigation();
    }

    void doTestReadDownLoad() {
        doDownload();
    }

    void doReadAction() {
        doDownload();
    }

    /**
     * Returns early until the detail is loaded. It then asks the server for the book's shelf
     * status: true continues to _doDownload, while false or null shows the off-shelf dialog. A
     * request error shows its message, or a fixed fallback text when the message is null.
     */
    private void doDownload() {
        if (mHttpPicBookDetailInfo == null) {
            return;
        }
        BizReader.getInstance().bookStatus(null, mHttpPicBookDetailInfo.bookCode, null, new HttpServiceCallBack<Boolean>() {
            @Override
            public void onHttpServiceFinished(Boolean aBoolean) {
                if (aBoolean != null && aBoolean == true) {
                    _doDownload();
                } else {
                    showBookOffShelvesDialog();
                }
            }

            @Override
            public void onHttpServiceError(int errorCode, String errorMsg) {
                ToastUtils.showCenterToast(null != errorMsg ? errorMsg : "服务器返回异常");
            }
        });
    }

    private void showBookOffShelvesDialog() {
        BookOffShelvesDialog dialog = new BookOffShelvesDialog();
        dialog.show(getSupportFragmentManager(), "offshelves");
    }

    /**
     * A running download is paused, so the same button toggles between downloading and pausing.
     * Otherwise the book counts as current when it is installed and up to date with the detail's
     * version and resource type. A current book is opened; any other book is downloaded. For a
     * bought book, both paths first run the level check, which can stop the action and show a
     * prompt instead.
     */
    private void _doDownload() {
        if (BookManager.isDownloading(mHttpPicBookDetailInfo)) {
            BookManager.pause(mHttpPicBookDetailInfo);
        } else {
            boolean isCurrentVersionInstall = false;
            if (BookManager.isBookInstalled(mHttpPicBookDetailInfo.getBookCode())
                    && BookManager.isBookUp2Date(mHttpPicBookDetailInfo.getBookCode(), mHttpPicBookDetailInfo.version, mHttpPicBookDetailInfo.isPublicResource())) {
                isCurrentVersionInstall = true;
            }
            if (isCurrentVersionInstall) {
                if (mHttpPicBookDetailInfo.isBuy) {
                    // Empty level strings count as 0. For example, levelCode "4" and an empty user
                    // level give bookLevel 4 and userLevel 0, which reaches the not_rank check
                    // first.
                    int bookLevel = 0;
                    int userLevel = 0;
                    if (!TextUtils.isEmpty(mHttpPicBookDetailInfo.levelCode)) {
                        bookLevel = Integer.valueOf(mHttpPicBookDetailInfo.levelCode);
                    }
                    if (!TextUtils.isEmpty(UserInfoProvider.getUserLevel())) {
                        userLevel = Integer.valueOf(UserInfoProvider.getUserLevel());
                    }
                    // A user without a level sees the not_rank prompt while that book's guide flag
                    // is still set. After the flag is cleared, the code goes on to the level
                    // comparison, where any book level above 0 is higher than userLevel 0.
                    if (userLevel == 0) {
                        if (UserInfoProvider.isGuideAvailable("not_rank_" +
                                mHttpPicBookDetailInfo.bookCode, true)) {
                            showBookLevelOver(true);
                            return;
                        }
                    }
                    // Example: bookLevel 5 against userLevel 3 shows the over_rank prompt. For a
                    // current book, the flag is cleared before the prompt appears, so the prompt
                    // shows once per book even if the user picks the negative button.
                    if (bookLevel > userLevel) {
                        if (UserInfoProvider.isGuideAvailable("over_rank_" +
                                mHttpPicBookDetailInfo.bookCode, true)) {
                            UserInfoProvider.setGuide("over_rank_" +
                                    mHttpPicBookDetailInfo.bookCode, false);
                            showBookLevelOver(false);
                            return;
                        }
                    }
                    // The third argument is true when the book is not bought. The last argument is
                    // forced to true when the pic_book_type string resource equals "LESSON";
                    // otherwise it is the book's read-finished flag.
                    BookReader.bookRead(this, mHttpPicBookDetailInfo, !mHttpPicBookDetailInfo.isBuy, "LESSON".equals(getString(R.string.pic_book_type)) ? true : mHttpPicBookDetailInfo.isReadFinish);  //打开书
                } else {
                    // A book that is not bought skips the level check and opens with the same
                    // arguments.
                    BookReader.bookRead(this, mHttpPicBookDetailInfo, !mHttpPicBookDetailInfo.isBuy, "LESSON".equals(getString(R.string.pic_book_type)) ? true : mHttpPicBookDetailInfo.isReadFinish);  //打开书
                }
            } else {
                if (mHttpPicBookDetailInfo.isBuy) {
                    int bookLevel = 0;
                    int userLevel = 0;
                    if (!TextUtils.isEmpty(mHttpPicBookDetailInfo.levelCode)) {
                        bookLevel = Integer.valueOf(mHttpPicBookDetailInfo.levelCode);
                    }
                    if (!TextUtils.isEmpty(UserInfoProvider.getUserLevel())) {
                        userLevel = Integer.valueOf(UserInfoProvider.getUserLevel());
                    }
                    if (userLevel == 0) {
                        if (UserInfoProvider.isGuideAvailable("not_rank_" +
                                mHttpPicBookDetailInfo.bookCode, true)) {
                            showBookLevelOver(true);
                            return;
                        }
                    }
                    if (bookLevel > userLevel) {
                        if (UserInfoProvider.isGuideAvailable("over_rank_" +
                                mHttpPicBookDetailInfo.bookCode, true)) {
                            // When the book still needs downloading, the over_rank flag is left
                            // set here. It is cleared only when the user confirms in
                            // showBookLevelOver, so declining shows the warning again next time.
                            showBookLevelOver(false);
                            return;
                        }
                    }
                    // A bought book that is not current and has passed the level check is
                    // downloaded; download runs the shelf check once more.
                    download();
                } else {
                    download();
                }
            }
        }
    }

    /**
     * mNotRanked chooses the message and the negative button, and the negative button opens the
     * level test only when mNotRanked is true. Confirming opens the book if it is installed and
     * otherwise starts download. It then clears the over_rank flag, plus the not_rank flag when
     * mNotRanked is true, so the prompt that was just confirmed does not return for this book.
     */
    private void showBookLevelOver(final boolean mNotRanked) {
        new DialogHelper.DialogBuilder(this)
                .setTitle("提示")
                .setMessage(mNotRanked ? "你还没有评测阅读能力，当前书籍难度可能高于你的阅读能力，是否继续阅读？" : "当前书籍难度可能高于你的阅读能力，是否继续阅读？")
                .setPositiveBtnName("继续阅读", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mHttpPicBookDetailInfo != null) {
                            // Only installation is checked here, not whether the installed version
                            // matches the detail's version.
                            if (BookManager.isBookInstalled(mHttpPicBookDetailInfo.bookCode)) {
                                BookReader.bookRead(PicBookDetailActivity.this, mHttpPicBookDetailInfo, !mHttpPicBookDetailInfo.isBuy, "LESSON".equals(getString(R.string.pic_book_type)) ? true : mHttpPicBookDetailInfo.isReadFinish);  //打开书
                            } else {
                                download();
                            }
                            if (mNotRanked) {
                                UserInfoProvider.setGuide("not_rank_" + mHttpPicBookDetailInfo.bookCode, false);
                                UserInfoProvider.setGuide("over_rank_" + mHttpPicBookDetailInfo.bookCode, false);
                            } else {
                                UserInfoProvider.setGuide("over_rank_" + mHttpPicBookDetailInfo.bookCode, false);
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeBtnName(mNotRanked ? "评测阅读能力" : "稍后阅读", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mNotRanked) {
                            PicRouteConfig.getInstance().getRouter().routerLexi(PicBookDetailActivity.this);
                        }
                        dialog.dismiss();
                    }
                })
                .build()
                .show(getSupportFragmentManager());
    }

    /**
     * Expects mHttpPicBookDetailInfo to be set, and every caller here has checked it already. It
     * runs its own shelf check, so the confirm path from showBookLevelOver is gated as well. On
     * true it starts a BookDownloadHelper for the current detail; BookEvents for this book are
     * then handled in onDownloadEvent.
     */
    public void download() {
        BizReader.getInstance().bookStatus(null, mHttpPicBookDetailInfo.bookCode, null, new HttpServiceCallBack<Boolean>() {
            @Override
            public void onHttpServiceFinished(Boolean aBoolean) {
                if (aBoolean != null && aBoolean == true) {
                    new BookDownloadHelper(mHttpPicBookDetailInfo).start(PicBookDetailActivity.this);
                } else {
                    ToastUtils.showCenterToast(ApplicationHolder.getContext().getString(R.string.book_offshelves_please_get_out));
                }
            }

            @Override
            public void onHttpServiceError(int errorCode, String errorMsg) {
                ToastUtils.showCenterToast(null != errorMsg ? errorMsg : "服务器返回异常");
            }
        });
    }

    /**
     * Same gate as doDownload: returns early without a detail, and continues to _doShop only when
     * the shelf status is true.
     */
    void doShop() {
        if (mHttpPicBookDetailInfo == null) {
            return;
        }
        BizReader.getInstance().bookStatus(null, mHttpPicBookDetailInfo.bookCode, null, new HttpServiceCallBack<Boolean>() {
            @Override
            public void onHttpServiceFinished(Boolean aBoolean) {
                if (aBoolean != null && aBoolean == true) {
                    _doShop();
                } else {
                    showBookOffShelvesDialog();
                }
            }

            @Override
            public void onHttpServiceError(int errorCode, String errorMsg) {
                ToastUtils.showCenterToast(null != errorMsg ? errorMsg : "服务器返回异常");
            }
        });
    }

    /**
     * A user who is not logged in is routed to the login screen. For a logged-in user, an
     * HttpOrderPriceResponse is filled from the detail and the cached account, a bitmap of
     * mapAllView is taken, and the unlock-type order dialog opens. The dialog reports the chosen
     * pay type: 2 pays from the balance through doEllaCoinPay, and any other type goes to
     * doThirdPay with the goods code the dialog supplies.
     */
    void _doShop() {
        if (UserInfoProvider.isLogin()) {
            showProgress();
            HttpUserInfo userInfo = SPConstantConfig.getHttpUserInfo(this);
            HttpOrderPriceResponse result = new HttpOrderPriceResponse();
            result.bookName = mHttpPicBookDetailInfo.bookName;
            result.coverUrl = mHttpPicBookDetailInfo.coverUrl;
            result.lexileLevel = mHttpPicBookDetailInfo.lexileLevel;
            result.seriesName = mHttpPicBookDetailInfo.seriesName;
            // goodsPrice is turned into text and parsed back as a float, so 12.5 becomes 12.5f.
            // The actual price is that same value as text, so the dialog shows equal list and
            // actual prices.
            result.goodsPrice = Float.parseFloat(mHttpPicBookDetailInfo.goodsPrice + "");
            result.goodsActualPrice = result.goodsPrice + "";
            result.balance = userInfo.accountDto.balance + "";
            result.stoneNum = userInfo.accountDto.stoneNum;
            result.isBatch = false;
            Bitmap bitmap = BitmapUtil.loadBitmapFromViewBySystem(mapAllView);
            if (orderDialog != null) {
                orderDialog = null;
            }
            orderDialog = new MapOrderCommonDialog(this, bitmap, result, MapOrderCommonDialog.MapOrderCommonDialogType.TYPE_UNLOCK.ordinal());
            orderDialog.setOnMapOrderActionClickListner(new MapOrderCommonDialog.MapOrderActionClickListner() {
                @Override
                public void onPayViewAction(int type, String goodsCode) {
                    if (type == 2) {
                        doEllaCoinPay();
                    } else {
                        doThirdPay(type, goodsCode);
                    }
                }
            });
            orderDialog.show();
        } else {
            PicRouteConfig.getInstance().getRouter().routerLogin(this);
        }
    }

    /**
     * Commenting needs a login and a finished read. Because && binds tighter than ||, the
     * condition reads as (detail loaded and isReadFinish) or mAllReadFinish, so mAllReadFinish
     * alone passes even before the detail loads. The listener is set again on each call, replacing
     * the earlier one on the reused dialog.
     */
    void doPicWriteAction() {
        if (UserInfoProvider.isLogin()) {
            if (mHttpPicBookDetailInfo != null && mHttpPicBookDetailInfo.isReadFinish || mAllReadFinish) {
                if (dialog == null) {
                    dialog = new EllaCommentDialog(this);
                }
                dialog.setOnPostCommentListner(new EllaCommentDialog.PostCommentListner() {
                    @Override
                    public void onPostComment(String content) {
                        // Empty text only shows a toast. Otherwise the presenter posts a "TEXT"
                        // comment of type "BOOK" for picBookCode.
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showToast("请输入评价");
                        } else {
                            getPresenter().doCommentAction(PicBookDetailActivity.this, picBookCode, bookName, "BOOK", content, "TEXT");
                        }
                    }

                    @Override
                    public void onPostVoice(String path) {
                        // A voice comment first uploads the recorded file at path, then posts the
                        // returned file URL as a "VOICE" comment. The progress indicator stops on
                        // both success and failure.
                        showProgress();
                        EllaHttpService.getInstance(PicBookDetailActivity.this).upLoadFile(null, path, new HttpServiceCallBack<String>() {
                            @Override
                            public void onHttpServiceFinished(String fileUrl) {
                                stopProgress();
                                getPresenter().doCommentAction(PicBookDetailActivity.this, picBookCode, bookName, "BOOK",
                                        fileUrl, "VOICE");
                            }

                            @Override
                            public void onHttpServiceError(int errorCode, String errorMsg) {
                                stopProgress();
                                ToastUtils.showToast("上传失败");
                            }
                        });
                    }
                });
                RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance
                // RxPermissions emits a single true only when all three permissions are granted,
                // and only then does the dialog open. A denial shows nothing.
                rxPermissions.request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            dialog.show();
                        }
                    }
                });
            } else {
                ToastUtils.showCenterToast("需要完整阅读后评价图书");
            }
        } else {
            PicRouteConfig.getInstance().getRouter().routerLogin(this);
        }
    }

    /**
     * Detail of the book on screen. It is null until the first successful detail response and is
     * replaced on every reload: on resume, after a comment, and after payment.
     */
    private HttpPicBookDetailInfo mHttpPicBookDetailInfo;

    /**
     * Delivered on the main thread by EventBus while the activity is registered. Type -12 is
     * handled before the book-code filter, so it resets the button whichever book the event names.
     * All other types act only on events for this book.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(BookEvent event) {
        if (mHttpPicBookDetailInfo == null) {
            return;
        }
        if (event.eventType == -12) {
            picReadTextView.setText("暂停");
            refreshRead();
            if (event.noEnoughSpace()) {
                ToastUtils.showToast("请检查设备剩余空间");
            }
            return;
        }

        if (!TextUtils.equals(mHttpPicBookDetailInfo.bookCode, event.bookCode)) {
            return;
        }
        // Download states relabel the single read button. initPicReadTextView makes the button
        // visible even for a book that is not bought, so progress can be shown on it, and
        // refreshRead later restores the buttons that match isBuy.
        switch (event.eventType) {
            case -8:
            case -1:
                picReadTextView.setText("阅读");
                refreshRead();
                break;
            case -7:
                initPicReadTextView();
                picReadTextView.setText("解压中");
                break;
            case -6:
            case -2:
                // No break here, so types -6 and -2 continue into the percentage case with
                // progress 100. A -3 event with progress 42 shows "42%", while a -2 event shows
                // "100%".
                event.progress = 100;
            case -5:
            case -3:
                initPicReadTextView();
                picReadTextView.setText(event.progress + "%");
                break;
            case -4:
                picReadTextView.setText("暂停");
                refreshRead();
                break;
            default:
                break;
        }
        // Any event for this book with success set opens the reader. Unlike the other open calls,
        // this one passes isReadFinish without the "LESSON" override, then restores the read
        // button.
        if (event.success) {
            BookReader.bookRead(this, mHttpPicBookDetailInfo, !mHttpPicBookDetailInfo.isBuy, mHttpPicBookDetailInfo.isReadFinish);
            picReadTextView.setText("阅读");
            refreshRead();
        }
    }

    /**
     * The presenter runs the detail, comment, payment and coin-config requests and answers through
     * the IView methods of this class.
     */
    @Override
    protected PicBookDetailContract.IPresent createPresenter() {
        return new PicBookDetailPresent(this);
    }

    /**
     * The order matters: the layout must exist before injectView looks up views, and init uses the
     * views injectView stored.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picbook_details);
        injectView();
        init();
    }

    /**
     * Registers with EventBus once, since the isRegistered check stops a second registration on
     * later resumes. It then reloads the detail and comments on every resume, so the screen is
     * fresh after returning from the reader, the login screen or payment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Until the new detail arrives, the buttons reflect the previous detail's isBuy flag; on
        // the first resume the detail is still null and nothing changes.
        if (mHttpPicBookDetailInfo != null && !mHttpPicBookDetailInfo.isBuy) {
            llTestRead.setVisibility(View.VISIBLE);
            picReadTextView.setVisibility(View.GONE);
        }
        getPicBookDetailInfo(goodsCode, picBookCode);
    }

    /**
     * Unregisters from EventBus, matching the registration made in onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * When the full-screen photo browser is open, back closes it; otherwise back finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (picPhotoBrowseView.getVisibility() == View.VISIBLE) {
            picPhotoBrowseView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * bookName is stored separately, and the comment-list route and comment posting read it from
     * there.
     */
    @Override
    public void showGetBookDetailInfoSuc(HttpPicBookDetailInfo httpPicBookDetailInfo) {
        stopProgress();
        bookName = httpPicBookDetailInfo.bookName;
        bindPicBookDetailInfo(httpPicBookDetailInfo);
    }

    @Override
    public void showGetBookDetailInfoFail(String msg) {
        stopProgress();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showCenterToast(msg);
        }
    }

    /**
     * Example: total 0 hides the list and shows grey "暂无评价". Total 7 shows "共7条", fills the
     * adapter and shows "查看全部7条评价" in the accent colour.
     */
    @Override
    public void showGetCommentListSuc(HttpJuge result) {
        count = result.total;
        picAllCount.setText("共" + count + "条");
        if (count == 0) {
            picJugeRecyclerView.setVisibility(View.GONE);
            picJugeShowAll.setTextColor(Color.parseColor("#888888"));
            picJugeShowAll.setText("暂无评价");
        } else {
            adapter.replaceData(result.list);
            picJugeRecyclerView.setVisibility(View.VISIBLE);
            picJugeShowAll.setTextColor(Color.parseColor("#7C70E6"));
            picJugeShowAll.setText("查看全部" + count + "条评价");
        }
    }

    /**
     * A failed comment load leaves the comment section as it was.
     */
    @Override
    public void showGetCommentListFail(String ms) {

    }

    /**
     * After a successful post the dialog is cancelled and both the detail and the comments reload,
     * so the new count appears.
     */
    @Override
    public void showCommentSuccess() {
        dialog.cancel();
        getPicBookDetailInfo(goodsCode, picBookCode);
    }

    /**
     * Without extras, both codes stay null and are still passed to the requests.
     */
    private void init() {
        StatusBarHelper.pretend2BeStatus(this, toolbar, false);
        if (getIntent() != null && getIntent().getExtras() != null) {
            goodsCode = getIntent().getExtras().getString("goodsCode");
            picBookCode = getIntent().getExtras().getString("picBookCode");
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        picJugeRecyclerView.setHasFixedSize(true);
        picJugeRecyclerView.setNestedScrollingEnabled(false);
        picJugeRecyclerView.setLayoutManager(linearLayoutManager);
        picJugeRecyclerView.addItemDecoration(new DividerItemView(this, 0,
                getResources().getColor(R.color.transparent), 0f));
        // The comment adapter starts with an empty list; showGetCommentListSuc replaces its data.
        adapter = new PicJugeListAdapter(new ArrayList<>());
        picJugeRecyclerView.setHasFixedSize(true);
        picJugeRecyclerView.setNestedScrollingEnabled(false);
        picJugeRecyclerView.setAdapter(adapter);

        //预览banner
        mPreBannerQuickAdapter = new PreBannerQuickAdapter(this);
        // Horizontal preview strip. Its adapter also receives picPhotoBrowseView in
        // bindPicBookDetailInfo.
        LinearLayoutManager linearLayoutManagerPre = new LinearLayoutManager(this);
        linearLayoutManagerPre.setOrientation(RecyclerView.HORIZONTAL);
        preRecyclerView.setLayoutManager(linearLayoutManagerPre);
        preRecyclerView.setAdapter(mPreBannerQuickAdapter);
        preRecyclerView.setHasFixedSize(true);
        preRecyclerView.setNestedScrollingEnabled(false);
        preRecyclerView.addItemDecoration(new OffsetItemDecoration(0, 14));

        //推荐banner
        mRecommendBannerQuickAdapter = new RecommendBannerQuickAdapter(null);
        // The recommendation adapter starts with null data and is filled only when the detail
        // carries recommendations.
        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendRecyclerView.addItemDecoration(new DividerItemView(this, 0,
                getResources().getColor(R.color.transparent), 10));
        recommendRecyclerView.setHasFixedSize(true);
        recommendRecyclerView.setNestedScrollingEnabled(false);
        recommendRecyclerView.setAdapter(mRecommendBannerQuickAdapter);

        // The toolbar starts transparent with a hidden title; the scroll listener below fades both
        // in.
        title.setTextColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        toolbar.setClickListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setAlpha(0);
        // 随滚动渐变 Toolbar 背景与标题透明度
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // h is 230dp in pixels, and color is the toolbar colour with its alpha byte cleared,
            // so an alpha can be OR-ed in. Fading stops once the last recorded position reaches h.
            // The next event then records the raw position, and fading resumes on the event after
            // that if the view is back under h.
            private int mScrollY = 0;
            private int lastScrollY = 0;
            private int h = DensityUtil.dp2px(230);
            private int color = Color.parseColor("#6E52E1") & 0x00ffffff;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                       int oldScrollY) {
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY);
                    mScrollY = scrollY > h ? h : scrollY;
                    // Shift binds looser than * and /, so the alpha is computed first. Example: h
                    // = 690 and scrollY = 345 give 255*345/690 = 127, so the background is
                    // 0x7F6E52E1 and the title alpha is 0.5.
                    toolbar.setBackgroundColor(255 * mScrollY / h << 24 | color);   //Toolbar 背景
                    title.setAlpha(1f * mScrollY / h);
                }
                lastScrollY = scrollY;
            }
        });
    }

    /**
     * Builds an "ELLA_COIN" order, not a book order, for one unit of the goods code the dialog
     * reported. It pays with "WX_PAY" for type 0 and "ALIPAY" otherwise. The type is stored first,
     * so showEllaPaySucess can tell this response from a balance purchase.
     */
    private void doThirdPay(int indexType, String goodsCode) {
        this.indexType = indexType;
        HttpOrderRequest request = new HttpOrderRequest();
        HttpAliRequest detailsInfo = new HttpAliRequest();
        detailsInfo.setGoodsNo(goodsCode);
        detailsInfo.setGoodsNum(1);
        List<HttpAliRequest> details = new ArrayList<>();
        details.add(detailsInfo);
        request.setOrderDetails(details);
        request.setOrderType("ELLA_COIN");
        if (indexType == 0) {
            request.setPayMethod("WX_PAY");
        } else {
            request.setPayMethod("ALIPAY");
        }
        getPresenter().doReEllaCoinRecharge(this, request, indexType);
    }

    /**
     * Buys this screen's goodsCode directly from the account balance as a "BOOK" order paid with
     * "ELLA_COIN". indexType 2 marks it for showEllaPaySucess.
     */
    private void doEllaCoinPay() {
        indexType = 2;
        showProgress();
        HttpOrderRequest request = new HttpOrderRequest();
        request.setPayMethod("ELLA_COIN");
        request.setOrderType("BOOK");
        List<HttpAliRequest> details = new ArrayList<>();
        HttpAliRequest bean = new HttpAliRequest();
        bean.setGoodsNo(goodsCode);
        bean.setGoodsNum(1);
        details.add(bean);
        request.setOrderDetails(details);
        getPresenter().doEllaPayAction(this, request);
    }

    /**
     * For indexType 2 the purchase is complete: the dialog closes, the cached balance is reduced
     * and the detail reloads. For the other types, the response describes a payment that
     * EllaPayHelper carries out: type 0 gets a JSON string of six response fields, and other types
     * get the order number.
     */
    @Override
    public void showEllaPaySucess(HttpOrderResponse response) {
        if (indexType == 2) {
            stopProgress();
            if (orderDialog != null) {
                orderDialog.dismiss();
            }
            orderDialog = null;
            HttpUserInfo httpUserInfo = SPConstantConfig.getHttpUserInfo(this);
            // The subtraction is done in hundredths as ints. Price 12.5 becomes 1250 and balance
            // 30.0 becomes 3000, giving 1750, which is saved back as 17.5 in the cached user info.
            int goodsPrice = (int) (mHttpPicBookDetailInfo.goodsPrice * 100.0);
            int balance = (int) (httpUserInfo.accountDto.balance * 100);
            balance = balance - goodsPrice;
            httpUserInfo.accountDto.balance = balance / 100.0f;
            SPConstantConfig.saveHttpUserInfo(this, httpUserInfo);
            ToastUtils.showCenterToast("支付成功");
            getPicBookDetailInfo(goodsCode, picBookCode);
        } else {
            if (indexType == 0) {
                try {
                    // A JSON error here is only printed, and no payment starts.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appid", response.getAppid());
                    jsonObject.put("sign", response.getSign());
                    jsonObject.put("partnerid", response.getPartnerid());
                    jsonObject.put("prepayid", response.getPrepayid());
                    jsonObject.put("noncestr", response.getNoncestr());
                    jsonObject.put("timestamp", response.getTimestamp());
                    EllaPayHelper.getInstance().doPayAction(indexType, jsonObject.toString(), this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                EllaPayHelper.getInstance().doPayAction(indexType, response.getOrderNo(), this);
            }
        }
    }

    /**
     * Stops the progress indicator, shows the server message and, if an order dialog exists, asks
     * it to show its batch view again.
     */
    @Override
    public void showEllaPayFail(String response) {
        stopProgress();
        ToastUtils.showToast(response);
        if (orderDialog != null) {
            orderDialog.showBatchViewAgain();
        }
    }

    // 支付回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRechargeEvent(RayResultEvent resultEvent) {
        // Only payResultType 1 closes the order dialog and reloads the detail. Any other value
        // leaves the dialog open.
        EllaLog.i("CM TAG", "=======handleRechargeEvent=========");
        if (resultEvent.payResultType == 1) {
            if (orderDialog != null) {
                orderDialog.dismiss();
                orderDialog = null;
            }
            getPicBookDetailInfo(goodsCode, picBookCode);
        }
    }


    /**
     * Used on resume, after a comment and after a payment. It sends the detail request and the
     * comment-list request through the presenter.
     */
    private void getPicBookDetailInfo(String goodsCode, String picBookCode) {
        getPresenter().doGetBookDetailInfoAction(this, goodsCode, picBookCode);
        getPresenter().doGetCommentListAction(this, picBookCode, "1", "3");
    }

    /**
     * The detail is stored before anything else, so the actions can use it even when the detail is
     * null and every view update below is skipped.
     */
    private void bindPicBookDetailInfo(HttpPicBookDetailInfo httpPicBookDetailInfo) {
        mHttpPicBookDetailInfo = httpPicBookDetailInfo;
        if (httpPicBookDetailInfo != null) {
            ImgLoader.getInstance().loadCircleImg(this, RoundedCornersTransformation.CornerType.ALL, 16, httpPicBookDetailInfo.coverUrl, ivBookImg, R.drawable.ic_default_img);
            if (TextUtils.isEmpty(httpPicBookDetailInfo.lexileLevel)) {
                tvLexileLevel.setVisibility(View.GONE);
            } else {
                tvLexileLevel.setVisibility(View.VISIBLE);
                tvLexileLevel.setText(httpPicBookDetailInfo.lexileLevel + "L");
                tvLexileLevel.setBackgroundResource(R.mipmap.icn_lexile);
            }

            toolbar.setText(3, httpPicBookDetailInfo.bookName);
            tvBookName.setText(httpPicBookDetailInfo.bookName);

            if (!TextUtils.isEmpty(httpPicBookDetailInfo.forAge)) {
                tvBookAge.setVisibility(View.VISIBLE);
                // Example: forAge "3,6" shows "建议年龄段3-6岁", while a single value "4" shows
                // "建议年龄段4-4岁".
                String[] forAge = httpPicBookDetailInfo.forAge.split(",");
                if (forAge != null && forAge.length >= 0) {
                    if (forAge.length > 1) {
                        tvBookAge.setText("建议年龄段" + forAge[0] + "-" + forAge[1] + "岁");
                    } else {
                        tvBookAge.setText("建议年龄段" + forAge[0] + "-" + forAge[0] + "岁");
                    }
                }
            } else {
                tvBookAge.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(httpPicBookDetailInfo.tags)) {
                tagContainer.setVisibility(View.VISIBLE);
                String[] tagArrays = httpPicBookDetailInfo.tags.split(",");
                List<String> tags = Arrays.asList(tagArrays);
                tagContainer.setTags(tags);
            } else {
                tagContainer.setVisibility(View.GONE);
            }
            // Example: goodsPrice 12.5 gives "12.5 咿啦币". Both spans cover characters 0 to 4, the
            // price digits, which get the bold typeface and a 25dip size.
            String textPrice = httpPicBookDetailInfo.goodsPrice + " 咿啦币";
            SpannableString spannableString = new SpannableString(textPrice);
            spannableString.setSpan(new EllaBoldFontTypefaceSpan(textPrice, EllaFontUtils.getEllaBoldTypeface(this)), 0, String.valueOf(httpPicBookDetailInfo.goodsPrice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(25, true), 0, String.valueOf(httpPicBookDetailInfo.goodsPrice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvBookStone.setText(spannableString);
            tvBookFrom.setText(httpPicBookDetailInfo.readeCount + "人读过");

            expandBookDes.setText(httpPicBookDetailInfo.description);
            //banner展示 将视频跟banner合并
            List<PreBannerEntity> bannerList = new ArrayList<>();

            // The video entity carries an empty image URL and goes first; each preview image
            // follows with an empty video URL.
            if (!TextUtils.isEmpty(httpPicBookDetailInfo.videoUrl)) {
                PreBannerEntity preBannerEntity = new PreBannerEntity("", httpPicBookDetailInfo.videoUrl);
                bannerList.add(preBannerEntity);
            }
            //图片展示
            List<PreBannerEntity> bannerImageList = new ArrayList<>();
            if (httpPicBookDetailInfo.preImage != null && httpPicBookDetailInfo.preImage.size() > 0) {
                for (String coverUrl : httpPicBookDetailInfo.preImage) {
                    PreBannerEntity preBannerEntity = new PreBannerEntity(coverUrl, "");
                    bannerImageList.add(preBannerEntity);
                }
            }
            bannerList.addAll(bannerImageList);
            if (bannerList.size() > 0) {
                llPreview.setVisibility(View.VISIBLE);
                mPreBannerQuickAdapter.replaceData(bannerList, picPhotoBrowseView);
            } else {
                llPreview.setVisibility(View.GONE);
            }
            //推荐展示
            if (httpPicBookDetailInfo.levelRecommend != null
                    && httpPicBookDetailInfo.levelRecommend.size() > 0) {
                // An empty or missing recommendation list leaves the adapter's earlier items in
                // place.
                mRecommendBannerQuickAdapter.replaceData(httpPicBookDetailInfo.levelRecommend);
            }

            picJugeCopy.setText("版权所有: " + httpPicBookDetailInfo.bookPressName);
            picJugeAuthor.setText("绘者: " + httpPicBookDetailInfo.painting);
            picJugeAuthor1.setText("作者: " + httpPicBookDetailInfo.authorText);
            picJugeAuthor2.setText("美术: " + httpPicBookDetailInfo.picHandle);
            picJugeAuthor3.setText("动画设计: " + httpPicBookDetailInfo.interactionEffect);
            picJugeAuthor4.setText("音频: " + httpPicBookDetailInfo.radioMan);
            picJugeAuthor5.setText("审校: " + httpPicBookDetailInfo.reviewerMan);
            // A bought book shows the read button; otherwise the try-read area is shown instead.
            if (httpPicBookDetailInfo.isBuy) {
                llTestRead.setVisibility(View.GONE);
                picReadTextView.setVisibility(View.VISIBLE);
                initPicReadTextView();
            } else {
                llTestRead.setVisibility(View.VISIBLE);
                picReadTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Forces the read button visible with the text "阅读", whether or not the book is bought, so
     * download states can be shown on it.
     */
    private void initPicReadTextView() {
        llTestRead.setVisibility(View.GONE);
        picReadTextView.setVisibility(View.VISIBLE);
        picReadTextView.setText("阅读");
    }

    /**
     * Restores the button pair that matches isBuy after a download state has forced the read
     * button visible. It does nothing before the detail loads.
     */
    public void refreshRead() {
        if (mHttpPicBookDetailInfo != null) {
            if (mHttpPicBookDetailInfo.isBuy) {
                llTestRead.setVisibility(View.GONE);
                picReadTextView.setVisibility(View.VISIBLE);
                initPicReadTextView();
            } else {
                llTestRead.setVisibility(View.VISIBLE);
                picReadTextView.setVisibility(View.GONE);
            }
        }
    }

    //获取币
    @Override
    public void showGetCoinConfigFail(String m) {
        // Stops the progress indicator and shows the failure message.
        stopProgress();
        ToastUtils.showCenterToast(m);
    }

    //获取币配置成功
    @Override
    public void showGetCoinConfigSuc(List<HttpCoin> httpCoins) {
        // The coin list is passed on only while an order dialog is open. It travels with the
        // cached balance in an EllaRechargeEvent given straight to the dialog.
        stopProgress();
        if (orderDialog != null) {
            HttpUserInfo userInfo = SPConstantConfig.getHttpUserInfo(this);
            EllaRechargeEvent event = new EllaRechargeEvent();
            event.balance = userInfo.accountDto.balance + "";
            event.list = httpCoins;
            orderDialog.showEllaConfig(event);
        }
    }

    //eventbus刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeLoadingEvent(EllaRechargeEvent event) {
        // Any EllaRechargeEvent posted on the bus makes the presenter load the coin config. The
        // answer arrives at showGetCoinConfigSuc or showGetCoinConfigFail.
        getPresenter().loadEllaConfig(this);
    }
}
