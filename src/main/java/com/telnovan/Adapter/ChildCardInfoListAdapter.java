/*
 * Lists child cards as rows of card number, name, birthday and card expiry, with both dates passed
 * through StringParser.getDateFormat. It keeps the list passed in rather than a copy, so getCount,
 * getItem and getView read whatever that list holds at the time they are called. Row views are
 * recycled through a ViewHolder kept in the tag.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.InfoItem.CardItem;
import com.telnovan.R;

import java.util.ArrayList;

public class ChildCardInfoListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<CardItem> arrayList;
    private Context mContext;

    public ChildCardInfoListAdapter(Context context, final ArrayList<CardItem> arrayList) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_child_card_info_row, parent, false);

            viewHolder.cardNbr = (TextView) convertView.findViewById(R.id.tv_card_nbr);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.birthday = (TextView) convertView.findViewById(R.id.tv_birthday);
            viewHolder.cardExpDate = (TextView) convertView.findViewById(R.id.tv_card_exp_date);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String cardNbr, name, birthday, cardExpDate;
        CardItem cardItem;

        cardItem = arrayList.get(position);
        cardNbr = cardItem.getT029901();
        // This is the same field that CardPagerAdapter appends to the card category after a
        // hyphen.
        name = cardItem.getT029903();
        // Both dates use the formatter also used by the coupon adapters, so each value must be in
        // the form it expects.
        birthday = StringParser.getDateFormat(cardItem.getT029908());
        cardExpDate = StringParser.getDateFormat(cardItem.getT029905());

        // All four texts are set on every bind, so a recycled row never keeps values from its
        // previous position.
        viewHolder.cardNbr.setText(cardNbr);
        viewHolder.name.setText(name);
        viewHolder.birthday.setText(birthday);
        viewHolder.cardExpDate.setText(cardExpDate);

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
     * Ids are positions, so they follow the row's place in the list rather than the card.
     */
    public long getItemId(int i) {
        // row id of the selected item
        return i;
    }

    public class ViewHolder {
        public TextView cardNbr, name, birthday, cardExpDate;
    }
}
