package com.calnorex.newtl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorex.newtl.stubs.ServiceStub;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test against a fresh service stand-in, with AsyncTasks run inline and the device's
 * MediaPlayer standing in for a minute of audio at any address, streamed: it reports its buffering.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    ServiceStub stub;

    @Before
    public void startStub() throws Exception {
        // Each AsyncTask runs on the calling thread, so a request and its result are done before
        // the call that started it returns. slowNetwork and serviceStopsAfterNextAnswer swap this
        // executor for the rest of a test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Every data source gets a 60000 ms duration and no preparation delay, so prepare
            // completes at once and seek bars max out at 60000.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            // as a device streaming the audio, report the buffering to the listener the app set
            info.scheduleEventAtOffset(1, (player, shadow) -> {
                // MediaPlayer has no getter for this listener, so the private field is read by
                // reflection. It is looked up by this exact name.
                MediaPlayer.OnBufferingUpdateListener listener = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
                // It is null when the screen set no buffering listener; skip the event then rather
                // than fail.
                if (listener != null)
                    listener.onBufferingUpdate(player, 100);
            });
            return info;
        });
        stub = ServiceStub.start();
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** From now on each request waits on a thread of its own until the returned latch opens, as on a slow network. */
    static CountDownLatch slowNetwork() {
        // One latch is shared by every request started from now on, so a single countDown releases
        // them all.
        CountDownLatch answer = new CountDownLatch(1);
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                // The 5 second bound lets a request run even if the test never opens the latch, so
                // no thread waits forever.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keep the interrupt flag and still run the task, so its result is delivered.
                Thread.currentThread().interrupt();
            }
            task.run();
        }).start());
        return answer;
    }

    /** From now on the service stops after its next answer, as one that goes away while a screen loads. */
    void serviceStopsAfterNextAnswer() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The task runs before the stop, so exactly one answer gets through; each later
            // request starts with the service already down.
            task.run();
            stub.stop();
        });
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward and runs what falls due on the way. The following
        // idle then runs what those tasks posted for the new time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen and waits past the 300 ms after which most screens load. */
    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setClass changes the caller's Intent in place, so a reused Intent always names the last
        // screen launched.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        idle(300);
        return activity;
    }

    static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent());
    }

    static Intent next(Activity activity) {
        // Each call takes the next started Intent off the queue and gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted, so its effects can be asserted next.
        idle(0);
    }

    static void tapRow(Activity activity, int listId, int row) {
        ListView list = activity.findViewById(listId);
        // Runs work already posted before the click, then again after it for what the click posts.
        idle(0);
        shadowOf(list).performItemClick(row);
        idle(0);
    }

    /** The text of a view in a list's row, as the list shows it. */
    static String rowText(Activity activity, int listId, int row, int id) {
        ListView list = activity.findViewById(listId);
        // A fresh row view with no recycled view, so the text comes from the adapter even for rows
        // not laid out on screen.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View inLatestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is no longer showing, which lets tests
        // assert that a dialog closed. Earlier dialogs are never searched.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    static SharedPreferences myPref() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }

    /** Registers a user with the service and logs in through LoginActivity; returns the user's id. */
    long logIn(String email) {
        TLHelper.GetUrl("https://service.calnorex.com/registration?un=Sara&lastname=Karimi&email=" + email
                + "&mobile=0912&password=secret&intromethod=androidapp");
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("email", email));
        type(login, R.id.login_txted_password, "secret");
        click(login, R.id.login_btn_login);
        // Drops the Intent that login started, so the caller's next() calls see only later
        // screens.
        next(login);
        // -1 means login stored no id.
        return myPref().getLong("id", -1);
    }

    /** Saves a record for the user as the exercises do. */
    static void saveRecord(long uid, long scriptId, double point) {
        // Every record claims 10 seconds; only the point varies.
        TLHelper.GetUrl("https://service.calnorex.com/saverecord?scid=" + scriptId + "&userid=" + uid
                + "&second=10&point=" + point + "&rectype=transcribe");
    }
}
