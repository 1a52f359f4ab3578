/*
 * Lists the books of one category: after a short waiting screen it requests the books for the
 * "typeid" extra and fills a list from the JSON reply. The JSONTask reports back through
 * processFinish, which rebuilds booklist and the adapter that the item click listener reads.
 * Tapping a book opens BookActivity with that book's id. With no connection, or on a failed or
 * malformed reply, the loading gif is hidden and the retry text appears; tapping it restarts the
 * activity.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class BooksActivity extends AppCompatActivity implements AsyncResponse {

    ArrayList<StructureClassBook> booklist = new ArrayList<StructureClassBook>();
    AdapterBooks adapter = null;
    RelativeLayout loadingPanel;
    GifImageView loadinggif;
    TextView retrytxtv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                setContentView(R.layout.activity_books);

                TextView txt_h_h = (TextView) findViewById(R.id.h_txt_Books);
                // The heading comes from the caller's "name" extra, with a fixed fallback title
                // when that extra is absent.
                String name = getIntent().getExtras().getString("name", "همه کتابها");
                txt_h_h.setText(name);
                TLHelper.SetFont(txt_h_h,BooksActivity.this);
                ListView lst_h = (ListView) findViewById(R.id.h_lst_books);
                lst_h.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                        Intent myIntent = new Intent(BooksActivity.this, BookActivity.class);
                        StructureClassBook item = (StructureClassBook) adapter.getItem(i);
                        // Id is filled with getLong in processFinish, and BookActivity reads it
                        // back with getLong under the same "book_id" key.
                        myIntent.putExtra("book_id", item.Id);
                        BooksActivity.this.startActivity(myIntent);
                    }
                });

                // A missing "typeid" gives -1, which is sent unchanged in the query, e.g.
                // "Books?typeid=-1".
                int id = getIntent().getExtras().getInt("typeid", -1);
                loadingPanel = (RelativeLayout) findViewById(R.id.books_loadingpanel);
                loadinggif = (GifImageView) findViewById(R.id.books_loading_gif);
                loadinggif.setVisibility(View.VISIBLE);
                retrytxtv = (TextView) findViewById(R.id.books_loading_retry);
                retrytxtv.setVisibility(View.INVISIBLE);
                retrytxtv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        startActivity(getIntent());
                    }
                });
                if (TLHelper.InternetAvailable())
                    new JSONTask(BooksActivity.this).execute("https://service.audiolearn.example/Books?typeid=" + id);
                else {
                    retrytxtv.setVisibility(View.VISIBLE);
                    loadinggif.setVisibility(View.INVISIBLE);
                }
            }
        }, 300);
    }
    @Override
    public void processFinish(String output){
        try {
            // A fresh list on each reply, so a second reply replaces the rows rather than adding
            // to them.
            booklist = new ArrayList<StructureClassBook>();
            // A failed request gives null, which shows the retry text as a malformed reply does.
            if (output == null)
                throw new JSONException("no reply");

            JSONObject jObj_main = new JSONObject(output);
            JSONArray jsonArray_items = jObj_main.getJSONArray("items");
            for (int i = 0; i < jsonArray_items.length(); i++) {
                JSONObject JObj_item = jsonArray_items.getJSONObject(i);
                StructureClassBook item = new StructureClassBook();
                item.Name = JObj_item.getString("name");
                item.Id = JObj_item.getLong("id");
                // The cover address is built the same way as in BookActivity: spaces in the name
                // become hyphens, so "Old Man" gives "Old-Man.jpg".
                item.ImageFilePath = "https://audiolearn.example/images/packagesources/" + JObj_item.getString("name").replace(" ", "-") + ".jpg";
                // The level is stored already labelled, e.g. "3" becomes "Level: 3".
                item.Level = "Level: " + JObj_item.getString("level");

                booklist.add(item);
            }
            ListView list = (ListView) findViewById(R.id.h_lst_books);
            adapter = new AdapterBooks(BooksActivity.this, booklist);
            list.setAdapter(adapter);

            // Reached only if every item parsed; a JSONException leaves the loading panel visible
            // with its retry text.
            loadingPanel.setVisibility(View.INVISIBLE);
        }
        catch(JSONException e){
            e.printStackTrace();
            retrytxtv.setVisibility(View.VISIBLE);
            loadinggif.setVisibility(View.INVISIBLE);
        }
    }
}
