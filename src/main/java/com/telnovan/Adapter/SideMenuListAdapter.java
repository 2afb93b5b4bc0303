/*
 * Fills the side menu, where each row pairs the name and the icon at the same index of two
 * resource arrays loaded once in the constructor. The row count comes from the names array only.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovan.R;

/***********************************************
 * SideBar - 側邊欄Adapter
 ***********************************************/

public class SideMenuListAdapter extends BaseAdapter {

    private final String[] pagesArray;           //選單名稱陣列
    private final TypedArray pagesIconArray;     //選單icon陣列
    private LayoutInflater layoutInflater;

    public SideMenuListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        pagesArray = context.getResources().getStringArray(R.array.side_bar_pages_array);
        // Icons are matched by position, so this array needs at least as many entries as the names
        // array.
        pagesIconArray = context.getResources().obtainTypedArray(R.array.pages_icon_array);
    }

    @Override
    public int getCount() {
        return pagesArray.length;
    }

    @Override
    public Object getItem(int position) {
        // No item or id is exposed; callers must work from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null){
            holder = new ViewHolder();
            // Inflated with no parent, so the row uses the list's default layout params instead of
            // the XML root's.
            convertView = layoutInflater.inflate(R.layout.item_side_menu, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_side_menu_icon);
            holder.text = (TextView) convertView.findViewById(R.id.tv_side_menu_text);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        //設置每個icon、menu文字的resource
        holder.icon.setImageResource(pagesIconArray.getResourceId(position, -1));
        holder.text.setText(pagesArray[position]);
        return convertView;
    }

    public final class ViewHolder {
        public ImageView icon;
        public TextView text;

        private ViewHolder() {}
    }


}
