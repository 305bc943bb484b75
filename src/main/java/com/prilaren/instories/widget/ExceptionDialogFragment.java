/*
 * Builds an alert dialog from a title and message kept in the fragment arguments, with an OK
 * button that only dismisses it.
 */
package com.prilaren.instories.widget;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the user that something could not be used: a title, a message and an OK button.
 */
public class ExceptionDialogFragment extends DialogFragment {

    public static ExceptionDialogFragment newInstance(String title, String message) {
        ExceptionDialogFragment fragment = new ExceptionDialogFragment();
        // Arguments, unlike fields, are restored when the system recreates the fragment, so the
        // text survives rotation.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without newInstance.
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
