/*
 * Reads a friend's phone number and an amount, asks the server which members hold that number, and
 * on a non-empty answer moves to the choose page. The voucher comes in through the "wallet"
 * argument. The text fields are found in onCreateView but read only when the next button is
 * tapped, so a request uses the values on screen at that moment. The async callback hands the
 * friend list and the changed wallet to changeFragment.
 */
package com.telnovan.PageFragmentCashCoupon;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.InfoItem.GiveToFriendItem;
import com.telnovan.PostAsync.CheckFriendInfoAsync;
import com.telnovan.R;
import com.telnovan.custom_object.Wallet;

import java.util.ArrayList;

/**
 * Gives an e-voucher to a friend; gets the "wallet" arguments of the voucher page. The member
 * types the friend's mobile number and the amount; the members found with that number go to
 * CashCouponItemToFriendChooseFragment with a copy of the wallet carrying the amount.
 */
public class CashCouponItemToFriendFragment extends BaseFragment {

    /**
     * Set in onViewCreated and used later by the click handler and the request, so it stays null
     * until the view exists.
     */
    private Context mContext;
    private EditText et_friend_phone, et_transfer_amt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_coupon_item_to_friend, container, false);
        et_friend_phone = view.findViewById(R.id.et_friend_phone);
        et_transfer_amt = view.findViewById(R.id.et_transfer_amt);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        ViewControl.setPageName_id(mContext, R.string.page_give_to_friend);

        // Final so the click handler and its callback can read it; it is read once per view, not
        // once per tap.
        final Wallet wallet = (Wallet) getArguments().getSerializable("wallet");

        view.findViewById(R.id.bt_to_friend_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed and captured at tap time, so editing a field afterward
                // does not change a request already sent.
                final String phone = et_friend_phone.getText().toString().trim();
                final String amount = et_transfer_amt.getText().toString().trim();
                new CheckFriendInfoAsync(mContext,
                        SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber),
                        SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw), phone) {
                    @Override
                    protected void onPostExecute(ArrayList<GiveToFriendItem> friendList) {
                        // On an empty list the page stays as it is, with no message from this
                        // code. isAdded stops a callback that arrives after the fragment was
                        // removed, because changeFragment would then have no host to act on.
                        if (friendList.isEmpty() || !isAdded()) {
                            return;
                        }
                        // The amount is set on what copy() returns rather than on the argument
                        // wallet itself, so each tap starts again from the voucher as it arrived.
                        Wallet transfer = wallet.copy();
                        transfer.setTransferAmt(amount);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("wallet", transfer);
                        bundle.putSerializable("GiveToFriendItemList", friendList);
                        changeFragment(new CashCouponItemToFriendChooseFragment(), bundle);
                    }
                }.execute();
            }
        });
    }
}
