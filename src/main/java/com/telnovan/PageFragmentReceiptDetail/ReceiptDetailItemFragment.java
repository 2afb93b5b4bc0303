/*
 * Reads one receipt from the fragment's arguments and fills a fixed set of labelled text views
 * from it, then lists its goods and its payments one per line. Two parallel arrays pair each view
 * with its format string. A values array built in the same order supplies each field's text.
 */
package com.telnovan.PageFragmentReceiptDetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.InfoItem.ReceiptDetailItem;
import com.telnovan.R;

import java.util.ArrayList;

/**
 * Detail page of one receipt given as "ReceiptItemBundle": its fields, the goods bought and the
 * payments.
 */
public class ReceiptDetailItemFragment extends BaseFragment {

    /**
     * Index i here, in FIELD_TEXTS and in the values array of onCreateView must all name the same
     * field. Adding a field means adding it at the same position in all three.
     */
    private static final int[] FIELD_VIEWS = {R.id.tv_receipt_item_invoice_no, R.id.tv_receipt_item_date,
            R.id.tv_receipt_item_counter, R.id.tv_receipt_item_amount, R.id.tv_receipt_item_payment,
            R.id.tv_receipt_item_carrier, R.id.tv_receipt_item_points, R.id.tv_receipt_item_random_code,
            R.id.tv_receipt_item_seller};
    private static final int[] FIELD_TEXTS = {R.string.receipt_invoice_no, R.string.receipt_date,
            R.string.receipt_counter, R.string.receipt_amount, R.string.receipt_payment, R.string.receipt_carrier,
            R.string.receipt_points, R.string.receipt_random_code, R.string.receipt_seller};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receipt_detail_item, container, false);
        // The arguments must hold a ReceiptDetailItem under this key; the cast fails otherwise.
        ReceiptDetailItem item = (ReceiptDetailItem) getArguments().getSerializable("ReceiptItemBundle");
        // T554205 is the time of day, HHmmss
        String time = item.getT554205();
        // The date gets " HH:mm" appended when the time has at least four characters; for example
        // "093015" adds " 09:30", while a shorter time adds nothing.
        String[] values = {item.getT554203(),
                StringParser.getDateFormat(item.getT554202()) + (time.length() >= 4 ? " " + time.substring(0, 2) + ":" + time.substring(2, 4) : ""),
                (item.getT554207() + " " + item.getT554204()).trim(), StringParser.getThousandCount(item.getT554201()),
                item.getT554208(), item.getT554209(), StringParser.getThousandCount(item.getT554210()),
                item.getT554213(), item.getT554214()};
        // Each format string receives its field's value as its single format argument.
        for (int i = 0; i < FIELD_VIEWS.length; i++) {
            ((TextView) view.findViewById(FIELD_VIEWS[i])).setText(getString(FIELD_TEXTS[i], values[i]));
        }
        ((TextView) view.findViewById(R.id.tv_receipt_item_goods)).setText(lines(item.getT554211()));
        ((TextView) view.findViewById(R.id.tv_receipt_item_pays)).setText(lines(item.getT554212()));
        return view;
    }

    private static String lines(ArrayList<String> list) {
        // A null list gives empty text; otherwise the entries are joined with line breaks, so
        // ["A","B"] shows A and B on two lines.
        return list == null ? "" : TextUtils.join("\n", list);
    }
}
