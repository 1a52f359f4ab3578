/*
 * One-button message dialog: the caller puts the message under the argument key text, it is shown
 * as the title, and the single button only dismisses the dialog.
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

public class DilogGeneric extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v=inflater.inflate(R.layout.generic_dialog,null);
        builder.setView(v);

        TextView txtv=(TextView)v.findViewById(R.id.generic_txtv_title);
        // Arguments must be set before the dialog is created, or getArguments returns null here
        // and this line throws.
        txtv.setText(getArguments().getString("text"));

        Button btnok=(Button)v.findViewById(R.id.generic_btn_dismiss);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DilogGeneric.this.dismiss();
            }
        });
        return builder.create();
    }
}
