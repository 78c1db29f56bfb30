/*
 * Shows one picture book's reviews in a paged list with pull-to-refresh and load-more, and lets a
 * reader who finished the book write a text or voice review. Every list request goes through
 * doGetData to the presenter, whose showGetCommentListSuc or showGetCommentListFail callback stops
 * the progress and indicators and, on success, replaces or appends rows and advances pageIndex.
 * The isLoading flag is set before each list request and cleared in those callbacks, so refresh
 * and load-more skip while a request runs. A posted review closes the dialog and reloads from page
 * 1.
 */
package obdeto.juge;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ellabook.netwrok.bean.order.HttpOrderResponse;
import com.ellabook.netwrok.bean.profile.HttpJuge;
import com.ellabook.netwrok.http.EllaHttpService;
import com.ellabook.netwrok.http.HttpServiceCallBack;
import com.ellabook.project.base.mvp.EllaBaseActivity;
import com.ellabook.project.base.trade.HttpCoin;
import com.ellabook.project.base.ui.StatusBarHelper;
import com.ellabook.project.base.ui.theme.widget.DividerItemView;
import com.ellabook.project.base.ui.theme.widget.Toolbar;
import com.ellabook.project.base.user.UserInfoProvider;
import com.ellabook.project.base.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import obdeto.PicRouteConfig;
import obdeto.data.HttpPicBookDetailInfo;
import obdeto.detail.EllaCommentDialog;
import obdeto.detail.PicBookDetailContract;
import obdeto.detail.PicBookDetailPresent;
import obdeto.picbook.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/picbook/jugelist")
public class PicbookJugeActivity extends EllaBaseActivity<PicBookDetailContract.IPresent> implements PicBookDetailContract.IView {
    Toolbar picToolBar;
    RecyclerView picJugeList;
    SmartRefreshLayout smartRefresh;
    private EllaCommentDialog dialog = null;
    private PicJugeListAdapter adapter;
    /**
     * pageIndex is the 1-based page to request next; pageIndexAll is the total page count from the
     * last successful response and stays 0 until the first one arrives.
     */
    private int pageIndex = 1, pageSize = 20, pageIndexAll = 0;
    private String picBookCode;
    private String picBookName;
    /**
     * Read and written through the synchronized accessors below; true from just before a list
     * request until its result callback runs.
     */
    private boolean isLoading = false;
    /**
     * Read from the intent; until it is true the write action only shows a toast.
     */
    private boolean isReadFinish = false;

    public synchronized boolean isLoading() {
        return isLoading;
    }

    public synchronized void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    protected PicBookDetailContract.IPresent createPresenter() {
        return new PicBookDetailPresent(this);
    }

    private void injectView() {
        picToolBar = findViewById(R.id.picToolBar);
        picJugeList = findViewById(R.id.picJugeList);
        smartRefresh = findViewById(R.id.smartRefresh);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picbook_juge_list);

        this.injectView();

        StatusBarHelper.toolbarStatusWithElevation(this, picToolBar);
        StatusBarHelper.setStatusTextColor(true, this);

