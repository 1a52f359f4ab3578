/*
 * Binds each StructureClassBook to a row_book view for a list. The name and level go into two text
 * views, and Picasso fills the cover from the book's image path. Rows are recycled, so every field
 * is set again on each call.
 */
package com.calnorex.newtl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of BooksActivity: the cover, the name and the level, which already carries its label.
 */
public class AdapterBooks extends ArrayAdapter<StructureClassBook> {

    public AdapterBooks(Context context, ArrayList<StructureClassBook> books) {
        super(context, R.layout.row_book, books);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Inflating with attachToRoot false lets the list add
        // the view itself.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_book, parent, false);
        StructureClassBook book = getItem(position);
        ((TextView) convertView.findViewById(R.id.rowbook_txt_name)).setText(book.Name);
        ((TextView) convertView.findViewById(R.id.rowbook_txt_level)).setText(book.Level);
        // Picasso loads the cover off the UI thread. A new request on a recycled ImageView
        // replaces the one made for its earlier book.
        Picasso.with(getContext()).load(book.ImageFilePath).into((ImageView) convertView.findViewById(R.id.rowbook_img_cover));
        return convertView;
    }
}
