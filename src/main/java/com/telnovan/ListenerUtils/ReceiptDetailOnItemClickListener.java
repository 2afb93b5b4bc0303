/*
 * Opens the single-receipt detail page for a tapped row. The ReceiptDetailItem at that position in
 * the constructor's list is stored whole in a Bundle under ReceiptItemBundle. A new
 * ReceiptDetailItemFragment carrying it replaces frame_fragment_contain through GlobalData.fm,
 * with a fade and a back-stack entry.
 */
package com.telnovan.ListenerUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.InfoItem.ReceiptDetailItem;
import com.telnovan.PageFragmentReceiptDetail.ReceiptDetailItemFragment;
import com.telnovan.R;

import java.util.ArrayList;

public class ReceiptDetailOnItemClickListener implements AdapterView.OnItemClickListener{

    /**
     * Kept by reference and indexed by the click position, so it must hold the same rows in the
     * same order as the adapter.
     */
    private ArrayList<ReceiptDetailItem> data;

    /**
     *處理單檔發票明細頁面
     * @param data
     */
    public ReceiptDetailOnItemClickListener(ArrayList<ReceiptDetailItem> data){
        this.data = data;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

        ReceiptDetailItem receiptItem = data.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ReceiptItemBundle", receiptItem);
        FragmentTransaction transaction = GlobalData.fm.beginTransaction();
        ReceiptDetailItemFragment receiptDetailItemFragment = new ReceiptDetailItemFragment();
        receiptDetailItemFragment.setArguments(bundle);
        // Custom animations apply only to operations added after them, so this call has to come
        // before replace for the fade to take effect.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.frame_fragment_contain, receiptDetailItemFragment);
        transaction.addToBackStack(ReceiptDetailItemFragment.class.getName());
        transaction.commit();

    }

}
