/*
 * Shows a gift-box menu page with three tappable rows. Two rows open coupon fragments through the
 * inherited fragment-switching helper, and the third opens an external URL. onCreateView only
 * inflates the layout and finds the rows. onViewCreated runs after it: it caches the Context and
 * Activity, sets the page title and attaches the click listeners, so the rows must already be
 * found by then. onDestroy clears the cached Context and Activity, and onResume fills them again
 * while they are null.
 */
package com.telnovan.PageFragmentGiftBox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.AppData;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.PageFragmentCashCoupon.CashCouponFragment;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponFragment;
import com.telnovan.R;

public class GiftBoxFragment extends BaseFragment {

    private Context mContext = null;
    private Activity mActivity = null;
    private LinearLayout ll_evoucher, ll_discount_coupon,ll_e_shop;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated without a parent, so the container's layout params are not
        // applied; the fragment system attaches the returned view itself.
        View view = layoutInflater.inflate(R.layout.fragment_gift_box, null);



        //E-Voucher
        ll_evoucher = view.findViewById(R.id.ll_evoucher);

        //Discount Coupon
        ll_discount_coupon = view.findViewById(R.id.ll_discount_coupon);

        //E-Shop
        ll_e_shop = view.findViewById(R.id.ll_e_shop);



        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mContext = null;
        mActivity = null;
    }



    @Override
    public void onResume() {
        super.onResume();

        if (mContext == null) {
            mContext = getContext();
        }
        if (mActivity == null) {
            mActivity = getActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mContext == null) {
            mContext = getContext();
        }
        if (mActivity == null) {
            mActivity = getActivity();
        }

        //set title
        ViewControl.setPageName_string(mContext.getResources().getString(R.string.page_gift_box));





        //E-Voucher
        ll_evoucher.setOnClickListener(new MyOnClickListener(mContext));

        //Discount Coupon
        ll_discount_coupon.setOnClickListener(new MyOnClickListener(mContext));

        //E-Shop
        ll_e_shop.setOnClickListener(new MyOnClickListener(mContext));




    }



    /**
     * An inner (non-static) class, so onClick can call the enclosing fragment's
     * changeFragmentWithTag; the Context is the one captured when the listener was attached and is
     * not read again on click.
     */
    public class MyOnClickListener implements View.OnClickListener
    {
        public Context context = null;

        public MyOnClickListener(Context context)
        {
            this.context = context;
        }

        @Override
        public void onClick(View v)
        {

            switch (v.getId())
            {

                case R.id.ll_evoucher:

                    changeFragmentWithTag(new CashCouponFragment(), null, "CashCouponFragment");
                    break;

                case R.id.ll_discount_coupon:

                    // The discount coupon fragment receives a "CouponType" entry with value "N",
                    // stored as a Serializable String, under the tag "DiscountCouponFragment".
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CouponType", "N");
                    changeFragmentWithTag(new DiscountCouponFragment(), bundle, "DiscountCouponFragment");

                    break;

                case R.id.ll_e_shop:
                    // startActivity throws when no installed app handles the URL from
                    // AppData.app10, and a null context also throws here. The catch keeps a tap
                    // from crashing the page and logs the error.
                    try
                    {
                        //open the e-shop in a browser
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.app10));
                        context.startActivity(browserIntent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;






            }
        }
    }







}
