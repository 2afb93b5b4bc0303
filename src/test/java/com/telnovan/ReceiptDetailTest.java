/*
 * Tests the receipt pages reached from the member tab: a month's receipts loaded two rows at a
 * time with a more button, the previous month, a receipt's detail page, and a month with no
 * receipts. `openReceipts` logs in with the given account and waits for the receipt page.
 * `monthLabel` builds the month text the page must show. `page` and `text` read the current
 * fragment and a text view.
 */
package com.telnovan;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telnovan.Activity.MainActivity;
import com.telnovan.PageFragmentReceiptDetail.ReceiptDetailFragment;
import com.telnovan.PageFragmentReceiptDetail.ReceiptDetailItemFragment;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receipts: a month's first page, the next page, another month and a receipt's detail. */
public class ReceiptDetailTest extends AppTestBase {

    private MainActivity main;

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_fragment_contain);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Logs in, opens the member tab and its receipt button (camera permission granted). */
    private void openReceipts(String id, String password) throws Exception {
        main = startMain(id, password);
        main.findViewById(R.id.bt_tabbar_1).performClick();
        idleFor(1000);
        // The permission is granted before the button is pressed, so the receipt page opens
        // without asking for it.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.lo_button_region_1_phase_1).performClick();
        waitUntil(() -> page() instanceof ReceiptDetailFragment);
    }

    /** A month as the page labels it (ROC year: "115/12" = 2026/12). */
    private static String monthLabel(Calendar month) {
        // The calendar year minus 1911, then a slash and the month padded to two digits by `%tm`,
        // so March gives `03`.
        return String.format("%d/%tm", month.get(Calendar.YEAR) - 1911, month);
    }

    @Test
    public void receiptsOfAMonthPageByPageAndADetail() throws Exception {
        openReceipts("A123456789", "Abc12345");
        Calendar month = Calendar.getInstance();
        assertEquals(monthLabel(month), text(R.id.tv_receipt_choose_month));
        ListView list = main.findViewById(R.id.lv_receipt_detail);
        View more = main.findViewById(R.id.bt_receipt_more);
        // server pages are two rows: 2 of the month's 3 receipts, then the last one
        waitUntil(() -> list.getAdapter().getCount() == 2 && more.getVisibility() == View.VISIBLE);
        more.performClick();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // After the third and last receipt has arrived, the more button must be hidden.
        assertEquals(View.GONE, more.getVisibility());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("1,200 元", ((TextView) row.findViewById(R.id.tv_receipt_row_amount)).getText().toString());
        assertEquals("4F 書店", ((TextView) row.findViewById(R.id.tv_receipt_row_counter)).getText().toString());

        main.findViewById(R.id.bt_receipt_backward_month).performClick();
        month.add(Calendar.MONTH, -1);
        // The label is checked right after the click, before the new month's rows arrive, so it
        // has to change at once.
        assertEquals(monthLabel(month), text(R.id.tv_receipt_choose_month));
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The previous month's two receipts fit in one server page, so no more button is shown.
        assertEquals(View.GONE, more.getVisibility());

        list.performItemClick(null, 0, 0);
        waitUntil(() -> page() instanceof ReceiptDetailItemFragment);
        assertEquals("發票號碼：AA98765432", text(R.id.tv_receipt_item_invoice_no));
        // `%<tm` reuses the `month` argument for the month. The detail must fall on the 5th of the
        // month at 19:05 in the month now shown.
        assertEquals(String.format("交易時間：%tY/%<tm/05 19:05", month), text(R.id.tv_receipt_item_date));
        assertEquals("消費金額：5,800 元", text(R.id.tv_receipt_item_amount));
        assertEquals("獲得點數：58 點", text(R.id.tv_receipt_item_points));
        assertEquals("慢跑鞋 x1 3800\n運動外套 x1 2000", text(R.id.tv_receipt_item_goods));
        assertEquals("信用卡 5800", text(R.id.tv_receipt_item_pays));
    }

    @Test
    public void monthWithoutReceiptsSaysSo() throws Exception {
        openReceipts("D223456780", "Friend001");
        // This account has no receipts in the month, so the page shows its no-receipt notice and
        // the list stays empty.
        waitUntil(() -> main.findViewById(R.id.tv_receipt_none_info).getVisibility() == View.VISIBLE);
        assertTrue(((ListView) main.findViewById(R.id.lv_receipt_detail)).getAdapter().isEmpty());
    }
}
