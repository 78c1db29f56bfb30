/*
 * Gives each page one lazily created presenter and one reusable loading dialog; subclasses supply
 * createPresenter, and onDestroy closes a showing dialog.
 */
package com.ellabook.project.base.mvp;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

import com.ellabook.project.base.util.ToastUtils;

/**
 * Base screen of an MVP page: holds the presenter and shows the loading dialog and messages.
 */
public abstract class EllaBaseActivity<P> extends FragmentActivity {

    private P presenter;
    private ProgressDialog progressDialog;

    protected abstract P createPresenter();

    /** The presenter, created on first use. */
    public P getPresenter() {
        // createPresenter runs once per activity instance, unless it returns null, in which case
        // the next call tries again.
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    public void showProgress() {
        // The dialog is built on first use and kept, so later calls show the same one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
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
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so it is not left showing on a finished
        // activity.
        stopProgress();
        super.onDestroy();
    }
}
