/*
 * Shows the restaurant list and, on a broadcast from a row, opens a booking or waiting form for
 * that restaurant on the same page. The receiver, registered between onStart and onStop, sends row
 * actions to openForm and the submit reply to showResult. The open form's restaurant, type and
 * eat-time position are held in fields that submit reads. submit writes the form values into the
 * chosen RestaurantItem and passes it to RestaurantBookingAndWaitingAsync; on success the form
 * hides and the list reloads.
 */
package com.telnovan.PageFragmentRestaurant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.telnovan.Adapter.RestaurantEatTimeGridAdapter;
import com.telnovan.Adapter.RestaurantListAdapter;
import com.telnovan.Adapter.RestaurantMenuListAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.InfoItem.RestaurantItem;
import com.telnovan.PostAsync.GetRestaurantListAsync;
import com.telnovan.PostAsync.RestaurantBookingAndWaitingAsync;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

import java.util.ArrayList;

/**
 * Restaurant booking and waiting page (side menu item 3): the restaurants with RestaurantListAdapter.
 * Its rows' GO_TO_RESTAURANT_BOOKING / GO_TO_RESTAURANT_WAITING open the booking (type "B", today's
 * eat times) or waiting (type "W") form of that row; submit runs RestaurantBookingAndWaitingAsync,
 * whose RESTAURANT_BOOKING_AND_WAITING_RESULT is shown in a dialog.
 */
public class RestaurantFragment extends BaseFragment {

    private Context mContext;
    private ListView lv_restaurant, lv_menu;
    private LinearLayout ll_form, ll_eat_time;
    private GridView gv_eat_time;
    private TextView tv_form_title;
    private EditText et_adult, et_child, et_name, et_phone;
    private RestaurantListAdapter mAdapter;
    private final ArrayList<RestaurantItem> restaurantList = new ArrayList<RestaurantItem>();
    /**
     * The restaurant whose form is open. It is null until openForm runs, so submit and
     * showEatTimes depend on a form having been opened first.
     */
    private RestaurantItem chosenItem;
    /**
     * "B" or "W", set by openForm. It picks the form title, whether eat times show, the request
     * type and the success text.
     */
    private String type = "";
    /**
     * Position in the chosen restaurant's eat-time list; openForm resets it to 0 for each new
     * form.
     */
    private int chosenTime;

