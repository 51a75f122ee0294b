/*
 * Shows the signed-in user's points for each competition as a list. onCreateView inflates the
 * layout and calls getPointsDet, which shows a progress dialog and posts the stored customer_id to
 * the points endpoint. When the response status is "200", each dataObject entry goes into
 * pointsData, and setListData turns those entries into orderItem rows below a header row. Any
 * other status, or a network error, shows the noPoint view instead. The list is filled only from
 * the asynchronous callback, so the view that onCreateView returns starts out empty.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.orderAdapter;
import com.ixlerel.action.mobile.item.orderItem;
import com.ixlerel.action.mobile.item.pointsItem;
import com.ixlerel.action.mobile.utils.DBConHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsFragment extends Fragment {
    private ListView compPointList;
    private orderAdapter ordAdp;

    /**
     * Keys run 0..n-1 in response order because each entry is stored under the current size, which
     * lets setListData read entries back with get(i).
     */
    private SparseArray<pointsItem> pointsData;
    private ArrayList<orderItem> orderData;

    private SweetAlertDialog pDialog;
    private TextView noPoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View convertView = inflater.inflate(R.layout.fragment_points,container,false);

        compPointList = convertView.findViewById(R.id.compPointList);
        noPoint = convertView.findViewById(R.id.noPoint);


        // An exception while building or sending the request is only logged, so the fragment still
        // returns its inflated view.
        try {
            getPointsDet();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return  convertView;
    }

    /**
     * The progress dialog is kept in a field so that both network callbacks can hide it once the
     * request finishes, whether it succeeds or fails.
     */
    private void getPointsDet()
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

        AndroidNetworking.post("https://portal.example/api/api.php?type=api&action=getUserPoints")
                .addBodyParameter("token_id", "TOKEN_ID")
                .addBodyParameter("user_id", new DBConHelper(getActivity()).getUser().get("customer_id").toString())
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        String status = null;

                        try {
                            // The map is recreated on every response, so a repeated call replaces
                            // the earlier results rather than adding to them.
                            pointsData = new SparseArray<pointsItem>();
                            pDialog.hide();

                            status = response.getString("status");
                            // The status is compared as a string. A missing "status" key throws
                            // and is only logged, so neither the list nor noPoint is shown in that
                            // case.
                            if (status.equals("200"))
                            {
                                JSONArray jsonArray = response.getJSONArray("dataObject");
                                int jsonSize = jsonArray.length();

                                try
                                {

                                    for (int i=0;i<jsonSize;i++)
                                    {
                                        // With three entries the keys become 0, 1 and 2. If an
                                        // entry lacks one of the three fields, the exception skips
                                        // the rest of the loop and setListData, so nothing is
                                        // listed.
                                        pointsData.put(pointsData.size(), new pointsItem(
                                                jsonArray.getJSONObject(i).getString("points"),
                                                jsonArray.getJSONObject(i).getString("competition_id"),
                                                jsonArray.getJSONObject(i).getString("competition_name")));
                                    }

                                    setListData();

                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }else
                            {
                                // An empty dataObject under status "200" does not reach this
                                // branch. It produces a list holding only the header row.
                                noPoint.setVisibility(View.VISIBLE);
                            }

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        pDialog.hide();
                        noPoint.setVisibility(View.VISIBLE);

                    }
                });
    }

    /**
     * Row 0 is a header built from string resources, so the list always has pointsData.size() + 1
     * rows. For example, two competitions give three rows.
     */
    private void setListData()
    {
        orderData = new ArrayList<orderItem>();
        orderData.add(new orderItem(getString(R.string.slid_competitions),"","",getString(R.string.points),"https://image.ibb.co/dxcK2v/defimg.jpg"));
        for (int i=0;i<pointsData.size();i++)
        {
            orderData.add(new orderItem(pointsData.get(i).getCompetition_name(),""
                    ,"",pointsData.get(i).getPoints(),"https://image.ibb.co/dxcK2v/defimg.jpg"));
        }

        // The adapter is rebuilt and reattached on each call, not updated in place.
        ordAdp = new orderAdapter(getActivity(),orderData,1);
        compPointList.setAdapter(ordAdp);
    }
}
