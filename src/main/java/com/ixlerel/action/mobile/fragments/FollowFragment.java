/*
 * Builds a contact and follow screen. Three rows either start a phone call to one of two numbers
 * or open an email chooser, six icons open social profiles in their app or a browser, and an
 * embedded map shows four markers. onCreateView binds the views, starts the MapView and attaches
 * all click listeners. The lifecycle overrides forward each event to the MapView, and onMapReady
 * places the markers once the map has loaded asynchronously.
 */
package com.ixlerel.action.mobile.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.utils.functions;

import java.util.List;

public class FollowFragment extends Fragment implements OnMapReadyCallback {
    // Create Links
    public static String FACEBOOK_URL = "https://www.facebook.com/examplepage";
    public static String FACEBOOK_PAGE_ID = "examplepage";
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private TableRow Liner1, Liner2, Liner3;
    private String TAG = "followUs";
    private MapView mapView;
    private TextView barTitle;
    private GoogleMap mMap;
    private ImageView[] socialArr;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow, container, false);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_follow));
        functions.setTitleSize(getActivity(), barTitle);
        Liner1 = view.findViewById(R.id.Liner1);
        Liner2 = view.findViewById(R.id.Liner2);
        Liner3 = view.findViewById(R.id.Liner3);
        mapView = view.findViewById(R.id.mapView);
        // MapView needs the host's lifecycle events forwarded to it. onResume is called here so
        // the map starts drawing at once, and getMapAsync later calls onMapReady on this fragment.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);
        // The array order matters, because setIcoClick wires listeners by index: 0 Facebook, 1
        // Twitter, 2 Instagram, 3 Snapchat, 4 WhatsApp, 5 YouTube.
        socialArr = new ImageView[6];
        socialArr[0] = view.findViewById(R.id.icoFace);
        socialArr[1] = view.findViewById(R.id.icoTwitter);
        socialArr[2] = view.findViewById(R.id.icoInst);
        socialArr[3] = view.findViewById(R.id.icoSnap);
        socialArr[4] = view.findViewById(R.id.icoWats);
        socialArr[5] = view.findViewById(R.id.icoYoutube);
        setClick();
        setIcoClick();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment itself, and onDestroyView below releases it
        // together with the view that contains it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    void setClick() {
        Liner1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "1");
                // ACTION_CALL dials without confirmation and needs CALL_PHONE. When that
                // permission is missing, the click only requests it; nothing in this class places
                // the call after it is granted, so the user must tap again.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+getString(R.string.follow_us_phn1)));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 50555);
                } else {
                    try{
                        startActivity(intent);
                    }catch(SecurityException | ActivityNotFoundException e){
                        e.printStackTrace();
                    }
                }
            }
        });
        Liner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works the same as the first row but uses the second phone number.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+getString(R.string.follow_us_phn2)));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 50555);
                } else {
                    try{
                        startActivity(intent);
                    }catch(SecurityException | ActivityNotFoundException e){
                        e.printStackTrace();
                    }
                }
            }
        });
        Liner3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.follow_us_mail)});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                // The message/rfc822 type limits the chooser to email apps; the subject and body
                // are sent empty.
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
            }
        });
    }

    void setIcoClick() {
        socialArr[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                    // The address from getFacebookPageURL is an app link when the app is
                    // installed, otherwise a web address.
                    String facebookUrl = getFacebookPageURL(getActivity());
                    facebookIntent.setData(Uri.parse(facebookUrl));
                    startActivity(facebookIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        socialArr[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                String url = "https://twitter.com/examplepage1";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        socialArr[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Uri uri = Uri.parse("http://instagram.com/_u/examplepage");
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    // Restricting the intent to the Instagram package opens the profile in the
                    // app. isIntentAvailable returns false when the app is not installed, and the
                    // profile then opens in any browser instead.
                    likeIng.setPackage("com.instagram.android");
                    if (isIntentAvailable(getActivity(), likeIng)) {
                        startActivity(likeIng);
                    }else {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://instagram.com/examplepage")));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        socialArr[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setSnapChat();
            }
        });
        socialArr[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWts();
            }
        });
        socialArr[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYoutube();
            }
        });
    }
    /**
     * Returns true when at least one activity matches with MATCH_DEFAULT_ONLY, and false on an
     * empty result or any exception.
     */
    private boolean isIntentAvailable(
            Context context, Intent intent) {
        try{
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Shows a title-less dialog with an image. Its show listener resizes the image to its current
     * width while keeping the drawable's aspect ratio.
     */
    void setSnapChat() {
        try{
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            //Layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            //Inflate layout
            View dialogView = inflater.inflate(R.layout.snap_layout, null);
            dialog.setView(dialogView);
            // requestWindowFeature must be called before the dialog is shown, so it comes ahead of
            // show().
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    ImageView imgView = dialog.findViewById(R.id.goProDialogImage);
                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.snapchat);
                    float width = (float) imgView.getWidth();
                    // The height is width × bitmapHeight / bitmapWidth, rounded. For example, a
                    // 600-pixel-wide view with a 400×200 bitmap gets round(600 × 200 / 400) = 300
                    // pixels.
                    imgView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(((width * bitmap.getHeight()) / bitmap.getWidth()))));
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public  String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // If the app is not installed, NameNotFoundException falls through to the web address.
            // Otherwise the version code picks the link format: 3002850 or higher gets the
            // facewebmodal form, and anything lower gets the page-id form.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" +FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    void setWts() {
        try{
        Intent sendIntent = new Intent(Intent.ACTION_MAIN);
        // The ACTION_MAIN set in the constructor is replaced here by ACTION_SEND, so the intent
        // shares plain text.
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
        sendIntent.putExtra("jid", "15555550100" + "@s.whatsapp.net"); //phone number without "+" prefix
        // Limiting the intent to one package means startActivity throws ActivityNotFoundException
        // when that app is absent, and the catch then shows the exception text in a dialog.
        sendIntent.setPackage("com.whatsapp");
        startActivity(sendIntent);
        } catch (Exception e) {
            new MaterialDialog.Builder(getActivity()).title(R.string.alert)
                    .content("Error/n" + e.toString())
                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .cancelable(true)
                    .positiveText(R.string.dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        }
                    })
                    .show();
        }
    }

    void openYoutube() {
        try {
            // The channel address is opened by whichever app handles https links; a failure is
            // only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Four markers share one title, and the camera is centred on a separate point at zoom 11.4
        // rather than on any one marker.
        LatLng action1 = new LatLng(31.956554, 35.856569);
        LatLng action2 = new LatLng(31.950665, 35.916015);
        LatLng action3 = new LatLng(32.019818, 35.868442);
        LatLng action4 = new LatLng(31.978685, 35.983097);
        LatLng mid = new LatLng(31.988964, 35.915251);
        mMap.addMarker(new MarkerOptions().position(action1).title(getString(R.string.center_action)));
        mMap.addMarker(new MarkerOptions().position(action2).title(getString(R.string.center_action)));
        mMap.addMarker(new MarkerOptions().position(action3).title(getString(R.string.center_action)));
        mMap.addMarker(new MarkerOptions().position(action4).title(getString(R.string.center_action)));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mid, 11.4f));
    }
}