    /**
     * One receiver handles all three registered actions. The result action goes to showResult.
     * Either of the other two opens a form: a booking form for GO_TO_RESTAURANT_BOOKING, a waiting
     * form otherwise.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the three filter actions reach here, so any action other than the result is one
            // of the two row actions.
            if (action.equals("RESTAURANT_BOOKING_AND_WAITING_RESULT")) {
                showResult(intent.getStringExtra("ApiResponseCode"), intent.getStringExtra("ApiResponseErrorMsg"));
            } else {
                // the position indexes the list the adapter shows
                openForm(action.equals("GO_TO_RESTAURANT_BOOKING") ? "B" : "W",
                        restaurantList.get(intent.getIntExtra("RestaurantItemBundle", 0)));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_restaurant, container, false);
        ViewControl.setPageName_id(mContext, R.string.page_restaurant);
        lv_restaurant = view.findViewById(R.id.lv_restaurant);
        lv_menu = view.findViewById(R.id.lv_restaurant_menu);
        ll_form = view.findViewById(R.id.ll_restaurant_form);
        ll_eat_time = view.findViewById(R.id.ll_restaurant_eat_time);
        gv_eat_time = view.findViewById(R.id.gv_restaurant_eat_time);
        tv_form_title = view.findViewById(R.id.tv_restaurant_form_title);
        et_adult = view.findViewById(R.id.et_restaurant_adult);
        et_child = view.findViewById(R.id.et_restaurant_child);
        et_name = view.findViewById(R.id.et_restaurant_name);
        et_phone = view.findViewById(R.id.et_restaurant_phone);
        // The adapter holds the same list object that loadList refills and the receiver indexes,
        // so the shown rows and the broadcast positions stay in step.
        mAdapter = new RestaurantListAdapter(mContext, restaurantList);
        lv_restaurant.setAdapter(mAdapter);
        gv_eat_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped time becomes the chosen one, and the grid adapter is rebuilt so the
                // grid reflects the new choice.
                chosenTime = position;
                showEatTimes();
            }
        });
        view.findViewById(R.id.bt_restaurant_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        loadList();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("GO_TO_RESTAURANT_BOOKING");
        filter.addAction("GO_TO_RESTAURANT_WAITING");
        filter.addAction("RESTAURANT_BOOKING_AND_WAITING_RESULT");
        // Registered in onStart and removed in onStop, so broadcasts reach the page only while it
        // is started. RECEIVER_NOT_EXPORTED stops other apps from delivering to it.
        ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must pair with the registration in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loadList's reply checks for null here to skip updating a view that is gone.
        lv_restaurant = null;
    }

    private void loadList() {
        String cardNumber = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
        String password = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
        new GetRestaurantListAsync(mContext, cardNumber, password) {
            @Override
            protected void onPostExecute(ArrayList<RestaurantItem> result) {
                if (lv_restaurant == null) return;
                restaurantList.clear();
                // The whole list is replaced, so positions carried by later row broadcasts refer
                // to the latest list.
                restaurantList.addAll(result);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void openForm(String formType, RestaurantItem item) {
        type = formType;
        chosenItem = item;
        // Each new form starts at the first eat time.
        chosenTime = 0;
        tv_form_title.setText(item.getName() + " " + getString(type.equals("B") ? R.string.label_booking : R.string.label_waiting));
        // Only bookings choose an eat time. For waiting the grid is hidden, though showEatTimes
        // still rebuilds its adapter.
        ll_eat_time.setVisibility(type.equals("B") ? View.VISIBLE : View.GONE);
        showEatTimes();
        // The menu list shows the chosen restaurant's menu images.
        lv_menu.setAdapter(new RestaurantMenuListAdapter(mContext, item.getMenuImages()));
        ll_form.setVisibility(View.VISIBLE);
    }

    private void showEatTimes() {
        // The grid adapter gets the eat times, the chosen position and today's date string from
        // ConnectData.
        gv_eat_time.setAdapter(new RestaurantEatTimeGridAdapter(mContext, chosenItem.getEatTimes(), chosenTime,
                ConnectData.getCurrentDateString()));
    }

    /** Sends nothing while the name or the phone is empty. */
    private void submit() {
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        // Returns before any field of chosenItem is written, so a rejected submit leaves the item
        // unchanged.
        if (name.isEmpty() || phone.isEmpty()) {
            Toast.makeText(mContext, R.string.restaurant_need_name_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> times = chosenItem.getEatTimes();
        // The eat date is always today's; the form offers no other day.
        chosenItem.setEatDate(ConnectData.getCurrentDateString());
        // A booking sends the chosen time when its position is inside the list; for example,
        // position 2 of three times sends the third. Waiting, or a position out of range, sends
        // empty text.
        chosenItem.setEatTimeList(type.equals("B") && chosenTime < times.size() ? times.get(chosenTime) : "");
        chosenItem.setAdultQty(et_adult.getText().toString().trim());
        chosenItem.setChildQty(et_child.getText().toString().trim());
        chosenItem.setCustomerName(name);
        // Fields the form does not ask for are sent as empty text.
        chosenItem.setCustomerGender("");
        chosenItem.setCustomerPhoneNumber(phone);
        chosenItem.setCustomerComments("");
        chosenItem.setDiningPurpose("");
        String cardNumber = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
        String password = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
        // The result is not read here; it comes back as the RESTAURANT_BOOKING_AND_WAITING_RESULT
        // broadcast that the receiver passes to showResult.
        new RestaurantBookingAndWaitingAsync(mContext, cardNumber, password, type, chosenItem).execute();
    }

    /** A null code (connection failure) has no message here: the failure broadcast shows it. */
    private void showResult(String code, String msg) {
        // "00" is the receiver of equals, so a null code cannot throw. On success the server
        // message is replaced by the booking or waiting success text chosen by type, the form
        // closes and the list reloads.
        if ("00".equals(code)) {
            msg = getString(type.equals("B") ? R.string.restaurant_booking_success : R.string.restaurant_waiting_success);
            ll_form.setVisibility(View.GONE);
            loadList();
        } else if (code != null && (msg == null || msg.isEmpty())) {
            msg = getString(R.string.text_failed);
        }
        // A dialog opens only when some text exists; for example, a null code with a null message
        // shows nothing.
        if (msg != null && !msg.isEmpty()) {
            new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton(R.string.text_sure, null).show();
        }
    }
}
