/*
 * Binds each StructureClassPayment to a row_payment view with four text columns: pack name, price,
 * date and reference id. The header row is itself an item of the list, so it goes through the same
 * four setText calls as a payment.
 */
package com.calnorex.newtl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of ProfileActivity's online payments, in columns; the caller puts the header row first.
 */
public class AdapterPayment extends ArrayAdapter<StructureClassPayment> {

    public AdapterPayment(Context context, ArrayList<StructureClassPayment> payments) {
        super(context, R.layout.row_payment, payments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_payment, parent, false);
        // Position 0 holds the header item, so the first payment is at position 1.
        StructureClassPayment payment = getItem(position);
        ((TextView) convertView.findViewById(R.id.rowpay_txt_name)).setText(payment.PackName);
        ((TextView) convertView.findViewById(R.id.rowpay_txt_price)).setText(payment.PackPrice);
        ((TextView) convertView.findViewById(R.id.rowpay_txt_date)).setText(payment.PackDate);
        ((TextView) convertView.findViewById(R.id.rowpay_txt_refid)).setText(payment.PackRefId);
        return convertView;
    }
}
