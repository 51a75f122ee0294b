/*
 * Drives the account screens end to end under Robolectric, against a live store server that holds
 * seeded customers. Each test starts from the main screen and taps through drawer items, forms and
 * buttons. It checks what a user sees (alert text, toasts, which screen is on top) together with
 * the user row stored by DBConHelper. The helpers at the bottom hold the shared moves and the
 * dialog readers. The readers compare ShadowDialog's growing list against a mark taken before an
 * action, so only dialogs that appear afterwards count.
 */
package com.ixlerel.action.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlerel.action.mobile.fragments.CartFragment;
import com.ixlerel.action.mobile.fragments.MyAdvFragment;
import com.ixlerel.action.mobile.fragments.MyAuctionsFragment;
import com.ixlerel.action.mobile.fragments.OrderListFragment;
import com.ixlerel.action.mobile.fragments.AddAdvFragment;
import com.ixlerel.action.mobile.fragments.ProfileFragment;
import com.ixlerel.action.mobile.fragments.SettingFragment;
import com.ixlerel.action.mobile.fragments.UserDataFragment;
import com.ixlerel.action.mobile.fragments.WalletHistoryFragment;
import com.ixlerel.action.mobile.utils.DBConHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Account jobs as their users run them: log in, register, forgotten password, profile, user data, password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Base of the store's app-data endpoints; only the direct post helper uses it, to read and
     * reset a profile outside the app.
     */
    private static final String SHOP = "https://shop.example/index.php/en/appdata/";

    @Test
    public void logInFromTheDrawerStoresTheUserAndReturnsToMain() {
        MainActivity main = Flow.main();
        // With nobody signed in, this drawer item leads to the log-in screen, which the test then
        // fills.
        Activity login = openFromDrawer(main, R.id.nav_log_out);
        MainActivity back = logIn(login, "790000008", "888888");
        // A successful log-in finishes the log-in screen and starts a new main screen, which logIn
        // returns.
        assertTrue(login.isFinishing());
        Map user = new DBConHelper(back).getUser();
        // The stored mobile has the 962 dial code in front of the nine digits typed, and customer
        // id 8 is the seeded account for that number.
        assertEquals("8|962790000008", user.get("customer_id") + "|" + user.get("mobile"));
        TextView name = back.findViewById(R.id.username);
        // The header name fills in only after a reply, so it is polled instead of read at once.
        assertTrue(Flow.waitFor(() -> "Yara Fares".equals(name.getText().toString()), 3000));
    }

    @Test
    public void aLogInWhoseTokenUpdateFailsSaysSo() throws Exception {
        Activity login = openFromDrawer(Flow.main(), R.id.nav_log_out);
        type(login, R.id.etPhone, "790000008");
        type(login, R.id.etPass, "888888");
        login.findViewById(R.id.loginBtn).performClick();
        Thread.sleep(3000); // the log-in reply waits on the main thread; the token update after it finds no network
        // Offline is switched on only after the log-in reply has had its wait, so only the later
        // request fails.
        Flow.offline(() -> assertTrue(Flow.waitFor(() -> ShadowToast.showedToast(login.getString(R.string.neterr_msg)), 5000)));
    }

    @Test
    public void logInRejectsAWrongPasswordAndAnEmptyField() {
        // The profile table on the main screen also leads to log-in when nobody is signed in.
        Flow.main().findViewById(R.id.profileTable).performClick();
        Activity login = Flow.next(3000);
        type(login, R.id.etPhone, "790000008");
        type(login, R.id.etPass, "111111");
        // A wrong password and an empty one both bring the same invalid-log-in alert text.
        assertEquals(login.getString(R.string.login_invalid), alertOnClick(login.findViewById(R.id.loginBtn), 10000));
        type(login, R.id.etPass, "");
        assertEquals(login.getString(R.string.login_invalid), alertOnClick(login.findViewById(R.id.loginBtn), 1000));
        // After either refusal no user row is stored and the log-in screen stays open.
        assertTrue(new DBConHelper(login).getUser().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithTheCodeThenLogInWithTheNewAccount() {
        // A fresh number on each run, so the server has no account for it yet.
        String phone = newPhone();
        Activity login = register(Flow.main(), phone, "reg" + phone + "@example.com");
        // A mark of 0 scans every dialog shown so far in the test, so the success alert counts
        // wherever it appeared during register.
        assertEquals(login.getString(R.string.reg_valid), alertSince(0, 1000));
        // The new account logs in with the password register typed, which is pass followed by the
        // phone number.
        Map user = new DBConHelper(logIn(login, phone, "pass" + phone)).getUser();
        assertEquals("Rana Saad", user.get("username"));
        assertEquals("reg" + phone + "@example.com", user.get("email"));
    }

    @Test
    public void aWrongCodeIsRefusedAndResendAsksForANewCodeForTheSameNumber() throws Exception {
        String phone = newPhone();
        Activity verify = verification(Flow.main(), phone, "code" + phone + "@example.com");
        // A wrong code must bring the invalid-code alert and must not start any activity.
        type(verify, R.id.phoneEditText, "0000");
        assertEquals(verify.getString(R.string.vif_invalid), alertOnClick(vifButton(verify), 1000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        verify.findViewById(R.id.resendBtn).performClick();
        // Resend reports back with a plain toast.
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Reads the verification screen's private request by reflection to check the resend body:
        // the number with 962 in front, form-encoded.
        Request<?> resend = field(verify, "objReqV");
        assertEquals("mobile_number=962" + phone + "&", new String(resend.getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void signUpWithoutAFirebaseTokenHidesItsProgressOnANetworkErrorAndOnTheCodeAndRegisters() throws Exception {
        // Clears the Firebase instance's private token by reflection, so sign-up runs as if no
        // token had been issued; finally puts the old value back for later tests.
        java.lang.reflect.Field token = FirebaseInstanceId.class.getDeclaredField("token");
        token.setAccessible(true);
        Object issued = token.get(FirebaseInstanceId.getInstance());
        token.set(FirebaseInstanceId.getInstance(), null); // not yet issued
        try {
            String phone = newPhone();
            Flow.main();
            Activity reg = Flow.launch(new Intent(RuntimeEnvironment.getApplication(), RegActivity.class));
            type(reg, R.id.firstName, "Rana");
            type(reg, R.id.lastName, "Saad");
            type(reg, R.id.Email, "tk" + phone + "@example.com");
            type(reg, R.id.signPass, "pass" + phone);
            type(reg, R.id.signPhoneNum, phone);
            // Offline, the first sign-up attempt must end in the network-error alert and must hide
            // its progress dialog afterwards.
            Flow.offline(() -> assertEquals(reg.getString(R.string.neterr_msg), alertOnClick(reg.findViewById(R.id.signUpBtn), 10000)));
            assertFalse(progress(reg));
            reg.findViewById(R.id.signUpBtn).performClick();
            // Back online, the same filled form goes on to the verification screen.
            Activity verify = Flow.next(10000);
            assertFalse(progress(reg)); // what back returns to
            // Relaunches the form the way verification hands back to it, with isReg set and the
            // verification screen's mData bundle; the test expects this launch alone to register.
            Intent again = new Intent(reg, RegActivity.class).putExtra("isReg", 1)
                    .putExtra("mData", verify.getIntent().getBundleExtra("mData"));
            // An array so the lambda can hand the offline launch's activity back out.
            Activity[] failed = new Activity[1];
            Flow.offline(() -> {
                // The mark is taken before launching so only this launch's dialogs are read.
                int mark = ShadowDialog.getShownDialogs().size();
                failed[0] = Flow.launch(again);
                assertEquals(reg.getString(R.string.neterr_msg), alertSince(mark, 10000));
            });
            assertFalse(progress(failed[0]));
            int mark = ShadowDialog.getShownDialogs().size();
            Flow.launch(again);
            assertEquals(reg.getString(R.string.reg_valid), alertSince(mark, 10000));
        } finally {
            token.set(FirebaseInstanceId.getInstance(), issued);
        }
    }

    @Test
    public void forgottenPasswordKnowsOnlyTheServersEmails() {
        // The profile drawer item also leads to log-in when nobody is signed in.
        Activity login = openFromDrawer(Flow.main(), R.id.nav_profile);
        login.findViewById(R.id.forgetText).performClick();
        Activity forget = Flow.next(3000);
        // An address the server does not know brings the invalid-email toast and keeps the screen
        // open; a seeded address brings the check-email toast and closes it.
        type(forget, R.id.forgetEmail, "nobody.here@example.com");
        forget.findViewById(R.id.forgetBtn).performClick();
        assertTrue(Flow.waitFor(() -> forget.getString(R.string.vld_eml).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(forget.isFinishing());
        type(forget, R.id.forgetEmail, "yara.fares@example.com");
        forget.findViewById(R.id.forgetBtn).performClick();
        assertTrue(Flow.waitFor(() -> forget.getString(R.string.chk_email).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(forget.isFinishing());
    }

    @Test
    public void profileShowsWalletAndPointsAndEachRowOpensItsScreen() {
        Flow.main();
        // Signed in as the seeded customer, whose profile has no wallet balance and no points.
        MainActivity main = Flow.signIn("790000008", "888888");
        // The profile rows in menu order, each with the fragment its tap must put on top.
        Class<?>[] screens = {UserDataFragment.class, MyAuctionsFragment.class, CartFragment.class, OrderListFragment.class,
                SettingFragment.class, AddAdvFragment.class, MyAdvFragment.class, WalletHistoryFragment.class};
        for (int row = 0; row < screens.length; row++) {
            // The profile is reopened on each pass because the previous tap replaced it with
            // another screen.
            View v = profile(main).getView();
            // Wallet and points appear only after their replies, so they are checked once, on the
            // first pass.
            if (row == 0) {
                TextView wallet = v.findViewById(R.id.prfWallet), points = v.findViewById(R.id.prfPoint);
                assertTrue(Flow.waitFor(() -> wallet.getVisibility() == View.VISIBLE && points.getVisibility() == View.VISIBLE, 10000));
                assertEquals(main.getString(R.string.profile_wallet) + " 0.00" + main.getString(R.string.grid_price_currency), wallet.getText().toString());
                assertEquals(main.getString(R.string.profile_point) + " 0", points.getText().toString());
            }
            row(v, row).performClick();
            assertEquals(screens[row], Flow.shown(main).getClass());
        }
    }

    @Test
    public void userDataSavesNameEmailAndMobileOnTheServerAndInTheStoredUser() throws Exception {
        Flow.main();
        MainActivity main = Flow.signIn("790000008", "888888");
        try {
            row(profile(main).getView(), 0).performClick();
            View form = Flow.shown(main).getView();
            // The form shows the stored mobile with its 962 prefix.
            assertEquals("962790000008", ((EditText) form.findViewById(R.id.mobilOt)).getText().toString());
            type(form, R.id.fNameOt, "Yasmin");
            type(form, R.id.lNameOt, "Fares-Odeh");
            type(form, R.id.emailOt, "yasmin.fo@example.com");
            type(form, R.id.mobilOt, "962790000088");
            form.findViewById(R.id.updateBtn).performClick();
            // The stored username joins first and last name with a space; polling waits for the
            // save reply.
            assertTrue(Flow.waitFor(() -> "Yasmin Fares-Odeh".equals(new DBConHelper(main).getUser().get("username")), 10000));
            Map user = new DBConHelper(main).getUser();
            // The stored password stays the log-in one, because no new password was typed.
            assertEquals("yasmin.fo@example.com|962790000088|888888", user.get("email") + "|" + user.get("mobile") + "|" + user.get("password"));
            // Reads the profile straight from the server, to prove the edit reached it and not
            // only the local row.
            JSONObject saved = post(SHOP + "member/viewprofile", "customer_id=8").getJSONObject("profileDetails");
            assertEquals("Yasmin|Fares-Odeh|yasmin.fo@example.com|962790000088", saved.getString("firstname") + "|"
                    + saved.getString("lastname") + "|" + saved.getString("email") + "|" + saved.getString("mobile"));
            // This button opens the store's account page in a browser, with the customer id at the
            // end of the path.
            form.findViewById(R.id.beSalBtn).performClick();
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://shop.example/index.php/en/customer/account/login/id/8", page.getDataString());
        } finally {
            // Restores the seeded customer's server profile even after a failed assertion, because
            // other tests expect the original values.
            post(SHOP + "member/editprofile", "customer_id=8&fname=Yara&lname=Fares&email=yara.fares@example.com&mobile=962790000008");
        }
    }

    @Test
    public void aNewPasswordWithItsConfirmationIsTheOneTheNextLogInNeeds() {
        String phone = newPhone();
        // Registers a fresh account, so changing its password leaves the seeded customer alone.
        MainActivity main = logIn(register(Flow.main(), phone, "pw" + phone + "@example.com"), phone, "pass" + phone);
        row(profile(main).getView(), 0).performClick();
        View form = Flow.shown(main).getView();
        type(form, R.id.ps1Qt, "newpass1");
        type(form, R.id.ps2Qt, "newpass2");
        // Mismatched fields are refused with the not-match alert before any request is made.
        assertEquals(main.getString(R.string.not_match_msg), alertOnClick(form.findViewById(R.id.updateBtn), 1000));
        type(form, R.id.ps2Qt, "newpass1");
        assertEquals("Your password was changed.", alertOnClick(form.findViewById(R.id.updateBtn), 10000));
        assertTrue(Flow.waitFor(() -> "newpass1".equals(new DBConHelper(main).getUser().get("password")), 3000));
        Flow.idle(1000);
        // the next save in the same visit sends the stored, now new, password as the current one
        assertEquals("Your password was changed.", alertOnClick(form.findViewById(R.id.updateBtn), 10000));
        // Logging out from the drawer starts a new main screen, and the profile item there opens
        // log-in.
        drawer(main, R.id.nav_log_out);
        Activity login = openFromDrawer((MainActivity) Flow.next(3000), R.id.nav_profile);
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPass, "pass" + phone);
        // The old password no longer logs in; the new one does.
        assertEquals(login.getString(R.string.login_invalid), alertOnClick(login.findViewById(R.id.loginBtn), 10000));
        assertEquals("962" + phone, new DBConHelper(logIn(login, phone, "newpass1")).getUser().get("mobile"));
    }

    @Test
    public void profileClosesItsLoadingOnFailedRepliesSurvivesAnEarlyBackAndOpensUserDataOnce() {
        Flow.main();
        MainActivity main = Flow.signIn("790000008", "888888");
        // With the network off, the profile's loading dialogs must still close when their replies
        // fail.
        Flow.offline(() -> {
            profile(main);
            assertTrue(Flow.waitFor(() -> !loading(), 10000));
        });
        drawer(main, R.id.nav_profile);
        main.getSupportFragmentManager().executePendingTransactions();
        // back before the replies come: the first presses close the loading dialogs, the next one the screen
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.cancel();
        // Pops the profile while its requests are still out; the idle that follows lets their
        // replies arrive with no screen to fill, and the test goes on only if that does not crash.
        main.getSupportFragmentManager().popBackStackImmediate();
        Flow.idle(2000);
        // a customer the points server does not know: status 404, no rows
        DBConHelper db = new DBConHelper(main);
        Map user = db.getUser();
        // Keeps the rest of the stored row and swaps only the customer id.
        user.put("customer_id", "999");
        db.insertUser(user);
        profile(main);
        assertTrue(Flow.waitFor(() -> !loading(), 10000));
        // opened with the update flag: user data at once, and back returns to the profile
        Bundle args = new Bundle();
        args.putBoolean("toUpdate", true);
        ProfileFragment update = new ProfileFragment();
        update.setArguments(args);
        // Added to the back stack, so popping returns to the profile that forwarded to user data.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_cont, update).addToBackStack(null).commit();
        assertEquals(UserDataFragment.class, Flow.shown(main).getClass());
        main.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(ProfileFragment.class, Flow.shown(main).getClass());
    }

    @Test
    public void userDataTellsOfFailuresAndStoresOnlyAnAcceptedPassword() {
        Flow.main();
        MainActivity main = Flow.signIn("790000008", "888888");
        DBConHelper db = new DBConHelper(main);
        Map user = db.getUser();
        // Changes the stored name so that the poll below can show the save attempt wrote the full
        // name back.
        user.put("username", "Yara");
        db.insertUser(user);
        row(profile(main).getView(), 0).performClick();
        View form = Flow.shown(main).getView();
        assertEquals("yara.fares@example.com", ((EditText) form.findViewById(R.id.emailOt)).getText().toString());
        type(form, R.id.ps1Qt, "short");
        type(form, R.id.ps2Qt, "short");
        // The server refuses a password shorter than six characters, and its message is shown as
        // given.
        assertEquals("The new password must have at least 6 characters.", alertOnClick(form.findViewById(R.id.updateBtn), 10000));
        assertTrue(Flow.waitFor(() -> "Yara Fares".equals(new DBConHelper(main).getUser().get("username")) && !loading(), 10000));
        // The refused password is not stored; the log-in password stays.
        assertEquals("888888", new DBConHelper(main).getUser().get("password"));
        type(form, R.id.ps1Qt, "");
        type(form, R.id.ps2Qt, "");
        type(form, R.id.emailOt, "huda.amin@example.com");
        // An email that another seeded customer holds is refused by the server.
        assertEquals("There is already an account with this email address.", alertOnClick(form.findViewById(R.id.updateBtn), 10000));
        assertFalse(loading());
        type(form, R.id.ps1Qt, "newpass9");
        type(form, R.id.ps2Qt, "newpass9");
        String net = main.getString(R.string.neterr_msg);
        Flow.offline(() -> {
            int mark = ShadowDialog.getShownDialogs().size();
            form.findViewById(R.id.updateBtn).performClick();
            // Offline, exactly two network-error alerts must appear after the mark, and the
            // loading dialog must be closed.
            assertTrue(Flow.waitFor(() -> !loading() && ShadowDialog.getShownDialogs().subList(mark, ShadowDialog.getShownDialogs().size()).stream()
                    .filter(d -> d instanceof MaterialDialog && net.equals(((MaterialDialog) d).getContentView().getText().toString())).count() == 2, 10000));
        });
        // After the failed save neither the new password nor the changed email is stored.
        assertEquals("888888|yara.fares@example.com", new DBConHelper(main).getUser().get("password") + "|" + new DBConHelper(main).getUser().get("email"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static int seq;

    /** A 9-digit Jordanian mobile (without 962) no seeded customer has. */
    private static String newPhone() {
        // Hundredths of a second since the epoch, plus a per-run counter, kept to five digits
        // after 7955. For example, a sum ending in 00042 gives 795500042; numbers repeat after
        // 100000 steps.
        return String.format("7955%05d", (System.currentTimeMillis() / 10 + seq++) % 100000);
    }

    /** From the drawer: log-in screen, sign-up link, the form with the country picker, to the verification screen. */
    private static Activity verification(MainActivity main, String phone, String email) {
        Activity login = openFromDrawer(main, R.id.nav_profile);
        login.findViewById(R.id.toSignUp).performClick();
        Activity reg = Flow.next(3000);
        type(reg, R.id.firstName, "Rana");
        type(reg, R.id.lastName, "Saad");
        type(reg, R.id.Email, email);
        type(reg, R.id.signPass, "pass" + phone);
        reg.findViewById(R.id.codeTxt).performClick();
        // Lets the picker's fragment transaction run before the picker is looked up.
        Flow.idle(200);
        // The picker is found by its COUNTRY_PICKER tag. Its list is taken as the second child of
        // its root view, and the first row is expected to give +962.
        DialogFragment picker = (DialogFragment) ((android.support.v4.app.FragmentActivity) reg).getSupportFragmentManager()
                .findFragmentByTag("COUNTRY_PICKER");
        ListView countries = (ListView) ((ViewGroup) picker.getView()).getChildAt(1);
        countries.performItemClick(countries.getChildAt(0), 0, 0);
        assertEquals("+962", ((TextView) reg.findViewById(R.id.codeTxt)).getText().toString());
        type(reg, R.id.signPhoneNum, phone);
        reg.findViewById(R.id.signUpBtn).performClick();
        return Flow.next(10000);
    }

    /** Verification with the code the server sent, registration; returns the log-in screen it opens. */
    private static Activity register(MainActivity main, String phone, String email) {
        Activity verify = verification(main, phone, email);
        // The verification screen gets the expected code in its intent, so the test types that
        // code back.
        type(verify, R.id.phoneEditText, verify.getIntent().getStringExtra("code"));
        vifButton(verify).performClick();
        // Skips the first screen started after verifying and returns the next one.
        Flow.next(3000);
        return Flow.next(10000);
    }

    private static void drawer(MainActivity main, int item) {
        // Calls the activity's own drawer handler with the menu item, without opening the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    static Activity openFromDrawer(MainActivity main, int item) {
        drawer(main, item);
        return Flow.next(3000);
    }

    private static MainActivity logIn(Activity login, String phone, String password) {
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPass, password);
        login.findViewById(R.id.loginBtn).performClick();
        // Expects the log-in to start a MainActivity.
        return (MainActivity) Flow.next(10000);
    }

    private static ProfileFragment profile(MainActivity main) {
        drawer(main, R.id.nav_profile);
        // Expects the profile drawer item to have put a ProfileFragment on top.
        return (ProfileFragment) Flow.shown(main);
    }

    /** The tappable layout of a profile menu row. */
    private static View row(View profile, int position) {
        RecyclerView rec = profile.findViewById(R.id.recProfile);
        // RecyclerView binds rows only after measure and layout, which no real window does here.
        // The tall fixed size binds every profile row, so findViewHolderForAdapterPosition does
        // not return null.
        rec.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rec.layout(0, 0, 1080, 4000);
        return rec.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.profItem);
    }

    /** A progress dialog (SweetAlert) is still up. */
    private static boolean loading() {
        // Any visible SweetAlert dialog counts, whichever screen showed it.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SweetAlertDialog && d.isShowing()) return true;
        return false;
    }

    static View vifButton(Activity verify) {
        View code = verify.findViewById(R.id.phoneEditText);
        ViewGroup parent = (ViewGroup) code.getParent();
        // Found by position: the sibling right after the code field in the same parent.
        return parent.getChildAt(parent.indexOfChild(code) + 1);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    /** Taps the button; the text of the alert (a MaterialDialog) it brings, waited for. */
    static String alertOnClick(View button, long millis) {
        // The mark is taken before the tap, so a dialog from an earlier step cannot be taken for
        // this one's.
        int mark = ShadowDialog.getShownDialogs().size();
        button.performClick();
        return alertSince(mark, millis);
    }

    /** The text of the first MaterialDialog shown since {@code mark}, waited for. */
    private static String alertSince(int mark, long millis) {
        String[] text = new String[1];
        assertTrue("no alert", Flow.waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Only dialogs shown after the mark count, and the first MaterialDialog among them
            // wins; dialogs of other types are skipped.
            for (int i = mark; i < shown.size(); i++) {
                if (shown.get(i) instanceof MaterialDialog) {
                    text[0] = ((MaterialDialog) shown.get(i)).getContentView().getText().toString();
                    return true;
                }
            }
            return false;
        }, millis));
        // If no alert appeared in time, the assertion has already failed the test, so this is set
        // whenever the method returns.
        return text[0];
    }

    private static boolean progress(Activity reg) throws Exception {
        // Reads the sign-up screen's private progress dialog by reflection.
        return ((Dialog) field(reg, "pDialog")).isShowing();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so the field must be declared
        // there and not inherited.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** A form POST to the store server, as the app's own requests go. */
    private static JSONObject post(String url, String form) throws Exception {
        // Goes straight to the server outside Volley, so the check sees the server's state and not
        // anything the app holds.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Blocks until the whole reply is read and expects it to be a single JSON object;
        // readAllBytes needs Java 9 or newer.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
