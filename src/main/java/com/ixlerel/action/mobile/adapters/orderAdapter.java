package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.item.orderItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adapter for (( Order list) , ( Point list ))
 */

public class orderAdapter extends BaseAdapter {
    /**
     * Rows are read by position; getCount and getView take their size and order from this list.
     */
    ArrayList<orderItem> data; // order Items
    private Context cnx; // Activity Context
    /**
     * getView builds a row only for 0 or 1; any other value leaves the returned view null.
     */
    private int type; // define || 0 - ( Order list) / 1 - (points list )
    String nm;


    // promo code vars
    private JSONObject jsOb;
    String TAG = "ADPORD";
    private String s_PromoCode = "";
    private SweetAlertDialog pDialog1;
    private String customer_id = "0";
    private String getPromoCodeURL = "https://shop.example/index.php/en/appdata/cart/promo/";


    // When USING for ORDER LIST :
    public orderAdapter(Context cnx, ArrayList<orderItem> data) {
        this.cnx = cnx;
        this.data = data;
        type = 0;
    }


    // When I Use IT For Points
    public orderAdapter(Context cnx, ArrayList<orderItem> data, int type) {
        this.cnx = cnx;
        this.data = data;
        this.type = type;
    }


    @Override
    public int getCount() {
        return data.size();
    } // return size of items

