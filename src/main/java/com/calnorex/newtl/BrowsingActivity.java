/*
 * Shows the category menu. It has six cards, and each opens BooksActivity with two extras: a
 * numeric "typeid" that BooksActivity sends in its request, and a display "name" that it shows as
 * its heading. Nothing is loaded from the network here. Besides wiring the click handlers,
 * onCreate only applies the app font, through TLHelper.SetFont, to the six card labels and the
 * page title.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class BrowsingActivity extends AppCompatActivity {

    CardView cardv_music;
    TextView cardv_txtv_music;
    CardView cardv_educ;
    TextView cardv_txtv_educ;
    CardView cardv_test;
    TextView cardv_txtv_test;
    CardView cardv_audio;
    TextView cardv_txtv_audio;
    CardView cardv_unab_audio;
    TextView cardv_txtv_unab_audio;
    CardView cardv_news;
    TextView cardv_txtv_news;
    CardView cardv_misc;
    TextView cardv_txtv_misc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browsing);


        cardv_audio= (CardView) findViewById(R.id.cardv_audiobooks);
        // Each card follows the same pattern: a fresh intent carries the id and heading for one
        // category, so adding a category means a new card in the layout and a handler like this
        // one with its own typeid.
        cardv_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrowsingActivity.this, BooksActivity.class);
                // A typeid of 1 becomes the query "Books?typeid=1" in BooksActivity; the ids used
                // in this file are 1, 7, 2, 8, 4 and 5, one per card.
                intent.putExtra("typeid", 1);
                intent.putExtra("name", "کتابهای صوتی طبقه بندی شده");
                BrowsingActivity.this.startActivity(intent);
            }
        });
        cardv_unab_audio= (CardView) findViewById(R.id.cardv_unabridge);
        cardv_unab_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrowsingActivity.this, BooksActivity.class);
                intent.putExtra("typeid", 7);
                intent.putExtra("name", "کتابهای صوتی اصلی خلاصه نشده");
                BrowsingActivity.this.startActivity(intent);
            }
        });
        cardv_test= (CardView) findViewById(R.id.cardv_testbooks);
        cardv_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrowsingActivity.this, BooksActivity.class);
                intent.putExtra("typeid", 2);
                intent.putExtra("name", "کتابهای مناسب آزمون");
                BrowsingActivity.this.startActivity(intent);
            }
        });
        cardv_educ= (CardView) findViewById(R.id.cardv_educational);
        cardv_educ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrowsingActivity.this, BooksActivity.class);
                intent.putExtra("typeid", 8);
                intent.putExtra("name", "کتابهای آموزشی");
                BrowsingActivity.this.startActivity(intent);
            }
        });
        cardv_misc= (CardView) findViewById(R.id.cardv_miscellaneous);
        cardv_misc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrowsingActivity.this, BooksActivity.class);
                intent.putExtra("typeid", 4);
                intent.putExtra("name", "مطالب گوناگون");
                BrowsingActivity.this.startActivity(intent);
            }
        });
        cardv_news= (CardView) findViewById(R.id.cardv_news);
        cardv_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrowsingActivity.this, BooksActivity.class);
                intent.putExtra("typeid", 5);
                intent.putExtra("name", "اخبار");
                BrowsingActivity.this.startActivity(intent);
            }
        });
        // The label views are gathered into a list only so one loop can set the font on each; a
        // label added to the layout gets the font only if it is also added here.
        ArrayList<TextView> AlltxtCards = new ArrayList<TextView>();
        TextView txt = (TextView) findViewById(R.id.cardv_txtv_leveledbooks);
        AlltxtCards.add(txt);
        txt = (TextView) findViewById(R.id.cardv_txtv_unabridge);
        AlltxtCards.add(txt);
        txt = (TextView) findViewById(R.id.cardv_txtv_testbooks);
        AlltxtCards.add(txt);
        txt = (TextView) findViewById(R.id.cardv_txtv_educational);
        AlltxtCards.add(txt);
        txt = (TextView) findViewById(R.id.cardv_txtv_news);
        AlltxtCards.add(txt);
        txt = (TextView) findViewById(R.id.cardv_txtv_miscellaneous);
        AlltxtCards.add(txt);
        for(int i=0;i<AlltxtCards.size();i++){
            TextView e = AlltxtCards.get(i);
            TLHelper.SetFont(e,BrowsingActivity.this);
        }

        // The page title gets the font separately, as it is not among the card labels.
        TextView title = (TextView) findViewById(R.id.brows_name);
        TLHelper.SetFont(title,BrowsingActivity.this);

    }
}
