/*
 * A DialogFragment that builds its AlertDialog from fields set through the nested DialogBuilder.
 * The builder writes straight into one DialogHelper instance, and build returns that same
 * instance, so each builder yields one dialog. onCreateDialog reads the fields when the fragment
 * is shown, and show(manager) adds the fragment under a fixed tag.
 */
package com.ellabook.project.base.ui.theme.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A prompt shown as an AlertDialog: title, message or a custom view, and up to two buttons. The
 * button listeners get the dialog. The values live in this instance (not restored after the
 * process is killed).
 */
public class DialogHelper extends DialogFragment {

    private String title;
    private String message;
    private View customView;
    /**
     * A null name leaves that button out; a null listener leaves a button that only dismisses the
     * dialog.
     */
    private String positiveName;
    private String negativeName;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /** 0: centred, 1: at the bottom of the screen. */
    private int popType;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Fields the builder never set are still null when they are passed here.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setView(customView);
        if (positiveName != null) {
            builder.setPositiveButton(positiveName, positiveListener);
        }
        if (negativeName != null) {
            builder.setNegativeButton(negativeName, negativeListener);
        }
        AlertDialog dialog = builder.create();
        // Any popType other than 1 leaves the window at its default centred gravity; the gravity
        // is set before the dialog is returned to be shown.
        if (popType == 1) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    public void show(FragmentManager manager) {
        // Every DialogHelper uses this same tag, so a tag lookup cannot tell two shown instances
        // apart.
        show(manager, "DialogHelper");
    }

    public static class DialogBuilder {

        /**
         * Created eagerly: every setter writes into this one instance and build hands it out, so a
         * setter called after build still changes the returned dialog.
         */
        private final DialogHelper helper = new DialogHelper();

        /**
         * The context is not kept; onCreateDialog uses the fragment's own context once it is
         * attached.
         */
        public DialogBuilder(Context context) {
        }

        public DialogBuilder setTitle(String title) {
            helper.title = title;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            helper.message = message;
            return this;
        }

        public DialogBuilder setPositiveBtnName(String name, DialogInterface.OnClickListener listener) {
            helper.positiveName = name;
            helper.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeBtnName(String name, DialogInterface.OnClickListener listener) {
            helper.negativeName = name;
            helper.negativeListener = listener;
            return this;
        }

        public DialogBuilder setCustomView(View view) {
            helper.customView = view;
            return this;
        }

        /**
         * Only 1 changes anything, moving the dialog to the bottom of the screen.
         */
        public DialogBuilder setPopType(int popType) {
            helper.popType = popType;
            return this;
        }

        public DialogHelper build() {
            return helper;
        }
    }
}
