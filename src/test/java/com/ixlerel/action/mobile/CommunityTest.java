/*
 * Robolectric tests that drive MainActivity through drawer items, list taps and launch intents,
 * then check which fragment sits in fragment_cont, the text of views and the text of SweetAlert or
 * Material dialogs. Every wait goes through Flow.waitFor with an 8000 ms limit, and a failed wait
 * is turned into an assertion failure. Most tests first reach the main screen and sign in. Later
 * steps then work on the activity that sign-in returns. The offline helpers run a step inside
 * Flow.offline, expect the network-error dialog and dismiss it, and wait for loading to end. Other
 * tests leave a screen at once and let replies that arrive late run against no screen.
 */
package com.ixlerel.action.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixlerel.action.mobile.fragments.CompetitionsFragment;
import com.ixlerel.action.mobile.fragments.NewsDetailsFragment;
import com.ixlerel.action.mobile.fragments.NewsListFragment;
import com.ixlerel.action.mobile.fragments.QuestionsFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Competitions and their questions, the survey, news, and notification links (Khaled Zaid's account). */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Quiz answer radio ids in display order. choose scans them in this order and clicks the first
     * visible button whose text matches.
     */
    private static final int[] ANSWERS = {R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4, R.id.ans5};
    /**
     * Survey answer ids. Unused slots can be hidden: ans5S is GONE for a four-answer question,
     * which is why choose checks visibility.
     */
    private static final int[] POLL_ANSWERS = {R.id.ans1S, R.id.ans2S, R.id.ans3S, R.id.ans4S, R.id.ans5S};

    /**
     * Returns the activity that sign-in hands back, not the one from startToMain, so callers go on
     * with the signed-in instance.
     */
    private static MainActivity signedIn() {
        Flow.startToMain();
        return Flow.signIn("790000007", "777777");
    }

    /**
     * Calls the selection listener directly with the item from nav_view's menu, so no drawer needs
     * to be opened or animated.
     */
    private static void drawer(MainActivity main, int id) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
    }

    /**
     * Gives null for a missing view or one that is not a TextView, so expected.equals(...) in
     * polls is false rather than a crash.
     */
    private static String text(MainActivity main, int id) {
        View v = main.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /**
     * Asserts after the wait so that a timeout reports the expected and actual text, not just a
     * false.
     */
    private static void waitText(MainActivity main, int id, String expected) {
        Flow.waitFor(() -> expected.equals(text(main, id)), 8000);
        assertEquals(expected, text(main, id));
    }

    /** Waits for the screen, letting the app's delayed runnables come due (the looper's clock only moves when told). */
    private static <T extends Fragment> void waitShown(MainActivity main, Class<T> cls) {
        // Each poll advances the main looper's clock by 100 ms, so an 8000 ms wait also lets
        // delayed screen changes fire. The class name becomes the failure message.
        assertTrue(cls.getSimpleName(), Flow.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cls.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment_cont));
        }, 8000));
    }

    /** Taps the row of the list whose text view shows the title. */
    private static void tapRow(MainActivity main, int list, int titleId, String title) {
        // A one-slot array, because the lambda cannot assign a captured local. Once a row is found
        // it stays found for later polls, and with duplicate titles the last match wins. Every row
        // must contain a TextView with titleId.
        View[] row = new View[1];
        assertTrue(title, Flow.waitFor(() -> {
            RecyclerView rec = main.findViewById(list);
            for (int i = 0; rec != null && i < rec.getChildCount(); i++) {
                if (title.equals(((TextView) rec.getChildAt(i).findViewById(titleId)).getText().toString())) row[0] = rec.getChildAt(i);
            }
            return row[0] != null;
        }, 8000));
        // The click happens outside the poll so it is performed exactly once.
        row[0].performClick();
    }

    private static Dialog latestDialog(String text) {
        // Passes only when the newest dialog is still showing and contains the text. The dialog is
        // then fetched again and returned.
        assertTrue(text, Flow.waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).contains(text), 8000));
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog d) {
        // Returns an empty string for no dialog or a dismissed one, so contains() checks keep
        // polling instead of matching stale text.
        if (d == null || !d.isShowing()) return "";
        if (d instanceof MaterialDialog) return ((MaterialDialog) d).getContentView().getText().toString();
        TextView title = d.findViewById(cn.pedant.SweetAlert.R.id.title_text);
        TextView content = d.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        // SweetAlert dialogs read as title and content joined by a bar, such as "Correct answer!|"
        // followed by the points lines.
        return title.getText() + "|" + content.getText();
    }

    private static void choose(MainActivity main, int[] radios, String answer) {
        for (int id : radios) {
            RadioButton r = main.findViewById(id);
            if (r.getVisibility() == View.VISIBLE && answer.equals(r.getText().toString())) {
                r.performClick();
                return;
            }
        }
        // Reached when no visible button carries the answer, including when the matching one is
        // hidden.
        throw new AssertionError("no answer " + answer);
    }

    private static String score(MainActivity main, String answer) {
        choose(main, ANSWERS, answer);
        main.findViewById(R.id.nxtBtn).performClick();
        Dialog d = latestDialog(main.getString(R.string.gus_alert_total));
        // The text is read before confirm is tapped, since dialogText yields an empty string once
        // the dialog is no longer showing.
        String shown = dialogText(d);
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return shown;
    }

    /** With the network down, the step ends in the network error message and no loading dialog. */
    private static void offline(MainActivity main, Runnable step) {
        Flow.offline(() -> {
            step.run();
            // Dismissing keeps this error dialog from staying the latest one and matching later
            // waits.
            latestDialog(main.getString(R.string.neterr_msg)).dismiss();
            assertTrue(Flow.waitFor(Flow::loaded, 8000));
        });
    }

    /** Goes back at once, while the screen's requests are still on their way, and lets their replies come. */
    private static void leaveAtOnce(MainActivity main) {
        // Makes the pending screen change take effect first, so back leaves the new screen while
        // its requests are still in flight.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        // The test passes if the late replies landing during this idle throw nothing.
        Flow.idle(4000);
    }

    private static boolean listed(MainActivity main, int list) {
        // Returns rather than asserts, so callers decide. It is true once the list exists and has
        // laid out at least one row.
        return Flow.waitFor(() -> main.findViewById(list) != null && ((RecyclerView) main.findViewById(list)).getChildCount() > 0, 8000);
    }

    @Test
    public void competitionsListOpensTheTappedCompetitionsQuestions() {
        MainActivity main = signedIn();
        drawer(main, R.id.nav_competitions);
        waitShown(main, CompetitionsFragment.class);
        tapRow(main, R.id.recCompCat, R.id.compTitle, "Tech Trivia");
        waitShown(main, QuestionsFragment.class);
        assertEquals("Questions", text(main, R.id.barTitle));
        waitText(main, R.id.qstionText, "Which company makes the Galaxy phones?");
        assertEquals("Samsung", text(main, R.id.ans2));
        ViewPager banner = main.findViewById(R.id.QusBanner);
        // The questions screen's banner is expected to get an adapter with 3 pages.
        assertTrue(Flow.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3, 8000));
    }

    @Test
    public void answersScoreThreeOneAndSixWithTheJokerAndAreNotServedAgain() {
        MainActivity main = signedIn();
        drawer(main, R.id.nav_competitions);
        tapRow(main, R.id.recCompCat, R.id.compTitle, "Football Fans Quiz");
        waitText(main, R.id.qstionText, "Which country won the 2018 FIFA World Cup?");
        // Tapping next with no answer picked must bring up the no-answer dialog rather than a
        // score.
        main.findViewById(R.id.nxtBtn).performClick();
        latestDialog(main.getString(R.string.gus_no_ans));
        String total = main.getString(R.string.gus_alert_total);
        String pts = main.getString(R.string.gus_alert_qus);
        // Points add up across questions: 3 gives total 3, then a wrong answer still adds 1 for 4,
        // then 6 for 10.
        assertEquals("Correct answer!|" + pts + "3\n" + total + "3", score(main, "France"));
        waitText(main, R.id.qstionText, "How many players does a football team have on the pitch?");
        assertEquals("Wrong answer|" + pts + "1\n" + total + "4", score(main, "9"));
        waitText(main, R.id.qstionText, "Which club has won the most UEFA Champions League titles?");
        // On the last question the next button reads Finish, and scoring it returns to the
        // competitions list.
        assertEquals("Finish", text(main, R.id.nxtBtn));
        assertEquals("Correct answer!|" + pts + "6\n" + total + "10", score(main, "Real Madrid"));
        waitShown(main, CompetitionsFragment.class);
        tapRow(main, R.id.recCompCat, R.id.compTitle, "Football Fans Quiz");
        // Reopening the finished competition shows the no-questions message, since answered
        // questions are not served again.
        waitText(main, R.id.noComp, main.getString(R.string.no_qus_msg));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noComp).getVisibility());
    }

    @Test
    public void surveyAnswerIsSentAndThatQuestionIsNotAskedAgain() {
        MainActivity main = signedIn();
        drawer(main, R.id.nav_survey);
        waitText(main, R.id.qstionTextS, "How do you rate our delivery service?");
        assertEquals("Poor", text(main, R.id.ans4S));
        assertEquals(View.GONE, main.findViewById(R.id.ans5S).getVisibility());
        // Submitting without a choice gets the no-answer dialog first, and only then is an answer
        // chosen.
        main.findViewById(R.id.nxtBtnS).performClick();
        latestDialog(main.getString(R.string.gus_no_ans));
        choose(main, POLL_ANSWERS, "Good");
        main.findViewById(R.id.nxtBtnS).performClick();
        Dialog thanks = latestDialog(main.getString(R.string.survey_thnks_msg));
        thanks.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the thanks dialog moves on to a different survey question.
        waitText(main, R.id.qstionTextS, "Which category should we add next?");
    }

    @Test
    public void newsSliderAndListFromTheServerAndAnItemOpensItsPage() {
        // The news screen is opened without signing in.
        MainActivity main = (MainActivity) Flow.startToMain();
        drawer(main, R.id.nav_news);
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.newsPagerBanner) != null
                && ((ViewPager) main.findViewById(R.id.newsPagerBanner)).getAdapter() != null
                && ((ViewPager) main.findViewById(R.id.newsPagerBanner)).getAdapter().getCount() == 3, 8000));
        tapRow(main, R.id.newsRec, R.id.newsTitle, "Weekly auctions are back");
        waitShown(main, NewsDetailsFragment.class);
        assertEquals("Weekly auctions are back", text(main, R.id.newsDetTitle));
        assertEquals("Buy a bidding code and join our weekly auctions on watches, consoles and phones.", text(main, R.id.newsDetDes));
    }

    /** Landscape: the linked rows are below the fold, not laid out. */
    @Test
    @Config(qualifiers = "land")
    public void notificationLinksOpenThatCompetitionOrNewsItem() {
        signedIn();
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Each launch copies link with new Intent(link), so extras from one launch do not carry
        // into the next.
        MainActivity main = (MainActivity) Flow.launch(new Intent(link).putExtra("MessageType", "2").putExtra("id", "2"));
        waitShown(main, QuestionsFragment.class);
        waitText(main, R.id.qstionText, "Which company makes the Galaxy phones?");

        // The b_notification form with compId must reach the same questions as MessageType "2"
        // with id.
        main = (MainActivity) Flow.launch(new Intent(link).putExtra("b_notification", true).putExtra("compId", "2"));
        waitShown(main, QuestionsFragment.class);
        waitText(main, R.id.qstionText, "Which company makes the Galaxy phones?");

        // MessageType "6" with an id opens that news item's details, not the list.
        main = (MainActivity) Flow.launch(new Intent(link).putExtra("MessageType", "6").putExtra("id", "1"));
        waitShown(main, NewsDetailsFragment.class);
        assertEquals("Sell your used phone", text(main, R.id.newsDetTitle));
    }

    @Test
    public void competitionsWithoutNetworkSaySoAndLeftEarlyStayQuiet() {
        MainActivity main = signedIn();
        // The first opening runs offline and must show the network error. The second, online
        // opening is left at once.
        offline(main, () -> drawer(main, R.id.nav_competitions));
        drawer(main, R.id.nav_competitions);
        leaveAtOnce(main);
    }

    @Test
    public void questionsWithoutNetworkHideTheSpinnerAndLeftEarlyStayQuiet() {
        MainActivity main = signedIn();
        drawer(main, R.id.nav_competitions);
        assertTrue(listed(main, R.id.recCompCat));
        // Opening the questions offline must still end the loading state once the screen is shown.
        Flow.offline(() -> {
            tapRow(main, R.id.recCompCat, R.id.compTitle, "Tech Trivia");
            waitShown(main, QuestionsFragment.class);
            assertTrue(Flow.waitFor(Flow::loaded, 8000));
        });
        choose(main, ANSWERS, "Samsung");
        // Sending an answer offline also ends in the network error dialog.
        offline(main, () -> main.findViewById(R.id.nxtBtn).performClick());
        main.onBackPressed();
        tapRow(main, R.id.recCompCat, R.id.compTitle, "Tech Trivia");
        leaveAtOnce(main);
        // After backing out early, the competitions list must still be the screen shown.
        assertTrue(Flow.shown(main) instanceof CompetitionsFragment);
    }

    @Test
    public void surveyWithoutNetworkSaysSoAndLeftEarlyStaysQuiet() {
        MainActivity main = signedIn();
        offline(main, () -> drawer(main, R.id.nav_survey));
        drawer(main, R.id.nav_survey);
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.ans1S).getVisibility() == View.VISIBLE, 8000));
        main.findViewById(R.id.ans1S).performClick();
        offline(main, () -> main.findViewById(R.id.nxtBtnS).performClick());
        drawer(main, R.id.nav_survey);
        leaveAtOnce(main);
    }

    /**
     * A guest's competition link without an id leaves the next guest link's list as it is; a guest's quiz answer (not kept by
     * the server) and Sami's poll vote come back after their screen is gone.
     */
    @Test
    public void guestLinksOpenNoCompetitionUnaskedAndLateAnswersCrashNothing() {
        Flow.startToMain();
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A b_notification link without compId must just list the competitions.
        assertTrue(listed((MainActivity) Flow.launch(new Intent(link).putExtra("b_notification", true)), R.id.recCompCat));
        MainActivity guest = (MainActivity) Flow.launch(new Intent(link).putExtra("MessageType", "5"));
        assertTrue(listed(guest, R.id.recCompCat));
        // After 3 s of idling, the MessageType "5" link must still leave the list in place rather
        // than open a competition.
        Flow.idle(3000);
        assertTrue(Flow.shown(guest) instanceof CompetitionsFragment);
        tapRow(guest, R.id.recCompCat, R.id.compTitle, "Tech Trivia");
        waitText(guest, R.id.qstionText, "Which company makes the Galaxy phones?");
        choose(guest, ANSWERS, "Samsung");
        guest.findViewById(R.id.nxtBtn).performClick();
        // Leaves right after sending the guest's answer, so its reply arrives after the questions
        // screen is gone.
        guest.onBackPressed();
        Flow.idle(4000);
        // A second account signs in here and votes on the survey. Its screen is then left before
        // the reply comes back.
        MainActivity main = Flow.signIn("791234567", "123456");
        drawer(main, R.id.nav_survey);
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.ans1S).getVisibility() == View.VISIBLE, 8000));
        main.findViewById(R.id.ans1S).performClick();
        main.findViewById(R.id.nxtBtnS).performClick();
        main.onBackPressed();
        Flow.idle(4000);
    }

    @Test
    public void newsWithoutNetworkSaysSoLeftEarlyStaysQuietAndALinkWithoutIdListsThem() {
        MainActivity main = signedIn();
        offline(main, () -> drawer(main, R.id.nav_news));
        drawer(main, R.id.nav_news);
        leaveAtOnce(main);
        // A MessageType "6" link with no id must show the news list.
        MainActivity linked = (MainActivity) Flow.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("MessageType", "6"));
        assertTrue(listed(linked, R.id.newsRec));
        assertTrue(Flow.shown(linked) instanceof NewsListFragment);
    }
}
