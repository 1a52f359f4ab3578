/*
 * Binds each BookActivity.ChapterClass to a row_chapter view, writing the name and two captioned
 * counts into three text views. A recycled row gets all three fields rewritten, so no value from
 * an earlier chapter remains.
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
 * Rows of BookActivity's chapter list: the name, length and number of sentences.
 */
public class AdapterChapter extends ArrayAdapter<BookActivity.ChapterClass> {

    public AdapterChapter(Context context, ArrayList<BookActivity.ChapterClass> chapters) {
        super(context, R.layout.row_chapter, chapters);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_chapter, parent, false);
        BookActivity.ChapterClass chapter = getItem(position);
        ((TextView) convertView.findViewById(R.id.rowchap_txt_name)).setText(chapter.Name);
        ((TextView) convertView.findViewById(R.id.rowchap_txt_length)).setText("Length: " + chapter.Length);
        ((TextView) convertView.findViewById(R.id.rowchap_txt_sentences)).setText("Sentences: " + chapter.Sentences);
        return convertView;
    }
}
