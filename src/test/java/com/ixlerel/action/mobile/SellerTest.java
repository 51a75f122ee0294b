/*
 * Robolectric tests, run in name order, that share the store server's state, so each later test
 * relies on the ads the earlier ones left: a saves the seller profile, b posts an ad, d edits it,
 * e checks the add form's rules and posts a second ad, and f deletes the first, while c only reads
 * another seeded seller's ads. The helpers drive the screens as a user would: drawer items, picker
 * rows, MaterialDialogs found by their text, and answers to the camera and gallery activities the
 * fragments start. Each outcome is checked on screen and through Flow.server, which returns the
 * server's answer to a call as text. Photos are fetched by their addresses and compared by bytes
 * or by a pixel. Steps that must fail run inside Flow.offline, and failed() then checks that the
 * user was told and that no progress dialog remains.
 */
package com.ixlerel.action.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixlerel.action.mobile.fragments.AddAdvFragment;
import com.ixlerel.action.mobile.fragments.EditAdvFragment;
import com.ixlerel.action.mobile.fragments.ItemReviewFragment;
import com.ixlerel.action.mobile.fragments.MyAdvFragment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

/**
 * Seller jobs. Omar Nasser (not a seller at the start) runs them in order: seller profile, post, edit, the
 * form's rules (ends with a second ad), delete; Lina Khalil's two seeded ads are only read.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellerTest {
    /**
     * The ad's IMEI, posted in b and expected back in d's prefilled form; d rejects a changed IMEI
     * and then restores this one before saving.
     */
    private static final String IMEI = "356938035643809";

    /**
     * Three offline attempts, each failing at a later step, must each show fail_msg and clear
     * their progress. The server's "in" flag stays "0" until a city is chosen while online.
     */
    @Test
    public void a_sellerProfileIsSavedFromTheServersCities() throws Exception {
        MainActivity main = omar();
        // with no network, the profile check, then the city list, then the profile's save: each tells of it
        Flow.offline(() -> drawer(main, R.id.nav_add_adv));
        // Closing this notice matters, because material() must find the next failure's notice and
        // not this one.
        failed(main);
        // The second attempt selects the item online, so the profile check succeeds;
        // executePendingTransactions commits the fragment at once instead of waiting for the
        // looper.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_add_adv));
        main.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(1500); // the profile check's answer waits on the main thread, which then asks for the cities
        // The network is cut only while idling, so the city list request that follows the profile
        // check is the one that fails.
        Flow.offline(() -> Flow.idle(1500));
        failed(main);
        drawer(main, R.id.nav_add_adv);
        // Third attempt: the cities now arrive, and the choice is made offline so that only the
        // profile's save fails.
        MaterialDialog offered = material(main.getString(R.string.select_city));
        Flow.offline(() -> {
            choose(offered, "Irbid");
            Flow.idle(1500);
        });
        failed(main);
        assertTrue(Flow.server("index/checksaveprofile?sellerId=5").contains("\"in\":\"0\""));

        drawer(main, R.id.nav_add_adv);
        MaterialDialog cities = material(main.getString(R.string.select_city));
        // Once online, the first city offered is expected to be Amman, in the order the server
        // lists them.
        assertEquals("Amman", cities.getItems().get(0));
        assertTrue(Flow.server("index/checksaveprofile?sellerId=5").contains("\"in\":\"0\""));
        choose(cities, "Irbid");
        // The save is asynchronous, so the server is polled for up to 5000 ms until the flag turns
        // to "1".
        assertTrue(Flow.waitFor(() -> Flow.server("index/checksaveprofile?sellerId=5").contains("\"in\":\"1\""), 5000));
    }

    /**
     * Three photos reach the form in three ways: a camera thumbnail sent back in the result's
     * "data" extra, a gallery file, and a full-size capture that goes through the permission path.
     * The ad is expected to keep all three.
     */
    @Test
    public void b_postAdWithCameraAndGalleryPhotosShowsItInMyAds() throws Exception {
        MainActivity main = omar();
        drawer(main, R.id.nav_add_adv);
        View v = Flow.shown(main).getView();
        fill(main, v, "Galaxy S9 used", IMEI, "0790000005");
        v.findViewById(R.id.chooseImageBtn).performClick();
        v.findViewById(R.id.dlg_camera).performClick();
        Bitmap thumb = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A thumbnail-only camera answer: no output file, just a 40x30 bitmap in the result
        // intent.
        answer(main, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", thumb));
        gallery(main, v, R.id.chooseImageBtn, R.id.dlg_gallery);
        assertEquals(View.VISIBLE, v.findViewById(R.id.deleteimagePick1).getVisibility());
        capture(main, AddAdvFragment.MY_REQUEST_CAMERA);
        assertEquals(View.VISIBLE, v.findViewById(R.id.deleteimagePick2).getVisibility());
        v.findViewById(R.id.addAdvBtn).performClick();

        // After the upload, the app switches to MyAdvFragment; the wait allows up to 10 s for
        // that.
        assertTrue(Flow.waitFor(() -> Flow.shown(main) instanceof MyAdvFragment, 10000));
        material(main.getString(R.string.waiting_for_admin_approval));
        // The price of 250 that fill() typed is shown with two decimals and the currency, as
        // "250.00 JD".
        assertEquals("250.00 JD", Flow.text(tile(main, "Galaxy S9 used"), R.id.tabsNewPrice));
        String ad = Flow.server("index/manageproduct?seller_id=5");
        assertTrue(ad, ad.contains("\"sku\":\"" + IMEI + "\"") && ad.contains("\"brand\":\"Samsung\"") && ad.contains("\"city\":\"Amman\""));
        // The greedy leading (?s).* makes the regex keep the last product_id in the answer; at
        // this point the seller has only this one ad.
        String id = ad.replaceAll("(?s).*\"product_id\":\"(\\d+)\".*", "$1");
        String page = Flow.server("index/productdetails?product_id=" + id);
        // The three photos are expected to be listed under the ad's id, with suffixes _0, _1 and
        // _2 in upload order.
        assertTrue(page, page.contains("\"Gallery\":[\"https://store.example/media/ads/" + id + "_0.png\",\"https://store.example/media/ads/" + id + "_1.png\","
                + "\"https://store.example/media/ads/" + id + "_2.png\"]"));
        // A magenta pixel from capture() proves that the full-size camera file was read and
        // uploaded, not just the thumbnail.
        assertTrue(hasCameraPhoto(id));
    }

    @Test
    public void c_myAdsListsTheSellersAdsAndOpensTheProductPage() {
        Flow.startToMain();
        MainActivity main = Flow.signIn("795550101", "654321");
        myAds(main);
        View iphone = tile(main, "Used iPhone 7 32GB");
        tile(main, "Used Galaxy S7 edge");
        assertEquals("240.00 JD", Flow.text(iphone, R.id.tabsNewPrice));
        iphone.performClick();
        assertTrue(Flow.waitFor(() -> Flow.shown(main) instanceof ItemReviewFragment, 3000));
        View page = Flow.shown(main).getView();
        assertTrue(Flow.waitFor(() -> "Used iPhone 7 32GB".equals(Flow.text(page, R.id.item_title)), 5000));
    }

    @Test
    public void d_editAdPrefillsTheFormAndSavesTheChanges() throws Exception {
        MainActivity main = omar();
        myAds(main);
        View edit = tile(main, "Galaxy S9 used").findViewById(R.id.EditMyBtn);
        Flow.offline(() -> {
            edit.performClick();
            Flow.idle(1500);
        });
        failed(main);
        assertTrue(Flow.waitFor(() -> Flow.shown(main) instanceof EditAdvFragment, 3000));
        View v = Flow.shown(main).getView();
        assertEquals(IMEI, Flow.text(v, R.id.productImeiEdit));
        assertEquals("Samsung", Flow.text(v, R.id.brandEditText));
        ((EditText) v.findViewById(R.id.productNameEdit)).setText("Galaxy S9 64GB");
        ((EditText) v.findViewById(R.id.productPriceEdit)).setText("230");
        v.findViewById(R.id.sellreCityEdit).performClick();
        // The city picker is the same COUNTRY_PICKER fragment that fill() uses for brand and city.
        pick(main, "Zarqa");
        gallery(main, v, R.id.chooseImageBtnEdit, R.id.dlg_galleryEdit);
        capture(main, EditAdvFragment.MY_REQUEST_CAMERA);
        ((EditText) v.findViewById(R.id.productImeiEdit)).setText("356938035643800");
        v.findViewById(R.id.addAdvBtnEdit).performClick();
        // With the changed IMEI, the save is refused with fail_msg. The dialog is dismissed so
        // that the later success dialog can be found.
        material(main.getString(R.string.fail_msg)).dismiss();
        ((EditText) v.findViewById(R.id.productImeiEdit)).setText(IMEI);
        v.findViewById(R.id.addAdvBtnEdit).performClick();

        assertTrue(Flow.waitFor(() -> Flow.shown(main) instanceof MyAdvFragment, 10000));
        // A successful edit shows R.string.msg rather than the approval notice shown in b.
        material(main.getString(R.string.msg));
        assertEquals("230.00 JD", Flow.text(tile(main, "Galaxy S9 64GB"), R.id.tabsNewPrice));
        String ad = Flow.server("index/manageproduct?seller_id=5");
        assertTrue(ad.contains("\"city\":\"Zarqa\""));
        String id = ad.replaceAll("(?s).*\"product_id\":\"(\\d+)\".*", "$1");
        // After the edit, the ad is expected to list exactly two photos, one of them the camera's.
        assertEquals(2, photos(id).length);
        assertTrue(hasCameraPhoto(id));
    }

    /** The add form's rules before any upload, then its three photo slots: full, a delete frees one. */
    @Test
    public void e_addFormRulesAndPhotoSlots() throws Exception {
        MainActivity main = omar();
        drawer(main, R.id.nav_add_adv);
        View v = Flow.shown(main).getView();
        v.findViewById(R.id.addAdvBtn).performClick();
        // On an empty form, the first error shown is pls_fld on the name field.
        assertEquals(main.getString(R.string.pls_fld), error(v, R.id.productName));
        // A 14-digit IMEI gets past the empty-field check but is rejected with err_imei.
        fill(main, v, "Nokia 8", "35693803564380", "0790000005");
        v.findViewById(R.id.addAdvBtn).performClick();
        assertEquals(main.getString(R.string.err_imei), error(v, R.id.productImei));
        ((EditText) v.findViewById(R.id.productImei)).setText("356938035643817");
        ((EditText) v.findViewById(R.id.sellreMobile)).setText("079000000");
        v.findViewById(R.id.addAdvBtn).performClick();
        assertEquals(main.getString(R.string.inv_mbl), error(v, R.id.sellreMobile));
        ((EditText) v.findViewById(R.id.sellreMobile)).setText("962790000005");
        v.findViewById(R.id.addAdvBtn).performClick();
        // With every field valid but no photo, err_img appears, and the server must show no ad
        // with this IMEI.
        material(main.getString(R.string.err_img)).dismiss();
        Flow.idle(500);
        assertFalse(Flow.server("index/manageproduct?seller_id=5").contains("356938035643817"));

        // Four distinct colours, so each slot's PNG differs; the fourth fills the slot freed by
        // the delete.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 3; i++) gallery(main, v, R.id.chooseImageBtn, R.id.dlg_gallery, colors[i]);
        // A fourth tap on the photo button, with all three slots full, shows img_full_msg instead
        // of opening the sheet.
        v.findViewById(R.id.chooseImageBtn).performClick();
        material(main.getString(R.string.img_full_msg)).dismiss();
        // Deleting slot 1 hides its delete button; the next gallery pick lands back in slot 1 and
        // shows the button again.
        v.findViewById(R.id.deleteimagePick1).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.deleteimagePick1).getVisibility());
        gallery(main, v, R.id.chooseImageBtn, R.id.dlg_gallery, colors[3]);
        assertEquals(View.VISIBLE, v.findViewById(R.id.deleteimagePick1).getVisibility());
        v.findViewById(R.id.addAdvBtn).performClick();
        assertTrue(Flow.waitFor(() -> Flow.shown(main) instanceof MyAdvFragment, 10000));
        tile(main, "Nokia 8");
        // the three slots' pictures, each uploaded once
        String id = Flow.server("index/manageproduct?seller_id=5").replaceAll("(?s).*\"product_id\":\"(\\d+)\",\"product_name\":\"Nokia 8\".*", "$1");
        String[] photos = photos(id);
        assertEquals(3, photos.length);
        for (int i = 0; i < 3; i++) {
            // Comparing each pair of downloaded photos (0-1, 0-2, 1-2) proves that no picture was
            // uploaded twice.
            for (int j = i + 1; j < 3; j++) assertFalse(photos[i] + " = " + photos[j], Arrays.equals(get(photos[i]), get(photos[j])));
        }
    }

    /** Omar has two ads here (d and e); the first one goes. */
    @Test
    public void f_deleteAdRemovesItFromTheServerAndTheList() {
        // Only the tile named after the edited ad is deleted; the remaining tile must be the one
        // from e.
        MainActivity main = omar();
        myAds(main);
        RecyclerView list = main.findViewById(R.id.myAdvRec);
        assertEquals(2, list.getAdapter().getItemCount());
        // with no network the ad stays, the spinner goes and the user is told
        Flow.offline(() -> {
            tile(main, "Galaxy S9 64GB").findViewById(R.id.DeleteMyBtn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            material(main.getString(R.string.neterr_msg)).dismiss();
        });
        // No SweetAlertDialog (the progress spinner) may remain visible after the offline failure.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof SweetAlertDialog && d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        tile(main, "Galaxy S9 64GB").findViewById(R.id.DeleteMyBtn).performClick();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter shrinks asynchronously after the server confirms, so the count is polled for
        // up to 5000 ms.
        assertTrue(Flow.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        Flow.idle(300);
        assertEquals("Nokia 8", Flow.text(list.getChildAt(0), R.id.tabsName));
        String ads = Flow.server("index/manageproduct?seller_id=5");
        assertFalse(ads, ads.contains("Galaxy S9"));
    }

    /** From the launcher to the main screen, signed in as Omar, on a phone with a camera app and storage granted. */
    private static MainActivity omar() {
        // Signs in the test seller from the launcher, so every test starts from a fresh main
        // screen.
        Flow.startToMain();
        MainActivity main = Flow.signIn("790000005", "555555");
        // With these permissions granted, the app's permission checks pass without a system
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A resolvable camera activity, so that a package-manager lookup for ACTION_IMAGE_CAPTURE
        // finds one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        return main;
    }

    /**
     * Selects a drawer item the way a user's tap does, then idles 1500 ms so the fragment and its
     * first requests can settle.
     */
    private static void drawer(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        Flow.idle(1500);
    }

    /** Profile (drawer), then its "My advertisements" row; waits for the seller's tiles. */
    private static void myAds(MainActivity main) {
        drawer(main, R.id.nav_profile);
        RecyclerView rows = main.findViewById(R.id.recProfile);
        // Row 6 of the profile list is the "My advertisements" row. It is scrolled into place
        // first, because findViewHolderForAdapterPosition returns null for rows that have not been
        // laid out.
        rows.scrollToPosition(6);
        Flow.idle(300);
        rows.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertTrue(Flow.waitFor(() -> main.findViewById(R.id.myAdvRec) != null
                && ((RecyclerView) main.findViewById(R.id.myAdvRec)).getAdapter() != null, 5000));
    }

    /** The tile of my ads that shows the name. */
    private static View tile(MainActivity main, String name) {
        // Only laid-out children are searched, so a tile that is scrolled off the screen throws
        // the AssertionError just as a missing one does.
        RecyclerView ads = main.findViewById(R.id.myAdvRec);
        Flow.waitFor(() -> ads.getAdapter() != null, 5000);
        Flow.idle(300);
        for (int i = 0; i < ads.getChildCount(); i++) {
            if (name.equals(Flow.text(ads.getChildAt(i), R.id.tabsName))) return ads.getChildAt(i);
        }
        throw new AssertionError("no tile " + name);
    }

    /** Fills the add form as the user does: typed fields, the brand and city pickers. */
    private static void fill(MainActivity main, View v, String name, String imei, String mobile) {
        ((EditText) v.findViewById(R.id.productName)).setText(name);
        ((EditText) v.findViewById(R.id.productDesc)).setText("Good as new");
        ((EditText) v.findViewById(R.id.productImei)).setText(imei);
        ((EditText) v.findViewById(R.id.productPrice)).setText("250");
        // The brand is not typed; it comes from the picker's row, as the city does.
        v.findViewById(R.id.brandText).performClick();
        pick(main, "Samsung");
        ((EditText) v.findViewById(R.id.sellreMobile)).setText(mobile);
        ((EditText) v.findViewById(R.id.sellreName)).setText("Omar Nasser");
        v.findViewById(R.id.sellreCity).performClick();
        pick(main, "Amman");
    }

    /** Photo button, then the gallery in its sheet; the gallery hands back a picture file. */
    private static void gallery(Activity main, View v, int button, int source) throws Exception {
        gallery(main, v, button, source, Color.BLUE);
    }

    /**
     * Each call rewrites the same gallery.png in the cache dir with a 30x40 bitmap of the given
     * colour, then answers the ACTION_PICK with that file's Uri.
     */
    private static void gallery(Activity main, View v, int button, int source, int color) throws Exception {
        v.findViewById(button).performClick();
        v.findViewById(source).performClick();
        File f = new File(main.getCacheDir(), "gallery.png");
        Bitmap b = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(main, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(f)));
    }

    /** The picker or camera the fragment started answers as the device would. */
    private static void answer(Activity main, String action, Intent result) {
        // Takes the next activity started for a result, checks that its action is the one the test
        // expects, and delivers RESULT_OK with the given intent to the activity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(action + " not started", started);
        assertEquals(action, started.intent.getAction());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        Flow.idle(200);
    }

    /**
     * The camera permission arrives and the screen asks the camera for a full-size photo in its file; the camera
     * writes it there and, as such cameras do, hands back no data.
     */
    private static void capture(Activity main, int request) throws Exception {
        // FileProvider keeps each authority's folders for the process, which on a device never moves; a test's does
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Clears the static FileProvider cache, so the authority's roots are rebuilt against this
        // test's files.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the system answers the screen's request to the activity that asked
        main.onRequestPermissionsResult(request, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("camera not started", started);
        // The fragment must hand the camera a content Uri, which the test then writes through the
        // ContentResolver.
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        // A 60x80 magenta PNG; hasCameraPhoto() recognises the upload by the magenta pixel at
        // (0,0).
        Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.MAGENTA);
        try (OutputStream o = main.getContentResolver().openOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // Null data: the photo exists only in the output file.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        Flow.idle(200);
    }

    /** After a call failed: the user is told (the notice is closed here) and no progress dialog is left on the screen. */
    private static void failed(Activity main) {
        // Waits for the fail_msg dialog and closes it, so the next failure's notice is the one
        // found.
        material(main.getString(R.string.fail_msg)).dismiss();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only spinners owned by this activity count; dialogs from earlier screens are
            // ignored.
            assertFalse("progress left on screen", d instanceof SweetAlertDialog && d.getOwnerActivity() == main && d.isShowing());
        }
    }

    /** The addresses of the ad's photos, as its product page lists them. */
    private static String[] photos(String id) {
        // Captures the text between "Gallery":[" and "] and splits it on ","; for example,
        // ["u0","u1"] gives u0 and u1.
        return Flow.server("index/productdetails?product_id=" + id).replaceAll("(?s).*\"Gallery\":\\[\"([^\\]]*)\"\\].*", "$1").split("\",\"");
    }

    /**
     * Reads the whole response body. Checked exceptions are wrapped, so callers need no throws
     * clause.
     */
    private static byte[] get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether one of the ad's photos is the one the camera took (see capture). */
    private static boolean hasCameraPhoto(String id) {
        for (String url : photos(id)) {
            byte[] b = get(url);
            // decodeByteArray returns null for bytes that are not an image, which the null check
            // turns into "not the camera photo".
            Bitmap photo = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (photo != null && photo.getPixel(0, 0) == Color.MAGENTA) return true;
        }
        return false;
    }

    /** Taps the row of the app's picker (brands, cities) that shows the name. */
    private static void pick(MainActivity main, String name) {
        Flow.idle(200);
        Fragment picker = main.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        // The picker's ListView is the second child of its root view. Rows are matched by the
        // adapter item's equals against the name.
        ListView list = (ListView) ((ViewGroup) picker.getView()).getChildAt(1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // performItemClick is given the row view that the adapter builds, as a tap would
                // produce, and then idles so the choice is applied.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Flow.idle(200);
                return;
            }
        }
        fail("no " + name + " in the picker");
    }

    /** A MaterialDialog on screen with this title or content. */
    private static MaterialDialog material(String text) {
        // The one-element array lets the lambda hand the match out. If several dialogs match, the
        // last one shown wins; the wait is up to 8000 ms.
        MaterialDialog[] found = new MaterialDialog[1];
        assertTrue("no dialog " + text, Flow.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof MaterialDialog && d.isShowing() && (text.equals(String.valueOf(((MaterialDialog) d).getTitleView().getText()))
                        || text.equals(String.valueOf(((MaterialDialog) d).getContentView().getText())))) found[0] = (MaterialDialog) d;
            }
            return found[0] != null;
        }, 8000));
        return found[0];
    }

    /**
     * Taps the row in a MaterialDialog's list; the assertion lists the items on a miss.
     */
    private static void choose(MaterialDialog d, String item) {
        int i = d.getItems().indexOf(item);
        assertTrue(item + " in " + d.getItems(), i >= 0);
        // Idles first so the dialog's RecyclerView has laid out the row; otherwise
        // findViewHolderForAdapterPosition would return null.
        Flow.idle(200);
        d.getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    private static String error(View root, int id) {
        // String.valueOf turns "no error set" into "null", so that comparisons against a message
        // fail clearly.
        return String.valueOf(((TextView) root.findViewById(id)).getError());
    }

    /** The store server's answer to one of the app's seller calls, as the app would ask it. */
}
