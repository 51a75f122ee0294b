/*
 * Drives the app's auction screens end to end under Robolectric, signing in through Flow and
 * checking each screen's text, dialogs and toasts against the auction list the server reports.
 * Tests first set server state with leads, which bids on the running auction as customer 2. They
 * then read that state back through auction, so expected prices come from the current server
 * values rather than fixed numbers. Helpers lay out RecyclerViews by hand so their rows exist,
 * pick bid steps and enter codes through the latest MaterialDialog, and read dialog text with
 * said. minuteCheck reaches the auction screen's background thread by reflection and interrupts
 * it, so its periodic check runs at once and fails the test if it throws.
 */
package com.ixlerel.action.mobile;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Cache;
import com.android.volley.toolbox.NetworkImageView;
import com.ixlerel.action.mobile.fragments.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Auctions: the list, an auction and its bids, the bidding code (entered or bought), my bids. */
@RunWith(RobolectricTestRunner.class)
public class AuctionTest {
    /**
     * Product names that pick the two rows of the auction list: one auction still running, which
     * is product 801 that leads and auction read, and one already finished.
     */
    private static final String RUNNING = "Apple Watch Series 3 42mm", FINISHED = "PlayStation 4 Slim 500GB";

    /**
     * The running row shows its price with the last two characters cut, the leader, a loaded image
     * and a countdown above zero. The finished row shows its winner in the same text size and
     * hides its counter. Clicking the running row opens its detail screen.
     */
    @Test
    public void auctionListShowsPriceLeaderCountdownAndWinnerAndOpensAnAuction() throws Exception {
        // Customer 2 bids first, so the running row's bidder label names that customer.
        leads("2");
        JSONObject running = auction("801", "1");
        MainActivity main = signIn("791234567", "123456");
        RecyclerView list = auctions(main);
        View run = row(list, R.id.auctionItemName, RUNNING), done = row(list, R.id.auctionItemName, FINISHED);
        // The price string is what the server sends, and the row shows it without its last two
        // characters, so 120.0000 is expected as 120.00 JD.
        String price = running.getString("currentPrice");
        assertEquals(main.getString(R.string.auclay_price_label) + " " + price.substring(0, price.length() - 2) + " JD", Flow.text(run, R.id.auctionPrice));
        assertEquals(main.getString(R.string.auclay_bidder_label) + " Lina Khalil", Flow.text(run, R.id.bidderName));
        NetworkImageView image = run.findViewById(R.id.auctionImage);
        // The image arrives asynchronously, so the test polls up to five seconds for a drawable
        // instead of failing on a slow fetch.
        assertTrue(Flow.waitFor(() -> image.getDrawable() != null, 5000));
        assertTrue(((CountdownView) run.findViewById(R.id.countDownAuction)).getRemainTime() > 0);
        assertEquals(main.getString(R.string.cng_winner) + " Lina Khalil", Flow.text(done, R.id.bidderName));
        TextView leader = run.findViewById(R.id.bidderName), winner = done.findViewById(R.id.bidderName);
        // The tolerance is zero, so the leader and winner labels must share the exact text size.
        assertEquals(leader.getTextSize(), winner.getTextSize(), 0);
        assertEquals(View.INVISIBLE, done.findViewById(R.id.counterLinear).getVisibility());

        run.findViewById(R.id.auctionItem).performClick();
        View v = Flow.shown(main).getView();
        RecyclerView spec = v.findViewById(R.id.recAuctonItem);
        // The specification list is filled by a later reply, so the test polls until its adapter
        // exists and holds three entries.
        assertTrue(Flow.waitFor(() -> spec.getAdapter() != null && spec.getAdapter().getItemCount() == 3, 5000));
        assertEquals(RUNNING, Flow.text(v, R.id.auctionItemTitle));
        assertTrue(Flow.text(v, R.id.auctionDesc).contains("Sold by auction"));
        assertTrue(Flow.text(v, R.id.auctionItemPrice).endsWith(" " + price.substring(0, price.length() - 2) + " JD"));
    }