        picToolBar.enableNavigation(R.mipmap.mine_icon_back);
        picToolBar.setClickListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        picToolBar.setText(4, getString(R.string.pic_write_juge));
        picToolBar.setTextColor(4, "#7C70E6");
        picToolBar.setClickListener(4, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: finished reading, then login, and only then is the dialog
                // prepared.
                if (!isReadFinish) {
                    ToastUtils.showCenterToast("需要完整阅读后评价图书");
                    return;
                }
                if (!UserInfoProvider.isLogin()) {
                    PicRouteConfig.getInstance().getRouter().routerLogin(PicbookJugeActivity.this);
                    return;
                }

                // One dialog is created on the first tap and reused; showCommentSuccess closes
                // this same dialog after posting.
                if (dialog == null) {
                    dialog = new EllaCommentDialog(PicbookJugeActivity.this);
                }
                dialog.setOnPostCommentListner(new EllaCommentDialog.PostCommentListner() {
                    @Override
                    public void onPostComment(String content) {
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showToast("请输入评价");
                            return;
                        }

                        // Text reviews are posted with type "TEXT", the value PicJugeListAdapter
                        // shows as text.
                        getPresenter().doCommentAction(PicbookJugeActivity.this, picBookCode, picBookName, "BOOK", content, "TEXT");
                    }

                    @Override
                    public void onPostVoice(String path) {
                        showProgress();
                        // A voice review is uploaded first; the string the upload returns becomes
                        // the review content, posted with type "VOICE", which PicJugeListAdapter
                        // plays as audio.
                        EllaHttpService.getInstance(PicbookJugeActivity.this).upLoadFile(null, path, new HttpServiceCallBack<String>() {
                            @Override
                            public void onHttpServiceFinished(String s) {
                                stopProgress();
                                getPresenter().doCommentAction(PicbookJugeActivity.this, picBookCode, picBookName, "BOOK", s, "VOICE");
                            }

                            @Override
                            public void onHttpServiceError(int errorCode, String errorMsg) {
                                stopProgress();
                                ToastUtils.showToast("上传失败");
                            }
                        });
                    }
                });
                RxPermissions rxPermissions = new RxPermissions(PicbookJugeActivity.this);
                // RxPermissions emits one boolean that is true only when all three permissions are
                // granted, so any refusal leaves the dialog hidden.
                rxPermissions.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    dialog.show();
                                }
                            }
                        });
            }
        });

        // The intent must carry extras: resId is the book code sent with every list and review
        // request.
        picBookCode = getIntent().getExtras().getString("resId");
        picBookName = getIntent().getExtras().getString("bookName");
        isReadFinish = getIntent().getExtras().getBoolean("isReadFinish", false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        picJugeList.setLayoutManager(linearLayoutManager);
        picJugeList.addItemDecoration(new DividerItemView(this, 0, getResources().getColor(R.color.transparent), 0));
        adapter = new PicJugeListAdapter(new ArrayList<>());
        picJugeList.setAdapter(adapter);

        // The first page is requested with the flag already set, so a load-more during that
        // request is ignored.
        setLoading(true);
        doGetData();


        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: a first response with totalPage 3 leaves pageIndex 2, pages 2 and 3
                // load, and after page 3 pageIndex is 4 > 3. Before any response pageIndexAll is
                // 0, so load-more reports no more data.
                if (pageIndex > pageIndexAll) {
                    // The footer closes after one second here instead of at once.
                    smartRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            smartRefresh.finishLoadMore();
                        }
                    }, 1000);
                    ToastUtils.showToast(getString(R.string.picbook_no_more_data));
                    return;
                }
                // The running request's callback finishes the footer, so returning here leaves it
                // open until then.
                if (isLoading()) {
                    return;
                }
                setLoading(true);
                doGetData();
            }
        });
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initLoading();
            }
        });
    }

    /**
     * A refresh during a running request only closes the refresh header; otherwise the list
     * restarts from page 1, while pageIndexAll keeps the old total until the new response.
     */
    private void initLoading() {
        if (isLoading()) {
            smartRefresh.finishRefresh();
            return;
        }
        setLoading(true);
        pageIndex = 1;
        doGetData();
    }

    private void doGetData() {
        showProgress();
        getPresenter().doGetCommentListAction(this, picBookCode, pageIndex + "", pageSize + "");
    }

    @Override
    public void showGetBookDetailInfoSuc(HttpPicBookDetailInfo httpPicBookDetailInfo) {

    }

    @Override
    public void showGetBookDetailInfoFail(String msg) {
        // Clears the flag so list requests can start again.
        setLoading(false);
        showMessage(msg);
    }

    @Override
    public void showGetCommentListSuc(HttpJuge result) {
        setLoading(false);
        pageIndexAll = result.totalPage;
        stopProgress();
        // pageIndex 1 means a refresh or the first load, so the rows are replaced; any later page
        // is appended.
        if (pageIndex == 1) {
            smartRefresh.finishRefresh();
            adapter.replaceData(result.list);
        } else {
            smartRefresh.finishLoadMore();
            adapter.addData(result.list);
        }
        // Advanced only on success, so a failed page is requested again by the next load-more.
        pageIndex++;
    }

    @Override
    public void showGetCommentListFail(String msg) {
        setLoading(false);
        // Both indicators are finished because the failed request may have come from either a
        // refresh or a load-more.
        smartRefresh.finishRefresh();
        smartRefresh.finishLoadMore();
        stopProgress();
        showMessage(msg);
    }

    @Override
    public void showCommentSuccess() {
        // Reloads from page 1 so the new review appears; if a list request is still running,
        // initLoading skips the reload.
        dialog.cancel();
        initLoading();
    }

    /**
     * This screen starts no pay or coin request, so this and the contract callbacks below do
     * nothing.
     */
    @Override
    public void showEllaPaySucess(HttpOrderResponse response) {

    }

    @Override
    public void showEllaPayFail(String response) {

    }


    @Override
    public void showGetCoinConfigFail(String m) {

    }

    @Override
    public void showGetCoinConfigSuc(List<HttpCoin> httpCoins) {

    }
}
