/*
 * Shows a three-column grid of a logged-in user's bought picture books and lets the user select,
 * batch-download or batch-delete them. The list is requested through the presenter on every resume
 * and on pull-to-refresh; the presenter answers through showGetPicBookList or
 * showGetPicBookListFail. The bound list is kept in mHttpPicBookInfos, and each item's selectType
 * field is the selection state that select-all, delete and download all read or write. Results go
 * out over EventBus: an HttpPicBookInfo marker after each bind, and EditDoneEvent whenever editing
 * should end.
 */
package obdeto.list;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellabook.project.base.async.Executors;
import com.ellabook.project.base.mvp.EllaBaseFragment;
import com.ellabook.project.base.ui.theme.dialog.DialogFactory;
import com.ellabook.project.base.ui.theme.widget.DividerItemView;
import com.ellabook.project.base.ui.theme.widget.empty.EllaEmptyView2;
import com.ellabook.project.base.ui.theme.widget.empty.EmptyViewHelper;
import com.ellabook.project.base.user.UserInfoProvider;
import com.ellabook.project.base.util.ToastUtils;
import com.ellabook.project.ellareader.book.BookManager;
import com.ellabook.project.ellareader.book.bean.BookContainer;
import com.ellabook.project.ellareader.book.download.BookListDownloadHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import obdeto.EditDoneEvent;
import obdeto.data.HttpPicBookInfo;
import obdeto.picbook.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Views are looked up by id in injectView, so they are null until onCreateView has run.
 */
public class PicBookBuyListFragment extends EllaBaseFragment<PicbookListContract.IPresent> implements PicbookListContract.IView {

    RecyclerView recyclerView;
    SmartRefreshLayout smartRefresh;
    EllaEmptyView2 emptyView;
    TextView tvSelectAllBooks;
    TextView tvDeteleBooks;
    TextView tvDownloadBooks;
    RelativeLayout rlDeleteAll;
    private String levelCode;
    private String type;
    private PicBookBuyItemAdapter mPicBookItemAdapter;
    /**
     * Last list handed to bindPicBookList; the items are the same objects given to the adapter,
     * and their selectType value 1 marks them as selected.
     */
    private List<HttpPicBookInfo> mHttpPicBookInfos;
    /**
     * Scratch lists rebuilt on each download or delete tap from the currently selected items.
     */
    private List<HttpPicBookInfo> mDownHttpPicBookInfos;
    private List<HttpPicBookInfo> mDeleteHttpPicBookInfos;

    @Override
    protected PicbookListContract.IPresent createPresenter() {
        return new PicbookListPresent(this);
    }

    /**
     * Binds views and click handlers; must run before init, which uses smartRefresh and
     * recyclerView.
     */
    private void injectView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        smartRefresh = view.findViewById(R.id.smartRefresh);
        emptyView = view.findViewById(R.id.emptyView);
        tvSelectAllBooks = view.findViewById(R.id.tvSelectAllBooks);
        tvDeteleBooks = view.findViewById(R.id.tvDeteleBooks);
        tvDownloadBooks = view.findViewById(R.id.tvDownloadBooks);
        rlDeleteAll = view.findViewById(R.id.rlDeleteAll);

