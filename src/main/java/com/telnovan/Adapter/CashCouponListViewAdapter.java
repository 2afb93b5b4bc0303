/*
 * Shows each Wallet as a list row with its name, an expiry line formatted by
 * StringParser.getDateFormat after a fixed label, and its balance followed by the currency word
 * from resources. The adapter reads straight from the list it was given, and rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.R;
import com.telnovan.custom_object.Wallet;

import java.util.ArrayList;

public class CashCouponListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Wallet> arrayList;
    private Context mContext;

    public CashCouponListViewAdapter(Context context, final ArrayList<Wallet> walletList) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        arrayList = walletList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_cash_coupon_row, parent, false);

            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.expDate = (TextView) convertView.findViewById(R.id.tv_exp_date);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.tv_amt);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Looked up on every bind although the value is the same for every row.
        String unit = mContext.getResources().getString(R.string.text_dollor);

        String title, expDate, amount;
        Wallet wallet;

        wallet = arrayList.get(position);
        title = wallet.getName();
        expDate = "使用期限：" + StringParser.getDateFormat(wallet.getDate());
        // The balance must be a plain integer string or Integer.valueOf throws
        // NumberFormatException; unlike the group total in CashCouponExpandableAdapter it is not
        // divided by 100.
        amount = StringParser.formatMoney(Integer.valueOf(wallet.getBalance())) + unit;

        viewHolder.title.setText(title);
        viewHolder.expDate.setText(expDate);
        viewHolder.amount.setText(amount);

        return convertView;
    }

    public int getCount() {
        // total number of elements in the list
        return arrayList.size();
    }

    public Object getItem(int i) {
        // single element in the row
        return arrayList.get(i);
    }

    /**
     * Ids are positions, so they follow the row's place in the list rather than the wallet.
     */
    public long getItemId(int i) {
        // row id of the selected item
        return i;
    }

    public class ViewHolder {
        public TextView title, expDate, amount;
    }
}
