/*
 * Builds the user's profile screen: a header with name, email and optional Facebook picture, a
 * list of entries from the proflist string array, and wallet and points labels that are filled in
 * by two Volley requests. onCreateView reads the toUpdate argument, wires up the views, and
 * mirrors the header gravity for Arabic. It then calls setData, getWallet, getPoint, setClick,
 * setProfileImage and toUpdateFun in that order, inside one try block, so an exception skips every
 * later step. Each request shows its own progress dialog, and the wallet and points labels become
 * visible only after a successful response. Tapping either label replaces the screen with
 * WalletFragment or PointsFragment.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.bumptech.glide.Glide;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.profileAdapter;
import com.ixlerel.action.mobile.item.profileItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    private TextView name;
    private TextView title;

    private RecyclerView recProfile;

    private profileAdapter prfAdp;
    private List<profileItem> profData;

    private CircleImageView profileCircleImage;

    private TextView barTitle;

    private DrawerLayout drawer;

    private String[] dataArr;

    private DBConHelper db;

    private LinearLayout linerLft,linerRit;

    /**
     * When true, the profile list is told to update, and toUpdateFun moves straight on to
     * UserDataFragment.
     */
    private  Boolean toUpdate;

    private SweetAlertDialog pDialog;
    private SweetAlertDialog pDialog1;
    private StringRequest walletReq;
    private StringRequest pointReq;
    private String getWalletURl = "https://portal.example/index.php/en/appdata/member/viewprofile";
    private String getPointURL = "https://portal.example/api/api.php?type=api&action=getPoints&token_id=TOKEN_ID";
    private TextView prfWallet,prfPoint;
    private String url,url1;
    private String walletAmount;

    private static final String REQUEST_TAG = "PROFLEFRAGMENT";
    private static final String TAG =  "PROFILEFRAG";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_profile,container,false);

        // The default is set before the read because getArguments() can return null. The resulting
        // exception is caught, which leaves false.
        toUpdate = false;

        try {
            toUpdate = getArguments().getBoolean("toUpdate");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // The drawer and the toolbar title belong to the host activity, so this fragment needs an
        // activity that has drawer_layout and barTitle.
        drawer = getActivity().findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        name = convertView.findViewById(R.id.profileHeadNmae);
        title = convertView.findViewById(R.id.profileHeadTitle);
        recProfile = convertView.findViewById(R.id.recProfile);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),1);
        recProfile.setLayoutManager(gridLayoutManager);

        RecyclerViewHeader header = convertView.findViewById(R.id.itemProfHeader);
        header.attachTo(recProfile);

        prfWallet = convertView.findViewById(R.id.prfWallet);
        prfPoint = convertView.findViewById(R.id.prfPoint);

        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_profile));
        functions.setTitleSize(getActivity(),barTitle);

        try {
            profileCircleImage = convertView.findViewById(R.id.profileCircleImage);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        profData = new ArrayList<profileItem>();
        dataArr = getActivity().getResources().getStringArray(R.array.proflist);

        db = new DBConHelper(getActivity());

        linerLft = convertView.findViewById(R.id.linerLft);
        linerRit = convertView.findViewById(R.id.linerRit);

        // For Arabic the left and right header columns swap their gravity, so the text aligns
        // toward the reading direction.
        if(db.getLang().get("lang_name").equals("ar"))
        {
            linerLft.setGravity(Gravity.RIGHT);
            linerRit.setGravity(Gravity.LEFT);
        }

        try {
            setData();
            getWallet();
            getPoint();
            setClick();
            setProfileImage();
            toUpdateFun();
        }catch (Exception e)
        {
            e.printStackTrace();
        }



        return convertView;
    }

    /**
     * The argument is reset to false before navigating. When the user comes back through the back
     * stack, the recreated view reads false and does not redirect again.
     */
    void toUpdateFun()
    {
        try{

            if (toUpdate)
            {
                getArguments().putBoolean("toUpdate", false);
                UserDataFragment userDataFragment = new UserDataFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, userDataFragment);
                fragmentTransaction.addToBackStack("UserData121");
                fragmentTransaction.commit();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Calls db.getUser() three times and expects it to hold "username" and "email". Each
     * profileItem carries one label from the proflist array, in array order.
     */
    public void setData()
    {
        Log.i(TAG, db.getUser().toString());
        name.setText(db.getUser().get("username").toString());
        title.setText(db.getUser().get("email").toString());

        for(int i=0;i<dataArr.length;i++)
        {
            profData.add(new profileItem(dataArr[i]));
        }
        prfAdp = new profileAdapter(getActivity(),profData,toUpdate);
        recProfile.setAdapter(prfAdp);

    }

    /**
     * Appends customer_id as a query parameter and posts to the profile endpoint. Only a response
     * whose "success" is 1 changes the wallet label.
     */
    void getWallet()
    {
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));

        try {
            pDialog.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        url = getWalletURl + "?customer_id=" +  db.getUser().get("customer_id");
        // the request goes to the URL with "en" swapped for the user's language
        walletReq = new StringRequest(Request.Method.POST,
                url.replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment has been detached. Returning
                        // early avoids calling getString on a fragment that has no activity.
                        if (getActivity() == null) return;

                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("success") == 1)
                            {
                                String creditValue = obj.getJSONObject("profileDetails").getString("credit_value");
                                // Drops the last two characters of credit_value, so "1234" becomes
                                // "12". The label then reads the profile_wallet text, a space,
                                // that amount and the currency string.
                                walletAmount = creditValue.substring(0, creditValue.length() - 2);
                                Log.i("walletAmount",walletAmount);
                                prfWallet.setText(ProfileFragment.this.getString(R.string.profile_wallet) + " " + walletAmount + ProfileFragment.this.getString(R.string.grid_price_currency) );
                                prfWallet.setVisibility(View.VISIBLE);
                            }
                            // The dialog is hidden even when success is not 1, but a JSONException
                            // skips this call and leaves the dialog showing.
                            pDialog.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.hide();

                    }
                }
        );
        AppSingleton.getInstance(getActivity()).addToRequestQueue(walletReq,REQUEST_TAG);
    }

    /**
     * customer_id and the fixed token_id both travel in the query string. Status "200" means
     * success here, unlike the wallet endpoint, which uses success == 1.
     */
    void getPoint()
    {



        url1 = getPointURL + "&user_id=" + db.getUser().get("customer_id");
        pointReq = new StringRequest(Request.Method.POST, url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        String status = null;
                        try {
                                Log.i(TAG,"1");
                                JSONObject obj = new JSONObject(response);

                                Log.i(TAG,"2");
                                status = obj.getString("status");
                                if (status.equals("200"))
                                {

                                    Log.i(TAG,"3");
                                    JSONArray jsonArray = obj.getJSONArray("dataObject");
                                    Log.i(TAG,"4");
                                    // Each element overwrites the label, so with several entries
                                    // only the last entry's points are shown.
                                    for(int i=0;i<jsonArray.length();i++) {
                                        Log.i(TAG,"5");
                                        prfPoint.setVisibility(View.VISIBLE);
                                        prfPoint.setText(ProfileFragment.this.getString(R.string.profile_point) + " " + jsonArray.getJSONObject(i).getString("points"));
                                        pDialog1.hide();
                                    }
                                }
                                // Also hides the dialog when the status is not "200". Calling hide
                                // again after the loop does no harm.
                                pDialog1.hide();




                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog1.hide();

                    }
                }
        );
        // pDialog1 is created before the request is queued because both listeners read this field
        // when the response arrives.
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));

        try {
            pDialog1.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        AppSingleton.getInstance(getActivity()).addToRequestQueue(pointReq,REQUEST_TAG);
    }

    void setClick()
    {
        prfWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes the label's full displayed text, including its prefix and currency, and
                // not the bare walletAmount.
                bundle.putString("wallet",prfWallet.getText().toString());
                WalletFragment walletFragment = new WalletFragment();
                walletFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, walletFragment);
                fragmentTransaction.addToBackStack("Wallet1");
                fragmentTransaction.commit();
            }
        });

        prfPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    PointsFragment pointsFragment = new PointsFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, pointsFragment);
                    fragmentTransaction.addToBackStack("pointss12");
                    fragmentTransaction.commit();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }


    void setProfileImage()
    {
        try {
            // "0" means there is no Facebook image id. Any other value loads the large public
            // picture from graph.facebook.com into the circular header image.
            if(!functions.getFB_ProfImageId(getActivity()).equals("0"))
            {
                Glide.with(getActivity()).load( "http://graph.facebook.com/" + functions.getFB_ProfImageId(getActivity()) + "/picture?type=large" ).into(profileCircleImage);
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
