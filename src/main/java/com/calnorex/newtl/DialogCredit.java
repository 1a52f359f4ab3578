/*
 * Offers the ways to get more listening credit, built from two boolean arguments, logged and
 * haspoint. Logged picks the title text and hides the login button. The buy button goes to
 * BuyCreditActivity when logged, and otherwise to LoginActivity with dest buycredit. Haspoint
 * decides whether the point-to-credit button, which opens ConvertPointsActivity, is shown.
 */
package com.calnorex.newtl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DialogCredit extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v=inflater.inflate(R.layout.creditdialog,null);
        builder.setView(v);
        Button buy=(Button)v.findViewById(R.id.credit_btn_buy);
        TextView titletxtv=(TextView)v.findViewById(R.id.credit_txtv_title);
        // Arguments must be set before the dialog is created. A missing key reads as false, which
        // gives the not-logged-in title and shows the login button.
        boolean logged=getArguments().getBoolean("logged");
        if(logged)
            titletxtv.setText("اعتبار زمانی کافی نیست!");
        else
            titletxtv.setText("اعتبار زمانی کافی نیست و یا به برنامه وارد نشده اید!");
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                if (getArguments().getBoolean("logged")) {
                    i = new Intent(getActivity(), BuyCreditActivity.class);
                    startActivity(i);
                } else {
                    // A logged-out user is sent to LoginActivity with dest buycredit rather than
                    // the login button's home.
                    i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("dest", "buycredit");
                    startActivity(i);
                }
            }
        });
        Button p2c=(Button)v.findViewById(R.id.credit_btn_pointTocredit);
        boolean haspoint=getArguments().getBoolean("haspoint");
        // INVISIBLE keeps the button's space in the layout, so the other buttons do not shift when
        // it is hidden.
        if(!haspoint)
            p2c.setVisibility(View.INVISIBLE);
        else
            p2c.setVisibility(View.VISIBLE);
        p2c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),ConvertPointsActivity.class);
                startActivity(i);
            }
        });
        Button login=(Button)v.findViewById(R.id.credit_btn_login);
        boolean haslogged=getArguments().getBoolean("logged");
        // Same flag as the title choice, so a logged-in user sees no login button and a logged-out
        // user does.
        if(haslogged)
            login.setVisibility(View.INVISIBLE);
        else
            login.setVisibility(View.VISIBLE);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getActivity(),LoginActivity.class);
                i.putExtra("dest","home");
                startActivity(i);
            }
        });
        return builder.create();
    }

}
