/*
 * Shows one cash coupon's details and lets the user open its obtain history, its usage history, or
 * the give-to-friend flow. onCreateView only looks up the views. onViewCreated then fills them
 * from the Wallet passed in the arguments and attaches the click listeners. Both history buttons
 * share one listener that builds a new Bundle holding the wallet. The give-to-friend button
 * instead forwards the fragment's own argument Bundle. The cached Context is set when it is null
 * and cleared in onDestroy, and getContextOf exposes it to the dialog shown by the give-to-friend
 * button.
 */
package com.telnovan.PageFragmentCashCoupon;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;
import com.telnovan.custom_object.Wallet;

public class CashCouponItemFragment extends BaseFragment {

    /**
     * Filled from getContext in onViewCreated or onResume whenever it is null, and cleared in
     * onDestroy.
     */
    private Context     mContext;

    private TextView    tv_date;
    private TextView    tv_amt;
    private TextView    tv_title;
    private TextView    tv_description;
    private TextView    tv_obtain;
    private TextView    tv_usage;
    private TextView    tv_give_to_friend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only view lookups happen here; texts and listeners are set later by findViews, once
        // onViewCreated has run.
        View  view    = inflater.inflate( R.layout.fragment_cash_coupon_item , null);

        tv_title        = view.findViewById( R.id.tv_cash_coupon_item_page_title );
        tv_date         = view.findViewById( R.id.tv_cash_coupon_item_page_date );
        tv_amt          = view.findViewById( R.id.tv_cash_coupon_item_page_amt );
        tv_description  = view.findViewById( R.id.tv_cash_coupon_item_page_content );
        tv_obtain       = view.findViewById( R.id.tv_obtain );
        tv_usage        = view.findViewById( R.id.tv_usage );
        tv_give_to_friend    = view.findViewById( R.id.tv_give_to_friend );

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mContext = null;
        this.tv_title  = null;
        this.tv_date  = null;
        this.tv_amt  = null;
        this.tv_description  = null;
        this.tv_obtain  = null;
        this.tv_usage = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if( this.mContext == null )
        {
            this.mContext = getContext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if( this.mContext == null )
        {
            this.mContext = getContext();
        }

        ViewControl.setPageName_id( this.mContext , R.string.page_cash_coupon_item );

        findViews();
    }


    /**
     * Despite its name, this binds the wallet's data and the button listeners rather than finding
     * views.
     */
    private void findViews()
    {
        // Expects arguments set with a serialized Wallet under "wallet"; "isFromHistory" is
        // optional.
        Bundle      bundle                = getArguments();
        Wallet      wallet                = (Wallet)bundle.get("wallet");
        String      isFromHistory         = bundle.getString("isFromHistory");

        //check
        if( wallet == null || tv_title == null || tv_date == null || tv_description == null )
        {
            return;
        }

        // The title is set before the context check, so with a null context only the title is
        // filled and no listener is attached.
        this.tv_title.setText( wallet.getName() );

        if( this.mContext == null )
        {
            return;
        }

        this.tv_date.setText( "使用期限：" + StringParser.getDateFormat( wallet.getWalletStartDate() ) + "~" +StringParser.getDateFormat( wallet.getDate() ));
        // The balance string is parsed with Integer.valueOf before formatting, so it must hold a
        // plain integer.
        this.tv_amt.setText( "餘額：" + StringParser.formatMoney( Integer.valueOf( wallet.getBalance() ) ) + "元" );
        this.tv_description.setText( wallet.getDetail() );

        // Each button gets its own listener instance holding the same wallet; the listener tells
        // the buttons apart by view id.
        tv_obtain.setOnClickListener( new MyOnClickListener( wallet ) );
        tv_usage.setOnClickListener( new MyOnClickListener( wallet )  );

        //check date for show the btn
        String giveToFriendDate = wallet.getWalletStartDate();

        // Both dates are compared as integers, so the button shows only once the current date
        // number is at least the start date number.
        if( Integer.valueOf(ConnectData.getCurrentDateString()) < Integer.valueOf(giveToFriendDate) )
        {
            tv_give_to_friend.setVisibility( View.INVISIBLE );
        }
        else
        {
            tv_give_to_friend.setVisibility( View.VISIBLE );
        }

        // Coming from history ("isFromHistory" is "1") hides the button whatever the date check
        // decided.
        if( isFromHistory != null && isFromHistory.equals("1") )
        {
            tv_give_to_friend.setVisibility( View.INVISIBLE );
        }

        if( this.tv_give_to_friend == null )
        {
            return;
        }

        tv_give_to_friend.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Transfer needs both redeemed_point and redeemed_money to be non-null, non-empty
                // and non-zero; if either fails, a reminder dialog shows and no page change
                // happens.
                if( wallet.getRedeemed_point() == null || wallet.getRedeemed_point().equals("")|| Integer.valueOf(wallet.getRedeemed_point())==0 ||
                    wallet.getRedeemed_money() == null || wallet.getRedeemed_money().equals("")|| Integer.valueOf(wallet.getRedeemed_money())==0 )
                {
                    new AlertDialog.Builder( getContextOf(CashCouponItemFragment.this) )
                            .setTitle("提醒")
                            .setMessage("轉贈規則設定異常，請洽詢服務人員。")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                    return;
                }

                //bundle
                Bundle      bundle      = CashCouponItemFragment.this.getArguments();
                FragmentTransaction      ft              = GlobalData.fm.beginTransaction();
                Fragment                 fragment        = new CashCouponItemToFriendFragment();

                //send and change Fragment
                fragment.setArguments( bundle );
                ft.replace( R.id.frame_fragment_contain , fragment);
                // Entered under the class name, so Back returns to this coupon page.
                ft.addToBackStack(CashCouponItemToFriendFragment.class.getName());
                ft.commit();
            }
        } );
    }

    /**
     * Returns the cached context, which is null after onDestroy.
     */
    public static Context getContextOf( CashCouponItemFragment fragment )
    {
        return fragment.mContext;
    }

    /**
     * Handles the obtain and usage buttons; clicks on any other view id do nothing.
     */
    public class MyOnClickListener implements View.OnClickListener
    {

        public Wallet wallet;

        public MyOnClickListener( Wallet wallet )
        {
            this.wallet    = wallet;
        }


        @Override
        public void onClick(View view) {

            // A fresh Bundle carries only the wallet to the history page.
            Bundle      bundle    = new Bundle();
            bundle.putSerializable( "wallet" , wallet );

            switch ( view.getId() )
            {

                case R.id.tv_obtain:

                    //show the obtain
                    changeFragment( new RedeemObtainHistoryFragment() , bundle );
                    break;

                case R.id.tv_usage:

                    //show the usage
                    changeFragment( new RedeemUsageHistoryFragment() , bundle );
                    break;
            }
        }
    }

}
