/*
 * Lists the friends a cash coupon can be given to, asks for confirmation, and sends the transfer
 * request. findViews reads the friend list and the wallet from the arguments. showFriendListView
 * puts the list into the ListView through an adapter and attaches an item listener that uses the
 * same list. Picking a friend opens a two-button dialog. Its OK button goes through
 * giveWalletToFriend to connectApiNDoGiveToFriend, which adjusts the amounts on a copy of the
 * wallet and runs GiveToFriendCashCouponAsync. When the request finishes, the global
 * FragmentManager pops two back-stack entries on failure, or three after a success dialog. Static
 * accessors give the listeners the fragment's cached context, activity, list view and wallet.
 */
package com.telnovan.PageFragmentCashCoupon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telnovan.Adapter.GiveToFriendChooseListAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.InfoItem.GiveToFriendItem;
import com.telnovan.PostAsync.GiveToFriendCashCouponAsync;
import com.telnovan.R;
import com.telnovan.custom_object.Wallet;

import java.util.ArrayList;

public class CashCouponItemToFriendChooseFragment extends BaseFragment {

    private Context                         mContext;
    private Activity
            mActivity;
    private ListView                        lv_friendList;
    /**
     * Set from the arguments in findViews; read by the confirmation dialog and handed to the
     * transfer.
     */
    private Wallet wallet;
    /**
     * One loading dialog shared by the list display and the transfer request; it is dismissed in
     * onStop and when either of them ends.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view       = inflater.inflate( R.layout.fragment_discount_coupon_item_to_friend_choose, null);
        ViewControl.setIsDiscountCoupon( true );

        lv_friendList    = view.findViewById( R.id.lv_friendList );

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mContext       = null;
        this.mActivity      = null;
        this.lv_friendList      = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if( mContext == null )
        {
            mContext = getContext();
        }

        if( mActivity == null )
        {
            mActivity = getActivity();
        }

    }

    @Override
    public void onStop() {
        // Dismissing here keeps the loading dialog from staying up once the page is no longer
        // visible.
        super.onStop();
        if( progressDialog != null )
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if( mContext == null )
        {
            mContext    = getContext();
        }

        if( mActivity == null )
        {
            mActivity    = getActivity();
        }

        ViewControl.setPageName_string( mContext.getResources().getString(R.string.page_give_to_friend_choose) );

        findViews();
    }

    /**
     * Without arguments nothing is shown, and the wallet stays null.
     */
    private void findViews()
    {
        Bundle                                  bundle          = getArguments();

        if( bundle == null )
        {
            return;
        }

        ArrayList<GiveToFriendItem>             list            = (ArrayList<GiveToFriendItem>)bundle.getSerializable( "GiveToFriendItemList" );
        this.wallet                             = (Wallet)bundle.getSerializable( "wallet" );

        //show
        showFriendListView( list );
    }

