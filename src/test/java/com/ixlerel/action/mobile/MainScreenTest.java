/*
 * End-to-end Robolectric tests of the main screen, each starting the app much as a user would and
 * reaching the store server through Flow's helpers. Most tests open the main screen with Flow.main
 * or sign in with Flow.signIn. They then pick drawer items by calling onNavigationItemSelected
 * directly and read the fragment in R.id.fragment_cont after a short idle. Activities the app
 * starts are popped off the shadow application's queue by started(), so a check on one intent must
 * first drain any earlier ones. Dialog checks read the latest MaterialDialog, and push tests feed
 * RemoteMessage payloads to a fresh messaging service and inspect the single notification it
 * posts.
 */
package com.ixlerel.action.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlerel.action.mobile.fragments.AboutUsFragment;
import com.ixlerel.action.mobile.fragments.AddAdvFragment;
import com.ixlerel.action.mobile.fragments.AuctionFragment;
import com.ixlerel.action.mobile.fragments.CartFragment;
import com.ixlerel.action.mobile.fragments.CategoriesFragment;
import com.ixlerel.action.mobile.fragments.CompetitionsFragment;
import com.ixlerel.action.mobile.fragments.FollowFragment;
import com.ixlerel.action.mobile.fragments.HomeFragment;
import com.ixlerel.action.mobile.fragments.ItemReviewFragment;
import com.ixlerel.action.mobile.fragments.NewsListFragment;
import com.ixlerel.action.mobile.fragments.OffersFragment;
import com.ixlerel.action.mobile.fragments.ProfileFragment;
import com.ixlerel.action.mobile.fragments.QRCodeFragment;
import com.ixlerel.action.mobile.fragments.SearchFragment;
import com.ixlerel.action.mobile.fragments.SettingFragment;
import com.ixlerel.action.mobile.fragments.SurveyFragment;
import com.ixlerel.action.mobile.fragments.WishFragment;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.firebaseMsg;
import com.ixlerel.action.mobile.utils.functions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The main screen's jobs, run from the app's start against the store server (account: Tariq Ali). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void firstStartPlaysTheRingAndChoosingArabicRestartsInArabic() {
        // Holds the shadow of the last MediaPlayer the app creates, so the test can check which
        // sound the first start plays.
        AtomicReference<ShadowMediaPlayer> ring = new AtomicReference<>();
        // Gives every media source default info, so any player the app creates can be prepared and
        // started under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring.set(shadow));
        // The launcher intent opens the splash; Flow.next waits up to 10 seconds for the screen it
        // starts, the language screen on a first run.
        Flow.launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Activity lang = Flow.next(10000);
        assertEquals(R.raw.ring, ring.get().getSourceResId());
        // By the time the wait ends, the short sound may already have finished, so either state
        // counts as played.
        assertTrue(ring.get().getState() == ShadowMediaPlayer.State.STARTED
                || ring.get().getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        // Before any choice, the stored language follows the device locale, English under
        // Robolectric's default.
        assertEquals("en", new DBConHelper(app()).getLang().get("lang_name"));
        // On a first start, notifications are switched on.
        assertTrue(functions.isNotification(app()));

        // Tapping Arabic asks for confirmation; positive() accepts it, and only then is "ar"
        // stored.
        lang.findViewById(R.id.arTogl).performClick();
        positive();
        assertEquals("ar", new DBConHelper(app()).getLang().get("lang_name"));
        // Robolectric records the restart's intent without starting it, so it is launched by hand;
        // the screen it opens then starts the main screen, which Flow.next waits for.
        Flow.launch(started());
        MainActivity main = (MainActivity) Flow.next(5000);
        // The guest's log-in title now comes out in Arabic, showing that resources were reloaded
        // in the new locale.
        assertEquals("تسجيل الدخول", menu(main).findItem(R.id.nav_log_out).getTitle().toString());
        RecyclerView categories = main.findViewById(R.id.recHome);
        // The category rows come back from the server, so the test waits until the first one is
        // bound before reading its name.
        assertTrue(Flow.waitFor(() -> categories.getChildCount() > 0, 5000));
        assertEquals("الهواتف", Flow.text(categories.getChildAt(0), R.id.mGridCatName));
    }

    @Test
    public void choosingArabicOnADeviceInAnotherLanguageStoresArabic() {
        // The default locale is JVM-wide, so it is saved here and restored in finally; otherwise
        // later tests in the same JVM would run in French.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            Flow.launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
            Activity lang = Flow.next(10000);
            // The stored code follows a device locale that neither toggle offers, here fr.
            assertEquals("fr", new DBConHelper(app()).getLang().get("lang_name"));
            lang.findViewById(R.id.arTogl).performClick();
            positive();
            assertEquals("ar", new DBConHelper(app()).getLang().get("lang_name"));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void drawerForAGuestOpensTheOpenScreensAndSendsMemberItemsToLogIn() {
        MainActivity main = Flow.main();
        assertEquals(main.getString(R.string.slid_log_in), menu(main).findItem(R.id.nav_log_out).getTitle().toString());
        // The auction item is hidden until someone signs in.
        assertFalse(menu(main).findItem(R.id.nav_Auction).isVisible());
        // Parallel arrays: items[i] must open a fragment of class screens[i].
        int[] items = {R.id.nav_home, R.id.nav_offers, R.id.nav_categories, R.id.nav_news, R.id.nav_follow,
                R.id.nav_setting, R.id.nav_about_us, R.id.nav_qr_code};
        Class<?>[] screens = {HomeFragment.class, OffersFragment.class, CategoriesFragment.class, NewsListFragment.class,
                FollowFragment.class, SettingFragment.class, AboutUsFragment.class, QRCodeFragment.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], open(main, items[i]).getClass());
        }
        // Each member-only item leaves QRCodeFragment, the last screen opened by the loop above,
        // on screen and starts LoginActivity instead; every started() call consumes the intent it
        // checks.
        for (int item : new int[] {R.id.nav_competitions, R.id.nav_survey, R.id.nav_profile, R.id.nav_add_adv, R.id.nav_log_out}) {
            assertTrue(open(main, item) instanceof QRCodeFragment);
            assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        }
        // For a guest, tapping the drawer header also goes to the log-in screen.
        main.findViewById(R.id.profileTable).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void drawerForTheUserShowsThemAndOpensMemberScreens() {
        Flow.main();
        // The main screen is opened first because it stores the language the log-in screen reads;
        // these are the stub server's account credentials.
        MainActivity main = Flow.signIn("790000009", "999999");
        assertEquals(main.getString(R.string.slid_log_out), menu(main).findItem(R.id.nav_log_out).getTitle().toString());
        assertTrue(menu(main).findItem(R.id.nav_Auction).isVisible());
        // The drawer header shows the name and e-mail the sign-in reply gives for this account.
        assertEquals("Tariq Ali", Flow.text(main.getWindow().getDecorView(), R.id.username));
        assertEquals("tariq.ali@example.com", Flow.text(main.getWindow().getDecorView(), R.id.email));
        int[] items = {R.id.nav_competitions, R.id.nav_survey, R.id.nav_profile, R.id.nav_add_adv, R.id.nav_Auction};
        Class<?>[] screens = {CompetitionsFragment.class, SurveyFragment.class, ProfileFragment.class,
                AddAdvFragment.class, AuctionFragment.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], open(main, items[i]).getClass());
        }
        // For a signed-in user, the header opens the profile in place, so no activity is queued.
        main.findViewById(R.id.profileTable).performClick();
        assertTrue(Flow.shown(main) instanceof ProfileFragment);
        assertNull(started());
    }

    @Test
    public void logInFromTheWishAlertComesBackToTheSameScreenWithTheUsersDrawer() {
        MainActivity main = Flow.main();
        // A guest's tap on the wish button shows the sign-in alert, and its positive button starts
        // the log-in screen.
        main.findViewById(R.id.wishBtn).performClick();
        assertEquals(main.getString(R.string.sign_in_msg), dialogText());
        positive();
        Intent toLogin = started();
        // The log-in intent carries FragName "MainActivity", and the checks below expect the
        // log-in screen to finish back to this screen instead of starting a new main screen.
        assertEquals("MainActivity", toLogin.getStringExtra("FragName"));
        Activity login = Flow.launch(toLogin);
        ((EditText) login.findViewById(R.id.etPhone)).setText("790000009");
        ((EditText) login.findViewById(R.id.etPass)).setText("999999");
        login.findViewById(R.id.loginBtn).performClick();
        // The log-in screen finishing within 10 seconds means the sign-in reply arrived; the null
        // from started() shows that nothing new was started.
        assertTrue(Flow.waitFor(login::isFinishing, 10000));
        assertNull(started());
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertEquals(main.getString(R.string.slid_log_out), menu(main).findItem(R.id.nav_log_out).getTitle().toString());
        assertTrue(menu(main).findItem(R.id.nav_Auction).isVisible());
        assertEquals("Tariq Ali", Flow.text(main.getWindow().getDecorView(), R.id.username));
    }

    @Test
    public void searchOpensTheServersMatches() {
        MainActivity main = Flow.main();
        EditText box = main.findViewById(R.id.serEText);
        // Sending IME_ACTION_DONE starts the search the way the keyboard's done key does, without
        // touching the search button.
        box.setText("galaxy");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Fragment shown = Flow.shown(main);
        assertTrue(shown instanceof SearchFragment);
        RecyclerView results = shown.getView().findViewById(R.id.recSer);
        // The results come from the server; the first row's product name must begin with the
        // matched brand.
        assertTrue(Flow.waitFor(() -> results.getChildCount() > 0, 5000));
        assertTrue(Flow.text(results.getChildAt(0), R.id.mTabsName).startsWith("Samsung Galax"));
    }

    @Test
    public void searchAsksForAWordAndSaysWhenNothingMatches() {
        MainActivity main = Flow.main();
        // With an empty box, the button shows a prompt and leaves the home fragment in place.
        main.findViewById(R.id.serBtn).performClick();
        assertEquals(main.getString(R.string.ser_text_msg), dialogText());
        assertTrue(Flow.shown(main) instanceof HomeFragment);
        ((EditText) main.findViewById(R.id.serEText)).setText("zqxw");
        main.findViewById(R.id.serBtn).performClick();
        TextView none = Flow.shown(main).getView().findViewById(R.id.serTxt);
        // For a word with no matches, the message text quotes the query, e.g. 'zqxw', once the
        // server's empty reply comes back.
        assertTrue(Flow.waitFor(() -> none.getText().toString().contains("'zqxw'"), 5000));
    }

    @Test
    public void cartAsksAGuestToSignIn() {
        MainActivity main = Flow.main();
        main.findViewById(R.id.cart_btn).performClick();
        assertEquals(main.getString(R.string.sign_in_msg), dialogText());
        // The first alert is closed, so the second tap on the cart's root view is tested from a
        // clear screen.
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.cart_root).performClick();
        assertEquals(main.getString(R.string.sign_in_msg), dialogText());
        assertTrue(Flow.shown(main) instanceof HomeFragment);
        // A guest has no cart count, so the badge stays invisible.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.cart_count).getVisibility());
    }

    @Test
    public void cartAndWishOpenForTheUserAndTheBadgeCountsTheServersCart() throws Exception {
        // Puts one unit of product 101 into customer 9's cart on the stub server before the app
        // starts, so the signed-in badge below is expected to read 1.
        Flow.server("cart/add?customer_id=9&product_id=101&qty=1");
        Flow.main();
        MainActivity main = Flow.signIn("790000009", "999999");
        TextView badge = main.findViewById(R.id.cart_count);
        // The badge is filled from the server's cart after sign-in, so the test waits for the text
        // and then checks that it shows.
        assertTrue(Flow.waitFor(() -> badge.getText().toString().equals("1"), 5000));
        assertEquals(View.VISIBLE, badge.getVisibility());
        main.findViewById(R.id.cart_btn).performClick();
        assertTrue(Flow.shown(main) instanceof CartFragment);
        main.findViewById(R.id.wishBtn).performClick();
        assertTrue(Flow.shown(main) instanceof WishFragment);
    }

    @Test
    public void backAtTheRootWarnsOnceThenCloses() {
        MainActivity main = Flow.main();
        // Back from any other screen returns to home; back at home shows the exit message without
        // finishing; a second back then finishes.
        open(main, R.id.nav_offers);
        main.onBackPressed();
        assertTrue(Flow.shown(main) instanceof HomeFragment);
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_msg), dialogText());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushMessageTapOpensCompetitionsWithItsId() {
        // The data payload gives the id and, through data_body, the notification text.
        Notification note = push(Collections.singletonMap("id", "2"), "A new quiz is open", null);
        assertEquals("A new quiz is open", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // what the tap then opens (that competition) is CommunityTest's
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap delivers b_notification=true and compId "2" to the main screen, which uses them
        // to pick the competition.
        assertTrue(tap.getBooleanExtra("b_notification", false));
        assertEquals("2", tap.getStringExtra("compId"));
    }

    @Test
    public void pushMessageWithoutAnIdStartsTheAppAtTheSplash() {
        // Without data_body, the text comes from the notification body; without an id, the tap
        // leads to the splash.
        Notification note = push(Collections.emptyMap(), null, "Weekend sale");
        assertEquals("Weekend sale", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The splash opened by such a tap stays up and carries on normally.
        assertFalse(Flow.launch(tap).isFinishing());
        // nor does it open the item of an earlier message that had one
        firebaseMsg service = Robolectric.setupService(firebaseMsg.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("id", "2"), null));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data_body", "Weekend sale"), null));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aWebPageKeepsItsAddressWhenItsScreenIsRecreated() {
        String url = "https://shop.example/index.php/en/";
        // The address reaches the screen only as the sharerUrl extra.
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("sharerUrl", url)).setup();
        // recreate() destroys and rebuilds the activity; the rebuilt WebView must load the same
        // address again.
        screen.recreate();
        assertEquals(url, shadowOf((WebView) screen.get().findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void launchExtrasOpenTheScreenOfTheirMessageTypeForGuestOrUser() {
        // For a guest, type 5 opens competitions, while type 3 stays on home.
        assertEquals(CompetitionsFragment.class, shown(launch("MessageType", "5")));
        assertEquals(HomeFragment.class, shown(launch("MessageType", "3")));
        Flow.signIn("790000009", "999999");
        // Once signed in, each type maps to its screen: 3 survey, 4 profile, 6 news, 2
        // competitions, while 5 now stays on home.
        String[] types = {"3", "4", "6", "5", "2"};
        Class<?>[] screens = {SurveyFragment.class, ProfileFragment.class, NewsListFragment.class, HomeFragment.class,
                CompetitionsFragment.class};
        for (int i = 0; i < types.length; i++) {
            assertEquals(screens[i], shown(launch("MessageType", types[i])));
        }
    }

    @Test
    public void productNotificationThroughTheSplashShowsTheAdvertWhoseTapOpensThatProduct() {
        // Marking the app as already run makes the splash go straight to the main screen, which
        // Flow.next then receives.
        app().getSharedPreferences("first_time", 0).edit().putBoolean("firstTime", false).commit(); // not the first run
        Flow.launch(new Intent(app(), SplashActivity.class).putExtra("product_id", "101")
                .putExtra("product_image", "https://shop.example/media/catalog/product/phone_black.png"));
        MainActivity main = (MainActivity) Flow.next(10000);
        Flow.idle(300);
        // The advert is found by its custom item view among the shown dialogs; the last such
        // dialog that is still showing wins.
        Dialog advert = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.customAdvItem) != null) advert = d;
        }
        // Tapping the advert closes it and opens item review; the product_id extra "101" arrives
        // as the int argument itemId 101.
        advert.findViewById(R.id.customAdvItem).performClick();
        assertFalse(advert.isShowing());
        Fragment shown = Flow.shown(main);
        assertTrue(shown instanceof ItemReviewFragment);
        assertEquals(101, shown.getArguments().getInt("itemId"));
    }

    @Test
    public void logOutClearsTheUserAndTheFacebookSessionAndRestartsLoggedOut() {
        Flow.main();
        MainActivity main = Flow.signIn("790000009", "999999");
        // A Facebook token and a saved Facebook id are set, so the log-out can be seen clearing
        // both.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1234", "55500000000009", null, null, null, null, null, null));
        functions.saveFaceId(main, "55500000000009");
        open(main, R.id.nav_log_out);
        // After log-out the stored user is empty, the token is gone and the saved id reads "0".
        assertTrue(new DBConHelper(app()).getUser().isEmpty());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("0", functions.getFaceId(app()));
        assertTrue(main.isFinishing());
        // Log-out finishes this screen and starts a fresh main screen in the guest state.
        MainActivity again = (MainActivity) Flow.next(2000);
        assertEquals(again.getString(R.string.slid_log_in), menu(again).findItem(R.id.nav_log_out).getTitle().toString());
        assertFalse(menu(again).findItem(R.id.nav_Auction).isVisible());
        // The header falls back to the guest text.
        assertEquals(again.getString(R.string.shell_header_guest), Flow.text(again.getWindow().getDecorView(), R.id.username));
    }

    @Test
    public void aboutUsAndFollowUsShowTheirContentAndFollowUsActionsStartTheirIntents() {
        MainActivity main = Flow.main();
        Fragment about = open(main, R.id.nav_about_us);
        assertEquals(main.getString(R.string.about_us), Flow.text(main.getWindow().getDecorView(), R.id.barTitle));
        assertTrue(about.getView().isShown());
        Fragment follow = open(main, R.id.nav_follow);
        assertEquals(main.getString(R.string.bar_title_follow), Flow.text(main.getWindow().getDecorView(), R.id.barTitle));
        // Without the CALL_PHONE permission, the first call tap asks for it instead of dialling.
        follow.getView().findViewById(R.id.Liner1).performClick();
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Drains the queue, so the next started() reads the dial intent.
        started();
        follow.getView().findViewById(R.id.Liner1).performClick();
        // Once the permission is granted, each phone row starts a tel: intent with its number.
        assertEquals("tel:" + main.getString(R.string.follow_us_phn1), started().getDataString());
        follow.getView().findViewById(R.id.Liner2).performClick();
        assertEquals("tel:" + main.getString(R.string.follow_us_phn2), started().getDataString());
        follow.getView().findViewById(R.id.Liner3).performClick();
        // The mail row starts a chooser; the mail intent itself sits in its EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.follow_us_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Parallel arrays: each social icon must open links[i] as the intent's data.
        int[] icons = {R.id.icoFace, R.id.icoTwitter, R.id.icoInst, R.id.icoYoutube};
        String[] links = {"https://www.facebook.com/examplepage", "https://twitter.com/examplepage1",
                "http://instagram.com/examplepage", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"};
        for (int i = 0; i < icons.length; i++) {
            follow.getView().findViewById(icons[i]).performClick();
            assertEquals(links[i], started().getDataString());
        }
        follow.getView().findViewById(R.id.icoWats).performClick();
        // The chat icon targets the chat app's package directly, not a link.
        assertEquals("com.whatsapp", started().getPackage());
        follow.getView().findViewById(R.id.icoSnap).performClick();
        // The last icon shows a dialog with an image rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.goProDialogImage) != null);
        // a device without a dialer: the tap does nothing, the app goes on
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, a start that nothing resolves throws inside the taps; the
        // fragment still being resumed shows that the app carries on.
        follow.getView().findViewById(R.id.Liner1).performClick();
        follow.getView().findViewById(R.id.Liner2).performClick();
        assertTrue(follow.isResumed());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * MainActivity launched with these extras, as a notification's tap would deliver them. The linked id matches no
     * competition or news item: opening the linked one is not this class's job.
     */
    private static MainActivity launch(String... extras) {
        // Extras come in name-value pairs, e.g. ("MessageType", "5") puts MessageType=5 next to
        // the fixed id "0".
        Intent intent = new Intent(app(), MainActivity.class).putExtra("id", "0");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return (MainActivity) Flow.launch(intent);
    }

    /** The screen the launch opened, before its content comes back from the server. */
    private static Class<?> shown(MainActivity main) {
        // No idling here, unlike Flow.shown, so this reads the fragment chosen at launch before
        // any server reply can replace it.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_cont).getClass();
    }

    private static Notification push(Map<String, String> data, String body, String notificationBody) {
        // Copied into a HashMap because callers pass immutable maps such as singletonMap or
        // emptyMap, which data_body can't be added to.
        Map<String, String> payload = new HashMap<>(data);
        if (body != null) payload.put("data_body", body);
        // Each call sets up a fresh service and hands it one message, as the messaging library
        // would.
        Robolectric.setupService(firebaseMsg.class).onMessageReceived(new RemoteMessage(payload, notificationBody));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected, because push sends the first message of its test.
        assertEquals(1, posted.size());
        assertNotNull(manager.getNotificationChannel(posted.get(0).getChannelId())); // else Android 8+ drops it
        return posted.get(0);
    }

    private static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static Fragment open(MainActivity main, int item) {
        // Calls the activity's listener directly, as a drawer tap would, without opening the
        // drawer.
        main.onNavigationItemSelected(menu(main).findItem(item));
        return Flow.shown(main);
    }

    private static Intent started() {
        // Pops the next queued start; it returns null when none is queued, and a second call won't
        // see the same intent again.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String dialogText() {
        // Expects the latest shown dialog to be a MaterialDialog and returns its message text.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * Clicks the positive button of the latest dialog, which must be a MaterialDialog.
     */
    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }
}
