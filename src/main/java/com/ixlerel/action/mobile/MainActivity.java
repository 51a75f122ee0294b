/*
 * Hosts the app's one content area, R.id.fragment_cont, and swaps screens into it from the
 * navigation drawer, the toolbar buttons and the launch intent's extras. onCreate first applies
 * the stored language, or saves the device language, before it inflates the layout. It then
 * commits the first screen, wires the drawer and calls ntfDetect, which can open a competition,
 * survey, profile or news screen or an advertisement dialog. onCreateOptionsMenu binds the toolbar
 * and drawer-header views and sets their clicks. Whether a user record exists in the local
 * DBConHelper decides whether a gated screen opens or LoginActivity starts, and getUserData
 * fetches the cart count for the badge.
 */
package com.ixlerel.action.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mastercard.gateway.android.sdk.Gateway;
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
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.CustomAdvertisementDialog;
import com.ixlerel.action.mobile.utils.CustomAdvertisementDialogCallback;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling drawer item clicks, the activity is the Google API client's connection and
 * failure listener; those three callbacks are empty, so a failed or suspended connection has no
 * effect here.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener , GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks
{
    /**
     * Log tag for the stored language and user maps and for the cart request URL.
     */
    public static final String TAG = "SLID";
    /**
     * holderView and contentView are looked up in onCreate; toolbar and navigationView are set
     * there and then used by the drawer listener and the menu setup.
     */
    Toolbar toolbar = null; NavigationView navigationView = null; View holderView; View contentView;
    /**
     * Progress dialog built in onCreate on the application context; getUserData hides it once a
     * cart response has been parsed.
     */
    private SweetAlertDialog pDialog;
    /**
     * Local store for the signed-in user and the chosen language. It is re-created several times
     * in onCreate, and the last instance is the one the listeners read.
     */
    private DBConHelper db;
    /**
     * These header and toolbar views stay null until onCreateOptionsMenu finds them, so code that
     * touches them must run after the menu is created.
     */
    private EditText serEText;
    private ImageButton wishBtn, serBtn, cartBtn;
    private TextView cartCount, userName, userEmail;
    private RelativeLayout cartRoot;
    /**
     * Reused for each launch of LoginActivity, and for restarting this activity on log out.
     */
    private Intent loginIntent, mainActivity;
    /**
     * The last cart URL built by getUserData, with customer_id and email appended.
     */
    private String url;
    private ImageView imageCarCountBack;
    /**
     * Base cart endpoint. Its "/en/" segment is swapped for the stored language code when the
     * request is made.
     */
    private String getCartURL = "https://shop.example/index.php/en/appdata/cart/getcart/";
    /**
     * Tag that groups this activity's requests in the shared Volley queue.
     */
    private static final String REQUEST_TAG = "MAINREQ";
    private StringRequest strReq;
    private TableLayout prfTable;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Emptied together with the "GoogleImg" preferences when the user signs out of Google.
     */
    private String GoogleImg = "";
    /**
     * Set from the "b_notification" launch extra. When true, onCreate opens CompetitionsFragment
     * as the first screen instead of HomeFragment.
     */
    private boolean b_notification = false;
    /**
     * Exit guard for back presses at an empty back stack. It is 0 until the first such press shows
     * the exit dialog and sets it to 1; after that, any later press at the root leaves through
     * super.onBackPressed. It is set back to 0 only in onCreate.
     */
    private int exInt;
    /**
     * Competition id from the launch extras, passed as "compId" to the first CompetitionsFragment.
     */
    private String compId = "";

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gateway gateway = new Gateway();
        gateway.setMerchantId("YOUR_MERCHANT_ID");
        gateway.setRegion(Gateway.Region.ASIA_PACIFIC);

        // Sign-in options that ask for the user's email plus the plus.login scope; the client
        // below uses them for the sign-in API.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // unresolved connection failures to onConnectionFailed. onStart also calls connect, and
        // signOutGPlusFromDifferentActivity needs the client to be connected.
        mGoogleApiClient = new GoogleApiClient.Builder(this.getApplicationContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .enableAutoManage(this,this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        db = new DBConHelper(this);
        // Logs the stored language map; an empty map means no language has been chosen yet.
        Log.i(TAG,db.getLang().toString());

        // The networking library must be initialised before any fragment uses it.
        AndroidNetworking.initialize(getApplicationContext());

        db=new DBConHelper(MainActivity.this);
        // On the first run no language row exists, so the device language code (for example "ar"
        // from an Arabic locale) is stored as lang_name and the resources are left as they are. On
        // later runs the stored code is lowercased and applied to the app's resource
        // configuration.
        if (db.getLang().isEmpty()) {
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            keys.add("lang_name");
            values.add(Locale.getDefault().getLanguage());
            db.insertLang(toMap(keys, values));
        } else {

            // The locale change is made before setContentView, so the layout inflated below
            // resolves its strings in the stored language.
            Resources res = getApplicationContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(new Locale(db.getLang().get("lang_name").toString().toLowerCase())); // API 17+ only.
            // Use conf.locale = new Locale(...) if targeting lower versions
            res.updateConfiguration(conf, dm);

        }
        // A fresh activity starts with the exit guard cleared, so the first back press at the root
        // shows the exit dialog again.
        exInt = 0;
        setContentView(R.layout.activity_main);
        db = new DBConHelper(this);
        // Logs the Firebase registration token; an empty string is logged as "null".
        Log.i("token", "" + FirebaseInstanceId.getInstance().getToken());

        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Extras are read only when the "b_notification" key is present. In that case compId
            // is whatever "compId" holds, and may be null.
            if (extras.get("b_notification") != null) {
                b_notification = extras.getBoolean("b_notification");
                compId = extras.getString("compId");
            }
        }

        if (b_notification) {
            // Stores the competition flag in preferences before the competitions screen opens.
            functions.saveComp(MainActivity.this, true);
            // The first screen is committed without addToBackStack, so the back stack is empty
            // here and a back press reaches the exit-dialog branch of onBackPressed.
            CompetitionsFragment CompetitionsFragment = new CompetitionsFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("compId", compId);
            CompetitionsFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment_cont, CompetitionsFragment);
            fragmentTransaction.commit();
        } else {
            HomeFragment homeFg = new HomeFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, homeFg);
            fragmentTransaction.commit();
        }

        // The progress dialog gets a green bar and the loading title; getUserData only ever hides
        // it.
        pDialog = new SweetAlertDialog(getApplicationContext(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);
        // Kept final so the drawer listener can switch its title between log in and log out as the
        // sign-in state changes.
        final MenuItem nav_logout = navigationView.getMenu()
                .findItem(R.id.nav_log_out);

        holderView = findViewById(R.id.holder);
        contentView = findViewById(R.id.content);

        // The toolbar shows the hamburger-to-arrow drawable for the drawer button.
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // A transparent scrim keeps the content undimmed while the drawer is open.
        drawer.setScrimColor(Color.TRANSPARENT);
        // onDrawerSlide fires many times during a single drag. On each call it re-reads the user
        // record, sets the log-in or log-out title and the Auction item's visibility, queues
        // another cart request when a user exists, and refreshes the header's name, email and
        // picture.
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                try {
                    // A user record that is empty means signed out.
                    if (db.getUser().isEmpty()) {

                        nav_logout.setTitle(R.string.slid_log_in);
                        navigationView.getMenu()
                                .findItem(R.id.nav_Auction).setVisible(false);

                        // When signed out, both stored Facebook ids are reset to "0", which the
                        // picture check below reads as "no picture".
                        functions.saveFaceId(MainActivity.this, "0");
                        functions.saveFB_ProfImage(MainActivity.this, "0");

                    } else {
                        nav_logout.setTitle(R.string.slid_log_out);
                        navigationView.getMenu().findItem(R.id.nav_Auction).setVisible(true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!db.getUser().isEmpty()) {
                    getUserData();
                }

                if (!db.getUser().isEmpty()) {
                    // userName and userEmail are bound in onCreateOptionsMenu, so this header
                    // update depends on the menu having been created.
                    userName.setText(db.getUser().get("username").toString());
                    userEmail.setText(db.getUser().get("email").toString());
                }

                try {
                    CircleImageView imageView = findViewById(R.id.profile_image);

                    Log.i("functions.getFaceId", functions.getFaceId(MainActivity.this));

                    // A stored id other than "0" is used to build the public Graph picture URL for
                    // the large image, which Glide loads into the round header image.
                    if (!functions.getFB_ProfImageId(MainActivity.this).equals("0")) {
                        Glide.with(MainActivity.this).load("http://graph.facebook.com/" + functions.getFB_ProfImageId(MainActivity.this) + "/picture?type=large").into(imageView);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });

        // This second toggle is the one added as a listener and synced. syncState makes the
        // toolbar icon match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggl = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View itemView) {
                super.onDrawerClosed(itemView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);


            }

        };
        drawer.addDrawerListener(drawerToggl);
        drawerToggl.syncState();

        // Drawer item taps go to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);


        // Sets the starting log-in or log-out title once at launch. Here the Auction item is only
        // hidden in the signed-out branch, and the drawer listener later shows it again for a
        // signed-in user.
        try {
            if (db.getUser().isEmpty()) {
                nav_logout.setTitle(R.string.slid_log_in);
                navigationView.getMenu()
                        .findItem(R.id.nav_Auction).setVisible(false);

                functions.saveFaceId(MainActivity.this, "0");
                functions.saveFB_ProfImage(MainActivity.this, "0");
            } else {
                nav_logout.setTitle(R.string.slid_log_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the first screen is committed. A notification screen therefore replaces it
        // and is pushed on the back stack, and a back press returns to the first screen.
        ntfDetect();

    }

    /**
     * Order of handling: an open drawer is closed first; otherwise a non-empty back stack is
     * popped by super; at an empty stack, the first press shows the exit dialog and a later press
     * leaves the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

                if (exInt == 0) {
                    exInt = 1;

                    // The dialog's OK action is empty, so OK only dismisses it. What counts is
                    // that exInt is now 1, which lets the next root back press leave.
                    new MaterialDialog.Builder(this)
                            .title(R.string.alert)
                            .content(R.string.exit_msg)
                            .contentColor(ContextCompat.getColor(this, R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(this, R.color.white))
                            .backgroundColor(ContextCompat.getColor(this, R.color.white))
                            .cancelable(true)
                            .positiveText(R.string.dialog_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();

                } else {


                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The toolbar and drawer-header views are found through the activity here, not through the
     * menu, and their click handlers are wired in this method. Returning false means the inflated
     * options menu is not displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        userName = findViewById(R.id.username);
        userEmail = findViewById(R.id.email);

        cartCount = findViewById(R.id.cart_count);
        cartRoot = findViewById(R.id.cart_root);
        cartBtn = findViewById(R.id.cart_btn);

        serBtn = findViewById(R.id.serBtn);
        serEText = findViewById(R.id.serEText);
        wishBtn = findViewById(R.id.wishBtn);

        imageCarCountBack = findViewById(R.id.imageCarCountBack);

        // The keyboard's Done action fires the search button. Returning false lets the default
        // editor handling go on.
        serEText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    serBtn.performClick();
                }
                return false;
            }
        });

        serBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty query only shows an alert. Otherwise the text goes to SearchFragment as
                // "serText", and the field is cleared after the bundle has captured it.
                if (serEText.getText().toString().equals(""))
                    new MaterialDialog.Builder(MainActivity.this)
                            .title(R.string.alert)
                            .content(R.string.ser_text_msg)
                            .contentColor(ContextCompat.getColor(MainActivity.this, R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(MainActivity.this, R.color.white))
                            .backgroundColor(ContextCompat.getColor(MainActivity.this, R.color.white))
                            .cancelable(true)
                            .positiveText(R.string.dialog_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("serText", serEText.getText().toString());

                    serEText.setText("");



                    SearchFragment searchFragment = new SearchFragment();
                    searchFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, searchFragment);
                    fragmentTransaction.addToBackStack("backStack1");
                    fragmentTransaction.commit();
                }
            }
        });
        // The cart button and the cart badge area, cartRoot, both open a new CartFragment on the
        // back stack. Without a user, each only shows the sign-in alert.
        cartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (db.getUser().isEmpty()) {
                    new MaterialDialog.Builder(MainActivity.this)
                            .title(R.string.alert)
                            .content(R.string.sign_in_msg)
                            .contentColor(ContextCompat.getColor(MainActivity.this, R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(MainActivity.this, R.color.white))
                            .backgroundColor(ContextCompat.getColor(MainActivity.this, R.color.white))
                            .cancelable(true)
                            .positiveText(R.string.dialog_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();
                } else {

                    CartFragment cartFragment = new CartFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, cartFragment);
                    fragmentTransaction.addToBackStack("backStack2");
                    fragmentTransaction.commit();
                }
            }
        });

        // The wish-list alert for a signed-out user offers OK, which starts LoginActivity with
        // FragName "MainActivity", and Cancel, which does nothing.
        wishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (db.getUser().isEmpty()) {
                    new MaterialDialog.Builder(MainActivity.this)
                            .title(R.string.alert)
                            .content(R.string.sign_in_msg)
                            .contentColor(ContextCompat.getColor(MainActivity.this, R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(MainActivity.this, R.color.white))
                            .backgroundColor(ContextCompat.getColor(MainActivity.this, R.color.white))
                            .cancelable(true)
                            .positiveText(R.string.dialog_ok)
                            .negativeText(R.string.dialog_cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                                    intent.putExtra("FragName","MainActivity");
                                    startActivity(intent);

                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();
                } else {

                    WishFragment wishFragment = new WishFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, wishFragment);
                    fragmentTransaction.addToBackStack("backStack3");
                    fragmentTransaction.commit();
                }
            }
        });

        cartRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (db.getUser().isEmpty()) {
                    new MaterialDialog.Builder(MainActivity.this)
                            .title(R.string.alert)
                            .content(R.string.sign_in_msg)
                            .contentColor(ContextCompat.getColor(MainActivity.this, R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(MainActivity.this, R.color.white))
                            .backgroundColor(ContextCompat.getColor(MainActivity.this, R.color.white))
                            .cancelable(true)
                            .positiveText(R.string.dialog_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();
                } else {

                    CartFragment cartFragment = new CartFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, cartFragment);
                    fragmentTransaction.addToBackStack("backStack4");
                    fragmentTransaction.commit();
                }
            }
        });


        // The badge starts hidden when the text is "0". Otherwise both the count and its
        // background are shown. getUserData later makes the count visible when the cart response
        // lists products.
        if (cartCount.getText().toString().equals("0")) {
            cartCount.setVisibility(View.INVISIBLE);
        } else {

            cartCount.setVisibility(View.VISIBLE);
            imageCarCountBack.setVisibility(View.VISIBLE);

        }


        // With a user present, the cart count is fetched and the header shows the stored username
        // and email.
        if (!db.getUser().isEmpty()) {
            getUserData();
        }

        if (!db.getUser().isEmpty()) {
            userName.setText(db.getUser().get("username").toString());
            userEmail.setText(db.getUser().get("email").toString());
        }

        try{
            CircleImageView imageView = findViewById(R.id.profile_image);

            Log.i("functions.getFaceId", functions.getFaceId(MainActivity.this));

            // "0" means no Facebook picture id is stored; any other id loads the large Graph
            // picture into the header image.
            if(!functions.getFB_ProfImageId(this).equals("0"))
                Glide.with(this).load("http://graph.facebook.com/"+functions.getFB_ProfImageId(this)+"/picture?type=large").into(imageView);


        }catch (Exception e) {
            e.printStackTrace();
        }
        // Tapping the header's profile table opens ProfileFragment for a signed-in user, or
        // LoginActivity when no user record exists.
        prfTable = findViewById(R.id.profileTable);
        prfTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!db.getUser().isEmpty()) {
                    ProfileFragment profileFragment = new ProfileFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, profileFragment);
                    fragmentTransaction.addToBackStack("profileFg");
                    fragmentTransaction.commit();
                } else {
                    loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                }
            }
        });

        // Returns false even though the menu was inflated; the method is used here mainly to bind
        // and wire the views.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings action is consumed with no further effect.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each branch puts a new fragment instance into fragment_cont and pushes it on the back stack
     * under its own name. Competitions, survey, profile and add-advertisement start LoginActivity
     * when no user is stored. The drawer is closed after any item, and returning true marks the
     * item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            HomeFragment homeFg = new HomeFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, homeFg);
            fragmentTransaction.addToBackStack("HOME");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_offers) {
            OffersFragment offersFragment = new OffersFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, offersFragment);
            fragmentTransaction.addToBackStack("OFFER");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_categories) {
            CategoriesFragment categFrg = new CategoriesFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, categFrg);
            fragmentTransaction.addToBackStack("CATIGORI");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_competitions) {
            Log.i(TAG, db.getUser().toString());
            // Competitions need a stored user; otherwise the login screen opens.
            if (db.getUser().isEmpty()) {
                loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            } else {
                CompetitionsFragment compFrg = new CompetitionsFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, compFrg);
                fragmentTransaction.addToBackStack("COMP");
                fragmentTransaction.commit();
            }
        } else if (id == R.id.nav_Auction) {
            // Auction is not gated here; the drawer listener hides this item while signed out.
            AuctionFragment auctionFragment = new AuctionFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, auctionFragment);
            fragmentTransaction.addToBackStack("Auctionasd");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_follow) {
            FollowFragment followFrg = new FollowFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, followFrg);
            fragmentTransaction.addToBackStack("FOLLOW");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_setting) {
            SettingFragment setFrg = new SettingFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, setFrg);
            fragmentTransaction.addToBackStack("SETTINGS");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_log_out) {
            // Log out on a signed-out state acts as log in. Otherwise it ends the Facebook session
            // if one exists and resets the stored ids to "0".
            if (db.getUser().isEmpty()) {
                loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            } else {


                if (AccessToken.getCurrentAccessToken() != null) {

                    LoginManager.getInstance().logOut();
                    functions.saveFaceId(this, "0");
                    functions.saveFB_ProfImage(this, "0");

                }

                // Deletes the local database file, then starts a new MainActivity and finishes
                // this one. The new instance runs onCreate from the start and sets up its drawer
                // and screens again.
                deleteDatabase("actionData.db");

                mainActivity = new Intent(MainActivity.this, MainActivity.class);
                startActivity(mainActivity);
                finish();
            }

            // Runs in both branches; it only does something when the Google client is connected.
            signOutGPlusFromDifferentActivity();

        } else if (id == R.id.nav_survey) {
            if (db.getUser().isEmpty()) {
                loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            } else {
                SurveyFragment servFrg = new SurveyFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, servFrg);
                fragmentTransaction.addToBackStack("SERVAY");
                fragmentTransaction.commit();
            }
        } else if (id == R.id.nav_about_us) {

            try {
                AboutUsFragment aboutUsFragment = new AboutUsFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, aboutUsFragment);
                fragmentTransaction.addToBackStack("AboutUsFragment12");
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.nav_profile) {

            if (!db.getUser().isEmpty()) {
                ProfileFragment profileFragment = new ProfileFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, profileFragment);
                fragmentTransaction.addToBackStack("profileFgasd");
                fragmentTransaction.commit();
            } else {
                loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            }
        } else if (id == R.id.nav_add_adv) {
            try {

                if (!db.getUser().isEmpty()) {
                    AddAdvFragment addAdvFragment = new AddAdvFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, addAdvFragment);
                    // This entry uses the same back-stack name as the profile entry, so popping by
                    // that name would act on the most recent of the two.
                    fragmentTransaction.addToBackStack("profileFgasd");
                    fragmentTransaction.commit();
                } else {
                    loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(id == R.id.nav_qr_code)
        {
            try{
                QRCodeFragment qrCodeFragment = new QRCodeFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, qrCodeFragment);
                fragmentTransaction.addToBackStack("QRCodeFgasd");
                fragmentTransaction.commit();

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if(id == R.id.nav_news)
        {
            try {
                NewsListFragment newsListFragment = new NewsListFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, newsListFragment);
                fragmentTransaction.addToBackStack("NewsListFragment");
                fragmentTransaction.commit();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Closing the drawer here applies to every item, including log out, which has already
        // called finish.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the cart URL from the stored customer_id and email, then sends it as a POST with the
     * "/en/" segment replaced by the stored language, so lang_name "ar" turns ".../en/appdata/..."
     * into ".../ar/appdata/...". It is called from onCreateOptionsMenu and on each drawer slide
     * while a user exists, and assumes both fields are present in the user map.
     */
    public void getUserData() {
        url = getCartURL +
                "?customer_id=" + db.getUser().get("customer_id").toString() +
                "&email=" + db.getUser().get("email").toString();

        Log.i(TAG, url);

        try {
            // Swap the language path segment for the stored language
            strReq = new StringRequest(Request.Method.POST,
                    url.replace("/en/", "/" + new DBConHelper(MainActivity.this).getLang().get("lang_name").toString() + "/"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        JSONObject resposeJson = new JSONObject(response);
                        Log.i(TAG, resposeJson.toString());
                        // A missing "success" key makes getInt throw a JSONException, which is
                        // caught below and leaves the badge and dialog as they were.
                        if (resposeJson.getInt("success") == 1) {
                            JSONArray cartProducts = resposeJson.getJSONArray("CartProduct");

                            // Only the first product object's items_count is shown; an empty array
                            // leaves the badge text and visibility unchanged.
                            if (cartProducts.length() > 0) {

                                cartCount.setVisibility(View.VISIBLE);
                                cartCount.setText(cartProducts.getJSONObject(0).getString("items_count").toString());

                            }
                        }
                        // The dialog is hidden once parsing gets this far, whether or not success
                        // was 1.
                        pDialog.hide();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network and server errors are ignored, so the badge keeps its last value.
                @Override
                public void onErrorResponse(VolleyError volleyError) {


                }
            });

            // Queued on the app-wide request queue under REQUEST_TAG. Any exception while building
            // or queuing the request is swallowed.
            AppSingleton.getInstance(MainActivity.this.getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {

        }

    }

    /**
     * Pairs keys.get(i) with values.get(i) by index. values must be at least as long as keys, or
     * get throws IndexOutOfBoundsException. A repeated key keeps its last value, and the raw Map
     * is what DBConHelper.insertLang receives.
     */
    private Map toMap(List<String> keys, List<String> values) {
        Map map = new HashMap();
        for (int i = 0; i < keys.size(); i++) {
            map.put(keys.get(i).toString(), values.get(i).toString());
        }
        return map;
    }

    /**
     * Routes a notification launch by its "MessageType" extra. "2" and "5" open
     * CompetitionsFragment with MessageType and id, "3" opens SurveyFragment, "4" opens
     * ProfileFragment with id and text, and "6" opens NewsListFragment. Missing extras or a
     * missing MessageType make equals throw, which the outer catch swallows before the product
     * check below runs. Types "2", "3", "4" and "6" act only when a user record exists.
     */
    void ntfDetect()
    {
        try {
            if (getIntent().getExtras().getString("MessageType").equals("5")) {

                try {
                    if (db.getUser().isEmpty()) {

                        Bundle bundle = new Bundle();
                        bundle.putString("MessageType", getIntent().getExtras().getString("MessageType"));
                        bundle.putString("id", getIntent().getExtras().getString("id"));

                        CompetitionsFragment CompetitionsFragment = new CompetitionsFragment();
                        CompetitionsFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, CompetitionsFragment);
                        fragmentTransaction.addToBackStack("COMP124");
                        fragmentTransaction.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (getIntent().getExtras().getString("MessageType").equals("2")) {

                try {
                    if (!db.getUser().isEmpty()) {

                        Bundle bundle = new Bundle();
                        // Stores the competition flag before opening the screen, as onCreate does
                        // for b_notification.
                        functions.saveComp(MainActivity.this,true);
                        bundle.putString("MessageType", getIntent().getExtras().getString("MessageType"));
                        bundle.putString("id", getIntent().getExtras().getString("id"));

                        CompetitionsFragment CompetitionsFragment = new CompetitionsFragment();
                        CompetitionsFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, CompetitionsFragment);
                        fragmentTransaction.addToBackStack("COMP12345");
                        fragmentTransaction.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (getIntent().getExtras().getString("MessageType").equals("3")) {

                try {

                    if (!db.getUser().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("MessageType", getIntent().getExtras().getString("MessageType"));
                        SurveyFragment servFrg = new SurveyFragment();
                        servFrg.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, servFrg);
                        fragmentTransaction.addToBackStack("COMP123415");
                        fragmentTransaction.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getIntent().getExtras().getString("MessageType").equals("4")) {

                try {

                    if (!db.getUser().isEmpty()) {

                        Bundle bundle = new Bundle();
                        bundle.putString("MessageType", getIntent().getExtras().getString("MessageType"));
                        bundle.putString("id", getIntent().getExtras().getString("id"));
                        bundle.putString("text", getIntent().getExtras().getString("text"));
                        ProfileFragment profileFragment = new ProfileFragment();
                        profileFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, profileFragment);
                        fragmentTransaction.addToBackStack("COMP12213");
                        fragmentTransaction.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (getIntent().getExtras().getString("MessageType").equals("6")) {

                try {

                    if (!db.getUser().isEmpty()) {

                        Bundle bundle = new Bundle();
                        bundle.putString("MessageType", getIntent().getExtras().getString("MessageType"));
                        bundle.putString("id", getIntent().getExtras().getString("id"));
                        // The news type also stores the competition flag before opening the news
                        // list.
                        functions.saveComp(MainActivity.this,true);
                        NewsListFragment newsListFragment = new NewsListFragment();
                        newsListFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, newsListFragment);
                        fragmentTransaction.addToBackStack("COMP12213");
                        fragmentTransaction.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try {

            // A "product_id" extra that is present and non-empty opens the advertisement dialog.
            // Without extras or the key, the NullPointerException is caught and nothing is shown.
            Bundle extras = getIntent().getExtras();

            product_id = extras.getString("product_id");
            product_image = extras.getString("product_image");


            if (!product_id.equals(""))
                showImageAdvertismentDialog();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Set by ntfDetect from the launch extras and read later by the advertisement dialog's
     * callback.
     */
    private String product_id;
    private String product_image;
    /**
     * The dialog loads product_image. Its callback parses product_id as an int and opens
     * ItemReviewFragment with it as "itemId"; a non-numeric id throws NumberFormatException, which
     * is caught, and no screen opens.
     */
    private void showImageAdvertismentDialog(){
        try {
            CustomAdvertisementDialog customAdvertisementDialog = new CustomAdvertisementDialog(MainActivity.this, new CustomAdvertisementDialogCallback() {
                @Override
                public void callback() {
                    try {

                        Bundle bundle = new Bundle();
                        bundle.putInt("itemId", Integer.parseInt(product_id));
                        ItemReviewFragment fragment = new ItemReviewFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, fragment);
                        fragmentTransaction.addToBackStack("ItemReview2");
                        fragmentTransaction.commit();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            customAdvertisementDialog.loadImage(product_image);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * After super has written the view and fragment state, the bundle is emptied. A recreated
     * activity therefore restores no fragments, and onCreate's first-screen choice decides what
     * shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        try {
            if(outState!=null)
            {
                outState.clear();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same clearing for the usual save path, so recreation after a rotation or process death
     * starts from onCreate's first screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if(outState!=null)
            {
                outState.clear();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Signs out of Google only while the client is connected, then clears the "GoogleImg"
     * preferences file and the matching field.
     */
    private void signOutGPlusFromDifferentActivity() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            SharedPreferences.Editor editor = getSharedPreferences("GoogleImg", MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
            GoogleImg = "";
        }
    }

    /**
     * The screens ask for permissions through this activity, so the answer comes here and is handed
     * on to the screen shown in fragment_cont, which goes on with its step.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_cont);
        // No fragment exists in fragment_cont before the first commit, so the result is forwarded
        // only when one is found.
        if (shown != null) shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Connects the Google client each time the activity starts, so it can be connected by the time
     * log out is chosen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }
}
