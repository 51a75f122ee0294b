/*
 * Drives the app's catalogue screens end to end under Robolectric: home, offers, categories with
 * their tab pages, search, product pages, the wishlist and reviews, checking what each screen
 * shows and where each tap leads. Each test opens the main activity through Flow.main or signIn,
 * steers it with drawer items, taps and back presses, and waits through Flow.waitFor with a time
 * limit, because the screens fill from server replies that arrive later. Some tests seed the
 * request cache with Flow.cached, or run steps inside Flow.offline, to reach the empty, unreadable
 * and no-network branches. The private helpers at the end find the fragment in the container, the
 * current tab page, list rows and open dialogs, so each test reads as a series of user steps.
 */
package com.ixlerel.action.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Cache;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.SliderLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ixlerel.action.mobile.fragments.CategoriesFragment;
import com.ixlerel.action.mobile.fragments.HomeFragment;
import com.ixlerel.action.mobile.fragments.ItemReviewFragment;
import com.ixlerel.action.mobile.fragments.OffersFragment;
import com.ixlerel.action.mobile.fragments.SearchFragment;
import com.ixlerel.action.mobile.fragments.TabsFragment;
import com.ixlerel.action.mobile.fragments.TabsPagerFragment;
import com.ixlerel.action.mobile.fragments.UserReviewFragment;
import com.ixlerel.action.mobile.fragments.WishFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;


