/*
 * Takes the chapter title, length and sentence count from the extras BookActivity sends, and reads
 * the chapter id once into pid for every launcher to pass on. The free-listening button also
 * builds an audio address from the book and chapter names. The quiz button opens a web page
 * instead of a screen in the app. The "paraphrase" extra decides whether the paraphrase button can
 * be seen.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

// This Activity implements Chapter Activity of mobile app.
// It shows the selected chapter and opens the matching page for each button.
public class ChapterActivity extends AppCompatActivity {
    /**
     * Set once in onCreate and read by each click handler, so every screen launched from here gets
     * the same chapter id.
     */
    Long pid = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);

        // Getting parameters that Book Activity passes through intents.
        TextView txtv_title = (TextView) findViewById(R.id.chap_txt_Title);
        txtv_title.setText(getIntent().getExtras().getString("name"));
        TextView txtv_length = (TextView) findViewById(R.id.chap_txt_Length);
        // The length and sentence texts arrive already labelled from BookActivity and are shown as
        // they are.
        txtv_length.setText(getIntent().getExtras().getString("length"));
        TextView txtv_sentences = (TextView) findViewById(R.id.chap_txt_Sentences);
        txtv_sentences.setText(getIntent().getExtras().getString("sentences"));

        pid = getIntent().getExtras().getLong("pid");

        boolean hasparaphrase = getIntent().getExtras().getBoolean("paraphrase");
        Button button_transcribe = (Button) findViewById(R.id.chap_btn_Transcribe);
        Button button_wordpuzzle = (Button) findViewById(R.id.chap_btn_WordPuzzle);
        Button button_freelistening = (Button) findViewById(R.id.chap_btn_FreeListening);
        Button button_paraphrase = (Button) findViewById(R.id.chap_btn_Paraphrase);
        Button button_quiz = (Button) findViewById(R.id.chap_btn_Quiz);

        // Initializing the buttons. 
        button_transcribe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(ChapterActivity.this, TranscribeActivity.class);
                myIntent.putExtra("pid", pid);
                startActivity(myIntent);
            }
        });
        
        button_wordpuzzle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(ChapterActivity.this, PuzzleActivity.class);
                myIntent.putExtra("pid", pid);
                // The word puzzle and paraphrase buttons open the same PuzzleActivity and differ
                // only in this flag.
                myIntent.putExtra("paraphrased", false);
                startActivity(myIntent);
            }
        });
        
        button_freelistening.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent myIntent = new Intent(ChapterActivity.this, FreeListeningActivity.class);
                myIntent.putExtra("pid", pid);
                String title = getIntent().getExtras().getString("name");
                String booktitle = getIntent().getExtras().getString("bookname");      //with spaces
                // The names go into the path unchanged, spaces included, unlike the hyphenated
                // cover addresses: book "Old Man" and chapter "Part 1" give ".../Old Man/Part
                // 1.mp3".
                String addres = "https://audiolearn.example/Audio/Packages/" + booktitle + "/" + title + ".mp3";
                myIntent.putExtra("url", addres);
                myIntent.putExtra("chapter", title);
                startActivity(myIntent);
            }
        });

        button_paraphrase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(ChapterActivity.this, PuzzleActivity.class);
                myIntent.putExtra("pid", pid);
                myIntent.putExtra("paraphrased", true);
                startActivity(myIntent);
            }
        });
        
        button_quiz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The address ends with the chapter id, e.g. pid 42 opens ".../TestRoom-42" in
                // whichever app handles the view intent.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audiolearn.example/TestRoom-"+pid));
                startActivity(i);
            }
        });

        // INVISIBLE keeps the button's space in the layout, so the other buttons do not move when
        // it is hidden.
        if (!hasparaphrase) button_paraphrase.setVisibility(View.INVISIBLE);

        // The quiz button is always hidden.
        button_quiz.setVisibility(View.INVISIBLE);

        ImageView gotoprefs = (ImageView) findViewById(R.id.chap_gosettings);
        gotoprefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChapterActivity.this, PrefsActivity.class);
                startActivity(intent);
            }
        });
    }
}
