/*
 * Shows a three-column grid of picture books for the level code and type read from the fragment
 * arguments. Fetches go through the presenter from createPresenter, and results come back through
 * showGetPicBookList or showGetPicBookListFail. The list is loaded on every onResume, on
 * pull-to-refresh without a separate loading indicator, and through refresh(), which item holders
 * call when a book is withdrawn. An empty result shows either a prompt to take the level test, on
 * a recommend list for a user without a level, or a plain no-data view. A failure shows a
 * network-error view with retry.
 */
package obdeto.list;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ellabook.barrier.BarrierConfig;
import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.base.mvp.EllaBaseFragment;
import com.ellabook.project.base.storage.SPConstantConfig;
import com.ellabook.project.base.storage.SPSaveManager;
import com.ellabook.project.base.ui.theme.widget.DividerItemView;
import com.ellabook.project.base.ui.theme.widget.empty.EllaEmptyView2;
import com.ellabook.project.base.ui.theme.widget.empty.EmptyViewHelper;
import com.ellabook.project.base.user.UserInfoProvider;
import com.ellabook.project.base.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import obdeto.PicRouteConfig;
import obdeto.data.HttpPicBookInfo;
import obdeto.picbook.R;

import java.util.List;

/**
 * 书籍列表
 */
public class PicBookAllListFragment extends EllaBaseFragment<PicbookListContract.IPresent> implements PicbookListContract.IView {

    RecyclerView recyclerView;
    SmartRefreshLayout smartRefresh;
    EllaEmptyView2 emptyView;

    TextView tvSelectAllBooks, tvDeteleBooks, tvDownloadBooks;
    View rlDeleteAll;

    /**
     * Created in init; it receives each loaded list and passes this fragment on to the item
     * holders.
     */
    private PicBookAllItemAdapter mPicBookItemAdapter;

    /**
     * Sent with every fetch; it comes from the arguments or from setLevelCode.
     */
    private String levelCode;

    private String type;

    /**
     * Chooses which empty state is shown and whether a tap on the empty view reloads.
     */
    private boolean isRecommend;

    public PicBookAllListFragment() {
    }

    @Override
    protected PicbookListContract.IPresent createPresenter() {
        return new PicbookListPresent(this);
    }

    private void injectView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        smartRefresh = view.findViewById(R.id.smartRefresh);
        emptyView = view.findViewById(R.id.emptyView);
        tvSelectAllBooks = view.findViewById(R.id.tvSelectAllBooks);
        tvDeteleBooks = view.findViewById(R.id.tvDeteleBooks);
        tvDownloadBooks = view.findViewById(R.id.tvDownloadBooks);
        rlDeleteAll = view.findViewById(R.id.rlDeleteAll);
        // A tap on the empty view goes through onEmptyClicked, which may decide not to reload.
        view.findViewById(R.id.emptyView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyClicked();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View convertView = inflater.inflate(R.layout.fragment_picbook_list, container, false);
        injectView(convertView);
        // init must run after injectView, since it uses smartRefresh and recyclerView.
        init();
        return convertView;
    }