/** Catalogue jobs (issue 6) against the store server; the signed-in user is Maha Yousef (customer 10). */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Offer list endpoint; tests seed its cached reply with a null product list to reach the
     * no-offers branch on both the offers and the home screens.
     */
    private static final String OFFER_URL = "https://store.example/index.php/en/appdata/index/offer";
    /**
     * Exact body of the confirmation dialog that answer looks for, so any change in wording makes
     * those steps time out.
     */
    private static final String ADDED_TO_WISHLIST = "The product was added to your wishlist.";
    /**
     * Banner endpoint the home screen asks; one test seeds an empty and then a malformed reply
     * here to show the screen still loads.
     */
    private static final String BANNER_URL = "https://store.example/app/store-api/shop/api/api.php?type=api&action=image&token_id=YOUR_TOKEN_ID";
    /**
     * Category id is appended to this prefix; the override test below seeds ids 11, 12 and 16,
     * which fill the Smartphones tab, the tab after it and the Used Phones tab.
     */
    private static final String PRODUCTS_URL = "https://mobile-api.example/index.php/en/appdata/index/products?category_id=";
    /**
     * Text of the generic failure dialog and toast that the failed-call tests wait for.
     */
    private static final String FAILED = "Something went wrong, please try again.";
    /**
     * Categories endpoint read by the categories screen; seeded with a trimmed list and then with
     * an unreadable reply.
     */
    private static final String CATEGORIES_URL = "https://shop.example/index.php/en/appdata/index/newcategories";

    /**
     * Waits for home to fill, checks the first tile and the first offer row, waits for the
     * three-page banner to advance by itself to page 1, then opens the first tile's tabs and, back
     * on home, the first offer's product page.
     */
    @Test
    public void homeBannerRotatesAndATileOpensItsCategoryAndAnOfferItsProduct() {
        MainActivity main = Flow.main();
        ViewPager banner = main.findViewById(R.id.homePagerBanner);
        RecyclerView tiles = main.findViewById(R.id.recHome), offers = main.findViewById(R.id.horzList);
        // row returns null until the list holds more than n items and a holder is laid out at n,
        // so this waits for at least two tiles and two offers.
        assertTrue(Flow.waitFor(() -> row(tiles, 1) != null && row(offers, 1) != null, 15000));
        assertEquals("Mobiles", Flow.text(row(tiles, 0), R.id.mGridCatName));
        View offer = row(offers, 0);
        assertEquals("Samsung Galaxy ", Flow.text(offer, R.id.horizTitle));
        // The offer row keeps the server's four decimals (520.0000, 479.0000), while the product
        // page below shows the same price with two (479.00).
        assertEquals("520.0000 JD", Flow.text(offer, R.id.oldPriceHoriz));
        assertEquals("479.0000 JD", Flow.text(offer, R.id.newPriceHoriz));
        // every banner picture arrives, then the pager moves on by itself
        assertTrue(Flow.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3 && banner.getCurrentItem() == 1, 12000));

        // Tapping a tile replaces home with the tabs screen and puts the category's name in the
        // bar title.
        row(tiles, 0).performClick();
        TabsFragment tabs = shown(main, TabsFragment.class);
        assertEquals("Mobiles", ((TextView) main.findViewById(R.id.barTitle)).getText().toString());
        TabLayout tabLay = tabs.getView().findViewById(R.id.tabsLay);
        assertEquals(2, tabLay.getTabCount());
        assertEquals("Smartphones", tabLay.getTabAt(0).getText().toString());
        // The first tab's page is created by the pager after the tabs screen, so pageList is asked
        // again on each check until it holds four products.
        assertTrue(Flow.waitFor(() -> row(pageList(tabs), 0) != null && pageList(tabs).getAdapter().getItemCount() == 4, 10000));

        // Back brings home again; its offers list is looked up anew from the fragment now shown,
        // because the earlier references belong to the view left behind.
        main.onBackPressed();
        RecyclerView offers2 = shown(main, HomeFragment.class).getView().findViewById(R.id.horzList);
        assertTrue(Flow.waitFor(() -> row(offers2, 0) != null, 10000));
        row(offers2, 0).performClick();
        View page = productPage(main);
        assertEquals("Samsung Galaxy S9 64GB", Flow.text(page, R.id.item_title));
        assertEquals("479.00 JD", Flow.text(page, R.id.item_price));
        // A product reached from an offer shows its countdown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.countDownItemReview).getVisibility());
    }

    /**
     * Opens the offers screen from the drawer, checks the second grid cell and its product page,
     * then seeds a null product list and checks both the offers and home screens for their empty
     * states.
     */
    @Test
    public void offersGridOpensItsProductAndNoOffersShowTheNoOffersText() throws Exception {
        MainActivity main = Flow.main();
        nav(main, R.id.nav_offers);
        View offersView = shown(main, OffersFragment.class).getView();
        ViewPager banner = offersView.findViewById(R.id.homeBanner);
        AdapterView<?> grid = offersView.findViewById(R.id.homeGrid);
        // getChildAt counts laid-out cells, so child 1 is the second visible cell; waiting for it
        // also waits for the adapter to be bound.
        assertTrue(Flow.waitFor(() -> grid.getAdapter() != null && grid.getChildAt(1) != null, 15000));
        assertTrue(banner.getAdapter().getCount() > 0);
        assertEquals("Huawei P20 Lite", Flow.text(grid.getChildAt(1), R.id.offer_grid_item_name));
        assertEquals("229.0000 JD", Flow.text(grid.getChildAt(1), R.id.gridPrice));
        // Position and id are both passed as 1, matching the cell that was read above.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        View page = productPage(main);
        assertEquals("Huawei P20 Lite", Flow.text(page, R.id.item_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.countDownItemReview).getVisibility());

        // the server's reply when no special price runs, given through the app's own request queue
        Cache cache = Flow.cached(OFFER_URL, "{\"products\":null}");
        try {
            // Navigating again makes the offers screen ask anew, now getting the seeded reply.
            nav(main, R.id.nav_offers);
            View empty = shown(main, OffersFragment.class).getView();
            assertTrue(Flow.waitFor(() -> empty.findViewById(R.id.noOffersTV).getVisibility() == View.VISIBLE, 15000));
            assertEquals(View.GONE, empty.findViewById(R.id.homeGrid).getVisibility());
            nav(main, R.id.nav_home);
            View home = shown(main, HomeFragment.class).getView();
            // Home hides its special-offer heading as INVISIBLE, keeping its space, rather than
            // GONE.
            assertTrue(Flow.waitFor(() -> home.findViewById(R.id.tvSpOffer).getVisibility() == View.INVISIBLE, 10000));
        } finally {
            // Drops the seeded entry under its cache key even when an assertion fails, so later
            // steps and tests fetch the real offers.
            cache.remove("1-" + OFFER_URL);
        }
    }

    /**
     * Tapping a parent category opens its subcategories in place; tapping a subcategory opens the
     * parent's tabs with the pager on that subcategory's tab.
     */
    @Test
    public void aSubcategoryOpensItsTabAndAProductItsPage() {
        MainActivity main = Flow.main();
        ListView list = categories(main);
        click(list, "Mobiles");
        // After expanding, Tablets is expected at row 1, right under Smartphones.
        assertTrue(Flow.waitFor(() -> "Tablets".equals(name(list, 1)), 3000));
        click(list, "Tablets");
        TabsFragment tabs = shown(main, TabsFragment.class);
        ViewPager pager = tabs.getView().findViewById(R.id.tabsPager);
        // Tablets is the second tab, so the pager must stand on item 1 while the title stays the
        // parent's name.
        assertTrue(Flow.waitFor(() -> pager.getCurrentItem() == 1 && row(pageList(tabs), 0) != null, 10000));
        assertEquals("Mobiles", ((TextView) main.findViewById(R.id.barTitle)).getText().toString());
        row(pageList(tabs), 0).performClick();
        View page = productPage(main);
        assertEquals("Apple iPad 9.7 (2018) 32GB", Flow.text(page, R.id.item_title));
        assertEquals("330.00 JD", Flow.text(page, R.id.item_price));
        assertEquals("9.7 inch Retina, Apple Pencil support.", Flow.text(page, R.id.descTxt));
        RecyclerView specs = page.findViewById(R.id.recItem);
        // Six rows in the specification list of this product.
        assertEquals(6, specs.getAdapter().getItemCount());
        // The slider's current image is checked by the end of its URL only.
        assertTrue(((SliderLayout) page.findViewById(R.id.imageSlider)).getCurrentSlider().getUrl().endsWith("tablet.png"));
    }

    /**
     * Used-phone ads list one per row, filter by title, dial the seller from a row and from the
     * product page, and show a guest the reviews without the form.
     */
    @Test
    public void usedPhonesFilterByNameAndTheSellerIsCalledFromListAndPage() {
        // The permission is granted first so the flow does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = Flow.main();
        click(categories(main), "Used Phones");
        TabsFragment tabs = shown(main, TabsFragment.class);
        assertTrue(Flow.waitFor(() -> row(pageList(tabs), 0) != null, 10000));
        RecyclerView used = pageList(tabs);
        assertTrue(used.getAdapter().getItemCount() >= 2); // sellers' tests may add ads
        // Span count 1 means the used ads are laid out one per row, unlike the grids of the other
        // tabs.
        assertEquals(1, ((GridLayoutManager) used.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, row(used, 0).findViewById(R.id.not_responsible).getVisibility());

        // page returns the tab page the pager shows; its search toggle reveals the search bar that
        // filters this list.
        View page = page(tabs);
        page.findViewById(R.id.showSerUsedBtn).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.SerLinerUsed).getVisibility());
        ((EditText) page.findViewById(R.id.serBarUsedTxt)).setText("EDGE");
        assertTrue(Flow.waitFor(() -> used.getAdapter().getItemCount() == 1 && row(used, 0) != null, 3000));
        assertEquals("Used Galaxy S7 edge", Flow.text(row(used, 0), R.id.usedTitle));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE); // dialling needs none
        // The row's call button must start an ACTION_DIAL intent with the seller's number.
        row(used, 0).findViewById(R.id.usedCall).performClick();
        assertDialled("tel:0795550101");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Permission is given back before opening the product page, whose menu also dials.
        row(used, 0).performClick();
        View product = productPage(main);
        assertEquals("Used Galaxy S7 edge", Flow.text(product, R.id.item_title));
        assertEquals(View.VISIBLE, product.findViewById(R.id.not_responsible).getVisibility());
        // The call button sits in the floating menu, so the menu must be opened before its
        // visibility is checked.
        openMenu(product);
        assertEquals(View.VISIBLE, product.findViewById(R.id.callFloat).getVisibility());
        product.findViewById(R.id.callFloat).performClick();
        assertDialled("tel:0795550101");

        // a guest sees the (empty) reviews but no form to write one
        product.findViewById(R.id.commentFloat).performClick();
        // No user is signed in here, so the review card stays hidden.
        View reviews = shown(main, UserReviewFragment.class).getView();
        assertTrue(Flow.waitFor(() -> reviews.findViewById(R.id.reviewEmpty).getVisibility() == View.VISIBLE, 10000));
        assertEquals(main.getString(R.string.no_one), Flow.text(reviews, R.id.reviewEmpty));
        assertEquals(View.GONE, reviews.findViewById(R.id.reviewCard).getVisibility());
    }

    /**
     * A search for galaxy opens a matching product from its first result; a nonsense word shows
     * the no-match text with the word quoted back.
     */
    @Test
    public void searchResultsOpenTheirProductAndNoMatchIsSaid() {
        MainActivity main = Flow.main();
        search(main, "galaxy");
        RecyclerView results = shown(main, SearchFragment.class).getView().findViewById(R.id.recSer);
        assertTrue(Flow.waitFor(() -> row(results, 0) != null, 10000));
        row(results, 0).performClick();
        // Compared in lower case, since the title may spell the word with capitals.
        assertTrue(Flow.text(productPage(main), R.id.item_title).toLowerCase().contains("galaxy"));

        search(main, "zzqx");
        View none = shown(main, SearchFragment.class).getView();
        assertTrue(Flow.waitFor(() -> none.findViewById(R.id.serTxt).getVisibility() == View.VISIBLE, 10000));
        // The message embeds the searched word in single quotes.
        assertEquals("Sorry, nothing matched 'zzqx'. Try another word.", Flow.text(none, R.id.serTxt));
    }

    /**
     * As a guest, adding to cart only brings the log-in prompt; after signing in, the same offer
     * (row 1) goes into customer 10's cart on the server.
     */
    @Test
    public void addToCartAsksAGuestToSignInAndPutsTheProductInTheUsersCart() throws Exception {
        View page = offerPage(Flow.main(), 1);
        page.findViewById(R.id.add_cart_btn).performClick();
        answer("Please log in first.");

        // signIn gives the activity to use from here on, and the offer page is opened again inside
        // it.
        MainActivity main = signIn();
        page = offerPage(main, 1);
        page.findViewById(R.id.add_cart_btn).performClick();
        answer("Done successfully");
        // Reads the cart as the server holds it for customer 10, to compare with what the app
        // shows.
        JSONObject cart = new JSONObject(Flow.server("cart/getcart?customer_id=10")).getJSONArray("CartProduct").getJSONObject(0);
        // The badge in the bar must show the server's items count as it is.
        assertEquals(cart.getString("items_count"), ((TextView) main.findViewById(R.id.cart_count)).getText().toString());
        // The second offer's product id, 103, must be among the cart items.
        assertTrue(cart.getJSONArray("cart_itmes").toString().contains("\"product_id\":\"103\""));
    }

    /**
     * Covers the heart on the product page, the heart on used ads with and without network, a
     * recycled holder, and the wishlist screen's list and remove button.
     */
    @Test
    public void wishlistTakesFromProductPageAndUsedListShowsAndRemoves() throws Exception {
        MainActivity main = signIn();
        View page = offerPage(main, 0);
        ImageButton heart = page.findViewById(R.id.add_fav_btn);
        heart.performClick();
        answer(ADDED_TO_WISHLIST);
        // The filled heart drawable marks the product as in the wishlist.
        assertEquals(R.drawable.add_fav_img_fill, shadowOf(heart.getDrawable()).getCreatedFromResId());

        click(categories(main), "Used Phones");
        TabsFragment tabs = shown(main, TabsFragment.class);
        assertTrue(Flow.waitFor(() -> row(pageList(tabs), 0) != null, 10000));
        // with no network the user is told, the spinner goes and the heart is empty again
        Flow.offline(() -> {
            // Tapping the heart of the first used ad with no network must bring the network error
            // dialog.
            row(pageList(tabs), 0).findViewById(R.id.usedHart).performClick();
            answer(main.getString(R.string.neterr_msg));
        });
        // Once loading is over, the heart must have gone back to the empty icon.
        assertTrue(Flow.waitFor(() -> Flow.loaded() && R.drawable.heart_ico == shadowOf(((ImageView) row(pageList(tabs), 0)
                .findViewById(R.id.usedHart)).getDrawable()).getCreatedFromResId(), 3000));
        // With network again, the same heart adds the first used ad.
        row(pageList(tabs), 0).findViewById(R.id.usedHart).performClick();
        answer(ADDED_TO_WISHLIST);
        // that holder, recycled for the next ad, takes a heart tap for it
        Flow.rebind(pageList(tabs), 0, 1).findViewById(R.id.usedHart).performClick();
        answer(ADDED_TO_WISHLIST);
        // Scrolling back and idling lets row 0 be laid out again before it is tapped.
        pageList(tabs).scrollToPosition(0);
        Flow.idle(300);
        row(pageList(tabs), 0).performClick();
        ImageButton usedHeart = productPage(main).findViewById(R.id.add_fav_btn);
        // The used ad added from the list shows as in the wishlist on its product page too.
        assertEquals(R.drawable.add_fav_img_fill, shadowOf(usedHeart.getDrawable()).getCreatedFromResId());

        Flow.offline(() -> {
            main.findViewById(R.id.wishBtn).performClick();
            // Opening the wishlist with no network shows the screen, ends the loading and toasts
            // the failure text.
            assertTrue(Flow.waitFor(() -> shown(main, WishFragment.class) != null && Flow.loaded() && ShadowToast.showedToast(FAILED), 10000));
        });
        main.findViewById(R.id.wishBtn).performClick();
        RecyclerView wish = shown(main, WishFragment.class).getView().findViewById(R.id.recWish);
        // Two rows: the offer product (101) added on the page and the used ad (161) added from the
        // list.
        assertTrue(Flow.waitFor(() -> row(wish, 1) != null, 10000));
        assertEquals("Samsung Galaxy S9 64GB", Flow.text(row(wish, 0), R.id.detItemName));
        assertEquals("Used iPhone 7 32GB", Flow.text(row(wish, 1), R.id.detItemName));
        View remove = row(wish, 0).findViewById(R.id.rmvItemOrd);
        // with no network the spinner goes and the item stays
        Flow.offline(() -> {
            remove.performClick();
            // With no network the remove fails, so only the end of loading is awaited and the
            // button must still be enabled.
            assertTrue(Flow.waitFor(Flow::loaded, 10000));
        });
        assertTrue(remove.isEnabled());
        remove.performClick();
        // A removal that works disables the row's button; the server then no longer lists 101 but
        // still lists 161.
        assertTrue(Flow.waitFor(() -> !remove.isEnabled(), 10000));
        String left = Flow.server("index/displaywishlist?customer_id=10");
        assertFalse(left.contains("\"product_id\":\"101\""));
        assertTrue(left.contains("\"product_id\":\"161\""));
        // that holder, recycled for the next row, shows the next row's own remove button
        assertSame(remove, Flow.rebind(wish, 0, 1).findViewById(R.id.rmvItemOrd));
        assertTrue(remove.isEnabled());
        // The recycled holder must not keep the removed row's empty-wish background.
        assertNotEquals(R.drawable.wish_no_fill, shadowOf(remove.getBackground()).getCreatedFromResId());
    }

    /**
     * Lists the reviews of the first offer, rejects an empty message, then adds a four-star review
     * as the signed-in user and finds it in the app and on the server.
     */
    @Test
    public void reviewsListAndASignedInUserAddsRatingAndComment() throws Exception {
        MainActivity main = signIn();
        offerPage(main, 0).findViewById(R.id.toComments).performClick();
        View reviews = shown(main, UserReviewFragment.class).getView();
        ListView list = reviews.findViewById(R.id.reviewList);
        assertTrue(Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 10000));
        assertEquals("Great phone, fast delivery.", comment(list, 0));
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.reviewCard).getVisibility());
        EditText msg = reviews.findViewById(R.id.msgRev);
        // Submitting with no text sets the review_err error on the message field.
        reviews.findViewById(R.id.btnRev).performClick();
        assertEquals(main.getString(R.string.review_err), String.valueOf(msg.getError()));

        // Count taken before submitting, to check the list grows by exactly one.
        int reviewsShown = list.getAdapter().getCount();
        msg.setText("Battery lasts two days");
        ((SimpleRatingBar) reviews.findViewById(R.id.ratingPrdct)).setRating(4);
        reviews.findViewById(R.id.btnRev).performClick();
        answer("Thank you, your review was added.");
        // the list counts the new review as a row, with every earlier one
        assertEquals(reviewsShown + 1, list.getAdapter().getCount());
        // After the confirmation the product page is expected in the container again, and its
        // button opens the reviews anew.
        productPage(main).findViewById(R.id.toComments).performClick();
        ListView again = shown(main, UserReviewFragment.class).getView().findViewById(R.id.reviewList);
        assertTrue(Flow.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() >= 3, 10000));
        boolean listed = false;
        // The new comment may be at any position, so each row is checked and the results combined
        // with or.
        for (int i = 0; i < again.getAdapter().getCount(); i++) listed |= "Battery lasts two days".equals(comment(again, i));
        assertTrue(listed);
        JSONArray stored = new JSONObject(Flow.server("review/getreviews?product_id=101")).getJSONArray("reviewdata");
        // The newest stored review is taken as the last of the array; the server gives the
        // signed-in user's nickname and the rating as the string "4".
        JSONObject mine = stored.getJSONObject(stored.length() - 1);
        assertEquals("Maha Yousef", mine.getString("nickname"));
        assertEquals("4", mine.getString("rating"));
    }

    /**
     * Home and offers must finish loading when the banner reply has an empty list or no list, and
     * search must show fail_msg when a product lacks its sku.
     */
    @Test
    public void homeAndOffersLoadPastAnEmptyOrFailedBannerAndSearchSaysWhenItCantReadTheReply() throws Exception {
        String noBanner = "{\"status\":\"200\",\"dataObject\":[]}";
        // A status 200 reply with an empty data array: no banner pictures, but the rest of home
        // must still load.
        Flow.cached(BANNER_URL, noBanner);
        MainActivity main = Flow.main();
        assertTrue(Flow.waitFor(() -> row(main.findViewById(R.id.horzList), 0) != null && Flow.loaded(), 15000));
        // Same status with no data array at all; home is reopened to ask again.
        Flow.cached(BANNER_URL, "{\"status\":\"200\"}");
        nav(main, R.id.nav_home);
        View home = shown(main, HomeFragment.class).getView();
        assertTrue(Flow.waitFor(() -> row(home.findViewById(R.id.horzList), 0) != null && Flow.loaded(), 15000));
        // The offers screen asks a banner URL that differs in scheme and path start, built here by
        // replace from the home one.
        Flow.cached(BANNER_URL.replace("https://store.example/app/store-api", "http://store.example/mobileApp/store-API"), noBanner);
        nav(main, R.id.nav_offers);
        AdapterView<?> grid = shown(main, OffersFragment.class).getView().findViewById(R.id.homeGrid);
        assertTrue(Flow.waitFor(() -> grid.getAdapter() != null && grid.getChildAt(0) != null && Flow.loaded(), 15000));

        // a product without its sku
        JSONObject found = new JSONObject(Flow.server("index/products?keyword=galaxy"));
        // Only the first search result loses its sku, yet the whole reply is expected to be read
        // as failed.
        found.getJSONArray("products").getJSONObject(0).remove("sku");
        Flow.cached("https://shop.example/index.php/en/appdata/index/products?keyword=galaxy", found.toString());
        search(main, "galaxy");
        View none = shown(main, SearchFragment.class).getView();
        assertTrue(Flow.waitFor(() -> none.findViewById(R.id.serTxt).getVisibility() == View.VISIBLE && Flow.loaded(), 10000));
        assertEquals(main.getString(R.string.fail_msg), Flow.text(none, R.id.serTxt));
    }

    /**
     * Going to the tabs and back to home must leave one banner timer running, and home must show
     * the special-offer heading hidden when offers come back empty.
     */
    @Test
    public void homeBackFromTheTabsKeepsOneBannerTimerAndTakesNoOffers() throws Exception {
        MainActivity main = Flow.main();
        ViewPager banner = main.findViewById(R.id.homePagerBanner);
        assertTrue(Flow.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3 && banner.getCurrentItem() == 1, 12000));
        assertTrue(Flow.waitFor(() -> row(main.findViewById(R.id.recHome), 0) != null, 10000));
        // Timer threads counted while home runs its one banner, to compare after returning.
        long timers = timers();
        row(main.findViewById(R.id.recHome), 0).performClick();
        shown(main, TabsFragment.class);
        // Seeded before back so the recreated home gets a null offer list.
        Flow.cached(OFFER_URL, "{\"products\":null}");
        main.onBackPressed();
        View home = shown(main, HomeFragment.class).getView();
        ViewPager again = home.findViewById(R.id.homePagerBanner);
        assertTrue(Flow.waitFor(() -> home.findViewById(R.id.tvSpOffer).getVisibility() == View.INVISIBLE
                && again.getAdapter() != null && again.getAdapter().getCount() == 3 && again.getCurrentItem() == 1, 12000));
        // the banner of the view left behind pages no more
        assertTrue(Flow.waitFor(() -> timers() == timers, 3000));
    }

    /**
     * Used Phones filtering must keep working after a pause, save and resume, and the categories
     * screen reached by back must roll its banner and list its categories again.
     */
    @Test
    public void categoriesBackFromTheTabsRollTheirBannerAndUsedPhonesFilterAfterAPause() {
        MainActivity main = Flow.main();
        click(categories(main), "Used Phones");
        TabsFragment tabs = shown(main, TabsFragment.class);
        assertTrue(Flow.waitFor(() -> row(pageList(tabs), 0) != null, 10000));
        // the user leaves the app for a moment and comes back
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Pause, saving state and resume, in that order, as the system calls them when the user
        // leaves and comes back.
        in.callActivityOnPause(main);
        in.callActivityOnSaveInstanceState(main, new Bundle());
        in.callActivityOnResume(main);
        Flow.idle(300);
        // page is looked up again after the resume, rather than reusing an earlier reference.
        page(tabs).findViewById(R.id.showSerUsedBtn).performClick();
        ((EditText) page(tabs).findViewById(R.id.serBarUsedTxt)).setText("EDGE");
        assertTrue(Flow.waitFor(() -> pageList(tabs).getAdapter().getItemCount() == 1 && row(pageList(tabs), 0) != null, 3000));

        main.onBackPressed();
        View cats = shown(main, CategoriesFragment.class).getView();
        ListView list = cats.findViewById(R.id.catList);
        ViewPager banner = cats.findViewById(R.id.catBanner);
        // At least four rows, the banner advanced to page 1 and loading over.
        assertTrue(Flow.waitFor(() -> list.getChildCount() >= 4 && banner.getCurrentItem() == 1 && Flow.loaded(), 12000));
    }

    /**
     * Seeds the three products replies before opening the app: a price with decimals, a product
     * without its sku, and a used ad without seller number or city.
     */
    @Test
    public void tabPagesKeepPriceDecimalsAndEachSellersPlaceAndSayWhenAReplyCantBeRead() throws Exception {
        JSONObject phones = new JSONObject(Flow.server("index/products?category_id=11"));
        // 519.5000 must reach the tab row as "519.5000 JD", decimals kept as sent.
        phones.getJSONArray("products").getJSONObject(0).put("price", "519.5000").put("final_price", "519.5000");
        Flow.cached(PRODUCTS_URL + "11", phones.toString());
        JSONObject tablets = new JSONObject(Flow.server("index/products?category_id=12"));
        tablets.getJSONArray("products").getJSONObject(0).remove("sku");
        Flow.cached(PRODUCTS_URL + "12", tablets.toString());
        // an ad whose seller gave no number nor city, before one that has them
        JSONObject used = new JSONObject(Flow.server("index/products?category_id=16"));
        used.getJSONArray("products").getJSONObject(0).remove("contact_seller");
        used.getJSONArray("products").getJSONObject(0).remove("city_seller");
        Flow.cached(PRODUCTS_URL + "16", used.toString());

        MainActivity main = Flow.main();
        ListView list = categories(main);
        click(list, "Mobiles");
        // Expanding Mobiles puts Smartphones at row 0.
        assertTrue(Flow.waitFor(() -> "Smartphones".equals(name(list, 0)), 3000));
        click(list, "Smartphones");
        TabsFragment tabs = shown(main, TabsFragment.class);
        assertTrue(Flow.waitFor(() -> row(pageList(tabs), 0) != null, 10000));
        assertEquals("519.5000 JD", Flow.text(row(pageList(tabs), 0), R.id.mTabsNewPrice));
        ((ViewPager) tabs.getView().findViewById(R.id.tabsPager)).setCurrentItem(1);
        assertTrue(Flow.waitFor(() -> page(tabs) != null && page(tabs).findViewById(R.id.noDataTV).getVisibility() == View.VISIBLE
                && Flow.loaded(), 10000));
        // That tab shows fail_msg in its no-data text instead of a list.
        assertEquals(main.getString(R.string.fail_msg), Flow.text(page(tabs), R.id.noDataTV));

        click(categories(main), "Used Phones");
        TabsFragment usedTabs = shown(main, TabsFragment.class);
        assertTrue(Flow.waitFor(() -> row(pageList(usedTabs), 0) != null, 10000));
        // The second ad may be off screen, so the list is scrolled to it first.
        pageList(usedTabs).scrollToPosition(1);
        assertTrue(Flow.waitFor(() -> row(pageList(usedTabs), 1) != null, 3000));
        // The ad at position 1 must show its own seller's city, not be left blank or given the
        // previous ad's missing value.
        assertEquals(used.getJSONArray("products").getJSONObject(1).getString("city_seller"),
                Flow.text(row(pageList(usedTabs), 1), R.id.usedPlace));
    }

    /**
     * With no network, each screen in turn must end its loading, and the tabs, offers and search
     * screens must show neterr_msg in their empty-state text.
     */
    @Test
    public void withoutNetworkEachScreenHidesItsLoadingAndSaysSo() {
        MainActivity main = Flow.main();
        ListView list = categories(main);
        String neterr = main.getString(R.string.neterr_msg);
        // All steps run inside one offline block, so every request of each screen fails.
        Flow.offline(() -> {
            click(list, "Used Phones");
            TabsFragment tabs = shown(main, TabsFragment.class);
            assertTrue(Flow.waitFor(() -> page(tabs) != null && page(tabs).findViewById(R.id.noDataTV).getVisibility() == View.VISIBLE
                    && neterr.equals(Flow.text(page(tabs), R.id.noDataTV)) && Flow.loaded(), 10000));
            nav(main, R.id.nav_categories);
            shown(main, CategoriesFragment.class);
            assertTrue(Flow.waitFor(() -> Flow.loaded(), 10000));
            nav(main, R.id.nav_offers);
            View offers = shown(main, OffersFragment.class).getView();
            assertTrue(Flow.waitFor(() -> offers.findViewById(R.id.noOffersTV).getVisibility() == View.VISIBLE
                    && neterr.equals(Flow.text(offers, R.id.noOffersTV)) && Flow.loaded(), 10000));
            search(main, "galaxy");
            View found = shown(main, SearchFragment.class).getView();
            assertTrue(Flow.waitFor(() -> found.findViewById(R.id.serTxt).getVisibility() == View.VISIBLE
                    && neterr.equals(Flow.text(found, R.id.serTxt)) && Flow.loaded(), 10000));
            nav(main, R.id.nav_home);
            shown(main, HomeFragment.class);
            assertTrue(Flow.waitFor(() -> Flow.loaded(), 10000));
        });
    }

    /**
     * A category without Name is left out of home's tiles and the categories list, and an
     * unreadable reply brings the failure toast with loading ended.
     */
    @Test
    public void homeAndCategoriesLeaveOutAnIncompleteCategoryAndSayWhenTheListCantBeRead() throws Exception {
        JSONArray cats = new JSONArray(Flow.server("index/newcategories"));
        // The first category loses its Name, so the second becomes the first one shown and one
        // fewer is expected.
        cats.getJSONObject(0).remove("Name");
        String second = cats.getJSONObject(1).getString("Name");
        MainActivity main = Flow.main();
        HomeFragment home = shown(main, HomeFragment.class);
        RecyclerView tiles = home.getView().findViewById(R.id.recHome);
        assertTrue(Flow.waitFor(() -> row(tiles, 0) != null && Flow.loaded(), 15000));
        // home asks for its categories past Volley's cache, so the reply is handed on as Volley hands one
        Object request = AccountTest.field(home, "strReqG");
        // deliverResponse is not public on StringRequest, so it is opened by reflection and called
        // on the stored request.
        Method deliver = StringRequest.class.getDeclaredMethod("deliverResponse", String.class);
        deliver.setAccessible(true);
        deliver.invoke(request, cats.toString());
        assertTrue(Flow.waitFor(() -> tiles.getAdapter().getItemCount() == cats.length() - 1 && row(tiles, 0) != null, 5000));
        assertEquals(second, Flow.text(row(tiles, 0), R.id.mGridCatName));
        // An empty object where a category array is expected must toast the failure text and end
        // loading.
        deliver.invoke(request, "{}");
        assertTrue(ShadowToast.showedToast(FAILED) && Flow.loaded());

        // Clears recorded toasts so the later check sees only the categories screen's failure.
        ShadowToast.reset();
        Cache cache = Flow.cached(CATEGORIES_URL, cats.toString());
        nav(main, R.id.nav_categories);
        ListView list = shown(main, CategoriesFragment.class).getView().findViewById(R.id.catList);
        // getCount covers every row, not only visible ones, so it must equal the trimmed length.
        assertTrue(Flow.waitFor(() -> list.getAdapter() != null && list.getCount() == cats.length() - 1 && second.equals(name(list, 0)), 10000));
        Flow.cached(CATEGORIES_URL, "{}");
        // Going home and back makes the categories screen ask again and get the unreadable reply.
        nav(main, R.id.nav_home);
        nav(main, R.id.nav_categories);
        shown(main, CategoriesFragment.class);
        assertTrue(Flow.waitFor(() -> ShadowToast.showedToast(FAILED) && Flow.loaded(), 10000));
        cache.remove("1-" + CATEGORIES_URL);
    }

    /**
     * Each screen is left by back right after it is opened; after five seconds of replies coming
     * in, the app must still be running with an empty back stack.
     */
    @Test
    public void screensLeftBeforeTheirRepliesComeTakeThemQuietly() {
        MainActivity main = Flow.main();
        search(main, "zzqx");
        leaveAtOnce(main);
        nav(main, R.id.nav_categories);
        leaveAtOnce(main);
        nav(main, R.id.nav_offers);
        leaveAtOnce(main);
        nav(main, R.id.nav_home);
        leaveAtOnce(main);
        Flow.idle(5000);
        // An empty back stack means no late reply pushed another screen.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Failed product details and failed wishlist adds show the failure dialog with loading ended,
     * and the product page can be left before its details arrive.
     */
    @Test
    public void productPageTellsOfFailedCallsAndMayBeLeftBeforeItsDetails() {
        MainActivity main = Flow.main();
        RecyclerView offers = main.findViewById(R.id.horzList);
        assertTrue(Flow.waitFor(() -> row(offers, 0) != null, 15000));
        Flow.offline(() -> {
            // The offer tap with no network must bring the failure dialog rather than a product
            // page with details.
            row(offers, 0).performClick();
            answer(FAILED);
        });
        assertTrue(Flow.loaded());
        main.onBackPressed();
        View page = offerPage(main, 0);
        Flow.offline(() -> {
            page.findViewById(R.id.add_fav_btn).performClick();
            answer(FAILED);
        });
        assertTrue(Flow.loaded());

        main.onBackPressed();
        RecyclerView again = shown(main, HomeFragment.class).getView().findViewById(R.id.horzList);
        assertTrue(Flow.waitFor(() -> row(again, 0) != null, 15000));
        row(again, 0).performClick();
        // Runs the pending fragment transaction at once, so the product fragment is in the
        // container before its details come.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_cont) instanceof ItemReviewFragment);
        // Back, before the details came: the first press closes the loading dialog
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.onBackPressed();
        // The second press leaves the product page for home.
        main.onBackPressed();
        // Time for the late details reply to arrive, which must not stop home from being shown.
        Flow.idle(1500);
        assertNotNull(shown(main, HomeFragment.class));
    }

    /**
     * Failed or unsuccessful review replies end the loading, and a message that failed to send
     * stays in the field and is later stored as typed.
     */
    @Test
    public void reviewsTellOfFailedCallsAndKeepTheWrittenText() throws Exception {
        MainActivity main = signIn();
        View page = offerPage(main, 0);
        Flow.offline(() -> {
            page.findViewById(R.id.toComments).performClick();
            assertTrue(Flow.waitFor(() -> shown(main, UserReviewFragment.class) != null && Flow.loaded(), 10000));
        });
        // The failure toast is checked after the offline block, once the reviews screen has ended
        // its loading.
        assertTrue(ShadowToast.showedToast(FAILED));
        main.onBackPressed();
        // a reply that is no success
        String reviews = "https://shop.example/index.php/en/appdata/review/getreviews?product_id=101";
        // A success value of 0 must still end the loading; the entry is dropped right after so the
        // next opening fetches the real reviews.
        Cache cache = Flow.cached(reviews, "{\"success\":0}");
        productPage(main).findViewById(R.id.toComments).performClick();
        assertTrue(Flow.waitFor(() -> shown(main, UserReviewFragment.class) != null && Flow.loaded(), 10000));
        cache.remove("1-" + reviews);
        main.onBackPressed();

        productPage(main).findViewById(R.id.toComments).performClick();
        View form = shown(main, UserReviewFragment.class).getView();
        assertTrue(Flow.waitFor(() -> ((ListView) form.findViewById(R.id.reviewList)).getAdapter() != null && Flow.loaded(), 10000));
        // Characters such as &, #, = and + must reach the server unchanged, as the stored detail
        // is compared below.
        String text = "Fast & good #1 = 5+ stars";
        ((EditText) form.findViewById(R.id.msgRev)).setText(text);
        ShadowToast.reset();
        Flow.offline(() -> {
            form.findViewById(R.id.btnRev).performClick();
            assertTrue(Flow.waitFor(() -> Flow.loaded() && ShadowToast.showedToast(FAILED), 10000));
        });
        // After the failed send the message field still holds the typed text.
        assertEquals(text, Flow.text(form, R.id.msgRev));
        form.findViewById(R.id.btnRev).performClick();
        answer("Thank you, your review was added.");
        JSONArray stored = new JSONObject(Flow.server("review/getreviews?product_id=101")).getJSONArray("reviewdata");
        // The last stored review's detail must equal the typed text character for character.
        assertEquals(text, stored.getJSONObject(stored.length() - 1).getString("detail"));
    }

    // ---- helpers

    /**
     * Flow.waitFor, with the main looper's clock going on as the wall clock does (Volley's ImageLoader hands its
     * pictures out 100 ms late, through that clock).
     */
    /** Opens the app (which stores its language), then logs in as Maha Yousef. */
    private static MainActivity signIn() {
        // The activity returned here is not used; the one Flow.signIn returns is.
        Flow.main();
        return Flow.signIn("790000010", "101010");
    }

    /**
     * Waits up to 10 seconds for the container to hold a fragment of cls with a view, failing with
     * the class's simple name; the one-element array lets the lambda hand the found fragment out.
     */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> cls) {
        Fragment[] f = new Fragment[1];
        assertTrue(cls.getSimpleName(), Flow.waitFor(() -> cls.isInstance(f[0] = main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_cont)) && f[0].getView() != null, 10000));
        return cls.cast(f[0]);
    }

    /** The product page once its details have come. */
    private static View productPage(MainActivity main) {
        View page = shown(main, ItemReviewFragment.class).getView();
        // A non-empty title means the details reply has been bound to the page.
        assertTrue(Flow.waitFor(() -> Flow.text(page, R.id.item_title).length() > 0, 10000));
        return page;
    }

    /**
     * Opens the product page of home's offer n, counted from 0; home must be the screen shown,
     * since horzList is looked up in the whole activity.
     */
    private static View offerPage(MainActivity main, int n) {
        RecyclerView offers = main.findViewById(R.id.horzList);
        assertTrue(Flow.waitFor(() -> row(offers, n) != null, 15000));
        row(offers, n).performClick();
        return productPage(main);
    }

    /** Taps the product page's floating menu button, which shows its comment, call and share buttons. */
    private static void openMenu(View page) {
        FloatingActionMenu menu = page.findViewById(R.id.actionMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The menu's own toggle is the FloatingActionButton child without an id; the buttons
            // with ids are left alone.
            if (menu.getChildAt(i) instanceof FloatingActionButton && menu.getChildAt(i).getId() == View.NO_ID) {
                menu.getChildAt(i).performClick();
            }
        }
        // The comment button becoming visible confirms the menu opened.
        assertTrue(Flow.waitFor(() -> page.findViewById(R.id.commentFloat).getVisibility() == View.VISIBLE, 3000));
    }

    /**
     * Calls the activity's drawer listener with the menu item, as if it were chosen, without
     * opening the drawer.
     */
    private static void nav(MainActivity main, int id) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
    }

    /**
     * Opens the categories screen and waits for its adapter and at least four laid-out rows.
     */
    private static ListView categories(MainActivity main) {
        nav(main, R.id.nav_categories);
        ListView list = shown(main, CategoriesFragment.class).getView().findViewById(R.id.catList);
        assertTrue(Flow.waitFor(() -> list.getAdapter() != null && list.getChildCount() >= 4, 15000));
        return list;
    }

    /**
     * Reads the category name of child i, which counts laid-out rows only; null when there is no
     * such child yet.
     */
    private static String name(ListView list, int i) {
        View row = list.getChildAt(i);
        return row == null ? null : Flow.text(row, R.id.listCatName);
    }

    /**
     * Taps the first laid-out row with this name, passing the child index as both position and id,
     * then idles 100 ms so the click is handled; fails naming the row when none matches.
     */
    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(name(list, i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                Flow.idle(100);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Waits for the search field in the bar, types the word and taps search.
     */
    private static void search(MainActivity main, String word) {
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.serEText) != null, 5000));
        ((EditText) main.findViewById(R.id.serEText)).setText(word);
        main.findViewById(R.id.serBtn).performClick();
    }

    /** The tab page the pager shows. */
    private static View page(TabsFragment tabs) {
        int current = ((ViewPager) tabs.getView().findViewById(R.id.tabsPager)).getCurrentItem();
        // The pager's pages are child fragments of the tabs screen; the one whose pgNum argument
        // equals the current item is picked, and pages without a view are skipped.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof TabsPagerFragment && f.getView() != null && f.getArguments().getInt("pgNum") == current) {
                return f.getView();
            }
        }
        // Null until the current page is created and has a view, so callers retry through
        // Flow.waitFor.
        return null;
    }

    private static RecyclerView pageList(TabsFragment tabs) {
        View page = page(tabs);
        // Null when no page is shown yet.
        return page == null ? null : page.findViewById(R.id.tabsRec);
    }

    /**
     * Null when the list or its adapter is missing, when the adapter has n or fewer items (n = 1
     * with one item gives null), or when no holder is laid out at n.
     */
    private static View row(RecyclerView list, int n) {
        if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() <= n) return null;
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(n);
        return h == null ? null : h.itemView;
    }

    private static String comment(ListView list, int i) {
        // Builds row i afresh from the adapter with no view to reuse, so rows off screen can be
        // read too.
        return Flow.text(list.getAdapter().getView(i, null, list), R.id.revComment);
    }

    /** Finds the open message dialog with this text and taps its OK. */
    private static void answer(String message) {
        // One-element array so the lambda can hand the matched dialog out.
        MaterialDialog[] found = new MaterialDialog[1];
        assertTrue(message, Flow.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only showing MaterialDialogs with content text equal to the message count, so an
                // older dialog with other text is not taken.
                if (d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null
                        && message.equals(((MaterialDialog) d).getContentView().getText().toString())) {
                    found[0] = (MaterialDialog) d;
                    return true;
                }
            }
            return false;
        }, 10000));
        // Taps the positive button, then idles 100 ms so what follows the answer can run.
        found[0].getActionButton(DialogAction.POSITIVE).performClick();
        Flow.idle(100);
    }

    /**
     * Takes the next started activity from the shadow application, so each call uses up one
     * intent; it must be ACTION_DIAL with this tel: data string.
     */
    private static void assertDialled(String number) {
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing dialled", dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(number, dial.getDataString());
    }

    /** What the store server holds, asked the way the app asks it. */

    /** Timer threads alive: each banner that pages by itself has one. */
    private static long timers() {
        // Counts live threads whose name starts with "Timer-", the prefix java.util.Timer gives
        // its threads by default.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** The screen just asked for goes, by back, before anything it asked the server has come. */
    private static void leaveAtOnce(MainActivity main) {
        // Runs the pending transaction first, so back pops the screen just asked for rather than
        // an earlier one.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
    }
}
