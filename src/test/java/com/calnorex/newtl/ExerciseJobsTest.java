/*
 * Drives the exercise screens (transcription, the word and paraphrase puzzles, free listening)
 * against ServiceStub, then reads the saved points back through GetPoints so a score counts only
 * once the service has it. The transcribe and puzzle helpers launch chapter 11, press play and
 * advance the main looper two seconds, which gives the played audio a known elapsed time; the
 * points are checked against that. Tests that log in and call giveCredit get all four lines; the
 * others get the demo half, which is how the credit dialog is reached. logIn must come before
 * giveCredit because credit is keyed by the returned id.
 */
package com.calnorex.newtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 6 to 11: transcription, the two puzzles, free listening, the demo limit and the settings. */
public class ExerciseJobsTest extends AppTestBase {

    /**
     * Typed without the final period, yet progress still reads 100 % at 369, and returning to the
     * line at 382 shows it with the period.
     */
    static final String LINE_1 = "Anna lives in an old house";

    static TranscribeActivity transcribe() {
        TranscribeActivity activity = launch(TranscribeActivity.class, new Intent().putExtra("pid", 11L));
        click(activity, R.id.transc_imgbut_play);
        // Two seconds of looper time after play; the points checked at 375 and 453 are measured
        // against this span.
        idle(2000);
        return activity;
    }

    /**
     * Appends one character at a time, so each key is a separate edit, as typing would make,
     * rather than a single setText.
     */
    static void typeKeys(TranscribeActivity activity, String keys) {
        Editable typed = ((EditText) activity.findViewById(R.id.transc_result_txtEdit)).getText();
        for (char key : keys.toCharArray())
            typed.append(key);
    }

    static PuzzleActivity puzzle(boolean paraphrased) {
        PuzzleActivity activity = launch(PuzzleActivity.class, new Intent().putExtra("pid", 11L).putExtra("paraphrased", paraphrased));
        click(activity, R.id.puz_imgbut_play);
        idle(2000);
        return activity;
    }

