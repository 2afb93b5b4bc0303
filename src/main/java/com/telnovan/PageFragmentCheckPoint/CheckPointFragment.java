/*
 * Shows a member's shopping-point transactions for one chosen month, with the valid point total
 * and the next expiring amount. onViewCreated checks the network, shows a loading dialog and calls
 * initListData, and the month buttons step theChosenMonth and call loadListData again.
 * loadListData runs on its own thread, blocks on CheckShoppingPointAsync, builds a one-section
 * list adapter and posts view changes through runOnUiThread and the handler. The thread and the
 * lifecycle callbacks share progressDialog, isFragmentNotStop, theChosenMonth and the cached
 * context, activity and views; onDestroy nulls these so late threads find them null and stop.
 */
package com.telnovan.PageFragmentCheckPoint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.telnovan.Adapter.ShoppingPointSeparatedListAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.CheckUtils;
import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ShoppingPointData;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponMoreFragment;
import com.telnovan.PageFragmentReceiptDetail.PeriodType;
import com.telnovan.PostAsync.CheckShoppingPointAsync;
import com.telnovan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class CheckPointFragment extends BaseFragment {

    private LinearLayout ll_have_info;
    private ProgressDialog progressDialog;
    private Context mContext;
    private Activity mActivity;
    private ListView mListView;
    private TextView tv_point ,tv_choose_month;
    private TextView tv_none_info ;
    private TextView tv_deadline ;
    private String theChosenMonth = "";
    /**
     * Gate checked only when a load thread starts: onStop sets it false so a thread starting
     * afterwards returns at once, and onResume, the month buttons and the end of every finished
     * load set it back to true.
     */
    private boolean isFragmentNotStop = true;

    /**
     * Switches between the two states of the page: what 1 hides the info block and shows the
     * no-data text, and what 2 does the reverse. Visibility is changed only when it differs, and
     * null views are skipped once onDestroy has cleared them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            switch( msg.what ) {
                case 1:
                    if( ll_have_info != null && ll_have_info.getVisibility() != LinearLayout.GONE ) ll_have_info.setVisibility(LinearLayout.GONE);
                    if( tv_none_info != null && tv_none_info.getVisibility() != TextView.VISIBLE ) tv_none_info.setVisibility(TextView.VISIBLE);
                    break;
                case 2:
                    if( tv_none_info != null && tv_none_info.getVisibility() != TextView.GONE ) tv_none_info.setVisibility(TextView.GONE);
                    if( ll_have_info != null && ll_have_info.getVisibility() != LinearLayout.VISIBLE ) ll_have_info.setVisibility(LinearLayout.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Passes the current month with DO_NOTHING so the stored value is normalised rather than
     * shifted, shows it, and converts it with getPureCurrentMonth and transferMonthROCToDC into
     * the date sent to the server. If the month label is gone, no load starts.
     */
    private void initListData() {
        theChosenMonth = StringParser.getChooseMonth(theChosenMonth, PeriodType.DO_NOTHING.getValue());
        if( tv_choose_month == null ) return;
        tv_choose_month.setText(theChosenMonth);
        loadListData(StringParser.transferMonthROCToDC(StringParser.getPureCurrentMonth(theChosenMonth)));
    }

    @SuppressLint("SetTextI18n")
    private void loadListData(String date) {
        // A new thread starts on every call, so loads can overlap when the month buttons are
        // pressed quickly; the UI step below drops results for a month that is no longer chosen.
        new Thread(new Runnable() {
            public void run() {
                // When stopped, the thread returns here without touching the dialog, because
                // onStop has already dismissed it.
                if( !isFragmentNotStop ) return;
                try {
                    if( getHostContext() == null )return;

                    String password = SharePreferencesUtility.getMemberLoginPw( getHostContext(), SharedFunctions.mMemberLoginPw );
                    String cardNumber = SharePreferencesUtility.getMemberCardNumber( getHostContext(), SharedFunctions.mMemberCardNumber );
                    CheckShoppingPointAsync m_AsyncTask = new CheckShoppingPointAsync(getHostContext(), cardNumber, password, date);
                    // get() blocks this worker thread until the task ends, and it can throw
                    // InterruptedException or ExecutionException, which the catches below handle.
                    ArrayList<Object> pointData = m_AsyncTask.execute().get();
                    // A null or empty result shows the no-data text, closes the dialog and re-arms
                    // the gate; the point and deadline labels keep their earlier text.
                    if( pointData == null || pointData.size() <= 0 ) {
                        handler.sendEmptyMessage( 1 );
                        if( progressDialog != null ) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        isFragmentNotStop = true;
                        return;
                    }

                    // These four reads each take a different view of the same pointData: list
                    // rows, section headers, the point summary and the per-date expiry entries.
                    ArrayList<Map<String, String>> theShoppingPointArray = ShoppingPointData.getShoppingPointArray(pointData);
                    ArrayList<String> headerArray = ShoppingPointData.getHeaderArray(pointData);
                    Map<String, String> pointMap = ShoppingPointData.getPointMap(pointData);
                    ArrayList<Map<String, String>> pointMapArray = ShoppingPointData.getPointMapArray(pointData);
                    String earliestDate=null,totalDate = null;
                    int totalPoint = 0;
                    // The loop picks the entry whose T553205 value is numerically smallest,
                    // starting from entry 0; on ties the first one seen is kept. For values
                    // 1130630 and 1131231, 1130630 and its T553204 points are chosen. An empty
                    // pointMapArray picks none (the list is still shown); a non-numeric value
                    // throws here and ends in the generic catch below.
                    if( pointMapArray.size() > 0 ) {
                        earliestDate=totalDate = pointMapArray.get(0).get("T553205");
                        totalPoint = Integer.valueOf( pointMapArray.get(0).get("T553204"));
                    }
                    for (int i = 0; i < pointMapArray.size(); i++) {
                        Map<String, String> item = pointMapArray.get(i);
                        if (Integer.valueOf(item.get("T553205")) < Integer.valueOf(earliestDate)) {
                            totalDate = item.get("T553205");
                            totalPoint = Integer.valueOf(item.get("T553204"));
                            earliestDate = totalDate;
                        }
                    }
                    // Builds the deadline line from the chosen date and its points; for 120 points
                    // this reads "<formatted date> 即將到期 120 點".
                    totalDate = StringParser.getDateFormat(totalDate) + " 即將到期 " + totalPoint + " 點";

                    // Only one section is ever added to this adapter in this method.
                    ShoppingPointSeparatedListAdapter mAdapter = new ShoppingPointSeparatedListAdapter( getHostContext() );

                    if( headerArray.size() > 0 ) {    //有資料
                        // Drops repeated entries, then flattens the row maps each entry holds
                        // under "info" into one list, one map per transaction.
                        ArrayList<Map<String, Object>> distinctArray = GetDistinctAarray(theShoppingPointArray);
                        List<Map<String,String>>list=new ArrayList<Map<String,String>>();
                        for(int y=0;y<distinctArray.size();y++){
                            ArrayList<Map<String, String>> table_data = (ArrayList<Map<String, String>>)distinctArray.get(y).get("info");
                                for(int k=0;k<table_data.size();k++){
                                    Map<String,String>map=new HashMap<String,String>();
                                    String transDate=table_data.get(k).get("T556702");
                                    transDate=StringParser.getDateFormatOnlyMMDD(transDate);

                                    String name=table_data.get(k).get("T556705");
                                    String amount=table_data.get(k).get("T556701");
                                    String point=table_data.get(k).get("T556708");
                                    String dis_point=table_data.get(k).get("T556707");

                                    amount= StringParser.getThousandCount(amount);
                                    point="+"+ StringParser.getThousandCount(point);
                                    // A discount of "000" is first turned into "0"; a zero
                                    // discount is shown as plain "0", and any other value gets a
                                    // "-" prefix after getThousandCount formatting. Gain points
                                    // always get "+". A missing discount field throws and ends in
                                    // the generic catch.
                                    if(dis_point.equals("000")){
                                        dis_point="0";
                                    }
                                    if(!dis_point.equals("0")){
                                        dis_point="-" + StringParser.getThousandCount(dis_point);
                                    }

                                    map.put("trans_date", transDate);
                                    map.put("counter_name",name);
                                    map.put("amount",amount);
                                    map.put("gain_point",point);
                                    map.put("discount_point",dis_point);
                                    list.add(map);
                                }
                        }

                        // from and to pair up by position, so trans_date fills the date view,
                        // counter_name the shop name, and so on; reordering one array without the
                        // other would put values in the wrong views.
                        String[] from = {"trans_date", "counter_name", "amount","gain_point","discount_point"};
                        int[] to = {R.id.tv_shopping_point_trans_date, R.id.tv_shopping_point_shop_name, R.id.tv_shopping_point_invoice_amount
                                ,R.id.tv_shopping_point_gain_point ,R.id.tv_shopping_point_discount_point};
                        //從list中getHeaderArray更換日期格式
                        String dateString = headerArray.get(0);
                        // Only the first header becomes the section title, even when headerArray
                        // holds more than one.
                        dateString = StringParser.rebuildDateString( getHostContext(), dateString, false );

                        SimpleAdapter adapter = new SimpleAdapter( getHostContext(), list, R.layout.item_shopping_point_content , from, to );
                        mAdapter.addSection(dateString, adapter);
                        //在 UI 執行緒更新 ListView
                        if( getHostActivity() == null ) return;
                        getHostActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // a slower load of a month no longer shown is dropped
                                if( getListView() == null || !date.equals( StringParser.transferMonthROCToDC( StringParser.getPureCurrentMonth( theChosenMonth ) ) ) ) return;
                                getListView().setAdapter( mAdapter );
                                // Sent only after the adapter is set, so the list is filled when
                                // it becomes visible.
                                handler.sendEmptyMessage( 2 );
                            }
                        });
                    }
                    else if (headerArray.size() == 0){ //沒有資料
                        // With no headers, the no-data text is shown, but the point summary below
                        // can still be updated.
                        handler.sendEmptyMessage( 1 );
                    }
                    // The labels change only when the summary map has entries. The point count
                    // comes from GlobalData.checkPoint rather than from this result.
                    if( pointMap.size() > 0 ) {
                        if( getHostActivity() == null ) return;
                        // A final copy is needed because totalDate is reassigned above and the
                        // anonymous Runnable can capture only final or effectively final locals.
                        final String finalTotalDate = totalDate;
                        getHostActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if ((getTvDeadline() != null) && (getTvPoint() != null)) {
                                    getTvDeadline().setText(finalTotalDate);
                                    getTvPoint().setText(Integer.toString(GlobalData.checkPoint) + " 點");
                                }
                            }
                        });
                    }
                    // Closes the loading dialog once the list and label work has been queued; it
                    // is nulled so later code does not dismiss it twice.
                    if( progressDialog != null ) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                //中斷與執行緒之工作
                catch ( InterruptedException e ) {
                    e.printStackTrace();
                    if( progressDialog != null ) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                //執行緒工作例外
                catch ( ExecutionException e ) {
                    e.printStackTrace();
                    if( progressDialog != null ) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                    if( progressDialog != null ) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                // Re-arms the gate after a normal finish and after any caught exception, including
                // when onStop cleared it during this load.
                isFragmentNotStop = true;
            }
        }).start();
    }

    // Removes duplicate entries, keeping the first-seen order
    public ArrayList GetDistinctAarray(ArrayList<Map<String, String>> list) {
        // contains relies on Map.equals, so two maps with the same keys and values count as
        // duplicates even if they are different objects. Each check scans the kept list, so the
        // cost grows with the square of the list size.
        ArrayList<Map<String, String>> distinctList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < list.size(); i++) {
            if (!distinctList.contains(list.get(i)))
                distinctList.add(list.get(i));
        }
        return distinctList;
    }

    /**
     * Inflates without a parent and binds every view the loader writes to. The two month controls
     * and the use-point button share one listener class that branches on view id.
     */
    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.fragment_check_point, null);
        mListView = view.findViewById(R.id.lv_check_point_separented);
        tv_point = view.findViewById(R.id.tv_check_point_valid_point);
        tv_deadline = view.findViewById(R.id.tv_check_point_point_dead_line);
        ll_have_info = view.findViewById( R.id.ll_check_point_have_info );
        tv_none_info = view.findViewById( R.id.tv_check_point_none_info );
        tv_choose_month = view.findViewById(R.id.tv_check_point_choose_month);
        LinearLayout ll_forward_month =view.findViewById( R.id.bt_check_point_forward_month );
        LinearLayout ll_backward_month =view.findViewById( R.id.bt_check_point_backward_month );
        ll_forward_month.setOnClickListener( new MyOnClickListener() );
        ll_backward_month.setOnClickListener( new MyOnClickListener() );

        Button bt_use_point = view.findViewById(R.id.bt_use_point_now);
        bt_use_point.setOnClickListener(new MyOnClickListener());

        return view ;
    }

    /**
     * Handles the three clickable controls: use-point opens DiscountCouponMoreFragment under its
     * tag, and the forward and backward controls shift theChosenMonth by one period, show it and
     * load that month. A month change shows no loading dialog.
     */
    public class MyOnClickListener implements View.OnClickListener
    {
        private MyOnClickListener() {}

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_use_point_now:
                    changeFragmentWithTag(new DiscountCouponMoreFragment(), null, "DiscountCouponMoreFragment");
                    break;
                case R.id.bt_check_point_forward_month:
                    // Re-arms the gate so the new load runs even if a stop left it false.
                    isFragmentNotStop = true;
                    theChosenMonth = StringParser.getChooseMonth( theChosenMonth, PeriodType.GET_FORWARD_PERIOD.getValue() );
                    if( tv_choose_month == null ) return;
                    tv_choose_month.setText( theChosenMonth );
                    reloadListData(  StringParser.transferMonthROCToDC( StringParser.getPureCurrentMonth( theChosenMonth )) );
                    break;
                case R.id.bt_check_point_backward_month:
                    isFragmentNotStop = true;
                    theChosenMonth = StringParser.getChooseMonth( theChosenMonth, PeriodType.GET_BACKWARD_PERIOD.getValue() );
                    if( tv_choose_month == null ) return;
                    tv_choose_month.setText( theChosenMonth );
                    reloadListData(  StringParser.transferMonthROCToDC( StringParser.getPureCurrentMonth( theChosenMonth )) );
                    break;
            }

        }
    }

    /**
     * Clears every reference the load thread reads. The thread's null checks on context, activity
     * and list view then make a late result return without touching released views. theChosenMonth
     * also becomes null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ll_have_info = null;
        tv_deadline = null;
        tv_none_info = null;
        tv_point = null;
        mListView = null;
        mContext = null;
        mActivity = null;
        theChosenMonth = null;
        progressDialog = null;
    }

    /**
     * Context and activity are cached only when absent, and the gate is re-armed for loads started
     * after a return from onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        if( mContext == null ) mContext = getContext();
        if( mActivity == null ) mActivity = getActivity();
        isFragmentNotStop = true;
    }

    /**
     * Closes any open dialog and clears the gate. A thread that is already past its start check
     * keeps running; only threads started afterwards return early.
     */
    @Override
    public void onStop() {
        super.onStop();
        if( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        isFragmentNotStop = false;
    }

    /**
     * Resets the page to show the info block, then loads only when a connection exists. The cast
     * in the dialog check requires the context to be an Activity.
     */
    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated(view, savedInstanceState);
        if( mContext == null ) mContext = getContext();
        if( mActivity == null ) mActivity = getActivity();
        ViewControl.setPageName_id( mContext, R.string.page_check_point );
        if( ll_have_info.getVisibility() != LinearLayout.VISIBLE ) ll_have_info.setVisibility( LinearLayout.VISIBLE );
        if( tv_none_info.getVisibility() != TextView.GONE ) tv_none_info.setVisibility( TextView.GONE );

        if( CheckUtils.checkInternetConnection( mContext ) ) {
            if (progressDialog == null && !((Activity) mContext).isFinishing() ) {
                progressDialog = ViewControl.setLoadingDialog( mContext );
            }
            initListData();
        }
        else {
            // Offline, a dialog that cannot be cancelled leaves the page only through its button,
            // which pops the back stack held in GlobalData.fm.
            new AlertDialog.Builder( mContext )
                    .setMessage( R.string.dialog_not_connect_network_msg )
                    .setPositiveButton( R.string.text_understand, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialogInterface, int i ) {
                            GlobalData.fm.popBackStack();
                        }
                    } )
                    .setCancelable( false )
                    .show();
        }
    }

    /**
     * Delegates straight to loadListData; it adds no dialog and no gate handling of its own.
     */
    private void reloadListData( String month ) {
        loadListData( month );
    }

    /**
     * These accessors return the cached fields, which become null after onDestroy; the background
     * code tests them for null before use.
     */
    private Context getHostContext() {
        return mContext;
    }

    private Activity getHostActivity() {
        return mActivity;
    }

    private ListView getListView() {
        return mListView;
    }

    private TextView getTvPoint() {
        return tv_point;
    }

    private TextView getTvDeadline() {
        return tv_deadline;
    }
}
