/*
 * Runs a word-ordering drill over audio scripts: after a short delay it loads the screen, fetches
 * a package's scripts as JSON, and plays each script's audio slice while the user taps shuffled
 * word tiles into order. The network reply arrives in processFinish, which builds scriptList,
 * prepares the MediaPlayer and shows the saved or first script. MakeCurrentScript builds the tiles
 * for currentpos, and UpdateProgress checks the placed tiles and scores a finished script.
 * Navigation, reset, back and the save button send unsaved scores to the server as save requests.
 * The player, the chronometer and the played/start flags are shared by all these paths.
 */
package com.calnorex.newtl;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is also the AsyncResponse target: the JSONTask started in onCreate delivers its
 * reply to processFinish.
 */
public class PuzzleActivity extends AppCompatActivity implements AsyncResponse {

    long                uid;
    SharedPreferences   pref;
    ProgressBar         pb;
    GifImageView        waitgif, savewaitgif;
    ImageButton         playBut, saveBut, resetbut;
    RelativeLayout      loadingPanel;
    Long                packageId;
    public MediaPlayer  mplayer;
    Chronometer         timer;
    /**
     * Raw list whose elements are always cast to StructureClassScript; it stays null until
     * processFinish runs, so handlers that touch it before then fall into their catch blocks.
     */
    ArrayList           scriptList  = null;
    String              packurl     = "";
    /**
     * _allScripts is the server's "totalscripts" value, shown as the denominator in the "n/total"
     * label; it can differ from scriptList.size().
     */
    int                 startpos    = 0,
                        endpos      = 0,
                        _allScripts = 0;
    /**
     * currentpos indexes scriptList and is also the value persisted per package on back press.
     */
    public int          currentpos  = 0,
                        now         = 0;
    TextView            retrytxtv;
    /**
     * start makes Play restart the chronometer only on the first playback of an unsolved script,
     * and MakeCurrentScript sets it back to true. played stays false until any Play call, and word
     * taps are refused until then.
     */
    boolean             start       = true,
                        paraphrased = false,
                        demo        = false,
                        redWrongChar= false,
                        autosave    = false,
                        autoChangeScript = false,
                        saveLasStat = false,
                        logged,
                        played = false;

    /**
     * Pauses the player when the requested slice has run; it is replaced on each Play and
     * cancelled when playback is restarted or stopped.
     */
    CountDownTimer playertimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The waiting layout is shown first and swapped for the puzzle layout by the delayed
        // runnable below.
        super.onCreate(savedInstanceState);setContentView(R.layout.waiting);

        // Every view lookup and listener setup happens 300 ms later, so any field bound here is
        // null before that runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // uid and logged come from the private "MyPref" store, while the drill options
                // below come from the default preference screen store.
                pref =getSharedPreferences("MyPref", MODE_PRIVATE);
                uid = pref.getLong("id", -1);
                logged = pref.getBoolean("logged", false);
                setContentView(R.layout.activity_puzzle);