    /**
     * A null or empty list leaves the ListView without an adapter; the loading dialog is then
     * created and dismissed straight away.
     */
    private void showFriendListView(ArrayList<GiveToFriendItem> list )
    {
        //check argument
        if( mContext == null )
        {
            return;
        }

        //set the loading view
        if( progressDialog == null )
        {
            // The context is cast to Activity here, so the dialog is created only while the host
            // is not finishing.
            if( !((Activity)mContext).isFinishing() )
            {
                progressDialog = ViewControl.setLoadingDialog( mContext );
            }
        }

        //check the list
        if( list != null && list.size() > 0 )
        {
            if( mActivity == null )
            {
                return;
            }

            // This is reached from onViewCreated on the main thread, so runOnUiThread runs the
            // Runnable at once, before the loading dialog is dismissed below.
            mActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    //check
                    if( getFriendListView( CashCouponItemToFriendChooseFragment.this ) == null )
                    {
                        return;
                    }

                    //set
                    getFriendListView( CashCouponItemToFriendChooseFragment.this ).setAdapter( new GiveToFriendChooseListAdapter( CashCouponItemToFriendChooseFragment.getContextOf( CashCouponItemToFriendChooseFragment.this ) ,
                            list ));

                    // The listener gets the same list as the adapter, so the click position indexes
                    // into it directly.
                    getFriendListView( CashCouponItemToFriendChooseFragment.this ).setOnItemClickListener( new CashCouponItemToFriendChooseFragment.GiveToFriendChooseOnItemClickListener( list ) );
                }
            });
        }
        // Runs whether or not a list was shown, so the loading dialog never stays open after this
        // method returns.
        if( progressDialog != null )
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Holds the list as a raw ArrayList, so each element is cast back to GiveToFriendItem on
     * click.
     */
    public class GiveToFriendChooseOnItemClickListener implements AdapterView.OnItemClickListener
    {

        public ArrayList           friendItems;

        public GiveToFriendChooseOnItemClickListener( ArrayList<GiveToFriendItem> friendItems )
        {
            this.friendItems    = friendItems;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // The position comes straight from the ListView and indexes the same list the adapter
            // shows.
            GiveToFriendItem item            = (GiveToFriendItem) friendItems.get( position );
            String           friendPhoneNbr  = item.getFriendPhoneNbr();
            String           memberCardNbr  = item.getFriendMemberCardNbr();
            String           friendName     = item.getFriendName();
            item.getFriendGender();

            // The context and activity are null after onDestroy; a late click then returns without
            // a dialog.
            if (getContextOf(CashCouponItemToFriendChooseFragment.this) == null) {
                return;
            }
            final AlertDialog.Builder builder = new  AlertDialog.Builder(getContextOf(CashCouponItemToFriendChooseFragment.this));
            if (getActivityOf(CashCouponItemToFriendChooseFragment.this) == null) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) getActivityOf(CashCouponItemToFriendChooseFragment.this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View dialogView = inflater.inflate(R.layout.item_alertdialog_customvitw_havetitle_two_btn, null);

            builder.setView(dialogView);

            //set UI
            TextView                            btn_OK                          = dialogView.findViewById(R.id.tv_alertdialog_customview_havetitle_pos_btn);
            TextView                            btn_Cancel                      = dialogView.findViewById(R.id.tv_alertdialog_customview_havetitle_neg_btn);
            TextView                            tv_alertdialog_customview_msg1  = dialogView.findViewById(R.id.tv_alertdialog_customview_havetitle_msg1);
            TextView                            tv_alertdialog_customview_msg2  = dialogView.findViewById(R.id.tv_alertdialog_customview_havetitle_msg2);
            TextView                            tv_alertdialog_customview_title = dialogView.findViewById(R.id.tv_alertdialog_customview_havetitle_title);

            // The dialog is created before the texts are set; the views belong to the inflated
            // layout, so later setText calls still show.
            final AlertDialog dialog = builder.create();
            String                              title                           = getContextOf( CashCouponItemToFriendChooseFragment.this ).getResources().getString(R.string.text_remind);
            String                              alert_msg1                      = getContextOf( CashCouponItemToFriendChooseFragment.this ).getResources().getString(R.string.cash_coupon_alert_to_friend_msg1);

            String                              alert_msg2                      = "";
            alert_msg2                                                         += "受贈者手機：" + friendPhoneNbr;
            alert_msg2                                                         += "\n受贈者姓名：" + friendName;
            // The amount shown here is the page's; connectApiNDoGiveToFriend appends "00" to the
            // fields of a copy.
            alert_msg2                                                         += "\n轉贈金額：" + getWalletOf(CashCouponItemToFriendChooseFragment.this).getTransferAmt();

            //set
            tv_alertdialog_customview_title.setText( title );
            tv_alertdialog_customview_msg1.setText( alert_msg1 );
            tv_alertdialog_customview_msg2.setText( alert_msg2 );

            btn_OK.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The transfer is started, then the confirmation dialog closes.
                    giveWalletToFriend( CashCouponItemToFriendChooseFragment.this , getWalletOf(CashCouponItemToFriendChooseFragment.this) , memberCardNbr );
                    dialog.dismiss();
                }
            } );

            btn_Cancel.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            } );

            dialog.show();
        }
    }

    /**
     * Any exception thrown while preparing or starting the request is caught and printed, and the
     * request is not sent.
     */
    private void connectApiNDoGiveToFriend( Wallet wallet, String memberCardNbr )
    {
        try {

            //check argument
            if (wallet == null || mContext == null) {
                return;
            }

            //set the loading view (the one of the friend list was dismissed already)
            if (progressDialog == null || !progressDialog.isShowing()) {
                if (!((Activity) mContext).isFinishing()) {
                    progressDialog = ViewControl.setLoadingDialog(mContext);
                }
            }

            // The amounts are changed on a copy, so the page's wallet stays as it is for a retry.
            wallet = wallet.copy();
            wallet.setCard(memberCardNbr);
            // The top-up quantity starts as the transfer amount; with a transfer amount of "50",
            // the line below then turns it into "5000".
            wallet.setTopup_qty( wallet.getTransferAmt() );

            //加兩個00
            wallet.setTopup_qty( wallet.getTopup_qty() + "00" );
            wallet.setRedeem_qty( wallet.getRedeem_qty() + "00" );
            wallet.setBalance( wallet.getBalance() + "00" );
            wallet.setRedeemed_point( wallet.getRedeemed_point() + "00" );
            wallet.setRedeemed_money( wallet.getRedeemed_money() + "00" );

            // Only this value and the context go to the request; the adjusted copy is not passed
            // on.
            String t5538 = wallet.getT5538();

            // The request runs in the background, and its result comes to onPostExecute on the UI
            // thread.
            new GiveToFriendCashCouponAsync(mContext, t5538) {
                @Override
                protected void onPostExecute(String result) {
                    // The loading dialog closes before the fragment-state check, so it closes even
                    // when the result is ignored.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Once the fragment is detached or its state is saved, no dialog is shown and
                    // no back-stack change is queued, since FragmentManager throws for such
                    // changes after state is saved.
                    if (!isAdded() || isStateSaved()) {
                        return;
                    }

                    // Only the exact result "00" counts as success; any other string, including an
                    // empty one, takes the failure path without a message.
                    if (result.equals("") || !result.equals("00")) {

                        //popBackStack() Fragment
                        int backFragCount = 2;
                        // The pop count is capped at the number of back-stack entries: with one
                        // entry, the loop pops once.
                        if (GlobalData.fm.getBackStackEntryCount() < 2) {
                            backFragCount = GlobalData.fm.getBackStackEntryCount();
                        }

                        for (int i = 0; i < backFragCount; i++) {
                            GlobalData.fm.popBackStack();
                        }
                    } else {

                        new AlertDialog.Builder(mContext)
                                .setTitle("恭喜")
                                .setMessage("已成功贈送電子抵用券！")
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        //popBackStack() Fragment
                                        int backFragCount = 3;
                                        if (GlobalData.fm.getBackStackEntryCount() < 3) {
                                            backFragCount = GlobalData.fm.getBackStackEntryCount();
                                        }

                                        for (int i = 0; i < backFragCount; i++) {
                                            GlobalData.fm.popBackStack();
                                        }
                                    }
                                })
                                .show();
                    }
                }
            }.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Each accessor returns the fragment's current field, so the caller sees null once onDestroy
     * has cleared it.
     */
    public static Context getContextOf( CashCouponItemToFriendChooseFragment fragment )
    {
        return fragment.mContext;
    }

    public static Activity getActivityOf( CashCouponItemToFriendChooseFragment fragment )
    {
        return fragment.mActivity;
    }

    public static ListView getFriendListView( CashCouponItemToFriendChooseFragment fragment )
    {
        return fragment.lv_friendList;
    }

    public static Wallet getWalletOf( CashCouponItemToFriendChooseFragment fragment )
    {
        return fragment.wallet;
    }

    /**
     * Entry point for the OK button, which forwards the given wallet and member card number to the
     * transfer request.
     */
    public static void giveWalletToFriend( CashCouponItemToFriendChooseFragment fragment , Wallet wallet , String memberCardNbr )
    {
        fragment.connectApiNDoGiveToFriend( wallet , memberCardNbr );
    }

}
