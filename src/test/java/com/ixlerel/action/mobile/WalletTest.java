/*
 * Signs in one seeded user through huda() and walks MainActivity's profile, wallet, points and
 * checkout screens, checking the texts against fixed seeded values. Each test opens the profile
 * through profile(), which calls the drawer handler directly and waits for a wallet or points
 * field to become visible. Around each server call the test records how many dialogs have been
 * shown so far, and settled() then requires that at least one new dialog appeared and that all of
 * them are closed. Message dialogs are read through answer() and closed with their positive
 * button, so that the next getLatestDialog check sees a fresh dialog.
 */
package com.ixlerel.action.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixlerel.action.mobile.fragments.CheckoutFragment;
import com.ixlerel.action.mobile.fragments.ItemReviewFragment;
import com.ixlerel.action.mobile.fragments.PlaceOrderFragment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Huda Amin's money: 40 JD of wallet credit and 9 points (Ramadan Quiz) in the seed. Name order runs the
 * purchase first, so that in one run the history holds two movements whose order shows.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WalletTest {

    @Test
    public void buyingCreditGoesThroughCartAndCheckoutAndRaisesTheBalance() {
        MainActivity main = huda();
        TextView balance = profile(main, R.id.prfWallet);
        // The expected text is the profile_wallet string, then " 40.00", then the currency string,
        // so the seeded 40 is shown with two decimals.
        assertEquals(main.getString(R.string.profile_wallet) + " 40.00" + main.getString(R.string.grid_price_currency), balance.getText().toString());
        balance.performClick();
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.walletTx) != null, 3000));
        // The wallet screen must contain the whole profile line, label and currency included, not
        // just the number.
        assertTrue(((TextView) main.findViewById(R.id.walletTx)).getText().toString().contains(balance.getText()));

        main.findViewById(R.id.buyWallet).performClick();
        // Exactly two product rows must be bound; the first row is taken to be the 10 JD credit.
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.tabsRec) != null && ((RecyclerView) main.findViewById(R.id.tabsRec)).getChildCount() == 2, 8000));
        View credit10 = ((RecyclerView) main.findViewById(R.id.tabsRec)).getChildAt(0);
        assertEquals("Wallet Credit 10 JD", ((TextView) credit10.findViewById(R.id.mTabsName)).getText().toString());
        credit10.findViewById(R.id.mTabsItemRoot).performClick();
        assertTrue(Flow.waitFor(() -> Flow.shown(main) instanceof ItemReviewFragment, 8000));
        main.findViewById(R.id.add_cart_btn).performClick();
        // The success message must be closed before the cart is opened, or later waits would still
        // find this dialog as the latest one.
        assertEquals(main.getString(R.string.success_msg), answer());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        main.findViewById(R.id.cart_btn).performClick();
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.checkOut) != null && main.findViewById(R.id.checkOut).getVisibility() == View.VISIBLE, 8000));
        // The dialog count is taken before the click, so settled(shown) looks only at the loading
        // dialogs the checkout opens.
        int shown = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.checkOut).performClick();
        assertTrue(Flow.waitFor(() -> Flow.shown(main) instanceof CheckoutFragment && settled(shown), 8000));
        ((EditText) main.findViewById(R.id.outAddress)).setText("Rainbow Street 5");
        ((EditText) main.findViewById(R.id.outPostal)).setText("11181");
        // A second mark is needed because the checkout step has already added dialogs of its own.
        int loading = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.ProceedBtn).performClick();
        // The RadioGroup is filled only after the payment methods arrive, so the wait also needs
        // at least one child.
        assertTrue(Flow.waitFor(() -> Flow.shown(main) instanceof PlaceOrderFragment && settled(loading) && ((RadioGroup) main.findViewById(R.id.RadioGroup)).getChildCount() > 0, 10000));
        RadioGroup payments = main.findViewById(R.id.RadioGroup);
        // credit is sold neither for cash on delivery nor for wallet credit
        assertEquals(1, payments.getChildCount());
        assertEquals("PayPal Billing Agreement", ((RadioButton) payments.getChildAt(0)).getText().toString());
        ((RadioButton) payments.getChildAt(0)).setChecked(true);

        Switch useWallet = main.findViewById(R.id.usewalletSWTCH);
        EditText walletAmount = main.findViewById(R.id.walletET);
        // Using 5 of the wallet with a credit purchase must be refused with this exact message
        // before any order is placed.
        useWallet.setChecked(true);
        walletAmount.setText("5");
        main.findViewById(R.id.CheckOutBtn).performClick();
        assertEquals("Wallet credit can't be paid with wallet credit.", answer());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // The amount is cleared and the switch turned off before retrying, so the second attempt
        // pays only by PayPal.
        walletAmount.setText("");
        useWallet.setChecked(false);
        main.findViewById(R.id.CheckOutBtn).performClick();
        // The order dialog counts as placed only once the SweetAlert confirm button is visible,
        // not merely when the dialog is showing.
        assertTrue(Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button) != null
                && ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).getVisibility() == View.VISIBLE, 10000));
        Dialog placed = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) placed.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString()
                .startsWith(main.getString(R.string.order_number)));
        // Confirming leads to a new activity, which Flow.next returns within 5000 ms; the old main
        // is not reused.
        placed.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        MainActivity again = (MainActivity) Flow.next(5000);
        // 40.00 seeded plus the 10 JD credit gives 50.00.
        assertEquals(main.getString(R.string.profile_wallet) + " 50.00" + main.getString(R.string.grid_price_currency),
                profile(again, R.id.prfWallet).getText().toString());
    }

    /**
     * Relies on the name order: the purchase test runs first, so the history holds at least two
     * movements.
     */
    @Test
    public void historyShowsTheServersCreditMovementsNewestFirst() {
        MainActivity main = huda();
        String balance = profile(main, R.id.prfWallet).getText().toString();
        RecyclerView rows = main.findViewById(R.id.recProfile);
        // Row 7 must be scrolled into view and laid out first; findViewHolderForAdapterPosition
        // gives null for a row that is not bound.
        rows.scrollToPosition(7);
        Flow.idle(300);
        rows.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.profItem).performClick();
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.myWalletList) != null && ((RecyclerView) main.findViewById(R.id.myWalletList)).getChildCount() > 0, 8000));
        RecyclerView history = main.findViewById(R.id.myWalletList);
        int n = history.getChildCount();
        // newest first: the first row ends at the balance, the seeded purchase comes last
        String end = Flow.text(history.getChildAt(0), R.id.transEnd);
        // The movement shows four decimals and the profile two, so the last two characters are
        // dropped: "50.0000" becomes "50.00", which must appear after a space in the profile line;
        // the first argument only labels a failure.
        assertTrue(balance + " / " + end, balance.contains(" " + end.substring(0, end.length() - 2)));
        View seed = history.getChildAt(n - 1);
        assertEquals("Wallet credit bought", Flow.text(seed, R.id.transDetails));
        // The seeded purchase is both the amount and the running total, 40 with four decimals.
        assertEquals("40.0000", Flow.text(seed, R.id.transAmmount));
        assertEquals("40.0000", Flow.text(seed, R.id.transEnd));
        // the row's type is written to its view
        assertFalse(Flow.text(seed, R.id.transCheckOu).isEmpty());
        // Dates are compared as strings, each row's date not less than the next one's; equal dates
        // pass.
        for (int i = 1; i < n; i++) {
            assertTrue(Flow.text(history.getChildAt(i - 1), R.id.transDate).compareTo(Flow.text(history.getChildAt(i), R.id.transDate)) >= 0);
        }
    }

    @Test
    public void pointsListEachCompetitionAndTheProfileShowsTheirTotal() {
        MainActivity main = huda();
        TextView total = profile(main, R.id.prfPoint);
        // The points total is the label followed by " 9", the seeded Ramadan Quiz score.
        assertEquals(main.getString(R.string.profile_point) + " 9", total.getText().toString());
        total.performClick();
        // More than one child is needed, because row 0 is a header with the competitions and
        // points labels.
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.compPointList) != null && ((ListView) main.findViewById(R.id.compPointList)).getChildCount() > 1, 8000));
        ListView list = main.findViewById(R.id.compPointList);
        assertEquals(main.getString(R.string.slid_competitions), Flow.text(list.getChildAt(0), R.id.pointTitle));
        assertEquals(main.getString(R.string.points), Flow.text(list.getChildAt(0), R.id.pointNumber));
        // The header plus one competition: any extra seeded competition would fail here.
        assertEquals(2, list.getChildCount());
        assertEquals("Ramadan Quiz", Flow.text(list.getChildAt(1), R.id.pointTitle));
        assertEquals("9", Flow.text(list.getChildAt(1), R.id.pointNumber));
    }

    @Test
    public void withoutNetworkPointsAndHistoryCloseTheirLoadingAndTheHistorySaysSo() {
        MainActivity main = huda();
        TextView total = profile(main, R.id.prfPoint);
        // Inside Flow.offline the points request must fail, close its loading dialog and show the
        // noPoint view.
        Flow.offline(() -> {
            int mark = ShadowDialog.getShownDialogs().size();
            total.performClick();
            assertTrue(Flow.waitFor(() -> settled(mark) && main.findViewById(R.id.noPoint) != null
                    && main.findViewById(R.id.noPoint).getVisibility() == View.VISIBLE, 8000));
        });
        // Reopening the profile returns to it from the points screen before the wallet history row
        // is used.
        profile(main, R.id.prfWallet);
        RecyclerView rows = main.findViewById(R.id.recProfile);
        rows.scrollToPosition(7);
        Flow.idle(300);
        // Resetting the toasts makes showedToast match only a failure message shown by this
        // offline history load.
        ShadowToast.reset();
        Flow.offline(() -> {
            int mark = ShadowDialog.getShownDialogs().size();
            rows.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.profItem).performClick();
            assertTrue(Flow.waitFor(() -> main.findViewById(R.id.myWalletList) != null && settled(mark)
                    && ShadowToast.showedToast(main.getString(R.string.fail_msg)), 8000));
        });
    }

    /**
     * Starts the app to the main screen and then signs in with the seeded user's fixed phone
     * number and password; the returned MainActivity is the one used afterwards.
     */
    private static MainActivity huda() {
        Flow.startToMain();
        return Flow.signIn("790000006", "666666");
    }

    /** Opens the profile from the drawer and waits for one of its server values (wallet or points). */
    private static TextView profile(MainActivity main, int id) {
        // Calls the navigation handler with a fake menu item, so no drawer has to be opened.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_profile));
        assertTrue(Flow.waitFor(() -> main.findViewById(id) != null && main.findViewById(id).getVisibility() == View.VISIBLE, 8000));
        return main.findViewById(id);
    }

    /** No dialog the app showed since the given count (its progress dialogs) is still up. */
    private static boolean settled(int from) {
        // Example: with from 3 and five dialogs shown, true only if dialogs 3 and 4 are both
        // closed; with exactly three shown, false, since the call has not opened its dialog yet.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = from; i < shown.size(); i++) if (shown.get(i).isShowing()) return false;
        return shown.size() > from;
    }

    /** The content of the message dialog the app shows next. */
    private static String answer() {
        // Waits up to 8000 ms for a showing MaterialDialog, then returns its content text.
        assertTrue(Flow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 8000));
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

}
