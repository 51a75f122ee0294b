/*
 * Shows one news entry passed in the fragment arguments as a Parcelable newsItem under the key
 * newsData: its image loaded by Glide into the banner, plus its title and content text. Any
 * failure, such as missing arguments or a null item, is caught and logged, and the inflated view
 * is still returned with whichever fields were already set.
 */
package com.ixlerel.action.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.item.newsItem;

public class NewsDetailsFragment extends Fragment {


    private TextView newsDetTitle,newsDetDes;
    private newsItem newsData;
    private ImageView newsImageBanner;

    public NewsDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news_details, container, false);

        try {

            // Throws if no arguments bundle was set; the catch below then leaves every view empty.
            newsData = getArguments().getParcelable("newsData");

            newsImageBanner = v.findViewById(R.id.newsImageBanner);
            newsDetTitle = v.findViewById(R.id.newsDetTitle);
            newsDetDes = v.findViewById(R.id.newsDetDes);

            Glide.with(getActivity()).load(newsData.getImage()).into(newsImageBanner);
            newsDetTitle.setText(newsData.getTitle());
            newsDetDes.setText(newsData.getCont());

        }catch (Exception e){
            e.printStackTrace();
        }
        return v;
    }

}
