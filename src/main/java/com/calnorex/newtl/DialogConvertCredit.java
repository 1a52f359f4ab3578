/*
 * Confirmation dialog for converting points. It inflates its layout into an AlertDialog, and each
 * of its two buttons reports the choice to the hosting ConvertPointsActivity, true for ok and
 * false for dismiss, then closes the dialog.
 */
package com.calnorex.newtl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DialogConvertCredit extends DialogFragment {
    TextView convetabletxtv;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v=inflater.inflate(R.layout.convert_credit_dialog,null);
        builder.setView(v);
        final Button ok=(Button)v.findViewById(R.id.convcredit_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ConvertPointsActivity)getActivity()).onUserSelectValue(true);
                // The dialog closes only after the host has handled the answer.
                DialogConvertCredit.this.dismiss();
            }
        });
        final Button dismiss=(Button)v.findViewById(R.id.convcredit_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ConvertPointsActivity)getActivity()).onUserSelectValue(false);
                DialogConvertCredit.this.dismiss();
            }
        });
        return builder.create();
    }
}
