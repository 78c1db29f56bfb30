/*
 * Builds a one-button AlertDialog from a string resource each time the fragment creates its
 * dialog; since it holds no state, it comes back the same after recreation.
 */
package com.ellabook.project.ellareader.ui.read;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.ellabook.project.ellareader.R;

/**
 * Tells the user that the book has been taken off the shelf.
 */
public class BookOffShelvesDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.book_offshelves_please_get_out)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
