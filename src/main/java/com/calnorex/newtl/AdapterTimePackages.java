/*
 * Binds each StructureClassTimePackages to a row_time_package view. The name is shown as it is,
 * and the price is formatted through the R.string.price resource.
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
 * Rows of BuyCreditActivity: each time package's name and price.
 */
public class AdapterTimePackages extends ArrayAdapter<StructureClassTimePackages> {

    public AdapterTimePackages(Context context, ArrayList<StructureClassTimePackages> packages) {
        super(context, R.layout.row_time_package, packages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_time_package, parent, false);
        StructureClassTimePackages item = getItem(position);
        ((TextView) convertView.findViewById(R.id.rowpack_txt_name)).setText(item.Name);
        ((TextView) convertView.findViewById(R.id.rowpack_txt_price)).setText(getContext().getString(R.string.price, item.Price));
        return convertView;
    }
}
