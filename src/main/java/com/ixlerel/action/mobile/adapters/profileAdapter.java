/*
 * Shows the profile menu as a RecyclerView list where each row displays a profileItem's name, and
 * tapping a row swaps the fragment in R.id.fragment_cont for a screen chosen by the row's
 * position. onCreateViewHolder inflates profile_item and builds a recHelper, which wires the click
 * listener and, when the stored language is "ar", turns the row's arrow image 180 degrees;
 * onBindViewHolder only sets the text. Because navigation depends on position rather than on the
 * item, the order of the list passed in must match the order of the cases in onClick. The context
 * must also be a FragmentActivity.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.AddAdvFragment;
import com.ixlerel.action.mobile.fragments.CartFragment;
import com.ixlerel.action.mobile.fragments.MyAdvFragment;
import com.ixlerel.action.mobile.fragments.MyAuctionsFragment;
import com.ixlerel.action.mobile.fragments.OrderListFragment;
import com.ixlerel.action.mobile.fragments.SettingFragment;
import com.ixlerel.action.mobile.fragments.UserDataFragment;
import com.ixlerel.action.mobile.fragments.WalletHistoryFragment;
import com.ixlerel.action.mobile.item.profileItem;
import com.ixlerel.action.mobile.utils.DBConHelper;

import java.util.List;

/**
 * Adapter for (my profile list) of items
 */

public class profileAdapter extends RecyclerView.Adapter<profileAdapter.recHelper> {
    /**
     * Cast to FragmentActivity in onClick to reach its fragment manager, so passing any other kind
     * of Context makes a tap throw ClassCastException.
     */
    private Context cnx; // Activity Context
    /**
     * Assigned directly, so the count and every bind read the caller's list; changes to it show
     * only after the adapter is notified.
     */
    private List<profileItem> data; // profileItem List
    private LayoutInflater inf; // layout inflater
    /**
     * Built in the constructor, before any holder exists, because each recHelper constructor reads
     * the language from it.
     */
    private DBConHelper db; // database

    private Boolean toUpdate;

    public profileAdapter(Context cnx, List<profileItem> pro, Boolean toUpdate) {
        this.cnx = cnx;
        this.data = pro;
        this.toUpdate = toUpdate;
        inf = LayoutInflater.from(this.cnx);
        db = new DBConHelper(this.cnx);
    }

    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while passing the parent
        // still lets the layout's parameters apply.
        View view = inf.inflate(R.layout.profile_item, parent, false); // import layout

        return new recHelper(view); // return the recHelper
    }

    @Override
    public void onBindViewHolder(recHelper holder, int position) {
        // Only the label is bound here; the arrow rotation is fixed when the holder is created,
        // and the click target comes from the holder's position at tap time.
        final profileItem row = data.get(position); // get the profileItem item
        holder.rowName.setText(row.getRowName()); // set the profileItem name
    }


    @Override
    public int getItemCount() {
        return data.size(); // return the data size
    }

    /// Holder : -------------------------------------------------------------
    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener { // class recHelper
        private TextView rowName; // item Name
        private View cont; // layout Of the item
        private ImageView img; // img Of the item

        /**
         * Runs once per created view, not on every bind, so the listener setup and the language
         * check are not repeated when a row is reused.
         */
        public recHelper(View v) { // Constructor of recHelper Class
            super(v);

            rowName = v.findViewById(R.id.profileText); // get item name

            // set layout of item
            cont = v.findViewById(R.id.profItem);

            //img in item
            img = v.findViewById(R.id.arrowUserDdata);

            // set the onClick for cont <- (Layout)
            cont.setOnClickListener(this);

            // if the lang_is ar then rotate the image :
            if (db.getLang().get("lang_name").equals("ar")) {
                // Done here rather than in onBindViewHolder, so a language change made after
                // holders exist is not reflected in them until new holders are created.
                rotate(180); // rotate with 180 deg
            }
        }


        // onClick Function
        @Override
        public void onClick(View view) {
            // switch Position
            switch (getAdapterPosition()) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
                // removed or before layout; that value and any position above 7 match no case, so
                // the tap does nothing.
                case 0: // User data
                    UserDataFragment udf = new UserDataFragment(); // User Data
                    // Each case follows the same steps: replace the current fragment in
                    // fragment_cont, push the transaction onto the back stack so Back returns to
                    // the profile list, then commit. For example, tapping the fourth row (position
                    // 3) opens OrderListFragment.
                    FragmentTransaction uTrans1 = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    uTrans1.replace(R.id.fragment_cont, udf);
                    uTrans1.addToBackStack("UserData1"); // Save State
                    uTrans1.commit();
                    break;
                case 1: // My Auctions
                    MyAuctionsFragment maf = new MyAuctionsFragment(); // Auction History
                    FragmentTransaction mTrans1 = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    mTrans1.replace(R.id.fragment_cont, maf);
                    mTrans1.addToBackStack("MYAuc1"); // Save State
                    mTrans1.commit();
                    break;
                case 2: // cart
                    CartFragment cart = new CartFragment();
                    FragmentTransaction cartTrans = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    cartTrans.replace(R.id.fragment_cont, cart);
                    cartTrans.addToBackStack("CartOne1"); // Save State
                    cartTrans.commit();
                    break;
                case 3: // order list
                    OrderListFragment ol = new OrderListFragment(); // Order List
                    FragmentTransaction orderTrans = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    orderTrans.replace(R.id.fragment_cont, ol);
                    orderTrans.addToBackStack("OrderList1"); // Save State
                    orderTrans.commit();
                    break;
                case 4: // setting
                    SettingFragment sf = new SettingFragment(); // Setting
                    FragmentTransaction settingTrans = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    settingTrans.replace(R.id.fragment_cont, sf);
                    settingTrans.addToBackStack("Setting1"); // save state
                    settingTrans.commit();
                    break;
                case 5: // add advertisement
                    AddAdvFragment aaf = new AddAdvFragment();
                    FragmentTransaction aaftrans = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    aaftrans.replace(R.id.fragment_cont, aaf);
                    aaftrans.addToBackStack("AddAdvFragment"); // save state
                    aaftrans.commit();
                    break;
                case 6: // my advertisements
                    MyAdvFragment myaaf = new MyAdvFragment();
                    FragmentTransaction myaaftrans = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    myaaftrans.replace(R.id.fragment_cont, myaaf);
                    myaaftrans.addToBackStack("AddAdvFragment"); // save state
                    myaaftrans.commit();
                    break;
                case 7: // wallet history
                    WalletHistoryFragment walletF = new WalletHistoryFragment();
                    FragmentTransaction walletTrans = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    walletTrans.replace(R.id.fragment_cont, walletF);
                    walletTrans.addToBackStack("23-AddAdvFragment"); // save state
                    walletTrans.commit();
                    break;
            }
        }

        // rotate
        void rotate(int rot) {
            // Sets an absolute angle rather than adding to the current one, so calling it twice
            // with 180 still leaves the arrow at 180 degrees.
            img.setRotation(rot);
        }

    }
}
