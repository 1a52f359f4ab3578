/*
 * Runs a listen-and-type exercise: it fetches a package of scripts from a web service, prepares
 * one audio stream for the whole package, and has the user type what each script's segment of that
 * audio says. processFinish parses the reply into scriptList, starts the player and shows the
 * stored or first position. MakeCurrentScript, UpdateProgress and Play then share currentpos, the
 * progress bar and the chronometer as the user moves with GoNext and GoPrevious. Each keystroke is
 * checked against the script's ClearText, and a finished script is scored as non-space characters
 * typed per second. Scored scripts that have not been sent yet are uploaded by SaveCurrent or
 * Save, and the position is stored in preferences when the user leaves.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class TranscribeActivity extends AppCompatActivity implements AsyncResponse {

    RelativeLayout loadingPanel;
    GifImageView waitgif, savewaitgif;
    EditText resText;
    ProgressBar pb;
    ImageButton playBut, saveBut, resetbut;
    TextView retrytxtv;
    Chronometer timer;

    boolean logged, demo;
    /**
     * Total number of scripts the server reports for the package. It can be larger than
     * scriptList.size(), and GoNext uses that gap to decide whether to offer the credit dialog.
     */
    int _allScripts = 0;
    /**
     * Address of the single audio file that InitiatePlayer plays. Every script is a time range
     * inside this one file.
     */
    String packurl = "";
    /**
     * Index into scriptList of the script on screen. Most methods read it, so it must stay within
     * the list's bounds.
     */
    public int currentpos = 0;
    public MediaPlayer mplayer;
    /**
     * Countdown for the segment being played. Its finish pauses the player at the segment's end.
     * Play and stopPlaying cancel it before a new segment starts or the player is released.
     */
    CountDownTimer playertimer;
    boolean isPlaying = false;
    /**
     * Holds StructureClassScript items in server order. It stays null until processFinish runs, so
     * the listeners that read it rely on their catch blocks until then.
     */
    ArrayList scriptList = null;
    Long packageId;
    boolean start = true; //for timer.
    long userId;
    SharedPreferences pref; //to read user id and login state

    /**
     * Preference flags. redWrongChar colours mismatched characters red, and showCorrectDialog pops
     * up the correct word after a wrong one.
     */
    boolean redWrongChar = false;
    boolean showCorrectDialog = true;
    boolean wrongchar = false;
    boolean autosave = false;
    boolean autoChangeScript = false;
    /**
     * When true and not in demo mode, currentpos is stored per package on back press and restored
     * in processFinish.
     */
    boolean saveLasStat = false;
    /**
     * Set by Play. Until then, tapping the text field only shows a hint to press play first.
     */
    boolean played = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A placeholder layout is shown first. The real layout and all wiring happen in the
        // delayed runnable below, so no view field is set until about 300 ms after onCreate.
        setContentView(R.layout.waiting);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_transcribe);

                // The login data comes from the private "MyPref" file, while the behaviour flags
                // come from the default preferences written by a settings screen.
                pref = getSharedPreferences("MyPref", MODE_PRIVATE);
                userId = pref.getLong("id", -1);
                logged = pref.getBoolean("logged", false);
                SharedPreferences prefPreference = PreferenceManager.getDefaultSharedPreferences(TranscribeActivity.this);
                showCorrectDialog = prefPreference.getBoolean("check_pref_transc_showcorrects", true);
                redWrongChar = prefPreference.getBoolean("check_pref_transc_redwrongchar", true);
                autosave = prefPreference.getBoolean("check_pref_autosave", true);
                saveLasStat = prefPreference.getBoolean("check_pref_savestat", true);


                pb = (ProgressBar) findViewById(R.id.transc_progressbar);

                ImageButton nextBut = (ImageButton) findViewById(R.id.transc_imgbut_next);
                ImageButton prevBut = (ImageButton) findViewById(R.id.transc_imgbut_prev);


                //hide keyboard
                resText = (EditText) findViewById(R.id.transc_result_txtEdit);
                // The field starts unfocusable so no keyboard appears before the audio is ready.
                // InitiatePlayer's onPrepared makes it focusable again.
                resText.setFocusable(false);
                resText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!played) {
                            DilogGeneric generic = new DilogGeneric();
                            Bundle b = new Bundle();
                            b.putString("text", "لطفا ابتدا دکمه پخش را بزنید و به آنچه پخش می شود گوش دهید.");
                            generic.setArguments(b);
                            generic.show(getSupportFragmentManager(), "generic");
                        }
                    }
                });
                playBut = (ImageButton) findViewById(R.id.transc_imgbut_play);

                loadingPanel = (RelativeLayout) findViewById(R.id.transc_loadingpanel);
                waitgif = (GifImageView) findViewById(R.id.transc_img_waitgif);
                saveBut = (ImageButton) findViewById(R.id.transc_imgbut_save);
                savewaitgif = (GifImageView) findViewById(R.id.transc_img_save_waitgif);
                waitgif.setVisibility(View.INVISIBLE);
                savewaitgif.setVisibility(View.INVISIBLE);

                timer = (Chronometer) findViewById(R.id.transc_timer);
                resetbut = (ImageButton) findViewById(R.id.transc_imgbut_reset);
                resetbut.setVisibility(View.INVISIBLE);

                resetbut.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onClick(View view) {
                        // Reset clears the score and the SavedBefore flag, so the script can be
                        // typed, scored and uploaded again. MakeCurrentScript then sees Point 0,
                        // empties the text and sets start, so Play restarts the chronometer.
                        StructureClassScript sc = (StructureClassScript) scriptList.get(currentpos);
                        sc.SetPoint(0);
                        sc.SavedBefore = false;
                        MakeCurrentScript(currentpos);
                        UpdateProgress();
                        Play(sc.StartPos(), sc.EndPos());
                        isPlaying = false;
                    }
                });

                playBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Replays the current script's segment from its start position. Play
                        // handles any segment that is still playing.
                        StructureClassScript sc = (StructureClassScript) scriptList.get(currentpos);
                        Play(sc.StartPos(), sc.EndPos());
                        isPlaying = false;
                    }

                });

                retrytxtv = (TextView) findViewById(R.id.transc_loading_retry);
                retrytxtv.setVisibility(View.INVISIBLE);
                retrytxtv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry restarts the activity with the same intent, including the "pid"
                        // extra, so the whole load runs again.
                        finish();
                        startActivity(getIntent());
                    }
                });


                nextBut.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onClick(View v) {
                        GoNext();

                    }
                });

                prevBut.setOnClickListener(new View.OnClickListener() {

                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onClick(View v) {
                        GoPrevious();
                    }
                });

                saveBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Save();
                    }
                });


                final Intent i = getIntent();
                Bundle b = i.getExtras();
                // The package id is sent in the scripts request and forms part of the preference
                // key that stores the last position.
                packageId = b.getLong("pid");


                resText.addTextChangedListener(new TextWatcher() {

                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Runs after each edit and uses only the last character of the text.
                        // Scored scripts and empty text are skipped, and matching is
                        // case-insensitive.
                        wrongchar = false;
                        try {
                            StructureClassScript Currentscript = (StructureClassScript) (scriptList.get(currentpos));
                            Spannable spannable = resText.getText();
                            if (Currentscript.Point != 0) {
                                return;
                            }
                            if (TextUtils.isEmpty(s)) {
                                return;
                            }
                            String lastchar = String.valueOf(s.charAt(s.length() - 1));
                            // Text longer than ClearText has no matching reference character. The
                            // extra character is marked red and the method returns before
                            // UpdateProgress, which would index past the end of ClearText.
                            if (Currentscript.ClearText.length() < s.length()) {
                                // input is longer than the script text
                                DialogWrongWord dlgcorrectword;
                                Bundle argBundle;
                                if (lastchar.toLowerCase().equals(" ") && showCorrectDialog) {
                                    // Index of the script's last word. For example, "the cat"
                                    // gives 2 words and index 1, and the typed word at that index
                                    // is compared with "cat".
                                    int currwordcount = (Currentscript.ClearText.split(" ")).length - 1;
                                    List<String> listinput = Arrays.asList(resText.getText().toString().split(" "));
                                    String inputword = listinput.get(currwordcount);

                                    List<String> list = Arrays.asList(Currentscript.ClearText.split(" "));
                                    String story = list.get(currwordcount);

                                    if (!inputword.toLowerCase().equals(story.toLowerCase())) {
                                        dlgcorrectword = new DialogWrongWord();
                                        argBundle = new Bundle();
                                        argBundle.putString("corr", story);
                                        dlgcorrectword.setArguments(argBundle);
                                        dlgcorrectword.show(getSupportFragmentManager(), "corr");
                                    }
                                }
                                if (redWrongChar) {
                                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TranscribeActivity.this, R.color.red)), s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                }

                                return;
                            }


                            // Compares the new character with the reference character at the same
                            // offset. For example, ClearText "cat" and input "cx" compare 'x' with
                            // 'a', and the x is coloured red.
                            if (!lastchar.toLowerCase().equals(String.valueOf(Currentscript.ClearText.charAt(s.length() - 1)).toLowerCase())) {
                                if (redWrongChar) {
                                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TranscribeActivity.this, R.color.red)), s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                }
                            }
                            // A space ends a word. split(" ") drops trailing empty strings, so for
                            // "the cat " the list is ["the","cat"] and its last entry is the word
                            // just finished, compared with script word 1.
                            if (lastchar.toLowerCase().equals(" ") && !resText.getText().toString().trim().equals("")) {
                                if (showCorrectDialog) {
                                    // compare the last typed word with the script word at the same position
                                    DialogWrongWord dlgcorrectword;
                                    Bundle argBundle;
                                    List<String> listinput = Arrays.asList(resText.getText().toString().split(" "));
                                    String inputword = listinput.get(listinput.size() - 1);

                                    List<String> list = Arrays.asList(Currentscript.ClearText.split(" "));
                                    String story = list.get(listinput.size() - 1);

                                    if (!inputword.toLowerCase().equals(story.toLowerCase()))
                                    {
                                        dlgcorrectword = new DialogWrongWord();
                                        argBundle = new Bundle();
                                        argBundle.putString("corr", story);
                                        dlgcorrectword.setArguments(argBundle);
                                        dlgcorrectword.show(getSupportFragmentManager(), "corr");
                                    }
                                }

                            }
                            // Recomputes the score after every accepted keystroke. This is also
                            // where a finished script gets its point.
                            UpdateProgress();

                        } catch (Exception e) {
                            Toast.makeText(TranscribeActivity.this, "بروز خطا textchanged", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                if (TLHelper.InternetAvailable()) {
                    // demo is the negation of TLHelper.CheckCredit for this user. In demo mode,
                    // server scores are zeroed, saving is hidden, and auto-advance defaults to
                    // off.
                    demo = !TLHelper.CheckCredit(userId);
                    autoChangeScript = prefPreference.getBoolean("check_pref_gen_autoplay", !demo);
                    String JsonWebUrl = "https://service.app.example/GetScripts?id=" + packageId + "&uid=" + userId + "&rectype=transcribe";
                    // The activity is passed as the AsyncResponse, so the downloaded reply is
                    // handed to processFinish below.
                    JSONTask json = new JSONTask(TranscribeActivity.this);
                    json.execute(JsonWebUrl);
                } else {
                    // Without a connection nothing is requested. Only the retry text is shown in
                    // place of the loading animation.
                    retrytxtv.setVisibility(View.VISIBLE);
                    GifImageView nointernetpic = (GifImageView) findViewById(R.id.transc_loading_gif);
                    nointernetpic.setVisibility(View.INVISIBLE);

                }


            }

        }, 300);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void GoNext() {
        try {
            // The current script is saved before the index changes, because SaveCurrent reads
            // currentpos.
            SaveCurrent();
            if (currentpos < scriptList.size() - 1) {
                currentpos++;
                MakeCurrentScript(currentpos);
                UpdateProgress();
                StructureClassScript sc = (StructureClassScript) scriptList.get(currentpos);
                // Only unscored scripts start playing on arrival. A finished script is shown with
                // its stored text and time.
                if (sc.Point == 0) {
                    Play(sc.StartPos(), sc.EndPos());
                    isPlaying = false;
                }
            } else {
                // At the last loaded script, a shorter list than the reported total means part of
                // the package was not sent, so the credit dialog is offered. Otherwise nothing
                // happens.
                if (scriptList.size() < _allScripts) {
                    DialogCredit creditdialog = new DialogCredit();
                    Bundle b = new Bundle();
                    b.putBoolean("haspoint", TLHelper.HasPoint(userId));
                    b.putBoolean("logged", logged);
                    creditdialog.setArguments(b);
                    creditdialog.show(getSupportFragmentManager(), "credit");
                }
            }
        } catch (Exception e) {
            Toast.makeText(TranscribeActivity.this, "بروز خطا:gonext", Toast.LENGTH_SHORT).show();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void GoPrevious() {
        try {
            // On the first script nothing happens, not even a save.
            if (currentpos > 0) {
                SaveCurrent();
                currentpos--;
                MakeCurrentScript(currentpos);
                UpdateProgress();
                StructureClassScript sc = (StructureClassScript) scriptList.get(currentpos);
                if (sc.Point == 0) {
                    Play(sc.StartPos(), sc.EndPos());
                    isPlaying = false;
                }
            }
        } catch (Exception e) {
            Toast.makeText(TranscribeActivity.this, "بروز خطا:goprev", Toast.LENGTH_SHORT).show();
        }

    }

    private void SaveCurrent() {
        try {
            long userid = pref.getLong("id", -1);
            StructureClassScript Currentscript = (StructureClassScript) scriptList.get(currentpos);
            // Only a scored script that has not been sent is uploaded. SavedBefore is set as soon
            // as the request starts, not when it finishes, so later calls skip this script.
            if (Currentscript.Point > 0 && !Currentscript.SavedBefore)
            {
                saveBut.setVisibility(View.INVISIBLE);
                savewaitgif.setVisibility(View.VISIBLE);
                // The save button is hidden and a wait animation shown. Both views are handed to
                // the save task, which gets them to restore.
                AsyncClassSaveRecord sr = new AsyncClassSaveRecord(saveBut, savewaitgif);
                sr.execute("https://service.app.example/saverecord?scid=" + Currentscript.Id + "&userid=" + userid + "&second=" + Currentscript.Second + "&point=" + Currentscript.Point + "&rectype=transcribe");
                Currentscript.SavedBefore = true;
            }
        } catch (Exception e) {
            Toast.makeText(TranscribeActivity.this, "بروز خطا:save", Toast.LENGTH_SHORT).show();
        }

    }

    private void Save() {
        try {
            long userid = pref.getLong("id", -1);
            // Sends every scored, unsent script, one request each. For example, if scripts 0 and 2
            // have points and only 0 was sent, one request goes out for script 2.
            for (int i = 0; i < scriptList.size(); i++) {
                StructureClassScript sc = (StructureClassScript) scriptList.get(i);
                if (sc.Point > 0 && !sc.SavedBefore)
                {
                    saveBut.setVisibility(View.INVISIBLE);
                    savewaitgif.setVisibility(View.VISIBLE);
                    AsyncClassSaveRecord sr = new AsyncClassSaveRecord(saveBut, savewaitgif);
                    sr.execute("https://service.app.example/saverecord?scid=" + sc.Id + "&userid=" + userid + "&second=" + sc.Second + "&point=" + sc.Point + "&rectype=transcribe");
                    sc.SavedBefore = true;

                }
            }
        } catch (Exception e) {
            Toast.makeText(TranscribeActivity.this, "بروز خطا:save", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Prepares the shared player for packurl. The play button stays hidden behind the wait
     * animation until onPrepared fires, and that callback also lets the user type.
     */
    public void InitiatePlayer() {
        waitgif.setVisibility(View.VISIBLE);
        playBut.setVisibility(View.INVISIBLE);


        mplayer = new MediaPlayer();
        mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // If setting the source fails, prepareAsync below is still called, and it may then
            // throw the IllegalStateException caught there.
            mplayer.setDataSource(packurl);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            Toast.makeText(getApplicationContext(), "Problem In Playing Audio!", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }


        mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                waitgif.setVisibility(View.INVISIBLE);
                playBut.setVisibility(View.VISIBLE);
                resText.setEnabled(true);
                resText.setFocusable(true);
                resText.setFocusableInTouchMode(true);
            }
        });


        mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
            }
        });

        try {
            mplayer.prepareAsync();
        } catch (IllegalStateException e) {
            Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plays one segment of the shared audio. The positions are millisecond offsets, because seekTo
     * and the countdown both take milliseconds. For example, start 12000 and end 15500 play 3500
     * ms from the 12 s mark.
     */
    private void Play(int startPos, int endPos) {
        // A segment still playing is paused and its countdown cancelled, so the old countdown
        // cannot pause the new segment early.
        if (mplayer.isPlaying()) {
            playertimer.cancel();
            mplayer.pause();
        }

        waitgif.setVisibility(View.VISIBLE);
        playBut.setVisibility(View.INVISIBLE);

        mplayer.seekTo(startPos);
        mplayer.start();
        waitgif.setVisibility(View.INVISIBLE);
        playBut.setVisibility(View.VISIBLE);
        // pause playback once the script's segment has been played
        playertimer = new CountDownTimer(endPos - startPos, 300) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                mplayer.pause();
            }
        }.start();
        played = true;
        // The chronometer starts on the first play after a script is shown, so typing time is
        // measured from when the audio first starts.
        if (start) {
            startTimer();
            start = false;
        }
    }

    private void startTimer() {
        // The base is set to the current elapsedRealtime, which UpdateProgress subtracts to get
        // the seconds spent.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }

    private void stopTimer() {
        timer.stop();
    }

    private void stopPlaying() {
        // Both parts are checked because this runs from onBackPressed and again from onDestroy,
        // when mplayer is already null.
        if (playertimer != null) playertimer.cancel();
        if (mplayer != null) {
            mplayer.release();
        }
        mplayer = null;
    }

    public void InitiatePlayer2() {

        try {
            mplayer = new MediaPlayer();
            mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    waitgif.setVisibility(View.INVISIBLE);
                    playBut.setVisibility(View.VISIBLE);
                    mp.start();
                    played = true;
                    resText.setEnabled(true);
                    resText.setFocusable(true);
                    resText.setFocusableInTouchMode(true);
                    if (start) {
                        startTimer();
                        start = false;
                    }
                }
            });
            mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

        } catch (Exception e) {
            Toast.makeText(TranscribeActivity.this, "بروز خطا:initplay", Toast.LENGTH_SHORT).show();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void UpdateProgress() {
        try {
            resText.setEnabled(true);
            StructureClassScript Currentscript = (StructureClassScript) scriptList.get(currentpos);
            if (Currentscript.Point > 0) // this is for pre done scripts
            {
                pb.setProgress(Currentscript.ClearText.length());
                TextView txtPoint = (TextView) findViewById(R.id.transc_txtv_point);
                txtPoint.setText("" + TLHelper.round(Currentscript.Point, 2));
                stopTimer();
                return;
            }

            // Requires resStr to be no longer than ClearText, or charAt on the reference throws
            // and the error toast is shown.
            String resStr = resText.getText().toString();

            // Making the progress
            int corrects = 0;
            // Counts characters that match at the same offset, ignoring case. Order matters, so
            // for ClearText "the cat", input "thx" scores 2.
            for (int i = 0; i < resStr.length(); i++) {
                String charAt = String.valueOf(resStr.toLowerCase().charAt(i));
                String charRef = String.valueOf(Currentscript.ClearText.toLowerCase().charAt(i));
                if (charRef.equals(charAt))
                    corrects++;
            }

            pb.setProgress(corrects);

            // Percentage of the maximum, which MakeCurrentScript set to ClearText's length. For
            // example, 2 of 7 gives 28.57, shown as "29 %".
            double output = ((double) corrects / pb.getMax()) * 100;
            TextView progressText = (TextView) findViewById(R.id.transc_txt_progressValue);
            progressText.setText(Math.round(output) + " %");

            // Finished only when every character matches. Typing locks, reset appears, and the
            // score is set.
            if (corrects == pb.getMax()) {
                resetbut.setVisibility(View.VISIBLE);
                resText.setEnabled(false);
                // point is the number of non-space characters typed per second
                double second = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000.0;
                String tmpstr = Currentscript.ClearText.replace(" ", "").trim();
                double point = tmpstr.length() / second;


                Currentscript.SetPoint(TLHelper.round(point, 2));
                Currentscript.TimeText = timer.getText().toString();
                // Second is cut down to whole seconds for upload, while TimeText keeps the
                // chronometer's own display.
                Currentscript.Second = (int) second;
                TextView txtPoint = (TextView) findViewById(R.id.transc_txtv_point);
                txtPoint.setText("" + TLHelper.round(point, 2));
                stopTimer();
                // Auto-advance calls GoNext, which saves this newly scored script before moving
                // on.
                if (autoChangeScript)
                    GoNext();
            }

        } catch (Exception e) {
            Toast.makeText(TranscribeActivity.this, "بروز خطا:update", Toast.LENGTH_SHORT).show();

        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void MakeCurrentScript(int index)//shows the script at index
    {
        try {
            // The chronometer is reset and stopped for every script. Play starts it again only
            // when start is true.
            timer.setBase(SystemClock.elapsedRealtime());
            stopTimer();

            StructureClassScript sc = (StructureClassScript) scriptList.get(index);
            // The bar's maximum is the reference length, so progress counts matching characters.
            pb.setMax(sc.ClearText.length());

            TextView txtScpno = (TextView) findViewById(R.id.transc_txt_scriptnumber);
            txtScpno.setText((index + 1) + "/" + _allScripts);

            // A scored script is shown in its finished state: the stored display text, locked
            // input, full bar and the recorded time.
            if (sc.Point > 0) {
                resText.setText(sc.Text);
                resetbut.setVisibility(View.VISIBLE);
                resText.setEnabled(false);
                pb.setProgress(sc.ClearText.length());
                timer.setText(sc.TimeText);

                TextView txtPercent = (TextView) findViewById(R.id.transc_txt_progressValue);
                txtPercent.setText("100" + "%");
            } else {
                resText.setText("");
                resetbut.setVisibility(View.INVISIBLE);
                // An unscored script gets an empty field and start set, so the next Play starts a
                // fresh timing.
                start = true;

                TextView txtPoint = (TextView) findViewById(R.id.transc_txtv_point);
                txtPoint.setText("0");
            }

        } catch (Exception e) {
            Toast.makeText(TranscribeActivity.this, "بروز خطا:make", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Pending scores are uploaded on leaving only with autosave on, outside demo mode and with
        // a connection.
        if (autosave && !demo && TLHelper.InternetAvailable()) {
            Save();
        }
        if (saveLasStat && !demo) {
            try {
                SharedPreferences.Editor editor = pref.edit();
                // Stored under "transcpos-" plus the package id, the same key processFinish reads
                // when the package is loaded again.
                editor.putInt("transcpos-" + packageId, currentpos);
                editor.commit();
            } catch (Exception e) {
                Toast.makeText(TranscribeActivity.this, "بروز خطا:back", Toast.LENGTH_SHORT).show();

            }
        }
        stopPlaying();
        finish();
    }

    @Override
    protected void onDestroy() {
        stopPlaying();
        super.onDestroy();
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void processFinish(String result) {
        try {
            // A new list is made even if parsing fails part way, so a partial list never mixes
            // with an earlier one.
            scriptList = new ArrayList();
            // A failed request gives null, which shows the retry text as a malformed reply does.
            if (result == null)
                throw new JSONException("no reply");
            JSONObject fullobj = new JSONObject(result);
            JSONArray jsnarr = fullobj.getJSONArray("scripts");
            JSONObject jsonobject;
            _allScripts = fullobj.getInt("totalscripts");
            packurl = fullobj.getString("url");
            // The player is prepared before the scripts are parsed, using the url read just above.
            InitiatePlayer();
            for (int i = 0; i < jsnarr.length(); i++) {
                jsonobject = jsnarr.getJSONObject(i);
                StructureClassScript sc = new StructureClassScript();
                sc.Name = jsonobject.getString("name");
                sc.Text = jsonobject.getString("text");
                sc.ClearText = jsonobject.getString("cleartext");
                sc.Url = jsonobject.getString("url");
                // Spaces in the script url are percent-encoded.
                sc.Url = sc.Url.replace(" ", "%20");
                sc.Second = jsonobject.getInt("second");
                sc.Point = jsonobject.getDouble("point");

                // In demo mode every script starts unscored, so it can be typed and is never
                // counted as already sent.
                if (demo) {
                    sc.Second = 0;
                    sc.Point = 0;
                }

                sc.Id = jsonobject.getLong("id");
                sc.Tag = jsonobject.getString("tag");
                sc.Paraphrased = jsonobject.getString("paraphrased");
                // A script that arrives with a point is treated as already on the server, so Save
                // and SaveCurrent will not send it again.
                if (sc.Point > 0) {
                    sc.SavedBefore = true;
                } else {
                    sc.SavedBefore = false;
                }
                if (sc.Second == 0)
                    sc.TimeText = "00:00";
                else {
                    // Splits whole seconds into minutes and seconds. For example, 135 gives (135 -
                    // 15) / 60 = 2 minutes and 15 seconds, shown as "02:15".
                    int min = (sc.Second - (sc.Second % 60)) / 60;
                    int sec = sc.Second % 60;
                    DecimalFormat nf = new DecimalFormat("00");
                    sc.TimeText = nf.format(min) + ":" + nf.format(sec);
                }
                sc.StartPosition = jsonobject.getString("start");
                sc.EndPosition = jsonobject.getString("end");

                scriptList.add(sc);
            }

            // Reopens the package at the stored position when that preference is on, and at the
            // first script otherwise.
            if (saveLasStat && !demo) {
                currentpos = pref.getInt("transcpos-" + packageId, 0);
            } else {
                currentpos = 0;
            }
            MakeCurrentScript(currentpos);
            UpdateProgress();

            if (demo)
                saveBut.setVisibility(View.INVISIBLE);
            else
                saveBut.setVisibility(View.VISIBLE);
            // The loading panel is hidden only after a complete parse. Any JSON error leaves it up
            // with the retry text showing.
            loadingPanel.setVisibility(View.INVISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            retrytxtv.setVisibility(View.VISIBLE);
            findViewById(R.id.transc_loading_gif).setVisibility(View.INVISIBLE);
        }
    }

}
