/*
 * Walks customer 3 through the cart, checkout, place-order, order-history and promo-code screens
 * under Robolectric, checking what the screens show and what the server then holds. A @Before step
 * deletes every line in that customer's server cart, so each test starts with an empty cart. Tests
 * build state through the UI with addFromProductPage, openCart and toPlaceOrder, then read the
 * server through server, serverCart and credit to confirm changes reached it. Failure paths run
 * steps inside Flow.offline or plant an unusable reply with Flow.cached, then remove that entry so
 * later calls reach the server again.
 */
package com.ixlerel.action.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.ixlerel.action.mobile.fragments.CheckoutFragment;
import com.ixlerel.action.mobile.fragments.ItemReviewFragment;
import com.ixlerel.action.mobile.fragments.PlaceOrderFragment;
import com.ixlerel.action.mobile.item.orderItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.functions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Cart, checkout, place order, order history and the promo-code screen, as Rami Odeh (customer 3, 50 JD wallet). */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {
    /**
     * Text of the failure toast shown when a load fails or its reply cannot be read; tests compare
     * it with ShadowToast.
     */
    private static final String FAILED = "Something went wrong, please try again.";

    /** Other tests of this class share the server: each starts with Rami's cart empty. */
    @Before
    public void emptyTheCart() throws Exception {
        // Reads the server cart fresh and deletes each line by its quote_id; with an empty cart
        // the loop does nothing.
        org.json.JSONArray lines = serverCart();
        for (int i = 0; i < lines.length(); i++) server("cart/delete?customer_id=3&quote_id=" + lines.getJSONObject(i).getString("quote_id"));
    }

    /**
     * An empty cart shows its empty text and hides checkout. One added line shows its name and
     * unit price, and each quantity change and the removal are then confirmed on the server.
     */
    @Test
    public void cartShowsTheAddedLineAndChangesItOnTheServer() throws Exception {
        MainActivity main = signIn();
        openCart(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cartEmptyTxt).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.checkOut).getVisibility());

        addFromProductPage(main, "Cable");
        // The toolbar badge counts the lines in the cart.
        assertEquals("1", text(main, R.id.cart_count));
        View row = openCart(main);
        assertEquals("USB-C Cable 1 m", Flow.text(row, R.id.cartItemName));
        assertEquals("Price 5.0000 JD", Flow.text(row, R.id.cartItemPrice));
        assertEquals(View.VISIBLE, main.findViewById(R.id.checkOut).getVisibility());

        row.findViewById(R.id.addQtyBtn).performClick();
        assertTrue(Flow.waitFor(() -> Flow.text(row, R.id.cartCount).equals("2"), 5000));
        // After raising the quantity the row shows 2 times 5 as the line total, written 10 without
        // decimals, unlike the unit price above.
        assertEquals("Price 10 JD", Flow.text(row, R.id.cartItemPrice));
        // The server line must now have quantity 2, so the change was sent and not only shown.
        assertEquals(2, serverCart().getJSONObject(0).getInt("qty"));

        row.findViewById(R.id.rmvQtyBtn).performClick();
        assertTrue(Flow.waitFor(() -> Flow.text(row, R.id.cartCount).equals("1"), 5000));
        assertEquals(1, serverCart().getJSONObject(0).getInt("qty"));

        row.findViewById(R.id.rmvItemCart).performClick();
        // Removing the only line brings back the empty text, hides checkout and resets the badge
        // to 0.
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.cartEmptyTxt).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.checkOut).getVisibility());
        assertEquals("0", text(main, R.id.cart_count));
        assertEquals(0, serverCart().length());
    }

    /** With the first line removed, lowering the next line's quantity names that line's own quote. */
    @Test
    public void lowerAQuantityAfterARemovalSendsThatLinesQuote() throws Exception {
        // Adds two lines, raises the second to quantity 2 so it can be lowered, then removes the
        // first, so the remaining line moves from position 1 to position 0.
        MainActivity main = signIn();
        addFromProductPage(main, "Cable");
        addFromProductPage(main, "Charger");
        openCart(main);
        RecyclerView cart = main.findViewById(R.id.recCart);
        View charger = cart.getChildAt(1);
        assertEquals("Fast Charger 2A", Flow.text(charger, R.id.cartItemName));
        charger.findViewById(R.id.addQtyBtn).performClick();
        assertTrue(Flow.waitFor(() -> Flow.text(charger, R.id.cartCount).equals("2"), 5000));
        cart.getChildAt(0).findViewById(R.id.rmvItemCart).performClick();
        // Waits on adapter count, end of loading and child count together, so the view used below
        // belongs to the remaining line.
        assertTrue(Flow.waitFor(() -> cart.getAdapter().getItemCount() == 1 && Flow.loaded() && cart.getChildCount() == 1, 5000));
        assertEquals(1, serverCart().length());
        // The remaining line's own quote; the update request must end with this id, not with the
        // removed line's.
        String quote = serverCart().getJSONObject(0).getString("quote_id");
        List<String> sent = new ArrayList<>();
        // Reads AppSingleton's private mRequestQueue by reflection and records the URL of every
        // request that finishes from here on.
        Field queue = AppSingleton.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(AppSingleton.getInstance(main))).addRequestFinishedListener(r -> sent.add(r.getUrl()));
        View left = cart.findViewHolderForAdapterPosition(0).itemView;
        left.findViewById(R.id.rmvQtyBtn).performClick();
        assertTrue(Flow.waitFor(() -> Flow.text(left, R.id.cartCount).equals("1"), 5000));
        // If no cart/update request ends with this quote, the failure message lists every recorded
        // URL.
        assertTrue(sent.toString(), sent.stream().anyMatch(u -> u.contains("cart/update?") && u.endsWith("&quote_id=" + quote)));
    }

    /**
     * With only the address filled, proceeding shows the fill-all-fields dialog and stays. With
     * the postal code and a city from the server it opens place order, passing city, address and
     * postal as fragment arguments.
     */
    @Test
    public void checkoutRefusesAnEmptyFieldAndProceedsWithAServerCity() {
        MainActivity main = signIn();
        addFromProductPage(main, "Cable");
        openCart(main);
        main.findViewById(R.id.checkOut).performClick();
        assertTrue(Flow.waitFor(() -> shown(main) instanceof CheckoutFragment && Flow.loaded(), 8000));
        assertEquals("Rami Odeh", text(main, R.id.outUser));

        ((EditText) main.findViewById(R.id.outAddress)).setText("Mecca Street 5");
        main.findViewById(R.id.ProceedBtn).performClick();
        // The idle lets the dialog show before its text is read.
        Flow.idle(200);
        assertEquals("Please fill in all fields.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertTrue(shown(main) instanceof CheckoutFragment);

        ((EditText) main.findViewById(R.id.outPostal)).setText("11118");
        pickCity(main, "Zarqa");
        assertEquals("Zarqa", text(main, R.id.outCity));
        main.findViewById(R.id.ProceedBtn).performClick();
        assertTrue(Flow.waitFor(() -> shown(main) instanceof PlaceOrderFragment, 3000));
        assertEquals("Zarqa", shown(main).getArguments().getString("city"));
        assertEquals("Mecca Street 5", shown(main).getArguments().getString("address"));
        assertEquals("11118", shown(main).getArguments().getString("postal"));
    }

    /**
     * The summary adds shipping to the subtotal, 5.0 plus 3.0000 giving 8.0. A bad promo code
     * gives a toast, and SAVE10 gives a 4.50 total row without changing payment methods or adding
     * a footer. Ordering then needs a payment method and a wallet amount within the balance.
     */
    @Test
    public void placeOrderTakesPromoAndWalletAndEmptiesTheCart() throws Exception {
        // The balance is read from the server before the order, as the base for checking that it
        // falls by exactly 4.
        double wallet = credit();
        MainActivity main = signIn();
        addFromProductPage(main, "Cable");
        ListView summary = toPlaceOrder(main);
        assertEquals(List.of("Name=Price", "USB-C Cable 1 m=5.0000", "Sub total=5.0", "Shipping=3.0000", "Order total=8.0"), rows(summary));
        RadioGroup payments = main.findViewById(R.id.RadioGroup);
        assertEquals(List.of("Cash On Delivery", "PayPal Billing Agreement"), texts(payments));

        promo(main, "NOSUCHCODE");
        assertTrue(Flow.waitFor(() -> "Invalid promo code".equals(ShadowToast.getTextOfLatestToast()), 5000));
        promo(main, "SAVE10");
        assertTrue(Flow.waitFor(() -> rows(summary).contains("Total price=4.50"), 5000));
        assertTrue(Flow.waitFor(Flow::loaded, 5000));
        assertEquals(List.of("Cash On Delivery", "PayPal Billing Agreement"), texts(payments));
        // The promo reply must leave the summary with exactly one footer.
        assertEquals(1, summary.getFooterViewsCount());

        main.findViewById(R.id.CheckOutBtn).performClick();
        Flow.idle(200);
        assertEquals("Please choose a payment method.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        payments.getChildAt(0).performClick();
        ((Switch) main.findViewById(R.id.usewalletSWTCH)).setChecked(true);
        ((EditText) main.findViewById(R.id.walletET)).setText(String.valueOf(Math.round(wallet) + 1));
        // The amount typed just before is Math.round(wallet) + 1, which always exceeds the balance
        // because rounding moves it by at most 0.5: 50.4 gives 51.
        main.findViewById(R.id.CheckOutBtn).performClick();
        Flow.idle(200);
        assertEquals("This amount is more than your wallet balance.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ((EditText) main.findViewById(R.id.walletET)).setText("4");
        String orderNo = placeOrder(main);
        // No insufficient-balance toast appears, since 4 is within the balance.
        assertFalse(ShadowToast.showedToast("Your wallet balance is not enough."));

        assertEquals(0, serverCart().length());
        assertEquals(wallet - 4, credit(), 0.001);
        JSONObject order = server("index/orderhistory?customer_id=3").getJSONArray("orderlisting").getJSONObject(0);
        assertEquals(orderNo, order.getString("increment_id"));
        assertEquals("7.5000", order.getString("grand_total"));
    }

    /**
     * The placed order appears in the history under its number with total 15.0000 (12.0000
     * subtotal plus 3.0000 shipping), and opening it lists its one product.
     */
    @Test
    public void orderHistoryListsThePlacedOrderAndOpensItsProducts() {
        MainActivity main = signIn();
        addFromProductPage(main, "Charger");
        toPlaceOrder(main);
        ((RadioGroup) main.findViewById(R.id.RadioGroup)).getChildAt(0).performClick();
        String orderNo = placeOrder(main);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the success dialog leads to a new MainActivity, which Flow.next returns; all
        // further steps use that instance.
        MainActivity again = (MainActivity) Flow.next(5000);

        again.onNavigationItemSelected(drawerItem(again, R.id.nav_profile));
        assertTrue(Flow.waitFor(() -> again.findViewById(R.id.recProfile) != null, 3000));
        RecyclerView profile = again.findViewById(R.id.recProfile);
        // Scrolling and then polling gives the row at adapter position 3 a view holder; that row
        // opens the order history.
        profile.scrollToPosition(3);
        assertTrue(Flow.waitFor(() -> profile.findViewHolderForAdapterPosition(3) != null, 5000));
        profile.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(Flow.waitFor(() -> again.findViewById(R.id.myOrderList) != null, 3000));
        ListView orders = again.findViewById(R.id.myOrderList);
        assertTrue(Flow.waitFor(() -> orders.getAdapter() != null, 5000));
        int at = rows(orders).indexOf(orderNo + "=15.0000");
        // at > 0 rules out -1 for a missing order as well as the first row; the failure message
        // lists all rows.
        assertTrue(rows(orders).toString(), at > 0);

        // performItemClick needs a view for the row, so one is built from the adapter.
        orders.performItemClick(orders.getAdapter().getView(at, null, orders), at, at);
        assertTrue(Flow.waitFor(() -> again.findViewById(R.id.recDetOrder) != null, 5000));
        RecyclerView products = again.findViewById(R.id.recDetOrder);
        assertTrue(Flow.waitFor(() -> products.getChildCount() > 0, 3000));
        assertEquals(1, products.getAdapter().getItemCount());
        assertEquals("Fast Charger 2A", Flow.text(products.getChildAt(0), R.id.detItemName));
        assertEquals(" 12.0000", text(again, R.id.subtotal));
        assertEquals(" 3.0000", text(again, R.id.shippingAmount));
    }

    /**
     * A code typed with surrounding spaces is saved trimmed and still shows on a fresh main
     * activity.
     */
    @Test
    public void promoCodeScreenKeepsTheTypedCode() {
        // No sign-in is needed; the promo screen is reached from the drawer.
        MainActivity main = (MainActivity) Flow.startToMain();
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_qr_code));
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.savePromoBtn) != null, 3000));
        assertEquals("", text(main, R.id.savedPromoTxt));
        ((EditText) main.findViewById(R.id.promoCodeEt)).setText(" SAVE10 ");
        main.findViewById(R.id.savePromoBtn).performClick();
        assertEquals("SAVE10", text(main, R.id.savedPromoTxt));

        // Flow.main gives another main activity, and the code showing there proves it was stored
        // beyond the first screen.
        MainActivity again = Flow.main();
        again.onNavigationItemSelected(drawerItem(again, R.id.nav_qr_code));
        assertTrue(Flow.waitFor(() -> again.findViewById(R.id.savedPromoTxt) != null, 3000));
        assertEquals("SAVE10", text(again, R.id.savedPromoTxt));
    }

    /**
     * Cart, checkout and place order each show the failure toast when a load fails offline or a
     * reply cannot be read. With the city list not loaded, proceeding is refused as a missing
     * field.
     */
    @Test
    public void cartCheckoutAndPlaceOrderTellOfAFailedLoad() throws Exception {
        MainActivity main = signIn();
        Flow.offline(() -> {
            main.findViewById(R.id.cart_btn).performClick();
            assertTrue(Flow.waitFor(() -> main.findViewById(R.id.recCart) != null && Flow.loaded(), 8000));
        });
        assertTrue(ShadowToast.showedToast(FAILED));
        String cart = "https://shop.example/index.php/en/appdata/cart/getcart/?customer_id=3&email=rami.odeh@example.com";
        // A CartProduct entry with no cart_itmes inside cannot be read, so the failure toast must
        // show although a reply came.
        Cache cache = Flow.cached(cart, "{\"CartProduct\":[{}]}");
        ShadowToast.reset();
        main.findViewById(R.id.cart_btn).performClick();
        assertTrue(Flow.waitFor(() -> Flow.loaded() && ShadowToast.showedToast(FAILED), 8000));
        // Removes the planted reply so later cart loads reach the server.
        cache.remove("1-" + cart);

        addFromProductPage(main, "Cable");
        openCart(main);
        Flow.offline(() -> {
            main.findViewById(R.id.checkOut).performClick();
            assertTrue(Flow.waitFor(() -> shown(main) instanceof CheckoutFragment && Flow.loaded(), 8000));
        });
        // The city list did not load offline, so tapping the city field leaves it unset and
        // proceeding must be refused.
        main.findViewById(R.id.outCity).performClick();
        ((EditText) main.findViewById(R.id.outAddress)).setText("Mecca Street 5");
        ((EditText) main.findViewById(R.id.outPostal)).setText("11118");
        main.findViewById(R.id.ProceedBtn).performClick();
        Flow.idle(200);
        assertEquals("Please fill in all fields.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertTrue(shown(main) instanceof CheckoutFragment);

        // Going back and reopening checkout online lets the cities load normally.
        main.onBackPressed();
        openCart(main);
        main.findViewById(R.id.checkOut).performClick();
        assertTrue(Flow.waitFor(() -> shown(main) instanceof CheckoutFragment && Flow.loaded(), 8000));
        ((EditText) main.findViewById(R.id.outAddress)).setText("Mecca Street 5");
        ((EditText) main.findViewById(R.id.outPostal)).setText("11118");
        pickCity(main, "Zarqa");
        ShadowToast.reset();
        // Proceeding offline still opens place order, whose own loading fails and shows the toast.
        Flow.offline(() -> {
            main.findViewById(R.id.ProceedBtn).performClick();
            assertTrue(Flow.waitFor(() -> shown(main) instanceof PlaceOrderFragment && Flow.loaded(), 8000));
        });
        assertTrue(ShadowToast.showedToast(FAILED));
    }

    /**
     * With a one-word name, a locally set wallet flag, planted payment methods and a planted
     * 7.6000 balance, a wallet amount of 7.9 is refused. With the switch off, the order leaves the
     * server balance unchanged.
     */
    @Test
    public void placeOrderTakesAOneWordNameAndOnlyTheWalletAmountAskedFor() throws Exception {
        double wallet = credit();
        MainActivity main = signIn();
        addFromProductPage(main, "Cable");
        // the wallet flag is set, and the store lists no wallet payment
        functions.saveWallet(main, true);
        String pay = "https://store.example/index.php/en/appdata/cart/getPaymentMethods?customer_id=3";
        Cache cache = Flow.cached(pay, "{\"availablePaymentMehods\":[{\"payment_code\":\"cashondelivery\",\"payment_title\":\"Cash On Delivery\"},"
                + "{\"payment_code\":\"paypal_billing_agreement\",\"payment_title\":\"PayPal Billing Agreement\"}]}");
        // a balance that is not a whole number, 7.60 JD
        String purse = "https://store.example/index.php/en/appdata/member/viewprofile?customer_id=3";
        Flow.cached(purse, "{\"success\":1,\"profileDetails\":{\"credit_value\":\"7.6000\"}}");
        // The planted replies must be in the cache while place order loads, and they are removed
        // right after.
        toPlaceOrder(main, "Rami");
        cache.remove("1-" + pay);
        cache.remove("1-" + purse);
        // The payment picker is a fragment tagged COUNTRY_PICKER; its second child view is the
        // list, and item 1 is the second of the two planted methods.
        main.findViewById(R.id.outPayment).performClick();
        Flow.idle(200);
        ListView methods = (ListView) ((android.view.ViewGroup) main.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER").getView()).getChildAt(1);
        methods.performItemClick(null, 1, 1);
        Flow.idle(200);
        assertEquals("PayPal Billing Agreement", text(main, R.id.outPayment));

        ((RadioGroup) main.findViewById(R.id.RadioGroup)).getChildAt(0).performClick();
        ((Switch) main.findViewById(R.id.usewalletSWTCH)).setChecked(true);
        ((EditText) main.findViewById(R.id.walletET)).setText("7.9");
        main.findViewById(R.id.CheckOutBtn).performClick();
        Flow.idle(200);
        // 7.9 exceeds the planted 7.60, so the check must use the loaded balance, including its
        // fraction.
        assertEquals("This amount is more than your wallet balance.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ((EditText) main.findViewById(R.id.walletET)).setText("4");
        ((Switch) main.findViewById(R.id.usewalletSWTCH)).setChecked(false);
        // Offline, placing the order only shows the failure toast, before the real order below.
        Flow.offline(() -> {
            main.findViewById(R.id.CheckOutBtn).performClick();
            assertTrue(Flow.waitFor(() -> Flow.loaded() && ShadowToast.showedToast(FAILED), 8000));
        });
        placeOrder(main);
        // The switch is off and the balance is read from the server rather than the planted reply,
        // so it must be unchanged.
        assertEquals(wallet, credit(), 0.001);
    }

    /**
     * Customer 1's order list reports an offline load and may be left before its reply without a
     * crash. Opening an order reports an offline load or details with an empty OrderInformation,
     * and no detail screen opens then.
     */
    @Test
    public void orderListTellsOfFailuresAndMayBeLeftBeforeItsReply() throws Exception {
        Flow.startToMain();
        MainActivity main = Flow.signIn("791234567", "123456");
        View row = profileOrdersRow(main);
        Flow.offline(() -> {
            row.performClick();
            assertTrue(Flow.waitFor(() -> main.findViewById(R.id.myOrderList) != null && Flow.loaded(), 8000));
        });
        assertTrue(ShadowToast.showedToast(FAILED));
        main.onBackPressed();
        profileOrdersRow(main).performClick();
        // executePendingTransactions commits the fragment change now, so the list exists while its
        // reply is still pending.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.findViewById(R.id.myOrderList) != null);
        // Back, before the order history came: the first press closes the loading dialog
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.onBackPressed();
        // This Back leaves the order list with its reply outstanding; the idle lets that reply
        // arrive afterward.
        main.onBackPressed();
        Flow.idle(1500);

        profileOrdersRow(main).performClick();
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.myOrderList) != null, 5000));
        ListView orders = main.findViewById(R.id.myOrderList);
        // getCount() > 1 makes sure position 1 exists for the clicks below.
        assertTrue(Flow.waitFor(() -> orders.getAdapter() != null && orders.getCount() > 1 && Flow.loaded(), 8000));
        ShadowToast.reset();
        Flow.offline(() -> {
            orders.performItemClick(null, 1, 1);
            assertTrue(Flow.waitFor(() -> Flow.loaded() && ShadowToast.showedToast(FAILED), 8000));
        });
        // The first history entry's order id builds the details URL whose reply is planted for the
        // click at list position 1.
        String orderId = server("index/orderhistory?customer_id=1").getJSONArray("orderlisting").getJSONObject(0).getString("order_id");
        String details = "https://store.example/index.php/en/appdata/index/orderdetails?customer_id=1&order_id=" + orderId;
        Cache cache = Flow.cached(details, "{\"OrderInformation\":[]}");
        ShadowToast.reset();
        orders.performItemClick(null, 1, 1);
        assertTrue(Flow.waitFor(() -> Flow.loaded() && ShadowToast.showedToast(FAILED), 8000));
        cache.remove("1-" + details);
        // Neither failed details load may open the detail screen.
        assertTrue(main.findViewById(R.id.recDetOrder) == null);
    }

    /** The profile's order list row (Sami Haddad's profile), once the profile has loaded. */
    private static View profileOrdersRow(MainActivity main) {
        // Opens the profile only when it is not already shown, so the helper works from the main
        // screen and after Back.
        if (main.findViewById(R.id.recProfile) == null) main.onNavigationItemSelected(drawerItem(main, R.id.nav_profile));
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.recProfile) != null && Flow.loaded(), 8000));
        RecyclerView profile = main.findViewById(R.id.recProfile);
        // Scrolling makes the holder at position 3 exist; that row opens the order list.
        profile.scrollToPosition(3);
        assertTrue(Flow.waitFor(() -> profile.findViewHolderForAdapterPosition(3) != null, 5000));
        return profile.findViewHolderForAdapterPosition(3).itemView;
    }

    /**
     * Signs in as customer 3, whose cart and wallet the class works on.
     */
    private static MainActivity signIn() {
        Flow.startToMain();
        return Flow.signIn("790000003", "333333");
    }

    /** Searches from the toolbar, opens the first product found and taps its add-to-cart button. */
    private static void addFromProductPage(MainActivity main, String keyword) {
        ((EditText) main.findViewById(R.id.serEText)).setText(keyword);
        // Runs the search, waits for results, opens the first, and then waits for the
        // MaterialDialog that the add-to-cart reply shows.
        main.findViewById(R.id.serBtn).performClick();
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.recSer) != null
                && ((RecyclerView) main.findViewById(R.id.recSer)).getChildCount() > 0, 8000));
        ((RecyclerView) main.findViewById(R.id.recSer)).getChildAt(0).findViewById(R.id.mTabsItemRoot).performClick();
        assertTrue(Flow.waitFor(() -> shown(main) instanceof ItemReviewFragment && Flow.loaded(), 8000));
        main.findViewById(R.id.add_cart_btn).performClick();
        assertTrue(Flow.waitFor(() -> Flow.loaded() && ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000));
    }

    /** Opens the cart from the toolbar; gives its first row, or null when it is empty. */
    private static View openCart(MainActivity main) {
        main.findViewById(R.id.cart_btn).performClick();
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.recCart) != null
                && ((RecyclerView) main.findViewById(R.id.recCart)).getAdapter() != null, 8000));
        // The short idle lets the adapter lay out its rows; getChildAt(0) gives null when the cart
        // has no line.
        Flow.idle(100);
        return ((RecyclerView) main.findViewById(R.id.recCart)).getChildAt(0);
    }

    private static void pickCity(MainActivity main, String city) {
        // The row is found by the city's index in the dialog's items, so a city not in the list
        // gives index -1, a null row and a NullPointerException.
        main.findViewById(R.id.outCity).performClick();
        Flow.idle(100);
        MaterialDialog cities = (MaterialDialog) ShadowDialog.getLatestDialog();
        cities.getRecyclerView().getChildAt(cities.getItems().indexOf(city)).performClick();
        Flow.idle(100);
    }

    /** Cart, checkout (Rami Odeh, Zarqa) and proceed; gives the order summary once every call came back. */
    private static ListView toPlaceOrder(MainActivity main) {
        return toPlaceOrder(main, null);
    }

    /** The same, with the name changed to this one. */
    private static ListView toPlaceOrder(MainActivity main, String name) {
        // Fills the form only after checkout has loaded, then waits for the summary adapter, at
        // least one payment radio button and the end of loading.
        openCart(main);
        main.findViewById(R.id.checkOut).performClick();
        assertTrue(Flow.waitFor(() -> shown(main) instanceof CheckoutFragment && Flow.loaded(), 8000));
        // A null name keeps the name that checkout filled in.
        if (name != null) ((EditText) main.findViewById(R.id.outUser)).setText(name);
        ((EditText) main.findViewById(R.id.outAddress)).setText("Mecca Street 5");
        ((EditText) main.findViewById(R.id.outPostal)).setText("11118");
        pickCity(main, "Zarqa");
        main.findViewById(R.id.ProceedBtn).performClick();
        assertTrue(Flow.waitFor(() -> shown(main) instanceof PlaceOrderFragment, 3000));
        ListView summary = main.findViewById(R.id.orderList);
        assertTrue(Flow.waitFor(() -> summary.getAdapter() != null
                && ((RadioGroup) main.findViewById(R.id.RadioGroup)).getChildCount() > 0 && Flow.loaded(), 8000));
        return summary;
    }

    private static void promo(MainActivity main, String code) {
        // Opens the promo dialog and confirms the code; the result arrives later as a toast or as
        // a change to the summary.
        main.findViewById(R.id.add_promo_LinearLay).performClick();
        Flow.idle(100);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(code);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Taps place order; gives the order number of the success dialog. */
    private static String placeOrder(MainActivity main) {
        main.findViewById(R.id.CheckOutBtn).performClick();
        // Waits for a success-type SweetAlertDialog; the order number is its content text after
        // the "Order number: " prefix.
        assertTrue(Flow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE, 8000));
        String content = ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
        assertTrue(content, content.startsWith("Order number: "));
        return content.substring("Order number: ".length());
    }

    private static android.support.v4.app.Fragment shown(MainActivity main) {
        // The fragment now in the fragment_cont container, which the tests treat as the screen
        // shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_cont);
    }

    private static android.view.MenuItem drawerItem(MainActivity main, int id) {
        // The drawer menu item with this id, passed to onNavigationItemSelected as a tap would
        // pass it.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static JSONObject server(String call) throws Exception {
        // Parses the reply of Flow.server as a JSON object; a reply that is not one throws
        // JSONException.
        return new JSONObject(Flow.server(call));
    }

    private static List<String> texts(RadioGroup group) {
        List<String> all = new ArrayList<>();
        // Labels of the payment radio buttons in display order.
        for (int i = 0; i < group.getChildCount(); i++) all.add(((TextView) group.getChildAt(i)).getText().toString());
        return all;
    }

    /** "title=total" of each row of an order list (its footers left out). */
    private static List<String> rows(ListView list) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter entries of other types are skipped, so only orderItem rows appear in the
            // result.
            if (list.getAdapter().getItem(i) instanceof orderItem) {
                orderItem row = (orderItem) list.getAdapter().getItem(i);
                all.add(row.getTitle() + "=" + row.getTotalPrice());
            }
        }
        return all;
    }

    /** The store server's answer to a call, as the app's calls reach it. */
    private static double credit() throws Exception {
        // The wallet balance is credit_value in customer 3's profile, parsed as a double, so
        // "7.6000" would give 7.6.
        return server("member/viewprofile?customer_id=3").getJSONObject("profileDetails").getDouble("credit_value");
    }

    private static org.json.JSONArray serverCart() throws Exception {
        // Cart lines sit in cart_itmes of the first CartProduct entry; the key is read with that
        // exact spelling.
        return server("cart/getcart/?customer_id=3&email=rami.odeh@example.com").getJSONArray("CartProduct")
                .getJSONObject(0).getJSONArray("cart_itmes");
    }
}
