/*
 * The tests drive Facebook and Google sign-up up to the app's mobile dialog and its verification
 * screen. The correct code is read from the "code" extra of the verification screen's intent, and
 * the stored user is then checked in DBConHelper. Private fields of the activity, its
 * CallbackManager and its progress dialogs are read through AccountTest.field. Phone numbers are
 * built from the clock, so each run registers a user the server has not yet seen.
 */
package com.ixlerel.action.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ixlerel.action.mobile.utils.DBConHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Facebook and Google sign-in with the real SDKs. Their sign-in services can't be reached, so the test gives their
 * answer: for Facebook the LoginResult the SDK hands to the callback the app registered on its LoginButton (the
 * me-request then goes to graph.facebook.com, served by the store server), for Google the result intent of its
 * sign-in activity. From there the app's own code runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Test
    @Config(shadows = GraphConnection.class)
    public void facebookSignUpFinishesAfterAWrongCodeAndStoresTheNewUser() throws Exception {
        // The token carries the same two permissions as the LoginResult. It is installed as the
        // current token before the callback runs, as after a real log-in.
        LoginActivity login = loginScreen();
        Set<String> granted = new HashSet<>(Arrays.asList("public_profile", "email"));
        AccessToken token = new AccessToken("EAAnourfares", FacebookSdk.getApplicationId(), "10155500000000008", granted,
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        facebookCallback(login).onSuccess(new LoginResult(token, granted, new HashSet<>()));
        String phone = phone("7957");
        Activity verify = enterMobile(phone);
        // A wrong code ("0000") must bring the vif_invalid alert; the right code comes next.
        type(verify, "0000");
        assertEquals(verify.getString(R.string.vif_invalid), AccountTest.alertOnClick(AccountTest.vifButton(verify), 1000));
        type(verify, verify.getIntent().getStringExtra("code"));
        AccountTest.vifButton(verify).performClick();
        // The first Flow.next waits for the screen in between; the second waits for the main
        // screen.
        Flow.next(3000);
        MainActivity main = (MainActivity) Flow.next(10000);
        Map user = new DBConHelper(main).getUser();
        // The mobile is stored with the 962 prefix that enterMobile typed.
        assertEquals("Nour Fares|nour.fares@example.com|962" + phone,
                user.get("username") + "|" + user.get("email") + "|" + user.get("mobile"));
    }

    @Test
    public void googleSignUpStoresTheNewUserWithItsMobile() throws Exception {
        LoginActivity login = loginScreen();
        ((ViewGroup) login.findViewById(R.id.googleLogin)).getChildAt(0).performClick();
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String phone = phone("7956");
        // Builds the account from JSON. The expirationTime is one hour from now, in seconds.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "11700" + phone)
                .put("email", "g" + phone + "@example.com").put("displayName", "Rami").put("givenName", "Rami")
                .put("familyName", "Nimer").put("obfuscatedIdentifier", "g" + phone)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray().put("email").put("profile")).toString());
        // The account is delivered in the "googleSignInAccount" extra of a RESULT_OK answer to the
        // sign-in intent.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        Activity verify = enterMobile(phone);
        type(verify, verify.getIntent().getStringExtra("code"));
        AccountTest.vifButton(verify).performClick();
        Flow.next(3000);
        MainActivity main = (MainActivity) Flow.next(10000);
        Map user = new DBConHelper(main).getUser();
        assertEquals("Rami Nimer|g" + phone + "@example.com|962" + phone,
                user.get("username") + "|" + user.get("email") + "|" + user.get("mobile"));
    }

    @Test
    public void facebookSignInHidesItsProgressWhenTheServerRefusesOrCannotBeReached() {
        Flow.main();
        HashMap<String, String> face = new HashMap<>();
        // Empty account details make the server refuse the sign-in, so the login_invalid toast is
        // expected.
        for (String key : new String[] {"id", "name", "email", "first_name", "mobile"}) face.put(key, ""); // no account details
        Bundle data = new Bundle();
        data.putSerializable("FaceData", face);
        Intent signIn = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isReg", 1)
                .putExtra("login", "Facebook").putExtra("FaceData", data);
        // LoginActivity is launched directly with isReg=1, login "Facebook" and the data bundle,
        // skipping the SDK.
        Activity refused = Flow.launch(signIn);
        assertTrue(Flow.waitFor(() -> refused.getString(R.string.login_invalid).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(progress(refused));
        // The same launch offline must show neterr_msg instead. In both cases, no progress dialog
        // may remain showing.
        Flow.offline(() -> {
            Activity offline = Flow.launch(signIn);
            assertTrue(Flow.waitFor(() -> offline.getString(R.string.neterr_msg).equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(progress(offline));
        });
    }

    @Test
    public void theFacebookVerificationPresenterAsksForTheCodeWhichLeadsToTheFacebookSignUp() {
        LoginActivity login = loginScreen();
        HashMap<String, String> face = new HashMap<>();
        face.put("id", "10155500000000009");
        // The presenter is called directly, with a null view.
        new VarificationFBPresenter(null).vifReq(login, phone("7958"), face);
        Activity verify = Flow.next(10000);
        // The toast must not reveal the verification code.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains(verify.getIntent().getStringExtra("code")));
        type(verify, verify.getIntent().getStringExtra("code"));
        AccountTest.vifButton(verify).performClick();
        Intent signUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Facebook", signUp.getStringExtra("login"));
        // The FaceData map reaches the sign-up screen unchanged.
        assertEquals(face, signUp.getBundleExtra("FaceData").getSerializable("FaceData"));
    }

    /** Whether either of the log-in screen's progress dialogs still shows. */
    private static boolean progress(Activity login) {
        try {
            // Both progress dialog fields are checked.
            return ((Dialog) AccountTest.field(login, "pDialog")).isShowing() || ((Dialog) AccountTest.field(login, "pDialog1")).isShowing();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The SDK opens its Graph connection in chunked streaming mode, which Android's HttpURLConnection ignores for a GET
     * but the JVM's refuses ("cannot write to a URLConnection if doOutput=false"); the same connection without it.
     */
    @Implements(value = GraphRequest.class, isInAndroidSdk = false)
    public static class GraphConnection {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            // A connection without chunked mode, carrying only the SDK's User-Agent and
            // Accept-Language headers.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return connection;
        }
    }

    private static LoginActivity loginScreen() {
        return (LoginActivity) AccountTest.openFromDrawer(Flow.main(), R.id.nav_profile);
    }

    private static String phone(String prefix) {
        // For example, a clock of 1234567890123 ms gives 123456789012 % 100000 = 89012, so prefix
        // 7957 yields 795789012.
        return String.format("%s%05d", prefix, System.currentTimeMillis() / 10 % 100000);
    }

    /** The FacebookCallback the app registered on its LoginButton, as the SDK's CallbackManager holds it. */
    private static FacebookCallback<LoginResult> facebookCallback(LoginActivity login) throws Exception {
        // The CallbackManager keeps its callbacks keyed by request code; the login entry is keyed
        // by the Login offset's code.
        Map<Integer, Object> callbacks = AccountTest.field(AccountTest.field(login, "callbackManager"), "callbacks");
        return AccountTest.field(callbacks.get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()), "val$callback");
    }

    /** Types the mobile (962 and the number) into the app's mobile dialog and confirms; returns the verification screen. */
    private static Activity enterMobile(String phone) {
        MaterialDialog[] input = new MaterialDialog[1];
        assertTrue("no mobile dialog", Flow.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The assignment inside the condition keeps the latest dialog; only a dialog with an
            // input field counts.
            return d instanceof MaterialDialog && (input[0] = (MaterialDialog) d).getInputEditText() != null;
        }, 10000));
        input[0].getInputEditText().setText("962" + phone);
        // The positive button sends the number and opens the verification screen, which Flow.next
        // waits for up to 10 s.
        input[0].getActionButton(DialogAction.POSITIVE).performClick();
        return Flow.next(10000);
    }

    private static void type(Activity verify, String code) {
        ((EditText) verify.findViewById(R.id.phoneEditText)).setText(code);
    }
}
