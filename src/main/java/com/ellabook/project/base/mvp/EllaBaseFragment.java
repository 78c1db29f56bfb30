package com.ellabook.project.base.mvp;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import com.ellabook.project.base.util.ToastUtils;

/**
 * Base fragment of an MVP page: holds the presenter and shows the loading dialog and messages.
 */
public abstract class EllaBaseFragment<P> extends Fragment {

    private P presenter;
    private ProgressDialog progressDialog;

    protected abstract P createPresenter();

    /** The presenter, created on first use. */
    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireActivity());
            progressDialog.setMessage("加载中...");
        }
        progressDialog.show();
    }

    public void stopProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMessage(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the activity of this view; a later view gets a new one.
        stopProgress();
        progressDialog = null;
        super.onDestroyView();
    }
}
