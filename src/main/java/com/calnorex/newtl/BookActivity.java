/*
 * Shows one book: after a short waiting screen it requests that book's details and chapters from
 * the web service, using the id passed in, and fills the header and chapter list from the JSON
 * reply. onCreate sets up the views and listeners and starts a JSONTask with this activity as its
 * AsyncResponse, so the reply comes back through processFinish. processFinish builds the adapter
 * that the item click listener reads. Tapping a chapter opens ChapterActivity with that chapter's
 * fields as extras, and the retry text restarts the activity.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class BookActivity extends AppCompatActivity implements AsyncResponse {

    RelativeLayout loadingPanel;
    TextView retrytxtv;
    /**
     * Stays null until processFinish parses a reply; the click listener reads it, but the list has
     * no rows to tap until that adapter is set.
     */
    AdapterChapter adapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting);
        // The waiting layout shows first and the real layout is swapped in 300 ms later on the
        // main thread; every view lookup below must run after that swap, which is why all setup
        // sits inside this Runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                setContentView(R.layout.activity_book);

                Bundle extras = getIntent().getExtras();
                // A missing "book_id" extra reads as 0, and that 0 is then sent as the id in the
                // request.
                final long bookId = extras.getLong("book_id");

                ListView lst_chaps_list = (ListView) findViewById(R.id.b_lst_Chapters);
                lst_chaps_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                        Intent myIntent = new Intent(BookActivity.this, ChapterActivity.class);
                        ChapterClass item = (ChapterClass) adapter.getItem(i);
                        myIntent.putExtra("name", item.Name);
                        myIntent.putExtra("bookname", item.BookName);
                        // Sentences and length are sent already labelled, e.g. 12 becomes
                        // "Sentences: 12", because ChapterActivity puts these strings into its
                        // views as they are.
                        myIntent.putExtra("sentences", "Sentences: " + item.Sentences);
                        myIntent.putExtra("length", "Length: " + item.Length);
                        myIntent.putExtra("pid", item.Id);
                        myIntent.putExtra("paraphrase", item.HasParaphrase);
                        myIntent.putExtra("quiz", item.HasQuiz);
                        BookActivity.this.startActivity(myIntent);
                    }
                });


                loadingPanel = (RelativeLayout) findViewById(R.id.book_loadingpanel);
                GifImageView loadinggif = (GifImageView) findViewById(R.id.book_loading_gif);
                loadinggif.setVisibility(View.VISIBLE);
                retrytxtv = (TextView) findViewById(R.id.book_loading_retry);
                retrytxtv.setVisibility(View.INVISIBLE);
                retrytxtv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing and starting again with the same intent reruns onCreate with
                        // the same book id, so the whole wait and request repeat.
                        finish();
                        startActivity(getIntent());
                    }
                });
                // Without a connection no request is made and processFinish never runs, so the
                // retry text is the only way on.
                if(TLHelper.InternetAvailable())
                    new JSONTask(BookActivity.this).execute("https://service.audiolearn.example/Book?id=" + bookId);
                else {
                    retrytxtv.setVisibility(View.VISIBLE);
                    loadinggif.setVisibility(View.INVISIBLE);
                }



                TextView txt_desc=(TextView)findViewById(R.id.b_txt_Description);
                TLHelper.SetFont(txt_desc,BookActivity.this);
            }
        }, 300);
    }
    @Override
    public void processFinish(String output) {

        ArrayList<ChapterClass> ChapList = new ArrayList<ChapterClass>();
        // A null output, such as a failed request, or a malformed reply leaves the loading panel
        // visible with its retry text.
        if (output != null) {
            try {
                JSONObject jobj = new JSONObject(output);
                JSONObject jobj_items = jobj.getJSONObject("items");
                JSONArray jobj_bd = jobj_items.getJSONArray("bookdetails");
                BookDetClass bdc = new BookDetClass();
                // Only the first entry of "bookdetails" is read; an empty array throws
                // JSONException and the retry text is shown.
                JSONObject jobj_bb = jobj_bd.getJSONObject(0);
                bdc.Name = jobj_bb.getString("name");
                bdc.Level = jobj_bb.getString("level");
                bdc.Language = jobj_bb.getString("lang");
                bdc.Descirption = jobj_bb.getString("description");

                ImageView bookImage = (ImageView)findViewById(R.id.b_img_BookImage);
                // Only spaces are changed, to hyphens: a book named "Old Man" loads
                // ".../Old-Man.jpg".
                String picadd = "https://audiolearn.example/images/packagesources/" + bdc.Name.replace(" ", "-") + ".jpg";
                Picasso.with(this).load(picadd).into(bookImage);
                ((TextView) findViewById(R.id.b_txt_BookTitle)).setText(bdc.Name);
                ((TextView) findViewById(R.id.b_txt_Description)).setText(bdc.Descirption);
                ((TextView) findViewById(R.id.b_txt_BookLevel)).setText("Level: " + bdc.Level);

                // The header views above are already filled, so a bad chapter entry here still
                // leaves the title, image and description on screen while the retry text appears.
                JSONArray jobj_ch = jobj_items.getJSONArray("chapters");
                for (int i = 0; i < jobj_ch.length(); i++) {
                    JSONObject jobj_chi = jobj_ch.getJSONObject(i);
                    ChapterClass cc = new ChapterClass();
                    cc.BookName = bdc.Name;
                    cc.Name = jobj_chi.getString("name");
                    cc.Id = jobj_chi.getLong("id");
                    cc.Length = jobj_chi.getString("length");
                    cc.Sentences = jobj_chi.getInt("sentences");
                    cc.HasParaphrase = jobj_chi.getBoolean("hasparaphrase");
                    cc.HasQuiz = jobj_chi.getBoolean("hasquiz");
                    ChapList.add(cc);
                }


                ListView chapsList = (ListView) findViewById(R.id.b_lst_Chapters);
                // Assigning the field here is what lets chapter clicks look up their items.
                adapter = new AdapterChapter(BookActivity.this, ChapList);
                chapsList.setAdapter(adapter);

                // Returning skips the retry step below, which serves only the null and exception
                // paths.
                loadingPanel.setVisibility(View.INVISIBLE);
                return;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        retrytxtv.setVisibility(View.VISIBLE);
        findViewById(R.id.book_loading_gif).setVisibility(View.INVISIBLE);
    }

    /**
     * Holds the book's header fields as read from the first "bookdetails" entry.
     */
    class BookDetClass {
        public String Name;
        public String Level;
        public String Language;
        public String Descirption;
    }
    /**
     * One row of the chapter list; BookName is copied from the book so each row can carry it into
     * ChapterActivity, which builds the audio address from it.
     */
    class ChapterClass {
        public String BookName;
        public String Name;
        public long Id;
        public String Length;
        public int Sentences;
        public boolean HasParaphrase;
        public boolean HasQuiz;
    }

}