    /**
     * Returns the tiles in child order; a child that is not a TextView makes the cast throw.
     */
    static List<TextView> tiles(PuzzleActivity activity, int holder) {
        FlowLayout flow = activity.findViewById(holder);
        List<TextView> tiles = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++)
            tiles.add((TextView) flow.getChildAt(i));
        return tiles;
    }

    /**
     * Clicks only the first tile whose text matches exactly, so with duplicate words one tap moves
     * one tile.
     */
    static void tapWord(PuzzleActivity activity, String word) {
        for (TextView tile : tiles(activity, R.id.puz_words_holder))
            if (tile.getText().toString().equals(word)) {
                tile.performClick();
                return;
            }
        // Failing with the word named shows which tap found no tile.
        throw new AssertionError("no tile " + word);
    }

    /**
     * ServiceStub sums the points of every record the user has, converted or not; an id with no
     * records gives 0.
     */
    static double totalPoints(long uid) throws Exception {
        return new JSONObject(TLHelper.GetUrl("https://service.calnorex.com/GetPoints?id=" + uid)).getDouble("totalpoints");
    }

    @Test
    public void transcribingALineScoresSavesAndResumes() throws Exception {
        long uid = logIn("sara@example.com");
        stub.giveCredit(uid);
        // Autoplay is turned off before the screen starts; commit writes synchronously, and
        // Robolectric gives every test a fresh application, so the setting does not leak into
        // other tests.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("check_pref_gen_autoplay", false).commit();
        TranscribeActivity activity = transcribe();
        // The total of 4 is the chapter's full line count, which ServiceStub sends even when only
        // part of the lines is sent.
        assertEquals("1/4", text(activity, R.id.transc_txt_scriptnumber));
        assertTrue(activity.mplayer.isPlaying());
        typeKeys(activity, LINE_1);
        assertEquals("100 %", text(activity, R.id.transc_txt_progressValue));
        click(activity, R.id.transc_imgbut_save);
        // Save shown again and the wait image hidden means the save request has finished, since
        // AsyncTasks run inline.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.transc_imgbut_save).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.transc_img_save_waitgif).getVisibility());
        // 21 letters in about two seconds
        double point = totalPoints(uid);
        // LINE_1 has 21 letters (4+5+2+2+3+5) typed about two seconds into play, so 21 / 2.0 =
        // 10.5, within 0.2.
        assertEquals(21 / 2.0, point, 0.2);
        assertEquals(String.valueOf(point), text(activity, R.id.transc_txtv_point));

        click(activity, R.id.transc_imgbut_next);
        assertEquals("2/4", text(activity, R.id.transc_txt_scriptnumber));
        // The second line has no saved record, so ServiceStub sends point 0 for it.
        assertEquals("0", text(activity, R.id.transc_txtv_point));
        click(activity, R.id.transc_imgbut_prev);
        assertEquals("Anna lives in an old house.", text(activity, R.id.transc_result_txtEdit));
        click(activity, R.id.transc_imgbut_next);
        activity.onBackPressed();

        TranscribeActivity again = launch(TranscribeActivity.class, new Intent().putExtra("pid", 11L));
        assertEquals("2/4", text(again, R.id.transc_txt_scriptnumber));
    }

    @Test
    public void typedLettersAreCheckedOneByOne() {
        TranscribeActivity activity = transcribe();
        // The third key, 'x', differs from the 'n' in LINE_1, so exactly one red span starts at
        // index 2.
        typeKeys(activity, "Anxa");
        Editable typed = ((EditText) activity.findViewById(R.id.transc_result_txtEdit)).getText();
        ForegroundColorSpan[] red = typed.getSpans(0, typed.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals(2, typed.getSpanStart(red[0]));
        assertEquals(ContextCompat.getColor(activity, R.color.red), red[0].getForegroundColor());
        // 12 % matches 3 correct characters of LINE_1's 26, as 3 / 26 is about 11.5, rounded.
        assertEquals("12 %", text(activity, R.id.transc_txt_progressValue));

        typed.clear();
        typeKeys(activity, "Anna lovs ");
        idle(0);
        // The space after "lovs" ends the word, and the dialog names the expected word.
        assertEquals("lives", ((TextView) inLatestDialog(R.id.generic_txtv_title)).getText().toString());
        inLatestDialog(R.id.generic_btn_dismiss).performClick();
        idle(0);
        // inLatestDialog gives null once the dialog is no longer showing, so this proves the
        // dismiss button closed it.
        assertNull(inLatestDialog(R.id.generic_txtv_title));
        // back during the line's segment, then past its end
        activity.onBackPressed();
        idle(2000);
    }

    @Test
    public void settingsChangeWhatTranscriptionReads() {
        // Built directly rather than with launch, since this screen loads nothing that needs the
        // 300 ms wait.
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        // the rows of the two check boxes that TranscribeActivity reads for its corrections
        for (int row : new int[]{3, 4}) {
            // Rows 3 and 4 depend on the order of the preference list; both start checked, and
            // each tap is expected to clear one.
            CheckBoxPreference box = (CheckBoxPreference) prefs.getListView().getItemAtPosition(row);
            assertTrue(box.isChecked());
            tapRow(prefs, android.R.id.list, row);
            assertFalse(box.isChecked());
        }
        TranscribeActivity activity = transcribe();
        typeKeys(activity, "Anna lovs ");
        idle(0);
        Editable typed = ((EditText) activity.findViewById(R.id.transc_result_txtEdit)).getText();
        // With both boxes cleared, the wrong word gets neither a red span nor the dialog that the
        // same typing opened at 404.
        assertEquals(0, typed.getSpans(0, typed.length(), ForegroundColorSpan.class).length);
        assertNull(inLatestDialog(R.id.generic_txtv_title));
    }

    @Test
    public void wordPuzzleMovesTilesAndStrikesWrongOnes() throws Exception {
        long uid = logIn("sara@example.com");
        stub.giveCredit(uid);
        PuzzleActivity activity = puzzle(false);
        List<TextView> tiles = tiles(activity, R.id.puz_words_holder);
        // One tile for each of LINE_1's six words.
        assertEquals(6, tiles.size());
        // the tiles wrap into more than one row
        idle(100);
        // Checked after the idle at 439, once layout has set the tiles' positions.
        assertTrue(tiles.get(tiles.size() - 1).getTop() > tiles.get(0).getTop());

        // "lives" is not the line's first word, so the tile moves to the result row struck
        // through.
        tapWord(activity, "lives");
        TextView wrong = tiles(activity, R.id.puz_result_holder).get(0);
        assertTrue((wrong.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        wrong.performClick();
        // Tapping the struck tile sends it back, restoring all six tiles.
        assertEquals(6, tiles(activity, R.id.puz_words_holder).size());

        for (String word : LINE_1.split(" "))
            tapWord(activity, word);
        // finished: the point is saved as the puzzle moves on
        assertEquals("2/4", text(activity, R.id.puz_txt_scriptnumber));
        idle(0);
        // 6 words tapped about two seconds into play give 6 / 2.0 = 3.0; the idle before it lets
        // the save finish.
        assertEquals(6 / 2.0, totalPoints(uid), 0.2);
    }

    @Test
    public void paraphrasePuzzleUsesTheParaphrasedLine() throws Exception {
        PuzzleActivity activity = puzzle(true);
        List<String> words = new ArrayList<>();
        for (TextView tile : tiles(activity, R.id.puz_words_holder))
            words.add(tile.getText().toString());
        // Sorted before comparing, so the test does not depend on the order the tiles are shown
        // in.
        words.sort(null);
        // List.of gives a list that cannot be sorted in place, hence the copy.
        List<String> expected = new ArrayList<>(List.of("Annas", "home", "is", "very", "old"));
        expected.sort(null);
        assertEquals(expected, words);
        for (String word : "Annas home is very old".split(" "))
            tapWord(activity, word);
        assertEquals("100 %", text(activity, R.id.puz_txt_progressValue));
        // 5 words about two seconds into play give 2.5.
        assertEquals(5 / 2.0, Double.parseDouble(text(activity, R.id.puz_txtv_point)), 0.2);
        // a guest's finished line is sent as the puzzle moves on, and earns no points
        click(activity, R.id.puz_imgbut_next);
        // ServiceStub rejects saverecord for id -1 because no user has it, so the guest keeps a
        // total of 0.
        assertEquals(0, totalPoints(-1), 0);
        // back during the next line's segment, then past its end
        activity.onBackPressed();
        idle(4000);
    }

    /**
     * Sends the url and chapter extras that ChapterActivity sends (see 247); the player then runs
     * for millis of looper time.
     */
    static FreeListeningActivity listenFor(long millis) {
        FreeListeningActivity activity = launch(FreeListeningActivity.class, new Intent().putExtra("pid", 11L)
                .putExtra("url", "https://audiolearn.example/Audio/Packages/The Lost Key/The Old House.mp3")
                .putExtra("chapter", "The Old House"));
        click(activity, R.id.frl_btn_Play);
        idle(millis);
        return activity;
    }

    /** The screen's own timer posts its update every half second, in real time. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times 100 ms, about ten seconds, and returns without failing; the
        // caller's next assertion reports a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(0);
        }
    }

    @Test
    public void freeListeningSubtitleFollowsThePlayer() throws Exception {
        stub.giveCredit(logIn("sara@example.com"));
        FreeListeningActivity activity = listenFor(5000);
        assertEquals("The Old House", text(activity, R.id.frl_txtv_Title));
        waitFor(() -> !text(activity, R.id.frl_txtv_Subtitle).isEmpty());
        assertEquals("Her grandfather built it long ago.", text(activity, R.id.frl_txtv_Subtitle));
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // 60000 is the media length that AppTestBase gives every MediaPlayer.
        assertEquals(60000, seekBar.getMax());
        // Within 100 ms of the 5000 ms of looper time advanced in listenFor.
        assertEquals(5000, seekBar.getProgress(), 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frl_btn_Pause).getVisibility());
        click(activity, R.id.frl_btn_Pause);
        assertFalse(activity.mplayer.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frl_btn_Play).getVisibility());
        int paused = activity.mplayer.getCurrentPosition();
        click(activity, R.id.frl_btn_Play);
        assertTrue(activity.mplayer.isPlaying());
        // Play resumes at the paused position instead of starting again from zero.
        assertEquals(paused, activity.mplayer.getCurrentPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frl_btn_Pause).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.frl_btn_Play).getVisibility());
        activity.onBackPressed();
    }

    @Test
    public void freeListeningDemoEndsInTheCreditDialog() throws Exception {
        // Without login or credit ServiceStub marks the subtitles as demo, so eight seconds of
        // play run past the demo part.
        FreeListeningActivity activity = listenFor(8000);
        waitFor(() -> inLatestDialog(R.id.credit_btn_buy) != null);
        assertNotNull(inLatestDialog(R.id.credit_btn_buy));
        // The player is released and its field cleared once the demo dialog appears.
        assertNull(activity.mplayer);
    }

    @Test
    public void demoEndOpensCreditDialogByLoginAndPoints() {
        TranscribeActivity transcribe = transcribe();
        click(transcribe, R.id.transc_imgbut_next);
        assertEquals("2/4", text(transcribe, R.id.transc_txt_scriptnumber));
        click(transcribe, R.id.transc_imgbut_next);
        assertEquals("اعتبار زمانی کافی نیست و یا به برنامه وارد نشده اید!", ((TextView) inLatestDialog(R.id.credit_txtv_title)).getText().toString());
        // Not logged in, so converting points is not offered.
        assertEquals(View.INVISIBLE, inLatestDialog(R.id.credit_btn_pointTocredit).getVisibility());
        inLatestDialog(R.id.credit_btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(transcribe).getComponent().getClassName());

        // A saved record of 5 points gives the user points but no credit, so the second dialog
        // offers conversion instead of login.
        saveRecord(logIn("sara@example.com"), 111, 5);
        PuzzleActivity puzzle = puzzle(false);
        click(puzzle, R.id.puz_imgbut_next);
        click(puzzle, R.id.puz_imgbut_next);
        assertEquals("اعتبار زمانی کافی نیست!", ((TextView) inLatestDialog(R.id.credit_txtv_title)).getText().toString());
        assertEquals(View.INVISIBLE, inLatestDialog(R.id.credit_btn_login).getVisibility());
        inLatestDialog(R.id.credit_btn_pointTocredit).performClick();
        assertEquals(ConvertPointsActivity.class.getName(), next(puzzle).getComponent().getClassName());
        inLatestDialog(R.id.credit_btn_buy).performClick();
        assertEquals(BuyCreditActivity.class.getName(), next(puzzle).getComponent().getClassName());
    }
}
