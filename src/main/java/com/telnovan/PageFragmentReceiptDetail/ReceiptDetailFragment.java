/*
 * Keeps the chosen month as text and two parallel lists that must grow together so a row position
 * finds its item: the ReceiptDetailItem objects and the display rows built from them. Changing the
 * month clears both lists and loads the first page. The more button loads the next page of the
 * same month. Each load runs ReceiptDetailAsync off the main thread and appends rows in
 * onPostExecute, guarded so a late reply for a closed view or for another month changes nothing.
 * Paging state lives in CountItem's static counters, which the request sends and the reply
 * compares.
 */
package com.telnovan.PageFragmentReceiptDetail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.InfoItem.CountItem;
import com.telnovan.InfoItem.ReceiptDetailItem;
import com.telnovan.ListenerUtils.ReceiptDetailOnItemClickListener;
import com.telnovan.PostAsync.ReceiptDetailAsync;
import com.telnovan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receipt list page: the member's receipts of the chosen month (ReceiptDetailAsync), one page at a
 * time while CountItem says more rows remain; a row opens ReceiptDetailItemFragment.
 */
public class ReceiptDetailFragment extends BaseFragment {

    private Context mContext;
    private ListView mListView;
    private TextView tv_choose_month, tv_none_info;
    private Button bt_more;
    private SimpleAdapter mAdapter;
    /**
     * Starts empty and is replaced by StringParser.getChooseMonth's result on the first
     * changeMonth call from onCreateView.
     */
    private String theChosenMonth = "";
    /**
     * Same order and length as rowList: the click listener is given this list, so a tapped row's
     * position indexes its receipt here.
     */
    private final ArrayList<ReceiptDetailItem> receiptList = new ArrayList<ReceiptDetailItem>();
    /**
     * Backing data of mAdapter; each map holds the four keys that are bound to a row's text views.
     */
    private final ArrayList<Map<String, String>> rowList = new ArrayList<Map<String, String>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_receipt_detail, container, false);
        mListView = view.findViewById(R.id.lv_receipt_detail);
        tv_choose_month = view.findViewById(R.id.tv_receipt_choose_month);
        tv_none_info = view.findViewById(R.id.tv_receipt_none_info);
        bt_more = view.findViewById(R.id.bt_receipt_more);
        // The key array and the view id array pair up by position: date, counter, amount and
        // invoice each go to their matching row text view.
        mAdapter = new SimpleAdapter(mContext, rowList, R.layout.item_receipt_row,
                new String[]{"date", "counter", "amount", "invoice"},
                new int[]{R.id.tv_receipt_row_date, R.id.tv_receipt_row_counter, R.id.tv_receipt_row_amount, R.id.tv_receipt_row_invoice_no});
        mListView.setAdapter(mAdapter);
        // the listener reads the same list the rows are built from
        mListView.setOnItemClickListener(new ReceiptDetailOnItemClickListener(receiptList));
        view.findViewById(R.id.bt_receipt_backward_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(PeriodType.GET_BACKWARD_PERIOD);
            }
        });
        view.findViewById(R.id.bt_receipt_forward_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(PeriodType.GET_FORWARD_PERIOD);
            }
        });
        bt_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReceipts(false);
            }
        });
        ViewControl.setPageName_id(mContext, R.string.label_receipt);
        // Step 0 loads the chosen month without moving it. This call must come after the views and
        // the adapter are set, because changeMonth writes to them.
        changeMonth(PeriodType.DO_NOTHING);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onPostExecute treats a null list view as its signal, so replies that arrive after the
        // view is gone do nothing.
        mListView = null;
    }

    private void changeMonth(PeriodType type) {
        // For example, a step of -1 moves to the previous month. The new text is shown and is also
        // the month used for the requests and for the stale-reply check.
        theChosenMonth = StringParser.getChooseMonth(theChosenMonth, type.getValue());
        tv_choose_month.setText(theChosenMonth);
        // Both lists are cleared together and then the adapter is notified, so the old month's
        // rows vanish before the new page arrives and the row positions stay aligned.
        receiptList.clear();
        rowList.clear();
        mAdapter.notifyDataSetChanged();
        tv_none_info.setVisibility(View.GONE);
        loadReceipts(true);
    }

    /** The first page sends no counts; the next ones send the total and the rows received so far. */
    private void loadReceipts(boolean firstPage) {
        // Hidden while a request is out, so the same page cannot be asked for twice; the reply
        // shows it again only when more rows remain.
        bt_more.setVisibility(View.GONE);
        // The month at send time is captured so the reply can be compared with the month that is
        // chosen when it arrives.
        final String month = theChosenMonth;
        String cardNumber = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
        String password = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
        // The request month is the chosen text passed through getPureCurrentMonth and then
        // transferMonthROCToDC. Later pages also send CountItem's total and received counts as
        // text.
        new ReceiptDetailAsync(mContext, cardNumber, password,
                StringParser.transferMonthROCToDC(StringParser.getPureCurrentMonth(month)),
                firstPage ? "" : String.valueOf(CountItem.getTotal_count()),
                firstPage ? "" : String.valueOf(CountItem.getReceived_count())) {
            @Override
            protected void onPostExecute(ArrayList<ReceiptDetailItem> result) {
                // a page of a month no longer shown, or of a closed page, is dropped
                if (mListView == null || !month.equals(theChosenMonth)) return;
                // A null result adds no rows, but the empty text is still updated and the more
                // button stays hidden.
                if (result != null) {
                    for (ReceiptDetailItem item : result) {
                        Map<String, String> row = new HashMap<String, String>();
                        row.put("date", StringParser.getDateFormat(item.getT554202()));
                        // The two fields are joined by a space and trimmed, so an empty one leaves
                        // no stray space; for example "" and "A1" give "A1".
                        row.put("counter", (item.getT554207() + " " + item.getT554204()).trim());
                        // The amount gets thousands grouping from getThousandCount, followed by a
                        // space and the currency text resource.
                        row.put("amount", StringParser.getThousandCount(item.getT554201()) + " " + getString(R.string.text_dollor));
                        row.put("invoice", item.getT554203());
                        rowList.add(row);
                        // Added right after its row, so both lists keep the same positions.
                        receiptList.add(item);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Tests the whole accumulated list, not this page, so an empty later page keeps
                // the earlier rows and does not show the no-data text.
                tv_none_info.setVisibility(receiptList.isEmpty() ? View.VISIBLE : View.GONE);
                // More is offered only when this page had rows and the received count is below the
                // total; for example, 20 of 45 shows the button and 45 of 45 hides it. An empty
                // page hides it whatever the counts say, so a page that returns nothing cannot
                // keep offering more.
                boolean more = result != null && !result.isEmpty() && CountItem.getReceived_count() < CountItem.getTotal_count();
                bt_more.setVisibility(more ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }
}
