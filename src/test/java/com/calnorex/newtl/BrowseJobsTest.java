/*
 * Walks the browsing path from HomeActivity through BrowsingActivity, BooksActivity and
 * BookActivity to ChapterActivity, checking the extras each screen hands to the next. next() pops
 * the intents Robolectric records, so each click's intent must be read before the next click.
 * Lists come from the ServiceStub that AppTestBase starts before each test, and AsyncTasks run
 * inline, so data is already in place when launch returns after its 300 ms idle. The last two
 * tests cut the device's network or stop the service and expect the retry panel.
 */
package com.calnorex.newtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5 and 19: from the start to a chapter, and what happens without a connection. */
public class BrowseJobsTest extends AppTestBase {

    @Test
    public void homeOpensCategoriesAndProfile() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.home_btn_browse);
        // getNextStartedActivity removes the intent it returns, so the check at 185 sees the
        // profile intent rather than this one again.
        assertEquals(BrowsingActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, R.id.home_btn_profile);
        assertEquals(ProfileActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void eachCategoryCardOpensItsBooks() {
        BrowsingActivity browsing = launch(BrowsingActivity.class);
        int[] cards = {R.id.cardv_audiobooks, R.id.cardv_unabridge, R.id.cardv_testbooks,
                R.id.cardv_educational, R.id.cardv_miscellaneous, R.id.cardv_news};
        // Paired by index with cards: the card at place i must send typeids[i], for example
        // cardv_unabridge sends 7, so the two arrays must keep the same order.
        int[] typeids = {1, 7, 2, 8, 4, 5};
        for (int i = 0; i < cards.length; i++) {
            click(browsing, cards[i]);
            // Read once per pass, so every card's intent is checked on its own.
            Intent books = next(browsing);
            assertEquals(BooksActivity.class.getName(), books.getComponent().getClassName());
            assertEquals(typeids[i], books.getIntExtra("typeid", -1));
        }
        assertEquals("کتابهای صوتی اصلی خلاصه نشده", text(browsing, R.id.cardv_txtv_unabridge));
    }

    @Test
    public void booksListTheCategoryAndOpenTheTappedBook() {
        BooksActivity books = launch(BooksActivity.class, new Intent().putExtra("typeid", 1).putExtra("name", "Leveled"));
        assertEquals("Leveled", text(books, R.id.h_txt_Books));
        // ServiceStub.books keeps only catalogue books whose typeid is 1, so two rows means the
        // catalogue holds exactly two such books.
        assertEquals(2, ((ListView) books.findViewById(R.id.h_lst_books)).getAdapter().getCount());
        // Row 1 is the second row; ServiceStub.books appends in catalogue order, so the row order
        // follows the catalogue.
        assertEquals("Big Sea", rowText(books, R.id.h_lst_books, 1, R.id.rowbook_txt_name));
        assertEquals("Level: 2", rowText(books, R.id.h_lst_books, 1, R.id.rowbook_txt_level));
        assertEquals(View.INVISIBLE, books.findViewById(R.id.books_loadingpanel).getVisibility());
        tapRow(books, R.id.h_lst_books, 1);
        // The default of -1 makes the test fail if the extra is missing or was not put as a long.
        assertEquals(2L, next(books).getLongExtra("book_id", -1));
    }

    @Test
    public void bookShowsDetailsAndOpensTheTappedChapter() {
        // The L suffix puts a long extra, the same type BooksActivity sends at 212.
        BookActivity book = launch(BookActivity.class, new Intent().putExtra("book_id", 1L));
        assertEquals("The Lost Key", text(book, R.id.b_txt_BookTitle));
        assertEquals("Level: 1", text(book, R.id.b_txt_BookLevel));
        assertTrue(text(book, R.id.b_txt_Description).startsWith("Anna looks for the key"));
        assertEquals("The Garden", rowText(book, R.id.b_lst_Chapters, 1, R.id.rowchap_txt_name));
        // ServiceStub.book sends the number of the chapter's script lines, and the row adds the
        // "Sentences: " prefix.
        assertEquals("Sentences: 4", rowText(book, R.id.b_lst_Chapters, 1, R.id.rowchap_txt_sentences));
        tapRow(book, R.id.b_lst_Chapters, 1);
        Intent chapter = next(book);
        assertEquals(ChapterActivity.class.getName(), chapter.getComponent().getClassName());
        // Row 1 of book 1 is chapter 12, while row 0 is chapter 11, the one the exercise tests
        // use.
        assertEquals(12L, chapter.getLongExtra("pid", -1));
        assertEquals("The Lost Key", chapter.getStringExtra("bookname"));
        assertEquals("Length: 00:16", chapter.getStringExtra("length"));
        // The default is true, so this passes only if BookActivity puts false explicitly.
        assertFalse(chapter.getBooleanExtra("paraphrase", true));
    }

    @Test
    public void chapterShowsItselfAndOpensEachExercise() {
        // The extras match what BookActivity sends, as checked in the previous test.
        Intent fromBook = new Intent().putExtra("name", "The Old House").putExtra("bookname", "The Lost Key")
                .putExtra("length", "Length: 00:16").putExtra("sentences", "Sentences: 4")
                .putExtra("pid", 11L).putExtra("paraphrase", false);
        ChapterActivity chapter = launch(ChapterActivity.class, fromBook);
        assertEquals("The Old House", text(chapter, R.id.chap_txt_Title));
        assertEquals("Sentences: 4", text(chapter, R.id.chap_txt_Sentences));
        // With paraphrase false the Paraphrase button is hidden, not removed.
        assertEquals(View.INVISIBLE, chapter.findViewById(R.id.chap_btn_Paraphrase).getVisibility());

        click(chapter, R.id.chap_btn_Transcribe);
        assertEquals(11L, next(chapter).getLongExtra("pid", -1));
        click(chapter, R.id.chap_btn_WordPuzzle);
        assertFalse(next(chapter).getBooleanExtra("paraphrased", true));
        click(chapter, R.id.chap_btn_FreeListening);
        // The address joins book name and chapter name with their spaces left as they are, in the
        // same pattern ServiceStub.chapter builds.
        assertEquals("https://audiolearn.example/Audio/Packages/The Lost Key/The Old House.mp3", next(chapter).getStringExtra("url"));
        click(chapter, R.id.chap_gosettings);
        assertEquals(PrefsActivity.class.getName(), next(chapter).getComponent().getClassName());

        // putExtra changes fromBook in place and returns it, so only the paraphrase flag differs
        // from the first launch.
        ChapterActivity withParaphrase = launch(ChapterActivity.class, fromBook.putExtra("paraphrase", true));
        click(withParaphrase, R.id.chap_btn_Paraphrase);
        assertTrue(next(withParaphrase).getBooleanExtra("paraphrased", false));
    }

    @Test
    public void withoutNetworkOrServiceScreensOfferRetry() {
        // Passes first because ServiceStub answers, which shows the later failure comes from the
        // cut network.
        assertTrue(TLHelper.InternetAvailable());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(TLHelper.InternetAvailable());
        // This message differs from the one at 278, so a missing network and an unreachable server
        // can be told apart.
        assertEquals("اتصال به اینترنت برقرار نیست لطفا مجددا تلاش نمایید", ShadowToast.getTextOfLatestToast());
        BooksActivity books = launch(BooksActivity.class, new Intent().putExtra("typeid", 1));
        assertEquals(View.VISIBLE, books.findViewById(R.id.books_loading_retry).getVisibility());
        assertEquals(View.INVISIBLE, books.findViewById(R.id.books_loading_gif).getVisibility());
    }

    @Test
    public void withTheServiceStoppedTheCheckFails() {
        // the service answers the check, then stops before it sends the list
        serviceStopsAfterNextAnswer();
        BooksActivity books = launch(BooksActivity.class, new Intent().putExtra("typeid", 1));
        // The retry panel shows even though the connectivity check itself succeeded, because the
        // list request after it failed.
        assertEquals(View.VISIBLE, books.findViewById(R.id.books_loading_retry).getVisibility());
        assertEquals(View.INVISIBLE, books.findViewById(R.id.books_loading_gif).getVisibility());

        // Stopped outright now, so the check itself fails while the device still reports a
        // network.
        stub.stop();
        assertFalse(TLHelper.InternetAvailable());
        assertEquals("اتصال به سرور برقرار نشد لطفا مجددا تلاش نمایید", ShadowToast.getTextOfLatestToast());
        BookActivity book = launch(BookActivity.class, new Intent().putExtra("book_id", 1L));
        assertEquals(View.VISIBLE, book.findViewById(R.id.book_loading_retry).getVisibility());
    }
}
