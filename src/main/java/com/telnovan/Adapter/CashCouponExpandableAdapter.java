/*
 * Groups wallet entries by type into an expandable list: each group header shows the type's name,
 * a deadline sentence built from its date and a total amount, and each child row shows one
 * wallet's name and balance. The constructor walks the wallet list once, taking up to five
 * distinct types in order of first appearance and building a WalletType for each from the full
 * list, dropping any whose wallet list is empty. Unit and date words are read from resources once
 * and reused by every view. Header and child rows are recycled through holders stored in their
 * tags.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.R;
import com.telnovan.custom_object.Wallet;
import com.telnovan.custom_object.WalletType;
import com.telnovan.custom_object.WalletTypeParent;

import java.util.ArrayList;
import java.util.List;

public class CashCouponExpandableAdapter extends BaseExpandableListAdapter {
    private ArrayList<WalletType> list;
    private LayoutInflater inflater;

    private String stringDollor, stringYear, stringMonth, stringDay, stringDeadLine;


    /**
     * walletList must be non-null; an empty list yields no groups.
     */
    public CashCouponExpandableAdapter(Context context, ArrayList<Wallet> walletList) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();

        List <String> tmpTypeArray = new ArrayList();  // tmpTypeArray存放type:欲顯示的TypeGroups

        for (int i = 0; i < walletList.size(); i++) {  // 比對list&tmpTypeArray-取出真實欲顯示的group查詢值
            // The cap counts distinct types seen, including any whose group is dropped below as
            // empty, so fewer than five groups can result even when more types exist.
            if (!(tmpTypeArray.size() < 5))  // tmpTypeArray是5筆就break
                break;
            // contains compares types with equals, so a type that appears again later in the list
            // is skipped.
            if (tmpTypeArray.contains(walletList.get(i).getType())) //  同一type已存在
                continue;
            tmpTypeArray.add(walletList.get(i).getType());  // 只存最初5種type
            // Each WalletType is built from one type together with the whole walletList.
            WalletTypeParent walletTypeParent = new WalletType(walletList.get(i).getType(), walletList);
            if (walletTypeParent.getWalletList().size() > 0) {
                list.add((WalletType) walletTypeParent);   // list將指定type塞入欲顯示5 type's wallet
            }
        }

        stringDollor = context.getResources().getString(R.string.text_dollor);
        stringYear = context.getResources().getString(R.string.text_year);
        stringMonth = context.getResources().getString(R.string.text_month);
        stringDay = context.getResources().getString(R.string.text_day);
        stringDeadLine = context.getResources().getString(R.string.text_before_to_use);
    }

    //---------------------------------------------------
    //  Methods for the HeaderViewHolder & ChildViewHolder
    //---------------------------------------------------

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getWalletList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    // Child List 如何顯示，在 getChildView() 這裡設定
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cash_coupon_child, parent, false);
            //  class ChildViewHolder 會放置需要 findViewById 的 items
            childViewHolder = new ChildViewHolder();
            childViewHolder.subtitle = (TextView) convertView.findViewById(R.id.tv_cash_coupon_subtitle);
            childViewHolder.itemAmount = (TextView) convertView.findViewById(R.id.tv_cash_coupon_item_amount);
            convertView.setTag(childViewHolder);

        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        WalletType walletTypeParent = list.get(groupPosition);

        childViewHolder.subtitle.setText(walletTypeParent.getWalletList().get(childPosition).getName());
        // The balance string must parse as an integer or Integer.valueOf throws
        // NumberFormatException; it is shown as parsed, without the division by 100 applied to the
        // header total.
        childViewHolder.itemAmount.setText(StringParser.formatMoney(Integer.valueOf(walletTypeParent.getWalletList().get(childPosition).getBalance())) + stringDollor);
        return convertView;
    }

    //---------------------------------------------------
    //  Methods for the HeaderViewHolder & ChildViewHolder
    //---------------------------------------------------

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).getWalletList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is parsed from WalletType's id, which must be a decimal integer string or
        // this throws NumberFormatException.
        return Integer.parseInt(list.get(groupPosition).getId());
    }

    @Override
    public boolean hasStableIds() {
        // Ids are declared unstable, so the list view does not rely on them to keep expanded state
        // across data changes.
        return false;
    }

    // Group List 如何顯示，在 getGroupView() 這裡設定
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // 沒有convertView時
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cash_coupon_group, parent, false);
            holder = new HeaderViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_cash_coupon_title);
            holder.date = (TextView) convertView.findViewById(R.id.tv_cash_coupon_date);
            holder.totalAmount = (TextView) convertView.findViewById(R.id.tv_cash_coupon_total_amount);
            convertView.setTag(holder);
        } else {//有convertView時，取得holder
            holder = (HeaderViewHolder) convertView.getTag();
        }
        WalletType walletTypeParent = list.get(groupPosition);


        // Bold is applied on every bind so a recycled header always ends up in the same style.
        holder.title.setTypeface(null, Typeface.BOLD);

        holder.title.setText(walletTypeParent.getName()); // 		Ex:10元現金券
        holder.date.setText(getPureCompleteDate(walletTypeParent.getDate())); // 字串轉成:2018年8月6日

        // The total's intValue is divided by 100 with integer division, dropping any remainder;
        // for example 1050 is shown as 10 followed by the currency word.
        holder.totalAmount.setText(StringParser.formatMoney(walletTypeParent.getTotal().intValue() / 100) + stringDollor);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //---------------------------------------------------
    //  HeaderViewHolder & ChildViewHolder define.
    //---------------------------------------------------
    public class ChildViewHolder {
        public TextView subtitle, itemAmount;

        private ChildViewHolder() {}
    }

    public class HeaderViewHolder {
        public TextView title, date, totalAmount;

        private HeaderViewHolder() {}
    }

    //---------------------------------------------------
    //   other method defines.
    //---------------------------------------------------
    private String getPureCompleteDate(String pureDate) {
        // pureDate needs at least eight characters laid out as four year digits, two month digits
        // and two day digits, or substring throws StringIndexOutOfBoundsException. A leading zero
        // is dropped from month and day, so "08" and "06" in those places become 8 and 6.
        StringBuilder result = new StringBuilder();

        result.append(pureDate.substring(0, 4));
        result.append(stringYear);

        if (pureDate.substring(4, 6).startsWith("0"))
            result.append(pureDate.substring(5, 6));
        else
            result.append(pureDate.substring(4, 6));
        result.append(stringMonth);

        if (pureDate.substring(6, 8).startsWith("0"))
            result.append(pureDate.substring(7, 8));
        else
            result.append(pureDate.substring(6, 8));
        result.append(stringDay);

        result.append(stringDeadLine);

        return result.toString(); // 2018年8月6日之前使用完畢
    }
}