                pb =(ProgressBar) findViewById(R.id.puz_progressbar);
                ImageButton next=(ImageButton) findViewById(R.id.puz_imgbut_next);
                ImageButton prev=(ImageButton) findViewById(R.id.puz_imgbut_prev);
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PuzzleActivity.this);
                redWrongChar = sharedPref.getBoolean("check_pref_transc_redwrongchar", true);
                autosave = sharedPref.getBoolean("check_pref_autosave", true);
                saveLasStat = sharedPref.getBoolean("check_pref_savestat", true);
                loadingPanel = (RelativeLayout)findViewById(R.id.puz_loadingpanel);
                playBut=(ImageButton) findViewById(R.id.puz_imgbut_play);
                waitgif=(GifImageView)findViewById(R.id.puz_img_waitgif);
                saveBut=(ImageButton) findViewById(R.id.puz_imgbut_save);
                savewaitgif=(GifImageView)findViewById(R.id.puz_img_save_waitgif);
                waitgif.setVisibility(View.INVISIBLE);
                savewaitgif.setVisibility(View.INVISIBLE);



                timer = (Chronometer)findViewById(R.id.puz_timer);
                //reset button
                resetbut = (ImageButton)findViewById(R.id.puz_imgbut_reset);
                resetbut.setVisibility(View.INVISIBLE);
                resetbut.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onClick(View v) {
                        // Reset clears the saved flag and passes 0 to SetPoint, then rebuilds and
                        // replays the script, so it can be solved and sent again.
                        try {
                            StructureClassScript sc = (StructureClassScript) scriptList.get(currentpos);
                            sc.SavedBefore = false;
                            sc.SetPoint(0);
                            MakeCurrentScript(currentpos);
                            UpdateProgress();
                            Play(sc.StartPos(),sc.EndPos());
                            isPlaying = false;
                        } catch (Exception ex) {
                            Toast.makeText(PuzzleActivity.this, "بروز خطا:reset", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                //play button
                playBut.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            // Replays the current script's slice; the first Play also unlocks tile
                            // taps through played.
                            StructureClassScript sc = (StructureClassScript) scriptList.get(currentpos);
                            Play(sc.StartPos(),sc.EndPos());
                            isPlaying = false;
                        } catch (Exception ex) {
                            Toast.makeText(PuzzleActivity.this, "بروز خطا:play", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                //set retry loading
                retrytxtv=(TextView)findViewById(R.id.puz_loading_retry);
                retrytxtv.setVisibility(View.INVISIBLE);
                retrytxtv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry restarts the activity with the same intent, which repeats the
                        // delayed setup and the network load from scratch.
                        finish();
                        startActivity(getIntent());
                    }
                });
                next.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onClick(View view) {
                        GoNext();
                    }
                });
                prev.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onClick(View view) {
                        GoPrevious();
                    }
                });
                //save progress to server
                saveBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Save();
                    }
                });
                // getExtras() is used without a null check, so the activity needs a "pid" extra;
                // paraphrased selects which text fields processFinish reads.
                Bundle b = getIntent().getExtras();
                packageId = b.getLong("pid");
                paraphrased = b.getBoolean("paraphrased", false);
                saveBut.setVisibility(View.INVISIBLE);
                //go to website for fill txts and check user is demo or not
                if(TLHelper.InternetAvailable()) {
                    // Users without credit run in demo mode. In that mode autoplay defaults to
                    // off, saving and position restore are skipped, and server scores are ignored.
                    demo = !TLHelper.CheckCredit(uid);
                    autoChangeScript = sharedPref.getBoolean("check_pref_gen_autoplay", !demo);

                    // Only this path loads scripts; the reply reaches processFinish, and a failed
                    // request shows the retry text there.
                    new JSONTask(PuzzleActivity.this).execute("https://api.audio-drill.example/GetScripts?id=" + packageId + "&uid=" + uid + "&rectype=puzzle");
                }else{
                    // With no connection the retry text is shown and no request is made.
                    retrytxtv.setVisibility(View.VISIBLE);
                    GifImageView loadinggif = (GifImageView)findViewById(R.id.puz_loading_gif);
                    loadinggif.setVisibility(View.INVISIBLE);
                }

            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // Sends any unsaved scores before leaving, but only for non-demo users with a connection.
        if(autosave && !demo) {
            if(TLHelper.InternetAvailable())
                Save();
        }
        if(saveLasStat && !demo) {
            try {
                SharedPreferences.Editor editor = pref.edit();
                // The key includes the package id so each package remembers its own last script;
                // processFinish reads the same key.
                editor.putInt("puzzlepos-" + packageId, currentpos);
                editor.commit(); // commit changes
            } catch (Exception ex) {
                Toast.makeText(PuzzleActivity.this, "بروز خطا:back", Toast.LENGTH_SHORT).show();
            }
        }
        // Releases the player before finishing; onDestroy calls stopPlaying again, and the null
        // check there makes the second call do nothing.
        stopPlaying();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Ensures the MediaPlayer is released even when the activity is destroyed without a back
        // press.
        stopPlaying();
        super.onDestroy();
    }
    /**
     * Sends a separate save request for each script that has a positive score and is not yet
     * marked saved.
     */
    private void Save() {
        try {
        long userid = pref.getLong("id", -1);
        for(int i=0;i<scriptList.size();i++) {
            StructureClassScript sc = (StructureClassScript) scriptList.get(i);
            // Scripts scored by the server at load time are already marked saved, so only scores
            // earned in this session are sent.
            if (sc.Point > 0 && !sc.SavedBefore) {
                 saveBut.setVisibility(View.INVISIBLE);
                 savewaitgif.setVisibility(View.VISIBLE);
                 new AsyncClassSaveRecord(saveBut, savewaitgif).execute("https://api.audio-drill.example/saverecord"
                    + "?scid=" + sc.Id + "&userid=" + userid + "&second=" + sc.Second + "&point=" + sc.Point + "&rectype=puzzle");
                 // The flag is set as soon as the request is started, not when it succeeds, so a
                 // later Save never resends that script.
                 sc.SavedBefore = true;
            }
        }
        } catch (Exception ex) {
            Toast.makeText(PuzzleActivity.this, "بروز خطا:save", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same rule as Save but only for the script at currentpos; navigation calls it before leaving
     * a script.
     */
    private void SaveCurrent() {
        try {
        long userid = pref.getLong("id", -1);

        StructureClassScript sc = (StructureClassScript) scriptList.get(currentpos);
        if (sc.Point > 0 && !sc.SavedBefore) {
            saveBut.setVisibility(View.INVISIBLE);
            savewaitgif.setVisibility(View.VISIBLE);
            new AsyncClassSaveRecord(saveBut, savewaitgif).execute("https://api.audio-drill.example/saverecord"
                    + "?scid=" + sc.Id + "&userid=" + userid + "&second=" + sc.Second + "&point=" + sc.Point + "&rectype=puzzle");
            sc.SavedBefore = true;
        }
        } catch (Exception ex) {
            Toast.makeText(PuzzleActivity.this, "بروز خطا:save", Toast.LENGTH_SHORT).show();
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void GoPrevious() {
        try {
        // Does nothing on the first script, so currentpos never goes below 0.
        if(currentpos > 0) {
            SaveCurrent();
            currentpos--;
            MakeCurrentScript(currentpos);
            UpdateProgress();
            StructureClassScript sc = (StructureClassScript)scriptList.get(currentpos);
            // Only unsolved scripts autoplay; a solved script is redrawn from its stored text
            // without sound.
            if(sc.Point == 0) {
                Play(sc.StartPos(), sc.EndPos());
                isPlaying = false;
            }
        }
        } catch (Exception ex) {
            Toast.makeText(PuzzleActivity.this, "بروز خطا:prev", Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void GoNext() {
        try {
        // Advances only while a next script exists; on the last script a demo user gets the credit
        // dialog instead.
        if(currentpos < scriptList.size()-1) {
            SaveCurrent();
            currentpos++;
            MakeCurrentScript(currentpos);
            UpdateProgress();
            StructureClassScript sc = (StructureClassScript)scriptList.get(currentpos);
            if(sc.Point == 0) {
                Play(sc.StartPos(), sc.EndPos());
                isPlaying = false;
            }
        } else {
            // Non-demo users on the last script get no response, and any exception in this method
            // is swallowed without a message.
            if (demo) {
                DialogCredit dfc = new DialogCredit();
                Bundle b = new Bundle();
                b.putBoolean("haspoint", TLHelper.HasPoint(uid));
                b.putBoolean("logged", logged);
                dfc.setArguments(b);
                dfc.show(getSupportFragmentManager(), "credit");
            }
        }
        } catch (Exception ex) {}
    }

    /**
     * startpos and endpos are in milliseconds: seekTo uses the start, and the pause timer runs for
     * their difference. For example, 4000 and 7500 give 3.5 s of audio.
     */
    private void Play(int startpos, int endpos)
    {
        // Cancels the previous slice's timer before pausing, so an older timer cannot pause this
        // new playback early.
        if(mplayer.isPlaying()){
            playertimer.cancel();
            mplayer.pause();
        }
        waitgif.setVisibility(View.VISIBLE);
        playBut.setVisibility(View.INVISIBLE);

        // Seeks and starts straight away without waiting for the prepared callback, so the wait
        // gif is hidden again at once.
        mplayer.seekTo(startpos);
        mplayer.start();
        waitgif.setVisibility(View.INVISIBLE);
        playBut.setVisibility(View.VISIBLE);

        // pause the player once the script's segment has been played
        playertimer = new CountDownTimer(endpos-startpos, 300) {

            public void onTick(long millisUntilFinished) {
            }
            // The 300 ms tick interval is unused; only the final pause matters.
            public void onFinish() {
                mplayer.pause();
            }
        }.start();
        // Marks that audio was played at least once in this activity, which unlocks tile taps for
        // every later script too.
        played = true;
        // The chronometer starts on the first play of an unsolved script, so solving time is
        // counted from the first listen, not from when the tiles appear.
        if(start) {
                startTimer();
                start = false;
            }

    }

    /**
     * Resetting the base makes the chronometer and the score's elapsed time count from now.
     */
    private void     startTimer()
    {
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }
    private void stopTimer()
    {
        timer.stop();
    }

    /**
     * Safe to call more than once: it nulls mplayer after release and checks both fields first.
     */
    private void stopPlaying() {
        if (playertimer != null) playertimer.cancel();
        // After release, mplayer is null, so Play would throw until InitiatePlayer runs again.
        if (mplayer != null) {
            mplayer.release();
            mplayer = null;
        }
    }
    /**
     * Builds a fresh player for the package's single audio url (packurl), which all scripts share
     * and play by time range.
     */
    public void InitiatePlayer(){

        waitgif.setVisibility(View.VISIBLE);
        playBut.setVisibility(View.INVISIBLE);
        mplayer = new MediaPlayer();
        mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // On a data source failure a toast is shown, but preparation is still attempted below.
            mplayer.setDataSource(packurl);
        }catch (IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), "Problem In Playing Audio!",   Toast.LENGTH_LONG).show();
        }catch (SecurityException e) {
            Toast.makeText(getApplicationContext(), "Problem In Playing Audio!",   Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            Toast.makeText(getApplicationContext(), "Problem In Playing Audio!",   Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The play button stays hidden until preparation completes, because Play must not seek an
        // unprepared player.
        mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                waitgif.setVisibility(View.INVISIBLE);
                playBut.setVisibility(View.VISIBLE);
            }
        });
        mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
        try {
            // Asynchronous preparation keeps the network stream from blocking the UI thread;
            // onPrepared shows the play button.
            mplayer.prepareAsync();
        } catch (IllegalStateException e) {
            Toast.makeText(getApplicationContext(), "You might not set the URI correctly!",   Toast.LENGTH_LONG).show();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public TextView GetTextView(String word) {
        try {
            TextView tv = new TextView(PuzzleActivity.this);
            tv.setText(word);
            tv.setTextSize(26);
            tv.setPadding(12, 12, 12, 12);
            // Words of three characters or fewer get wider horizontal padding to keep short tiles
            // tappable.
            if (word.length() <= 3) {
                tv.setPadding(48, 12, 48, 12);
            }
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setBackgroundColor(Color.parseColor("#16a79c"));
            tv.setTextColor(Color.parseColor("white"));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            tv.setLayoutParams(lp);
            return tv;
        } catch (Exception ex) {
          Toast.makeText(PuzzleActivity.this, "بروز خطا:gettext", Toast.LENGTH_SHORT).show();
          return null;
        }
    }

    /**
     * Recomputes the progress bar, percentage and score from the tiles now in the result holder.
     * On an unsolved script it also colours each misplaced tile, and it records the score once all
     * are in order.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void UpdateProgress() {
        try {
            FlowLayout resultf = (FlowLayout) findViewById(R.id.puz_result_holder);
            StructureClassScript sc = (StructureClassScript) scriptList.get(currentpos);
            // Correctness is judged against ClearText split on single spaces, the same split
            // MakeCurrentScript used to make the tiles, so tile i lines up with correctwords[i].
            String[] correctwords = sc.ClearText.split(" ");
            double myprogress, myper;
            // A solved script shows a full bar and its stored score, and the chronometer is
            // stopped.
            if (sc.Point > 0) {
                myprogress = correctwords.length;
                pb.setProgress((int) myprogress);

                TextView stxt = (TextView) findViewById(R.id.puz_txtv_point);
                double p = TLHelper.round(sc.Point, 2);
                stxt.setText(p + "");
                stopTimer();
            } else {
                myprogress = 0;
                // Checks each placed tile in order against the word at the same position, ignoring
                // case and surrounding spaces. A mismatch is marked in red with strike-through,
                // and a match counts toward progress.
                for (int i = 0; i < resultf.getChildCount(); i++) {
                    TextView tv = (TextView) resultf.getChildAt(i);
                    if (!(correctwords[i].toLowerCase().trim().equals(tv.getText().toString().toLowerCase().trim()))) {
                        //if is wrong
                        tv.setTextColor(Color.parseColor("white"));
                        tv.setBackgroundColor(Color.parseColor("red"));
                        if (tv.getText().length() <= 3) {
                            tv.setPadding(48, 12, 48, 12);
                        } else {
                            tv.setPadding(48, 12, 48, 12);
                        }
                        tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        //if is correct
                        tv.setTextColor(Color.parseColor("white"));
                        myprogress++;
                    }
                }
                pb.setProgress((int) myprogress);
                // Progress counts correct tiles in place. For example, 3 correct out of a maximum
                // of 8 gives 37.5, shown after rounding as "38 %".
                myper = (myprogress / pb.getMax()) * 100;
                TextView pertv = (TextView) findViewById(R.id.puz_txt_progressValue);
                pertv.setText(Math.round(myper) + " %");

                // The script is complete only when every word is placed and each is in its right
                // spot.
                if (myprogress == pb.getMax()) {
                    resetbut.setVisibility(View.VISIBLE);
                    // point is words per second of elapsed time
                    long t = SystemClock.elapsedRealtime() - timer.getBase();
                    double sec = (double) t / 1000;
                    // Score is words per second. For example, 12 words solved 30 s after the first
                    // play gives 0.4, rounded to 2 places.
                    double pointtemp = correctwords.length / sec;
                    sc.SetPoint(TLHelper.round(pointtemp, 2));
                    sc.TimeText = timer.getText().toString();
                    // Whole seconds are kept for the save request and the stored time text; the
                    // fraction is dropped.
                    sc.Second = (int) sec;

                    TextView stxt = (TextView) findViewById(R.id.puz_txtv_point);
                    stxt.setText(TLHelper.round(pointtemp, 2) + "");
                    stopTimer();
                    // With autoplay on, finishing moves straight to the next script, and GoNext's
                    // SaveCurrent sends this new score.
                    if(autoChangeScript) {
                        GoNext();
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(PuzzleActivity.this, "بروز خطا:update", Toast.LENGTH_SHORT).show();
        }
    }

    boolean isPlaying = false;
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void MakeCurrentScript(int pos) {
        try {
            // Resetting and stopping the chronometer here leaves it idle until Play starts it for
            // an unsolved script.
            timer.setBase(SystemClock.elapsedRealtime());
            stopTimer();
            StructureClassScript sc = (StructureClassScript) scriptList.get(pos);

            String[] words = sc.ClearText.split(" ");
            // The bar's maximum is the word count of ClearText, which UpdateProgress compares
            // against.
            pb.setMax(words.length);
            TextView sernumtxt = (TextView) findViewById(R.id.puz_txt_scriptnumber);
            sernumtxt.setText((pos + 1) + "/" + _allScripts);

            FlowLayout resultf = (FlowLayout) findViewById(R.id.puz_result_holder);
            FlowLayout worddivs = (FlowLayout) findViewById(R.id.puz_words_holder);
            worddivs.removeAllViews();
            resultf.removeAllViews();
            if (sc.Point > 0) {
                resetbut.setVisibility(View.VISIBLE);
                //list result again
                for (int i = 0; i < Arrays.asList(sc.Text.split(" ")).size(); i++) {
                    // Solved scripts show Text, not ClearText, styled as result entries, and these
                    // tiles have no click listener.
                    TextView tv = GetTextView(Arrays.asList(sc.Text.split(" ")).get(i));
                    ReDesign(tv, true);
                    resultf.addView(tv);
                }
                // The chronometer shows the stored time text rather than a live count.
                pb.setProgress(words.length);
                //restore elapsed time
                timer.setText(sc.TimeText);
                TextView percent = (TextView) findViewById(R.id.puz_txt_progressValue);
                percent.setText("100%");
            } else {
                resetbut.setVisibility(View.INVISIBLE);
                // Lets the next Play restart the chronometer for this fresh attempt.
                start = true;
                //set point
                TextView stxt = (TextView) findViewById(R.id.puz_txtv_point);
                stxt.setText("" + 0);
                //make list of indexes which are random
                ArrayList rand = new ArrayList();
                while (rand.size() < words.length) {
                    // Picks an index from 0 to length-1 and keeps it only if it is new, so rand
                    // ends as a permutation. With 4 words, a random value of 0.6 gives
                    // floor(3.4)-1 = 2.
                    int r = (int) Math.floor((Math.random() * words.length) + 1) - 1;
                    if (rand.indexOf(r) == -1) {
                        rand.add(r);
                    }
                }
                // Tiles are added in shuffled order, each carrying the word at its random index.
                for (int i = 0; i < rand.size(); i++) {

                    TextView tv = GetTextView(words[(int) rand.get(i)]);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Before any playback a tap only shows the generic dialog and moves
                            // nothing.
                            if (played) {

                                ViewGroup pp = (ViewGroup) view.getParent();
                                pp.removeView(view);
                                // A tap moves a tile between the two holders: from the word pool
                                // it goes to the end of the result line, and any other tile
                                // returns to the pool. Progress is then rechecked.
                                if (pp.getId() == R.id.puz_words_holder) {
                                    ReDesign(view, true);
                                    resultf.addView(view);
                                } else {
                                    ReDesign(view, false);
                                    worddivs.addView(view);
                                }
                                UpdateProgress();
                            } else{

                                    DilogGeneric dg = new DilogGeneric();
                                    Bundle b = new Bundle();
                                    b.putString("text", "لطفا ابتدا دکمه پخش را بزنید و به آنچه پخش می شود گوش دهید.");
                                    dg.setArguments(b);
                                    dg.show(getSupportFragmentManager(), "generic");
                            }
                        }
                    });
                    // Inserting at index i keeps the pool in the shuffled order.
                    worddivs.addView(tv, i);
                }
            }
        }catch (Exception ex) {
            Toast.makeText(PuzzleActivity.this, "بروز خطا:make", Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void ReDesign(View view, boolean result) {
        try {
            TextView v = (TextView) view;
            // Strike-through from an earlier wrong placement is cleared before restyling.
            if ((v.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                v.setPaintFlags(v.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (result) {
                v.setTextSize(21);
                v.setPadding(0, 1, 3, 1);
                v.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                v.setBackgroundColor(Color.TRANSPARENT);
                v.setTextColor(Color.parseColor("white"));
            } else {
                // Toggles the pool background: a red tile becomes teal, and any other colour
                // becomes red. The cast needs a plain colour background, which setBackgroundColor
                // gives.
                if (((ColorDrawable) v.getBackground()).getColor() != Color.parseColor("red")) {
                    v.setBackgroundColor(Color.parseColor("red"));
                } else {
                    v.setBackgroundColor(Color.parseColor("#16a79c"));
                }
                v.setTextColor(Color.parseColor("white"));
                v.setTextSize(26);
                v.setPadding(12, 12, 12, 12);
                if (v.length() <= 3) {
                    v.setPadding(48, 12, 48, 12);
                }
                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }catch (Exception ex ) {
            Toast.makeText(PuzzleActivity.this, "بروز خطا:redesign", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void processFinish(String output){
        try {
            // The list is replaced before parsing, so a failed parse leaves it empty rather than
            // holding an older list.
            scriptList = new ArrayList();
            // A failed request gives null, which shows the retry text as a malformed reply does.
            if (output == null)
                throw new JSONException("no reply");
            JSONObject all = new JSONObject(output);
            JSONArray ja = all.getJSONArray("scripts");
            // A missing key throws JSONException and goes down the same retry path as bad JSON.
            _allScripts = all.getInt("totalscripts");
            packurl = all.getString("url");
            // The player is built before the scripts are parsed, so audio loads while the list is
            // read.
            InitiatePlayer();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                StructureClassScript sc = new StructureClassScript();
                sc.Name = jo.getString("name");
                // The paraphrased extra chooses the alternate text pair; the display and check
                // texts are always taken from the same variant.
                if(!paraphrased) {
                    sc.Text = jo.getString("text");
                    sc.ClearText = jo.getString("cleartext");
                } else {
                    sc.Text = jo.getString("paraphrased");
                    sc.ClearText = jo.getString("clearparaphrased");
                }
                // Spaces in the per-script urls are percent-encoded to make them valid request
                // urls.
                sc.Url = jo.getString("url").replace(" ","%20");
                sc.Url2 = jo.getString("url2").replace(" ","%20");
                sc.Second = jo.getInt("second");
                sc.Point = jo.getDouble("point");
                // Demo users start every script unscored, so all are marked unsaved and the time
                // text reads "00:00".
                if(demo){
                    sc.Point = 0;
                    sc.Second = 0;
                }
                sc.Id = jo.getLong("id");
                sc.Tag = jo.getString("tag");
                // Server scores are treated as already saved, so Save and SaveCurrent only send
                // scores earned in this session.
                if (sc.Point > 0) {
                    sc.SavedBefore = true;
                } else {
                    sc.SavedBefore = false;
                }
                if (sc.Second == 0) {
                    sc.TimeText = "00:00";
                } else {
                    // Formats whole seconds as mm:ss. For example, 135 gives (135-15)/60 = 2 and
                    // 15, which is "02:15".
                    int minutes = (sc.Second - (sc.Second % 60)) / 60;
                    int seconds = (sc.Second % 60);
                    DecimalFormat formatter = new DecimalFormat("00");
                    sc.TimeText = formatter.format(minutes) + ":" + formatter.format(seconds);
                }
                sc.StartPosition = jo.getString("start");
                sc.EndPosition = jo.getString("end");
                scriptList.add(sc);
            }
            // The stored position is not checked against the new list size; if it is out of range,
            // MakeCurrentScript's catch shows an error instead of a script.
            if(saveLasStat && !demo) {
                currentpos = pref.getInt("puzzlepos-" + packageId, 0);
            } else {
                currentpos = 0;
            }
            // UpdateProgress runs right after the build so a solved script shows its score, and an
            // unsolved one shows 0 %.
            MakeCurrentScript(currentpos);
            UpdateProgress();
            if (demo) {
                saveBut.setVisibility(View.INVISIBLE);
            }else {
                saveBut.setVisibility(View.VISIBLE);
            }
            loadingPanel.setVisibility(View.INVISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            retrytxtv.setVisibility(View.VISIBLE);
            findViewById(R.id.puz_loading_gif).setVisibility(View.INVISIBLE);
        }
    }
}
