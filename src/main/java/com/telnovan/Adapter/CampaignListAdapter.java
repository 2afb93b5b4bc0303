/*
 * Lists CampaignItem rows, each showing its title and, once the campaign's end date has passed, an
 * ended notice with a divider. getView takes an eight-character date from the item's expiry field
 * and compares it numerically with ConnectData.getCurrentDateString, so both must be all-digit
 * strings with the same layout for the comparison to hold. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.InfoItem.CampaignItem;
import com.telnovan.R;

import java.util.ArrayList;

public class CampaignListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<CampaignItem> arrayList;
    private Context mContext;

    public CampaignListAdapter(Context context, final ArrayList<CampaignItem> campaignItemArrayList) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        arrayList = campaignItemArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lucky_number_campaign_row, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
            viewHolder.divider = convertView.findViewById(R.id.view_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String title, expDate;
        CampaignItem campaignItem;

        campaignItem = arrayList.get(position);
        title = campaignItem.getT556803();
        expDate = campaignItem.getT556806();
        // Read once per row; Integer.valueOf below throws NumberFormatException if this value is
        // not purely numeric.
        String currentDt = ConnectData.getCurrentDateString();
        // Characters 8 to 15 of the expiry value are the date compared below. A null value or one
        // shorter than 16 characters gives "" and hides the notice.
        expDate = (expDate != null && expDate.length()>=16 ? expDate.substring(8, 16) : "");

        // An expiry value too short to contain the date lands here and hides both the notice and
        // the divider.
        if (expDate == null || expDate.equals("")) {
            // If expDate is null or empty, visibility = gone
            viewHolder.desc.setText("");
            viewHolder.desc.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            // Compare current date time and expDate
            int compDt = Integer.valueOf(currentDt);
            int compExpDt = Integer.valueOf(expDate);

            // The test is strictly greater, so on the expiry date itself the campaign still counts
            // as running.
            if (compDt > compExpDt) {
                viewHolder.desc.setText("活動已結束");
                viewHolder.desc.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                // Both branches set text and visibility explicitly because a recycled row may
                // still show the notice from another position.
                viewHolder.desc.setText("");
                viewHolder.desc.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
            }
        }

        viewHolder.title.setText(title);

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
     * Ids are positions, so they follow the row's place in the list rather than the item.
     */
    public long getItemId(int i) {
        // row id of the selected item
        return i;
    }

    public class ViewHolder {
        public TextView title, desc;
        public View divider;
    }
}