        view.findViewById(R.id.emptyView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyClicked();
            }
        });

        view.findViewById(R.id.tvSelectAllBooks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllBooks();
            }
        });
        view.findViewById(R.id.tvDeteleBooks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBooks();
            }
        });
        view.findViewById(R.id.tvDownloadBooks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoadBooks();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_picbook_list, container, false);
        injectView(convertView);
        init();
        return convertView;
    }

    /**
     * Reads levelCode and type from the arguments when present, otherwise both stay null and are
     * still passed to the presenter and adapter.
     */
    private void init() {
        if (getArguments() != null) {
            levelCode = getArguments().getString("levelCode");
            type = getArguments().getString("type");
        }
        mDownHttpPicBookInfos = new ArrayList<>();
        mDeleteHttpPicBookInfos = new ArrayList<>();
        smartRefresh.setEnableRefresh(true);
        smartRefresh.setEnableLoadMore(false);
        // A pull refresh reloads without the loading indicator; if the batch-action bar is
        // showing, the select-all control is reset because every item's selection is about to be
        // replaced.
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getPicBookList(levelCode, type, false);
                if (rlDeleteAll.getVisibility() == View.VISIBLE) {
                    tvSelectAllBooks.setSelected(false);
                    tvSelectAllBooks.setText("全选");
                }
            }
        });
        // Grid of 3 columns, spaced by a transparent divider of 15f.
        mPicBookItemAdapter = new PicBookBuyItemAdapter(this, type);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new DividerItemView(getActivity(),
                1, getResources().getColor(R.color.transparent), 15f));
        recyclerView.setAdapter(mPicBookItemAdapter);
    }

    /**
     * Reloads on every resume, so returning from a book or a download screen shows the current
     * purchase list.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPicBookList(levelCode, type, true);
    }

    /**
     * The null check on smartRefresh skips the update if the views were never bound.
     */
    @Override
    public void showGetPicBookList(List<HttpPicBookInfo> httpPicBookInfos) {
        if (smartRefresh != null) {
            smartRefresh.finishRefresh();
            stopProgress();
            bindPicBookList(httpPicBookInfos);
        }
    }

    /**
     * Shows a toast only for a non-empty message, then replaces the grid with a network-error view
     * whose click retries with the loading indicator.
     */
    @Override
    public void showGetPicBookListFail(String msg) {
        if (smartRefresh != null) {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showCenterToast(msg);
            }
            smartRefresh.finishRefresh();
            stopProgress();
            recyclerView.setVisibility(View.GONE);
            EmptyViewHelper.NETWORK_ERROR(emptyView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPicBookList(levelCode, type, true);
                }
            });
        }
    }

    /**
     * When logged out no request is made: the refresh spinner is stopped and a not-logged-in empty
     * view is shown instead.
     */
    public void getPicBookList(String levelCode, String type, boolean isShowLoading) {
        if (UserInfoProvider.isLogin()) {
            getPresenter().doGetPicBookListAction(this, levelCode, type, isShowLoading);
        } else {
            smartRefresh.finishRefresh();
            EmptyViewHelper.NO_LOGIN(emptyView);
        }
    }

    /**
     * Posts a marker HttpPicBookInfo whose picBookCode is "ALL" when there is at least one book
     * and "EMPTY" for null or empty input, so listeners learn whether the list has content.
     */
    private void bindPicBookList(List<HttpPicBookInfo> httpPicBookInfoList) {
        HttpPicBookInfo eventInfo = new HttpPicBookInfo();
        mHttpPicBookInfos = httpPicBookInfoList;
        if (httpPicBookInfoList != null && httpPicBookInfoList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            eventInfo.picBookCode = "ALL";
            mPicBookItemAdapter.addData(httpPicBookInfoList);
        } else {
            eventInfo.picBookCode = "EMPTY";
            recyclerView.setVisibility(View.GONE);
            EmptyViewHelper.NO_BUY_BOOK(emptyView);
        }
        EventBus.getDefault().post(eventInfo);
    }

    void onEmptyClicked() {
        getPicBookList(levelCode, type, true);
    }

    /**
     * Only changes how the select-all control looks, for example when the user has ticked every
     * book one by one; item selections are left unchanged.
     */
    public void selectAllBooksByUser(boolean isSelectAll) {
        tvSelectAllBooks.setSelected(isSelectAll);
        tvSelectAllBooks.postInvalidate();
    }

    /**
     * Toggles select-all: the delete button is enabled only while select-all is on, then every
     * item's selectType is set to match.
     */
    void selectAllBooks() {
        if (tvSelectAllBooks.isSelected()) {
            tvSelectAllBooks.setSelected(false);
            tvDeteleBooks.setEnabled(false);
        } else {
            tvSelectAllBooks.setSelected(true);
            tvDeteleBooks.setEnabled(true);
        }
        updateSelectAll(tvSelectAllBooks.isSelected());
    }

    /**
     * Collects items that are selected and already installed, since only installed books can be
     * removed; does nothing when the list is null or empty.
     */
    void deleteBooks() {
        if (mHttpPicBookInfos != null && mHttpPicBookInfos.size() > 0) {
            if (mDeleteHttpPicBookInfos == null) {
                mDeleteHttpPicBookInfos = new ArrayList<>();
            }
            mDeleteHttpPicBookInfos.clear();
            for (HttpPicBookInfo info : mHttpPicBookInfos) {
                if (info.selectType == 1) {
                    boolean isDownLoad = BookManager.isBookInstalled(info.getBookCode());
                    if (isDownLoad) {
                        mDeleteHttpPicBookInfos.add(info);
                    }
                }
            }
            if (mDeleteHttpPicBookInfos.size() > 0) {
                // The dialog reports button index 0 for cancel and 1 for confirm; any other value
                // is ignored.
                DialogFactory.getTwoButtonDialog(getContext(), "是否删除选中绘本", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                break;
                            case 1:
                                dialog.dismiss();
                                // Copies the selection so that a later tap that rebuilds
                                // mDeleteHttpPicBookInfos cannot change the list the background
                                // loop is walking.
                                final List<HttpPicBookInfo> needDeletes = new ArrayList<>(mDeleteHttpPicBookInfos);
                                // The adapter and RecyclerView are held through soft references;
                                // if the view has been collected, the background task ends after
                                // uninstalling without posting a UI update.
                                final SoftReference<PicBookBuyItemAdapter> srAdapter = new SoftReference<>(mPicBookItemAdapter);
                                final SoftReference<RecyclerView> srView = new SoftReference<>(recyclerView);
                                showProgress();
                                Executors.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Books are uninstalled one after another with the
                                        // synchronous call, so the UI step below runs only after
                                        // all of them are done.
                                        for (HttpPicBookInfo item : needDeletes) {
                                            BookManager.uninstallSync(item);
                                        }
                                        RecyclerView view = srView.get();
                                        if (view != null) {
                                            // View.post moves the refresh back onto the main
                                            // thread, where the adapter can redraw install states
                                            // and the progress indicator can be dismissed before
                                            // editing ends.
                                            view.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PicBookBuyItemAdapter adapter = srAdapter.get();
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                    stopProgress();
                                                    exitEditMode();
                                                }
                                            });
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                }).show(getFragmentManager());
            } else {
                ToastUtils.showCenterToast("没有可以删除的绘本哦~");
            }
        }
    }

    /**
     * Mirrors deleteBooks but picks selected books that are not yet installed; does nothing when
     * the list is null or empty.
     */
    void downLoadBooks() {
        if (mHttpPicBookInfos != null && mHttpPicBookInfos.size() > 0) {
            if (mDownHttpPicBookInfos == null) {
                mDownHttpPicBookInfos = new ArrayList<>();
            }
            mDownHttpPicBookInfos.clear();
            for (HttpPicBookInfo info : mHttpPicBookInfos) {
                if (info.selectType == 1) {
                    boolean isDownLoad = BookManager.isBookInstalled(info.getBookCode());
                    if (!isDownLoad) {
                        mDownHttpPicBookInfos.add(info);
                    }
                }
            }
            if (mDownHttpPicBookInfos.size() > 0) {
                // HttpPicBookInfo is a BookContainer, so the items are copied as they are into the
                // list type the download helper takes.
                List<BookContainer> needDownloads = new ArrayList<>();
                for (HttpPicBookInfo bookInfo : mDownHttpPicBookInfos) {
                    needDownloads.add(bookInfo);
                }
                BookListDownloadHelper bookListDownloadHelper = new BookListDownloadHelper(needDownloads);
                bookListDownloadHelper.start(getActivity());
                exitEditMode(); //批量下载开始后, 退出编辑
            } else {
                ToastUtils.showCenterToast("没有绘本可以下载哦~");
            }
        }
    }

    /**
     * Returns 0 for both a null and an empty list.
     */
    public int getPicBookInfoSize() {
        if (mHttpPicBookInfos != null && mHttpPicBookInfos.size() > 0) {
            return mHttpPicBookInfos.size();
        }
        return 0;
    }

    public void showDeleteAllLayout(boolean isShow) {
        if (isShow) {
            rlDeleteAll.setVisibility(View.VISIBLE);
        } else {
            rlDeleteAll.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the edit-icon state to the adapter and redraws every row.
     */
    public void updateEditImgVisiable(int visiableState) {
        if (mPicBookItemAdapter != null) {
            mPicBookItemAdapter.updateEditImgVisiable(visiableState);
            mPicBookItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets selectType to 1 or 0 on every bound item, then calls updateEditImgVisiable(1) so the
     * rows redraw with the new selection; nothing happens before a list has been bound.
     */
    public void updateSelectAll(boolean isSelectAll) {
        if (mHttpPicBookInfos != null) {
            for (HttpPicBookInfo httpPicBookInfo : mHttpPicBookInfos) {
                if (isSelectAll) {
                    httpPicBookInfo.selectType = 1;
                } else {
                    httpPicBookInfo.selectType = 0;
                }
            }
            updateEditImgVisiable(1);
        }
    }

    /**
     * Only stores the code; the next load, on resume or refresh, uses it.
     */
    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    /**
     * 退出编辑
     */
    public void exitEditMode() {
        // Listeners of EditDoneEvent take care of leaving edit mode; this fragment only posts the
        // event.
        EventBus.getDefault().post(new EditDoneEvent());
    }
}
