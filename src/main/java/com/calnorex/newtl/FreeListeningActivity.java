/*
 * Plays one chapter's audio with timed subtitles and a seek bar. onCreate shows a waiting layout,
 * then after 300 ms loads the player screen, builds the MediaPlayer and asks the server for the
 * subtitle list, which processFinish parses. Play prepares the stream. Once it is prepared, a
 * timer task repeatedly calls UpdateSeekBar on the UI thread, which moves the seek bar and updates
 * the subtitle text. In demo mode, once the position passes the last subtitle, it stops playback
 * and shows a credit dialog. Back and destroy release the player.
 */
package com.calnorex.newtl;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class FreeListeningActivity extends AppCompatActivity implements AsyncResponse {
    public MediaPlayer mplayer;
    public ImageButton btnPlay;
    public ImageButton btnPause;
    public String url;
    /**
     * Set when Play starts preparing; if it is already set, Play releases the player instead of
     * preparing again.
     */
    boolean isPlaying=false;
    ArrayList<StructureClassSubtitle> subtitleList;
    int currentpos;
    /**
     * Starts true and is set before the subtitle request, then replaced by the server reply's demo
     * field.
     */
    Boolean demo = true;
    TextView subtTextview;
    TextView titTextView;
    RelativeLayout loadingPanel;
    SeekBar seekBar;
    /**
     * Repeating task started by onPrepared and cancelled in onDestroy.
     */
    TimerTask t;
    long userId;
    SharedPreferences pref;
    GifImageView waitgif;
    boolean logged;
    TextView retrytxtv;
    /**
     * Latest buffering percentage; Play treats any value above zero as a prepared stream that can
     * be resumed.
     */
    int buffered=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_free_listening);
                Bundle b = getIntent().getExtras();
                Long pid=b.getLong("pid");
                // Only spaces are escaped; the rest of the URL is used as given.
                url=b.getString("url").replace(" ","%20");
                pref=getSharedPreferences("MyPref",MODE_PRIVATE);
                userId=pref.getLong("id",-1);
                logged=pref.getBoolean("logged",false);
                waitgif=(GifImageView)findViewById(R.id.rfl_img_waitgif);
                waitgif.setVisibility(View.INVISIBLE);
                // The player's listeners touch the views only after preparation, which Play starts
                // after these views are set.
                InitiatePlayer(0);
                loadingPanel= (RelativeLayout) findViewById(R.id.frl_loadingpanel);
                retrytxtv=(TextView)findViewById(R.id.frl_loading_retry);
                retrytxtv.setVisibility(View.INVISIBLE);
                retrytxtv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying finishes and restarts this activity with the same intent, so
                        // the whole load runs again from the waiting screen.
                        finish();
                        startActivity(getIntent());
                    }
                });
                titTextView= (TextView) findViewById(R.id.frl_txtv_Title);
                titTextView.setText(getIntent().getExtras().getString("chapter"));
                subtTextview= (TextView) findViewById(R.id.frl_txtv_Subtitle);
                btnPlay= (ImageButton) findViewById(R.id.frl_btn_Play);
                btnPause= (ImageButton) findViewById(R.id.frl_btn_Pause);
                btnPause.setVisibility(View.INVISIBLE);

                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Play(url);
                        isPlaying=false;
                    }
                });
                seekBar=(SeekBar)findViewById(R.id.seekBar);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (mplayer != null) {
                            // Only user drags seek the player; setProgress from UpdateSeekBar
                            // reports fromUser false, so it does not feed back into seekTo.
                            if (fromUser) {
                                mplayer.seekTo(progress);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                //Define TimerTask
                t=new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // schedule with a period is fixed-delay and the timer has one thread,
                            // so with this sleep the updates come about every 508 ms (500 ms sleep
                            // plus the 8 ms period), not every 8 ms.
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UpdateSeekBar();
                                }
                            });

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Without a connection no subtitles are requested, and the retry text is shown
                // while the loading panel stays up.
                if(TLHelper.InternetAvailable()) {
                    demo = !TLHelper.CheckCredit(userId);
                    new JSONTask(FreeListeningActivity.this).execute("https://api.audioapp.example/getsubtitles?pid=" + pid +"&uid="+userId);
                }
                else{
                    retrytxtv.setVisibility(View.VISIBLE);
                }
            }
        },300);
    }

    @Override
    public void onBackPressed() {
        stopPlaying();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further timer runs; stopPlaying then nulls mplayer, so an UpdateSeekBar
        // already posted finds no player and does nothing.
        if (t != null)
            t.cancel();
        stopPlaying();
        super.onDestroy();
    }

    // Converts a "hh:mm:ss:ms" time string to milliseconds
    static int GetInt(String time){
        // Each of the four colon-separated fields must be an integer or this throws; for example
        // 00:01:05:250 gives 0 + 60000 + 5000 + 250 = 65250.
        return (Integer.parseInt(time.split(":")[0])*3600*1000) + (Integer.parseInt(time.split(":")[1])*60*1000) + (Integer.parseInt(time.split(":")[2])*1000) + Integer.parseInt(time.split(":")[3]);
    }

    private void UpdateSeekBar(){

        if(mplayer!=null) {


            // Positions are in milliseconds, matching the seek bar maximum set to the duration in
            // onPrepared.
            int pos=mplayer.getCurrentPosition();
            seekBar.setProgress(pos);
                AsyncClassChangeScript scriptTask = new AsyncClassChangeScript(pos);
                try {
                    // get() blocks the UI thread until AsyncClassChangeScript returns the subtitle
                    // text for pos; subtitleList must already be filled by processFinish.
                    String subtitleText = scriptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subtitleList).get();
                    String content = subtTextview.getText().toString();
                    if (subtitleText != "" && subtitleText != content) {
                        subtTextview.setText(subtitleText);
                    } else if (subtitleText.isEmpty()) {
                        subtTextview.setText("");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // In demo mode, playing past the last subtitle's end time stops playback and shows
                // the credit dialog.
                if (demo && pos > GetInt(subtitleList.get(subtitleList.size() - 1).EndPosition)) {
                    ShowDemo();
                }
            }



    }
    public void pauseMusic(View v)
    {
        // Pausing keeps the player and its buffered value, so the next Play resumes at the same
        // position.
        mplayer.pause();
        btnPlay.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.INVISIBLE);
    }


    public void InitiatePlayer(final int progress)
    {
        mplayer=new MediaPlayer();
        mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                waitgif.setVisibility(View.INVISIBLE);
                btnPause.setVisibility(View.VISIBLE);
                seekBar.setMax(player.getDuration());
                // Playback starts at the progress given to InitiatePlayer, 0 from onCreate.
                player.seekTo(progress);
                player.start();
                // The timer starts only here, so the seek bar and subtitles update only once a
                // stream is prepared.
                new Timer().schedule(t,0,8);
            }
        });
        mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                btnPause.setVisibility(View.INVISIBLE);
                btnPlay.setVisibility(View.VISIBLE);
                // Rewinds to the start; buffered stays above zero, so the next Play restarts from
                // 0 via start rather than preparing again.
                mplayer.seekTo(0);
                seekBar.setProgress(0);
            }
        });
        mplayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                buffered=percent;
            }
        });
        mplayer.setScreenOnWhilePlaying(true);
    }
    private void Play(String arg){

        // A stream that has reported buffering is resumed directly; otherwise the player is reset
        // and prepared from the URL, and onPrepared starts playback.
        if(buffered>0)
        {
            btnPause.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.INVISIBLE);
            mplayer.seekTo(mplayer.getCurrentPosition());
            mplayer.start();
        }
        else
        {
            waitgif.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.INVISIBLE);
            if (!isPlaying) {
            isPlaying=true;
            // reset returns the player to its idle state, which setDataSource requires.
            mplayer.reset();
            mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mplayer.setDataSource(arg);
            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                Toast.makeText(getApplicationContext(),"Problem In Playing Audio!",Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
                waitgif.setVisibility(View.INVISIBLE);
                btnPlay.setVisibility(View.VISIBLE);
            }
            try {
                mplayer.prepareAsync();
            } catch (IllegalStateException e) {
                Toast.makeText(getApplicationContext(),"You might not set the URI correctly!",Toast.LENGTH_LONG).show();

            }
        }
        else
        {
            isPlaying=false;
            stopPlaying();
        }
        }


    }
    private void stopPlaying(){
        if (mplayer != null) {
            // Because mplayer is nulled, a second call, as with onBackPressed followed by
            // onDestroy, does nothing.
            mplayer.release();
            mplayer = null;
        }
    }
    @Override
    public void processFinish(String output) {
        try {
            // The list is replaced on every reply, so a failed parse leaves it empty or partly
            // filled.
            subtitleList=new ArrayList<>();
            // A failed request gives null, which shows the retry text as a malformed reply does.
            if (output == null)
                throw new JSONException("no reply");
            JSONObject jobjec = new JSONObject(output);
            JSONArray jArray = jobjec.getJSONArray("subtitles");
            demo=jobjec.getBoolean("demo");
            for(int i=0; i<jArray.length(); i++)
            {JSONObject item = jArray.getJSONObject(i);
                StructureClassSubtitle object=new StructureClassSubtitle();
                object.Text=item.getString("text");
                object.StartPosition=item.getString("startposition");
                object.EndPosition=item.getString("endposition");
                subtitleList.add(object);
            }
            currentpos=0;
            // The loading panel hides only after a full parse; on failure it stays and the retry
            // text is shown.
            loadingPanel.setVisibility(View.INVISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            retrytxtv.setVisibility(View.VISIBLE);
        }

    }

    private void ShowDemo()
    {
        // The dialog receives haspoint from TLHelper.HasPoint and the stored logged flag, which it
        // uses to choose its buttons.
        DialogCredit dialog=new DialogCredit();
        dialog.show(getSupportFragmentManager(),"credit");
        Bundle args=new Bundle();
        args.putBoolean("haspoint",TLHelper.HasPoint(userId));
        args.putBoolean("logged",logged);
        dialog.setArguments(args);
        // Releasing the player nulls mplayer, so later UpdateSeekBar calls skip and the dialog is
        // not shown again; hiding both buttons keeps playback from being restarted here.
        stopPlaying();
        btnPause.setVisibility(View.INVISIBLE);
        btnPlay.setVisibility(View.INVISIBLE);
    }
}