    private void init() {

        // Without arguments, levelCode and type stay null and isRecommend stays false; fetches are
        // still made with these values.
        if (getArguments() != null) {
            levelCode = getArguments().getString("levelCode");
            type = getArguments().getString("type");
            isRecommend = getArguments().getBoolean("isRecommend");
        }

        smartRefresh.setEnableRefresh(true);
        // Only pull-to-refresh is offered; no paging request is made here.
        smartRefresh.setEnableLoadMore(false);
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Passes false because the refresh header already shows its own progress.
                getPicBookList(levelCode, type, false);
            }
        });
        mPicBookItemAdapter = new PicBookAllItemAdapter(getContext(), type, this);
        // The decoration adds transparent 15.0f gaps between cells of the three-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new DividerItemView(getActivity(), 1,
                getResources().getColor(R.color.transparent), 15.0f));
        recyclerView.setAdapter(mPicBookItemAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here refreshes the list each time the fragment returns to the foreground, for
        // example after leaving the detail page.
        getPicBookList(levelCode, type, true);
    }


    public void refresh() {
        getPicBookList(levelCode, type, true);
    }


    @Override
    public void showGetPicBookList(List<HttpPicBookInfo> httpPicBookInfos) {
        // smartRefresh is null until onCreateView has injected the views, so a result arriving
        // earlier is ignored.
        if (smartRefresh != null) {
            smartRefresh.finishRefresh();
            stopProgress();
            bindPicBookList(httpPicBookInfos);
        }
    }

    @Override
    public void showGetPicBookListFail(String msg) {
        if (smartRefresh != null) {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showCenterToast(msg);
            }
            smartRefresh.finishRefresh();
            stopProgress();

            // The grid is hidden and the empty view turns into a network-error view whose retry
            // fetches with the loading indicator.
            recyclerView.setVisibility(View.GONE);
            EmptyViewHelper.NETWORK_ERROR(emptyView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPicBookList(levelCode, type, true);
                }
            });
        }
    }

    public void getPicBookList(String levelCode, String type, boolean isShowLoading) {
        getPresenter().doGetPicBookListAction(this, levelCode, type, isShowLoading);
    }

    private void bindPicBookList(List<HttpPicBookInfo> httpPicBookInfoList) {
        // A non-empty list shows the grid and goes to the adapter; a null or empty list leads to
        // one of the empty states.
        if (httpPicBookInfoList != null && httpPicBookInfoList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mPicBookItemAdapter.addData(httpPicBookInfoList);
        } else {
            recyclerView.setVisibility(View.GONE);
            String userLevel = SPConstantConfig.getUserLevel(ApplicationHolder.getContext());
            // A user counts as tested when the stored level is non-empty and not "0"; a stored ""
            // or "0" means untested.
            boolean isPingced = !TextUtils.isEmpty(userLevel) && !userLevel.equals("0");
            // Only a recommend list for an untested user gets the prompt that leads to
            // goLexiClick.
            if (isRecommend && !isPingced) {
                EmptyViewHelper.NO_RECOMMEND_BOOK(emptyView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goLexiClick();
                    }
                });
            } else {
                EmptyViewHelper.NO_DATA(emptyView);
            }
        }
    }


    /**
     * This only stores the value; the next fetch from onResume, refresh or pull-to-refresh uses
     * it.
     */
    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    void onEmptyClicked() {
        if (isRecommend) {
            // On a recommend list, a tap reloads only when levelCode is set and not "0"; for
            // example, with levelCode "0" the tap does nothing.
            if (!TextUtils.isEmpty(levelCode) && !"0".equals(levelCode)) {
                getPicBookList(levelCode, type, true);
            }
        } else {
            getPicBookList(levelCode, type, true);
        }

    }


    void goLexiClick() {
        // Users who are not logged in are sent to login and stop here, since the page URL needs
        // their session token.
        if (!UserInfoProvider.isLogin()) {
            PicRouteConfig.getInstance().getRouter().routerLogin(getActivity());
            return;
        }
        String token = SPSaveManager.getInstance(getContext()).getInfo("session_key");
        // Appends levelCode=0, isLogin=1 and the stored session token to the base URL as query
        // parameters, each joined with "&".
        StringBuffer webStringBuffer = new StringBuffer(BarrierConfig.WEBVIEW_LEXI_INDRODUCE_URL);
        webStringBuffer.append("&" + "levelCode=" + "0");
        webStringBuffer.append("&" + "isLogin=" + "1");
        webStringBuffer.append("&" + "token=" + token);

        // Opens the interaction webview with pageType 1, the built URL and a fixed title.
        ARouter.getInstance().build(Uri.parse("/webview/webview_interaction")).withInt("pageType", 1)
                .withString("reqWebUrl", webStringBuffer.toString())
                .withString("title", "蓝思分级内容")
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation();
    }

}
