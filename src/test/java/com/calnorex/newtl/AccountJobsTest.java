/*
 * Robolectric tests that drive the account screens by clicking, typing and launching each started
 * intent, against a stub service. They check what each screen keeps in "MyPref", the intents it
 * starts and their extras, and its toasts. They also check how the profile and conversion screens
 * fill in once a held reply arrives.
 */
package com.calnorex.newtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 to 18: registration, login, forgotten password, profile, points, credit and the web page. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Fills every registration field and submits. The password holds & and =, so the query
     * encoding is exercised end to end, and later login steps must type the same value.
     */
    static RegistrationActivity fillRegistration(Intent intent, String email) {
        RegistrationActivity registration = launch(RegistrationActivity.class, intent);
        type(registration, R.id.reg_txted_firsttname, "Sara");
        type(registration, R.id.reg_txted_lastname, "Karimi");
        type(registration, R.id.reg_txted_email, email);
        type(registration, R.id.reg_txted_mobile, "0912");
        type(registration, R.id.reg_txted_password, "p&ss=1");
        click(registration, R.id.reg_btn_Register);
        return registration;
    }

    @Test
    public void aNewUserRegistersPractisesAndSeesThePoints() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.home_btn_profile);
        ProfileActivity profile = launch(ProfileActivity.class, next(home));
        // With nothing kept yet, ProfileActivity starts LoginActivity instead of showing a
        // profile.
        LoginActivity login = launch(LoginActivity.class, next(profile));
        click(login, R.id.login_btn_register);
        RegistrationActivity registration = fillRegistration(next(login), "sara@example.com");
        login = launch(LoginActivity.class, next(registration));
        // Only the password is typed, because registration passed the email on.
        type(login, R.id.login_txted_password, "p&ss=1");
        click(login, R.id.login_btn_login);

        home = launch(HomeActivity.class, next(login));
        click(home, R.id.home_btn_browse);
        BrowsingActivity browsing = launch(BrowsingActivity.class, next(home));
        click(browsing, R.id.cardv_audiobooks);
        BooksActivity books = launch(BooksActivity.class, next(browsing));
        tapRow(books, R.id.h_lst_books, 0);
        BookActivity book = launch(BookActivity.class, next(books));
        tapRow(book, R.id.b_lst_Chapters, 0);
        ChapterActivity chapter = launch(ChapterActivity.class, next(book));
        click(chapter, R.id.chap_btn_Transcribe);
        TranscribeActivity transcribe = launch(TranscribeActivity.class, next(chapter));
        // the demo part: two of the chapter's four lines
        assertEquals(2, transcribe.scriptList.size());
        assertEquals("1/4", text(transcribe, R.id.transc_txt_scriptnumber));
        click(transcribe, R.id.transc_imgbut_play);
        // Lets two seconds of playback run before the first line is typed.
        idle(2000);
        ExerciseJobsTest.typeKeys(transcribe, ExerciseJobsTest.LINE_1);
        // The point shown after the typed line is read before moving on. The profile must later
        // show the same figure as its total.
        String point = text(transcribe, R.id.transc_txtv_point);
        click(transcribe, R.id.transc_imgbut_next);

        click(home, R.id.home_btn_profile);
        profile = launch(ProfileActivity.class, next(home));
        assertEquals("sara@example.com", text(profile, R.id.prof_txt_email));
        assertEquals(point, text(profile, R.id.prof_totalPoints));
    }

    @Test
    public void registrationSendsTheFormAndOpensLogin() {
        // dest "buycredit" must survive the trip from registration to the login intent.
        RegistrationActivity registration = fillRegistration(new Intent().putExtra("dest", "buycredit"), "sara@example.com");
        Intent login = next(registration);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("sara@example.com", login.getStringExtra("email"));
        assertEquals("buycredit", login.getStringExtra("dest"));
        assertTrue(registration.isFinishing());

        // A second registration with the same email is refused: a toast appears, the button is
        // back in view and no screen is started.
        RegistrationActivity again = fillRegistration(new Intent().putExtra("dest", "buycredit"), "sara@example.com");
        assertEquals("این ایمیل قبلا ثبت شده است", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, again.findViewById(R.id.reg_btn_Register).getVisibility());
        assertNull(next(again));
    }

    @Test
    public void requiredFieldsStopRegistrationAndLogin() {
        RegistrationActivity registration = launch(RegistrationActivity.class, new Intent().putExtra("dest", "home"));
        click(registration, R.id.reg_btn_Register);
        for (int id : new int[]{R.id.reg_txted_lastname, R.id.reg_txted_email, R.id.reg_txted_mobile, R.id.reg_txted_password})
            assertNotNull(((EditText) registration.findViewById(id)).getError());
        // The first name is the one field without a required check.
        assertNull(((EditText) registration.findViewById(R.id.reg_txted_firsttname)).getError());

        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_txted_email, "sara@example.com");
        click(login, R.id.login_btn_login);
        assertNotNull(((EditText) login.findViewById(R.id.login_txted_password)).getError());
        // An empty password alone stops the request, so no screen opens.
        assertNull(next(login));
    }

    @Test
    public void loginKeepsTheUserAndOpensTheDestination() {
        fillRegistration(new Intent().putExtra("dest", "buycredit"), "sara@example.com");
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("email", "sara@example.com").putExtra("dest", "buycredit"));
        assertEquals("sara@example.com", text(login, R.id.login_txted_email));
        // A wrong password shows the service's message and keeps nothing.
        type(login, R.id.login_txted_password, "wrong");
        click(login, R.id.login_btn_login);
        assertEquals("ایمیل یا رمز عبور درست نیست", ShadowToast.getTextOfLatestToast());
        assertFalse(myPref().getBoolean("logged", false));

        type(login, R.id.login_txted_password, "p&ss=1");
        click(login, R.id.login_btn_login);
        // With dest "buycredit", a good login opens BuyCreditActivity rather than HomeActivity. It
        // keeps the id, last name and code from the reply.
        assertEquals(BuyCreditActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(1, myPref().getLong("id", -1));
        assertEquals("Karimi", myPref().getString("lastname", null));
        assertEquals("TL1001", myPref().getString("code", null));
        assertTrue(myPref().getBoolean("logged", false));

        // Both other buttons still work after login: register carries dest, and forgot opens its
        // screen.
        click(login, R.id.login_btn_register);
        assertEquals("buycredit", next(login).getStringExtra("dest"));
        click(login, R.id.login_btn_forgot);
        assertEquals(ForgotPasswordActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordAnswersKnownAndUnknownEmails() {
        logIn("sara@example.com");
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class);
        type(forgot, R.id.forg_edtxt_email, "nobody@example.com");
        // An unknown email gets a toast and the button back, and opens nothing.
        click(forgot, R.id.forg_btn_requestnewpass);
        assertEquals("این ایمیل ثبت نشده است", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forg_btn_requestnewpass).getVisibility());
        assertNull(next(forgot));

        type(forgot, R.id.forg_edtxt_email, "sara@example.com");
        click(forgot, R.id.forg_btn_requestnewpass);
        assertEquals("رمز عبور تازه به sara@example.com فرستاده شد", ShadowToast.getTextOfLatestToast());
        // A known email gets a toast naming it and is passed on to the next screen.
        assertEquals("sara@example.com", next(forgot).getStringExtra("email"));
    }

    @Test
    public void profileShowsTheKeptUserAndSavesEdits() throws Exception {
        ProfileActivity nobody = launch(ProfileActivity.class);
        // Launching the profile with nothing kept goes straight to login.
        assertEquals(LoginActivity.class.getName(), next(nobody).getComponent().getClassName());

        long uid = logIn("sara@example.com");
        stub.addPayment(uid, "یک ماهه", 50000, "1403/05/01-10:20", 778899);
        // The payment under uid + 1 belongs to another user and must not appear in the list.
        stub.addPayment(uid + 1, "یک ساله", 400000, "1403/06/01-11:00", 112233);
        saveRecord(uid, 111, 12.5);
        ProfileActivity profile = launch(ProfileActivity.class);
        assertEquals("sara@example.com", text(profile, R.id.prof_txt_email));
        assertEquals("TL1001", text(profile, R.id.prof_txt_Code));
        assertEquals("Sara", text(profile, R.id.prof_txt_Name));
        assertEquals("12.5", text(profile, R.id.prof_totalPoints));
        // 12.5 points divided by ten gives 1.25 hours.
        assertEquals("1.25 ساعت", text(profile, R.id.prof_conv_time));
        // There are two rows: the header first, and this user's one payment at row 1, whose date
        // shows without the time after the dash.
        assertEquals(2, ((ListView) profile.findViewById(R.id.prof_list_onlinepays)).getAdapter().getCount());
        assertEquals("یک ماهه", rowText(profile, R.id.prof_list_onlinepays, 1, R.id.rowpay_txt_name));
        assertEquals("1403/05/01", rowText(profile, R.id.prof_list_onlinepays, 1, R.id.rowpay_txt_date));
        assertEquals("778899", rowText(profile, R.id.prof_list_onlinepays, 1, R.id.rowpay_txt_refid));

        type(profile, R.id.prof_txt_Name, "Zahra");
        click(profile, R.id.prof_savebut);
        assertEquals("Zahra", myPref().getString("name", null));
        // The stub's login reply afterwards contains the new name, so the edit reached the
        // service.
        assertTrue(TLHelper.GetUrl("https://service.example/login?email=sara@example.com&password=secret").contains("Zahra"));
        click(profile, R.id.prof_convertbut);
        assertEquals(ConvertPointsActivity.class.getName(), next(profile).getComponent().getClassName());

        // on a slow network the screen shows before the points arrive
        CountDownLatch answer = slowNetwork();
        // The screen must show without waiting. The total stays empty until the held reply is
        // released, then fills in.
        ProfileActivity slow = launch(ProfileActivity.class);
        assertEquals("", text(slow, R.id.prof_totalPoints));
        answer.countDown();
        ExerciseJobsTest.waitFor(() -> !text(slow, R.id.prof_totalPoints).isEmpty());
        assertEquals("12.5", text(slow, R.id.prof_totalPoints));
    }

    @Test
    public void convertingPointsShowsTheNewFigures() throws Exception {
        long uid = logIn("sara@example.com");
        saveRecord(uid, 111, 12.5);
        // Two saved records of 12.5 and 7.5 make the 20.0 total, all of it convertible, shown as
        // 2.0 hours.
        saveRecord(uid, 112, 7.5);
        ConvertPointsActivity convert = launch(ConvertPointsActivity.class);
        assertEquals("20.0", text(convert, R.id.conv_totalPoints));
        assertEquals("20.0", text(convert, R.id.conv_convertable));
        assertEquals("2.0 ساعت", text(convert, R.id.conv_time));

        click(convert, R.id.conv_convertbut);
        // Dismissing the confirmation dialog leaves the figures unchanged. OK converts everything
        // and brings them to 0.0.
        inLatestDialog(R.id.convcredit_dismiss).performClick();
        idle(0);
        assertEquals("20.0", text(convert, R.id.conv_convertable));
        click(convert, R.id.conv_convertbut);
        inLatestDialog(R.id.convcredit_ok).performClick();
        idle(0);
        assertEquals("0.0", text(convert, R.id.conv_convertable));
        assertEquals("0.0 ساعت", text(convert, R.id.conv_time));

        // Back from this screen goes to HomeActivity.
        convert.onBackPressed();
        assertEquals(HomeActivity.class.getName(), next(convert).getComponent().getClassName());

        // on a slow network the screen shows before the points arrive
        CountDownLatch answer = slowNetwork();
        ConvertPointsActivity slow = launch(ConvertPointsActivity.class);
        assertEquals("", text(slow, R.id.conv_totalPoints));
        answer.countDown();
        ExerciseJobsTest.waitFor(() -> !text(slow, R.id.conv_totalPoints).isEmpty());
        assertEquals("20.0", text(slow, R.id.conv_totalPoints));
    }

    @Test
    public void buyingCreditOpensThePaymentPage() {
        BuyCreditActivity nocode = launch(BuyCreditActivity.class);
        // Without a kept user code, tapping a package opens nothing.
        tapRow(nocode, R.id.buycredit_list, 0);
        assertNull(next(nocode));

        logIn("sara@example.com");
        BuyCreditActivity buy = launch(BuyCreditActivity.class);
        // There are three packages, and row 1's price passes through the price format.
        assertEquals(3, ((ListView) buy.findViewById(R.id.buycredit_list)).getAdapter().getCount());
        assertEquals("سه ماهه", rowText(buy, R.id.buycredit_list, 1, R.id.rowpack_txt_name));
        assertEquals("120000 تومان", rowText(buy, R.id.buycredit_list, 1, R.id.rowpack_txt_price));
        type(buy, R.id.buycredit_coupon, "OFF10");
        tapRow(buy, R.id.buycredit_list, 1);
        Intent page = next(buy);
        assertEquals(WebBrowsingActivity.class.getName(), page.getComponent().getClassName());
        // The page address carries the URL-safe Base64 of the code, the coupon, 2 after tapping
        // row 1, and "application", joined by commas.
        String encoded = Base64.getUrlEncoder().encodeToString("TL1001,OFF10,2,application".getBytes(StandardCharsets.UTF_8));
        assertEquals("https://audiolearn.example/takein.aspx?content=" + encoded, page.getStringExtra("url"));
    }

    @Test
    public void webPageKeepsFollowedLinksInTheView() {
        WebBrowsingActivity web = launch(WebBrowsingActivity.class, new Intent().putExtra("url", "https://audiolearn.example/takein.aspx?content=x"));
        WebView view = web.findViewById(R.id.webv);
        assertEquals("https://audiolearn.example/takein.aspx?content=x", shadowOf(view).getLastLoadedUrl());
        // Returning true keeps a followed link inside the WebView, which loads it and shows it in
        // the address text.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://bank.example/pay"));
        assertEquals("https://bank.example/pay", shadowOf(view).getLastLoadedUrl());
        assertEquals("https://bank.example/pay", text(web, R.id.webbrowse_url));
        // A load error appears as a toast with the error's description.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", "https://bank.example/pay");
        assertEquals("Error Occured! offline", ShadowToast.getTextOfLatestToast());
    }
}