    @Override
    public Object getItem(int i) {
        return data.get(i);
    } // return Item position i

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids change whenever rows are inserted or removed.
        return i;
    } // return item id(position)

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null; // the view to return

        // check the type :

        // (Order list) 
        if (type == 0) {
            v = LayoutInflater.from(cnx).inflate(R.layout.order_item, parent, false);

            // get Text View
            TextView orderTitle = v.findViewById(R.id.orderTitle);
            TextView orderPrice = v.findViewById(R.id.orderPrice);
            TextView qnt = v.findViewById(R.id.orderQnt); //quantity

            // layout :
            // Table row that holds the product image; summary rows hide it so only the text shows.
            TableRow imageRow = v.findViewById(R.id.image);

            // img :
            NetworkImageView iImg = v.findViewById(R.id.orderImg);
            View line = v.findViewById(R.id.orderLine);

            // get Order Item
            final orderItem op = data.get(position);

            // check if the name is price not name
            if (op.getTitle().matches("\\d+(?:\\.\\d+)?")) {
                // ltd 10 number
                InputFilter[] filterArray = new InputFilter[1];
                // A title that is a plain number, like "7" or "12.50", is capped at 10 characters
                // when shown.
                filterArray[0] = new InputFilter.LengthFilter(10);
                orderTitle.setFilters(filterArray);
            }

            // check if the item = 'subtotal' || 'shiping' and so on ...
            if (op.getTitle().equals(cnx.getString(R.string.order_sub_total)) // sub_total
                    || op.getTitle().equals(cnx.getString(R.string.order_shipping)) // shipping
                    || op.getTitle().equals(cnx.getString(R.string.order_total_price)) // total price
                    || op.getTitle().equals(cnx.getString(R.string.total_price))
                    ) {  // change back color
                // Summary rows (sub total, shipping, order total, total price) are matched by
                // their localized title, so the list builder must use these same string resources.
                if (op.getTitle().equals(cnx.getString(R.string.order_sub_total))) {  // check if sub total
                    v.setBackgroundColor(cnx.getResources().getColor(R.color.login_btn_back));
                    orderTitle.setTextColor(cnx.getResources().getColor(R.color.black));
                    orderPrice.setTextColor(cnx.getResources().getColor(R.color.black));
                    qnt.setTextColor(cnx.getResources().getColor(R.color.black));

                    // Sub total and order total rows collapse the image row; shipping keeps it, so
                    // its row stays taller.
                    imageRow.setVisibility(View.GONE);
                }


                if (op.getTitle().equals(cnx.getString(R.string.order_shipping))) { // check shipping
                    v.setBackgroundColor(cnx.getResources().getColor(R.color.login_btn_back));
                    orderTitle.setTextColor(cnx.getResources().getColor(R.color.black));
                    orderPrice.setTextColor(cnx.getResources().getColor(R.color.black));
                    qnt.setTextColor(cnx.getResources().getColor(R.color.black));
                }

                if (op.getTitle().equals(cnx.getString(R.string.order_total_price))) { // check total price
                    v.setBackgroundColor(cnx.getResources().getColor(R.color.login_btn_back));
                    orderTitle.setTextColor(cnx.getResources().getColor(R.color.red_btn_bg_pressed_color));
                    orderTitle.setTypeface(orderTitle.getTypeface(), Typeface.BOLD);

                    orderPrice.setTextColor(cnx.getResources().getColor(R.color.red_btn_bg_pressed_color));
                    orderPrice.setTypeface(orderPrice.getTypeface(), Typeface.BOLD);

                    qnt.setTextColor(cnx.getResources().getColor(R.color.red_btn_bg_pressed_color));
                    qnt.setTypeface(qnt.getTypeface(), Typeface.BOLD);

                    imageRow.setVisibility(View.GONE);
                }


                if (op.getTitle().equals(cnx.getString(R.string.total_price))) {
                    v.setBackgroundColor(cnx.getResources().getColor(R.color.item_desc_color));
                    orderTitle.setTextColor(cnx.getResources().getColor(R.color.black));
                    orderTitle.setTypeface(orderTitle.getTypeface(), Typeface.BOLD);

                    orderPrice.setTextColor(cnx.getResources().getColor(R.color.black));
                    orderPrice.setTypeface(orderPrice.getTypeface(), Typeface.BOLD);


                    qnt.setTextColor(cnx.getResources().getColor(R.color.black));
                    qnt.setTypeface(qnt.getTypeface(), Typeface.BOLD);


                    imageRow.setVisibility(View.GONE);
                }
                // make title empty
                orderTitle.setText("");
                // Summary rows move their label into the quantity column and leave the title
                // column blank.
                qnt.setText(op.getTitle());
                // Summary prices always get the currency suffix, whatever their format.
                orderPrice.setText("  " + op.getTotalPrice() + cnx.getString(R.string.grid_price_currency));
            } else {

                // Order Title (ItemName)
                if (op.getTitle().equals(cnx.getString(R.string.name))) {

                    v.setBackgroundColor(cnx.getResources().getColor(R.color.login_btn_back));
                    orderTitle.setTextColor(cnx.getResources().getColor(R.color.black));
                    orderPrice.setTextColor(cnx.getResources().getColor(R.color.black));
                    qnt.setTextColor(cnx.getResources().getColor(R.color.black));
                }
                // set order title
                orderTitle.setText(op.getTitle());
                // The currency suffix is added only when the trimmed price is all digits: "15"
                // becomes "15" plus the currency, while "15.5" or a text value is shown as is. An
                // empty price also matches, so it shows the currency alone.
                if (op.getTotalPrice().trim().matches("^[0-9]*$")) {
                    orderPrice.setText("  " + op.getTotalPrice() + cnx.getString(R.string.grid_price_currency));
                } else {
                    orderPrice.setText("  " + op.getTotalPrice());
                }

                //set quantity on
                qnt.setText("  " + op.getQnt() + "  ");
            }

            // image order :
            ImageLoader ilo = AppController.getInstance().getImageLoader();
            iImg.setImageUrl(op.getImgUrl(), ilo); // set image

            // check if {image not found}
            if (op.getImgUrl().equals("https://image.ibb.co/dxcK2v/defimg.jpg") || op.getImgUrl().equals("https://image.ibb.co/fRzJUa/Untitled_1.png")) {
                // Rows whose image is one of these two default images keep their space but show no
                // picture.
                iImg.setVisibility(View.INVISIBLE);
            }


            // check if the line need under it in the list

            if (position != 0) { // if it not the first item
                // A separator is drawn above the sub total row and under the shipping row. The
                // first and last rows never get one, because of the two bounds checks.
                if (position + 1 < data.size()) { // stay inside the list bounds
                    // if next item is sub total || this item is shipping
                    if (data.get(position + 1).getTitle().equals(cnx.getString(R.string.order_sub_total)) || op.getTitle().equals(cnx.getString(R.string.order_shipping))) {
                        line.setVisibility(View.VISIBLE); // make line visible
                    }
                }
            }
        } else if (type == 1) {  // Points list

            v = LayoutInflater.from(cnx).inflate(R.layout.points_item, parent, false); // import Layout

            // get the text views
            TextView pointTitle = v.findViewById(R.id.pointTitle);
            // Points rows reuse the order item: the title is the label and the total price field
            // holds the point count.
            TextView pointNum = v.findViewById(R.id.pointNumber);

            // get point item
            orderItem op = data.get(position);

            //set title of the point
            pointTitle.setText(op.getTitle());

            // set number of the point
            pointNum.setText(op.getTotalPrice());

        }


        return v; // return the View
    }

}