    /**
     * Choosing the first step and pressing bid first asks for a code. After the code is accepted,
     * a bid raises the price by exactly 5 and names the signed-in customer, until customer 2
     * outbids and the minute check reports it.
     */
    @Test
    public void bidWithTheEnteredCodeLeadsUntilTheMinuteCheckSeesAnotherBidderOvertake() throws Exception {
        leads("2");
        MainActivity main = signIn("791234567", "123456");
        Fragment auction = open(main, RUNNING);
        View v = auction.getView();
        // The price is read before bidding because step 0 must raise it by exactly 5, for example
        // 125.0 to 130.0.
        double before = auction("801", "1").getDouble("currentPrice");
        chooseStep(v, 0);
        v.findViewById(R.id.BidNowBtn).performClick();
        // The first press without a code only shows the request for one; enterCode then answers
        // that dialog.
        assertEquals(main.getString(R.string.req_bid), said());
        enterCode("123456");
        assertTrue(Flow.waitFor(() -> main.getString(R.string.correct_code).equals(ShadowToast.getTextOfLatestToast()), 5000));

        // With the code accepted, the same button now sends the bid.
        v.findViewById(R.id.BidNowBtn).performClick();
        assertTrue(Flow.waitFor(() -> said().equals("You have placed the highest bid."), 5000));
        JSONObject now = auction("801", "1");
        assertEquals("Sami Haddad", now.getString("BidderName"));
        assertEquals(before + 5, now.getDouble("currentPrice"), 0.001);
        assertTrue(Flow.text(v, R.id.bidderItemName).endsWith(": Sami Haddad"));

        // Customer 2 outbids from the server side, which the open screen cannot see until its
        // periodic check runs.
        leads("2");
        // Interrupting the check's sleep makes it run now rather than after the minute.
        minuteCheck(auction);
        assertTrue(Flow.waitFor(() -> said().equals(main.getString(R.string.smn_bid_higher)), 5000));
        assertTrue(Flow.text(v, R.id.bidderItemName).endsWith(": Lina Khalil"));
        // the next bid adds the step to the price that overtook it
        double overtaken = auction("801", "1").getDouble("currentPrice");
        v.findViewById(R.id.BidNowBtn).performClick();
        assertTrue(Flow.waitFor(() -> said().equals("You have placed the highest bid."), 5000));
        assertEquals(overtaken + 5, auction("801", "1").getDouble("currentPrice"), 0.001);
    }

    /**
     * The list reports a failure with no network and with a reply that has no listauction array,
     * and it drops a row whose usecode is missing. The my-bids list reports the same failure
     * offline.
     */
    @Test
    public void theAuctionListsSayWhenTheyFailOrCantBeReadAndLeaveOutAnIncompleteAuction() throws Exception {
        MainActivity main = signIn("791234567", "123456");
        String failed = main.getString(R.string.fail_msg);
        // Inside Flow.offline the list request gets no server reply, so the failure toast must
        // appear once loading ends.
        Flow.offline(() -> {
            main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_Auction));
            assertTrue(Flow.shown(main) instanceof AuctionFragment);
            assertTrue(Flow.waitFor(() -> Flow.loaded() && ShadowToast.showedToast(failed), 5000));
        });
        // an auction without its usecode, before the others
        JSONObject all = new JSONObject(Flow.server("index/getlistauction?customer_id=1"));
        // Removing usecode from the first auction makes it incomplete; the list must then hold one
        // row fewer and still show the second auction.
        all.getJSONArray("listauction").getJSONObject(0).remove("usecode");
        String list = "https://shop.example/index.php/en/appdata/index/getlistauction?customer_id=1";
        // Flow.cached plants this reply for the list URL and returns the Volley cache, which is
        // kept to take the entry out later.
        Cache cache = Flow.cached(list, all.toString());
        RecyclerView shown = auctions(main);
        assertEquals(all.getJSONArray("listauction").length() - 1, shown.getAdapter().getItemCount());
        row(shown, R.id.auctionItemName, all.getJSONArray("listauction").getJSONObject(1).getString("product_name"));
        ShadowToast.reset();
        // An empty JSON object has no listauction array, so reading it fails and the failure toast
        // must show.
        Flow.cached(list, "{}");
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_Auction));
        assertTrue(Flow.waitFor(() -> Flow.loaded() && ShadowToast.showedToast(failed), 5000));
        // Removes the planted entry under its cache key, the URL prefixed with 1-, so later loads
        // reach the server again.
        cache.remove("1-" + list);

        // The profile menu row at adapter position 1 opens the my-bids list; lay gives the menu a
        // size so that row's holder exists.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_profile));
        Flow.shown(main);
        assertTrue(Flow.waitFor(Flow::loaded, 5000));
        RecyclerView menu = main.findViewById(R.id.recProfile);
        lay(menu);
        ShadowToast.reset();
        Flow.offline(() -> {
            menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.profItem).performClick();
            assertTrue(Flow.shown(main) instanceof MyAuctionsFragment);
            assertTrue(Flow.waitFor(() -> Flow.loaded() && ShadowToast.showedToast(failed), 5000));
        });
    }

    /**
     * Offline, the auction screen ends its loading and shows the failure message, and an offline
     * bid leaves the leader unchanged. An online bid then wins, an offline minute check must not
     * crash, and a later online check still reports being overtaken.
     */
    @Test
    public void withoutNetworkAnAuctionHidesItsLoadingSaysSoAndKeepsCheckingTheLead() throws Exception {
        leads("2");
        MainActivity main = signIn("791234567", "123456");
        RecyclerView list = auctions(main);
        String failed = main.getString(R.string.fail_msg);
        Flow.offline(() -> {
            row(list, R.id.auctionItemName, RUNNING).findViewById(R.id.auctionItem).performClick();
            assertTrue(Flow.shown(main) instanceof AuctionReviewFragment);
            assertTrue(Flow.waitFor(Flow::loaded, 5000));
        });
        // said reads the latest showing MaterialDialog, which after an offline open must hold the
        // failure message; dismissing it lets the test reach the screen's buttons.
        assertEquals(failed, said());
        ShadowDialog.getLatestDialog().dismiss();
        Fragment auction = Flow.shown(main);
        View v = auction.getView();
        chooseStep(v, 0);
        v.findViewById(R.id.BidNowBtn).performClick();
        enterCode("123456");
        assertTrue(Flow.waitFor(() -> main.getString(R.string.correct_code).equals(ShadowToast.getTextOfLatestToast()), 5000));
        Flow.offline(() -> {
            v.findViewById(R.id.BidNowBtn).performClick();
            assertTrue(Flow.waitFor(() -> said().equals(failed), 5000));
        });
        // The failed bid must not leave the loading state on.
        assertTrue(Flow.loaded());
        // Customer 2 is still the leader, so the offline bid never reached the server.
        assertEquals("Lina Khalil", auction("801", "1").getString("BidderName"));

        v.findViewById(R.id.BidNowBtn).performClick();
        assertTrue(Flow.waitFor(() -> said().equals("You have placed the highest bid."), 5000));
        // minuteCheck throws checked exceptions, which this lambda cannot pass on, so they are
        // wrapped in AssertionError; the idle gives the offline check time to fail its request.
        Flow.offline(() -> {
            try {
                minuteCheck(auction);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            Flow.idle(1500);
        });
        // Customer 2 outbids after the offline check, and an online check must still notice it, so
        // the check thread kept working after its failed request.
        leads("2");
        minuteCheck(auction);
        assertTrue(Flow.waitFor(() -> said().equals(main.getString(R.string.smn_bid_higher)), 5000));
    }

    /**
     * Backing out while the bid request or the minute check is in flight must not crash, and the
     * bid sent before leaving still reaches the server.
     */
    @Test
    public void leavingWhileABidOrTheMinuteCheckIsUnderwayKeepsTheAppRunning() throws Exception {
        leads("2");
        MainActivity main = signIn("791234567", "123456");
        View v = open(main, RUNNING).getView();
        chooseStep(v, 0);
        v.findViewById(R.id.BidNowBtn).performClick();
        enterCode("123456");
        assertTrue(Flow.waitFor(() -> main.getString(R.string.correct_code).equals(ShadowToast.getTextOfLatestToast()), 5000));
        v.findViewById(R.id.BidNowBtn).performClick();
        // The first Back closes the latest dialog; the second leaves the auction screen while the
        // bid reply may still be pending.
        ShadowDialog.getLatestDialog().onBackPressed();
        main.onBackPressed();
        Flow.idle(2000);
        // The signed-in customer now leads, so the bid went through although the screen was left.
        assertEquals("Sami Haddad", auction("801", "1").getString("BidderName"));

        Fragment auction = open(main, RUNNING);
        assertTrue(Flow.waitFor(Flow::loaded, 5000));
        leads("2");
        minuteCheck(auction);
        // The screen is left right after the check is triggered; two seconds later the auction
        // list must be the screen shown.
        main.onBackPressed();
        Flow.idle(2000);
        assertTrue(Flow.shown(main) instanceof AuctionFragment);
    }

    /**
     * Without a chosen step, bidding only asks for one. A wrong code sent offline gives a network
     * error and leaves no progress dialog, the same code sent online is rejected, and the next
     * press still asks for a code.
     */
    @Test
    public void noStepOrAWrongCodeSendsNoBid() throws Exception {
        leads("2");
        MainActivity main = signIn("791234567", "123456");
        View v = open(main, RUNNING).getView();
        v.findViewById(R.id.BidNowBtn).performClick();
        assertEquals(main.getString(R.string.pls_bid_prdct), said());
        chooseStep(v, 2);
        v.findViewById(R.id.BidNowBtn).performClick();
        // The dialog count is taken before the offline code so that assertNoProgressSince looks
        // only at dialogs shown after it.
        int mark = ShadowDialog.getShownDialogs().size();
        Flow.offline(() -> {
            enterCode("654321");
            assertTrue(Flow.waitFor(() -> main.getString(R.string.neterr_msg).equals(ShadowToast.getTextOfLatestToast()), 5000));
        });
        assertNoProgressSince(mark);
        v.findViewById(R.id.BidNowBtn).performClick();
        enterCode("654321");
        assertTrue(Flow.waitFor(() -> main.getString(R.string.worng_code_msg).equals(ShadowToast.getTextOfLatestToast()), 5000));
        v.findViewById(R.id.BidNowBtn).performClick();
        // After a rejected code the screen still asks for one, so no bid is sent, as the unchanged
        // leader below confirms.
        assertEquals(main.getString(R.string.req_bid), said());
        assertEquals("Lina Khalil", auction("801", "1").getString("BidderName"));
    }

    /**
     * Customer 4 has no code, so bidding offers to buy one. Confirming offline gives a network
     * error; confirming online opens checkout with product 901 in that customer's server cart.
     */
    @Test
    public void withoutACodeBiddingOffersToBuyOneThroughTheCart() throws Exception {
        MainActivity main = signIn("790000004", "444444");
        View v = open(main, RUNNING).getView();
        chooseStep(v, 0);
        v.findViewById(R.id.BidNowBtn).performClick();
        assertEquals(main.getString(R.string.ent_code), said());
        SweetAlertDialog offer = null;
        // The last SweetAlertDialog in the shown list that still shows is taken as the offer,
        // since others may have been shown and closed before it.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof SweetAlertDialog && d.isShowing()) offer = (SweetAlertDialog) d;
        assertEquals(main.getString(R.string.dnt_have), Flow.text(offer.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.title_text));
        // Copied into an effectively final variable so the lambda below can use it.
        SweetAlertDialog first = offer;
        int mark = ShadowDialog.getShownDialogs().size();
        Flow.offline(() -> {
            first.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            assertTrue(Flow.waitFor(() -> main.getString(R.string.neterr_msg).equals(ShadowToast.getTextOfLatestToast()), 5000));
        });
        assertNoProgressSince(mark);
        v.findViewById(R.id.BidNowBtn).performClick();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof SweetAlertDialog && d.isShowing()) offer = (SweetAlertDialog) d;
        offer.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(Flow.waitFor(() -> Flow.shown(main) instanceof CheckoutFragment, 5000));
        assertTrue(Flow.server("cart/getcart?customer_id=4").contains("\"901\""));
    }

    /**
     * When customer 1 leads, picking a step says so; after leaving, interrupting the check thread
     * must still end without a crash.
     */
    @Test
    public void theLeaderIsToldSoAndTheMinuteCheckStopsAfterLeaving() throws Exception {
        // The signed-in customer 1 bids from the server side, so that customer leads when the
        // screen opens.
        leads("1");
        MainActivity main = signIn("791234567", "123456");
        Fragment auction = open(main, RUNNING);
        auction.getView().findViewById(R.id.selectBidBtn).performClick();
        assertEquals(main.getString(R.string.you_had_already), said());
        main.onBackPressed();
        assertTrue(Flow.shown(main) instanceof AuctionFragment);
        // The check is triggered after the screen is gone, and minuteCheck fails if the thread
        // throws.
        minuteCheck(auction);
    }

    /**
     * My-bids lists the finished auction as lost. Opening it shows the winner and hides the
     * bidding controls.
     */
    @Test
    public void myBidsListsTheServersBidsAndARowOpensItsAuction() throws Exception {
        MainActivity main = signIn("791234567", "123456");
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_profile));
        Flow.shown(main);
        RecyclerView menu = main.findViewById(R.id.recProfile);
        lay(menu);
        menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.profItem).performClick();
        assertTrue(Flow.shown(main) instanceof MyAuctionsFragment);
        RecyclerView bids = main.findViewById(R.id.recMyAuc);
        assertTrue(Flow.waitFor(() -> bids.getAdapter() != null, 5000));
        View lost = row(bids, R.id.myAuctionItemName, FINISHED);
        // The status label must end with the literal " Lost" for an auction the signed-in customer
        // did not win.
        assertTrue(Flow.text(lost, R.id.myAuctionStatus).endsWith(" Lost"));
        lost.findViewById(R.id.myAucItem).performClick();
        View screen = main.getWindow().getDecorView();
        // The detail screen replaces the list later, so the test polls until the title view exists
        // and names the finished auction.
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.auctionItemTitle) != null
                && FINISHED.equals(Flow.text(screen, R.id.auctionItemTitle)), 5000));
        assertEquals(main.getString(R.string.cng_winner) + " Lina Khalil", Flow.text(screen, R.id.bidderItemName));
        assertEquals(View.GONE, main.findViewById(R.id.bideLinear).getVisibility());
    }

    /** A long list recycles its rows on scroll: a row bound again shows its own auction's values alone. */
    @Test
    public void reboundRowsShowOnlyTheirOwnAuction() throws Exception {
        leads("2");
        MainActivity main = signIn("791234567", "123456");
        RecyclerView list = auctions(main);
        View done = row(list, R.id.auctionItemName, FINISHED);
        // Adapter position of the running row, which is bound next into the finished row's view.
        int running = list.getChildAdapterPosition(row(list, R.id.auctionItemName, RUNNING));
        // rebind must reuse the same view, so the checks below show that a recycled finished row
        // now carries only the running auction's price, leader and counter.
        assertSame(done, Flow.rebind(list, list.getChildAdapterPosition(done), running));
        String price = auction("801", "1").getString("currentPrice");
        assertEquals(main.getString(R.string.auclay_price_label) + " " + price.substring(0, price.length() - 2) + " JD", Flow.text(done, R.id.auctionPrice));
        assertEquals(main.getString(R.string.auclay_bidder_label) + " Lina Khalil", Flow.text(done, R.id.bidderName));
        // The counter is hidden for a finished auction and must come back when the row shows a
        // running one.
        assertEquals(View.VISIBLE, done.findViewById(R.id.counterLinear).getVisibility());

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_profile));
        Flow.shown(main);
        RecyclerView menu = main.findViewById(R.id.recProfile);
        lay(menu);
        menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.profItem).performClick();
        assertTrue(Flow.shown(main) instanceof MyAuctionsFragment);
        RecyclerView bids = main.findViewById(R.id.recMyAuc);
        assertTrue(Flow.waitFor(() -> bids.getAdapter() != null, 5000));
        View lost = row(bids, R.id.myAuctionItemName, FINISHED);
        int at = bids.getChildAdapterPosition(lost);
        // Rebinding a my-bids row at its own position must reproduce the same texts, as checked
        // below.
        assertSame(lost, Flow.rebind(bids, at, at));
        assertEquals(main.getString(R.string.auclay_price_label) + " 240.0000 JD", Flow.text(lost, R.id.myAuctionPrice));
        assertEquals(main.getString(R.string.auclay_status_label) + " Lost", Flow.text(lost, R.id.myAuctionStatus));
        assertEquals(main.getString(R.string.auclay_bidder_label) + " Sami Haddad", Flow.text(lost, R.id.myAuctionBidderName));
    }

    /**
     * Starts the app to the main screen and signs in with the given phone and password, returning
     * the main activity.
     */
    private static MainActivity signIn(String phone, String password) {
        Flow.startToMain();
        return Flow.signIn(phone, password);
    }

    /**
     * Opens the auction list from the drawer and waits up to five seconds for its adapter; rows
     * get views only once row or lay runs.
     */
    private static RecyclerView auctions(MainActivity main) {
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_Auction));
        assertTrue(Flow.shown(main) instanceof AuctionFragment);
        RecyclerView list = main.findViewById(R.id.recAuc);
        assertTrue(Flow.waitFor(() -> list.getAdapter() != null, 5000));
        return list;
    }

    /** The auction screen of the named auction, opened from the drawer's auction list. */
    private static Fragment open(MainActivity main, String name) {
        // row throws AssertionError when no laid-out list row has that name.
        row(auctions(main), R.id.auctionItemName, name).findViewById(R.id.auctionItem).performClick();
        Fragment auction = Flow.shown(main);
        assertTrue(auction instanceof AuctionReviewFragment);
        return auction;
    }

    /**
     * No layout pass runs here on its own. Measuring and laying out at 1080 by 4000 pixels makes
     * the RecyclerView create child views, and rows past that height get none.
     */
    private static void lay(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * Lays the list out first, then compares each child's text at id with name exactly; only rows
     * that got views are searched.
     */
    private static View row(RecyclerView list, int id, String name) {
        lay(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (Flow.text(list.getChildAt(i), id).equals(name)) return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    /** No progress dialog shown since {@code mark} still shows. */
    private static void assertNoProgressSince(int mark) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Only dialogs shown after mark are checked, and any SweetAlertDialog among them that
        // still shows fails the test.
        for (Dialog d : shown.subList(mark, shown.size())) assertFalse(d instanceof SweetAlertDialog && d.isShowing());
    }

    /** The message of the dialog on top. */
    private static String said() {
        // Gives an empty string rather than null when the latest dialog is not a showing
        // MaterialDialog, so callers can compare with equals inside waitFor.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() ? String.valueOf(((MaterialDialog) d).getContentView().getText()) : "";
    }

    /**
     * The step picker's list must be laid out before its child at index step exists; step is a row
     * index, and 0 is the first step.
     */
    private static void chooseStep(View auction, int step) {
        auction.findViewById(R.id.selectBidBtn).performClick();
        MaterialDialog steps = (MaterialDialog) ShadowDialog.getLatestDialog();
        lay(steps.getRecyclerView());
        steps.getRecyclerView().getChildAt(step).performClick();
        steps.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Fails with ClassCastException if the latest dialog is not a MaterialDialog.
     */
    private static void enterCode(String code) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(code);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Ends the minute the auction screen's check sleeps, as if it had passed; fails if the check crashes. */
    private static void minuteCheck(Fragment auction) throws Exception {
        // Reads AuctionReviewFragment's private thread field by reflection; if that field is
        // renamed, this helper throws NoSuchFieldException.
        Field f = AuctionReviewFragment.class.getDeclaredField("thread");
        f.setAccessible(true);
        Thread check = (Thread) f.get(auction);
        // A one-element array lets the handler lambda store the exception, because locals a lambda
        // captures must be effectively final.
        Throwable[] crash = new Throwable[1];
        check.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        check.interrupt();
        // join waits at most five seconds; a thread still running then does not fail the test,
        // only a caught exception does.
        check.join(5000);
        if (crash[0] != null) throw new AssertionError("the minute check crashed", crash[0]);
    }

    private static JSONObject auction(String product, String customer) throws Exception {
        // Each call fetches the list afresh for that customer, so the values include bids made
        // since the last call.
        JSONArray list = new JSONObject(Flow.server("index/getlistauction?customer_id=" + customer)).getJSONArray("listauction");
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("product_id").equals(product)) return list.getJSONObject(i);
        throw new AssertionError("no auction " + product);
    }

    /** The customer bids the smallest step on the running auction from another device, unless already leading. */
    private static void leads(String customer) throws Exception {
        JSONObject a = auction("801", customer);
        // Bids the current price plus 5 as the given customer, so a current 130.0 gives
        // bid_price=135.0 from the double's string form.
        Flow.server("index/bid?bid_price=" + (a.getDouble("currentPrice") + 5) + "&product_id=801&customer_id=" + customer);
    }
}
