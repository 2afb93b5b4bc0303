/*
 * Builds one ViewPager page per CardItem, each showing the card category, the card number as text
 * and as a QR image, and a background picked from the member grade stored in shared preferences.
 * The first page gets a grade-specific background and every later page gets the child-card
 * background. instantiateItem inflates each page, adds it to the container and returns the view
 * itself as the page key, which isViewFromObject matches by identity and destroyItem removes. A
 * barcode button, hidden on every page, has a listener that opens a dialog with a barcode of the
 * display card number.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import com.telnovan.GlobalUtils.BarcodeUtils;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.InfoItem.CardItem;
import com.telnovan.R;

import java.util.ArrayList;

public class CardPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    private ArrayList<CardItem> cardNbrArrayList;

    public CardPagerAdapter(Context context, ArrayList<CardItem> cardNbrList) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cardNbrArrayList = cardNbrList;
    }

    @Override
    public int getCount() {
        return cardNbrArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_card_page, container, false);

        LinearLayout ll_background = (LinearLayout) itemView.findViewById(R.id.ll_background);
        LinearLayout ll_frame = (LinearLayout) itemView.findViewById(R.id.ll_frame);
        TextView tv_category = (TextView) itemView.findViewById(R.id.tv_card_category);
        TextView tv_qr = (TextView) itemView.findViewById(R.id.tv_qr_content);
        ImageView iv_qr = (ImageView) itemView.findViewById(R.id.iv_card_qrcode);
        Button btn_barcode = (Button) itemView.findViewById(R.id.bt_show_barcode);
        ImageView iv_icon = (ImageView) itemView.findViewById(R.id.iv_member_grade_gold_plus_icon);
        btn_barcode.setVisibility(View.INVISIBLE);
        ll_frame.setBackground(mContext.getResources().getDrawable(R.drawable.membercard_frame));


        // Read for every page but used only for position 0; it must not be null, because switching
        // on a null String throws NullPointerException.
        String memberGrade = SharePreferencesUtility.getMemberGrade(mContext, SharedFunctions.mMemberGrade); // for both main&child cards
        // The icon is hidden first so that only the "P" case turns it on, including on recycled
        // state from the layout.
        iv_icon.setVisibility(View.GONE);
        if (position == 0) {
            switch (memberGrade) {// N(一般會員);G(黃金會員);P(黃金PLUS+)
                case "N":
                    ll_background.setBackground(mContext.getResources().getDrawable(R.drawable.card_bg_1));
                    break;

                case "G":
                    ll_background.setBackground(mContext.getResources().getDrawable(R.drawable.card_bg_2));
                    break;

                case "P":
                    // Grades "G" and "P" share the same background and differ only by this icon;
                    // any unlisted grade falls to the default background.
                    iv_icon.setVisibility(View.VISIBLE);
                    ll_background.setBackground(mContext.getResources().getDrawable(R.drawable.card_bg_2));
                    break;

                case "B":
                    ll_background.setBackground(mContext.getResources().getDrawable(R.drawable.card_bg_3));
                    break;

                default:
                    ll_background.setBackground(mContext.getResources().getDrawable(R.drawable.card_bg_1));
                    break;
            }
        }else{// child cards
            ll_background.setBackground(mContext.getResources().getDrawable(R.drawable.card_bg_child));
        }

        // A non-empty value is appended to the category after a hyphen; null or empty adds
        // nothing.
        String memberToChild = cardNbrArrayList.get(position).getT029903(); // 	Ex:兒童

        if (memberToChild != null && !memberToChild.equals("")) {
            memberToChild = "-" + memberToChild;
        } else {
            memberToChild = "";
        }

        String qrcodeContent = cardNbrArrayList.get(position).getT029901(); // 卡號
        // Declared final because the click listener below captures it; the dialog shows this
        // display number, not the QR content.
        final String cardNbr = cardNbrArrayList.get(position).getDisplayCardNbr(); // 顯示用卡號

        tv_category.setText(cardNbrArrayList.get(position).getT029902() + memberToChild); // 一般 | 兒童
        tv_category.setVisibility(View.VISIBLE);

        // The QR bitmap is built only for non-empty content, while the text below is set
        // regardless, even to null.
        if (qrcodeContent != null && !qrcodeContent.equals("")) {
            iv_qr.setImageBitmap(BarcodeUtils.buildQRcode(mContext, qrcodeContent));
        }

        tv_qr.setText(qrcodeContent);


        btn_barcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.item_member_card_barcode, null);

                // Set content view
                builder.setView(view);

                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_card_nbr = (TextView) view.findViewById(R.id.tv_card_nbr);
                ImageView iv_barcode = (ImageView) view.findViewById(R.id.iv_barcode);
                TextView tv_pos_btn = (TextView) view.findViewById(R.id.tv_pos_btn);

                // Initiate AlertDialog
                final AlertDialog dialog = builder.create();
                // The dialog cannot be cancelled by back or outside taps, so the text button's
                // dismiss is the way to close it.
                dialog.setCancelable(false);

                // Setup the Bar code display
                iv_barcode.setImageBitmap(BarcodeUtils.buildBarcode(mContext, cardNbr));

                // Setup the Texts
                tv_title.setText(mContext.getResources().getString(R.string.text_show_barcode_2));
                tv_card_nbr.setText(cardNbr);

                tv_pos_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
            }
        });


        // PagerAdapter expects instantiateItem to attach the page itself; the returned view then
        // serves as the key for isViewFromObject and destroyItem.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of item_card_page to be a LinearLayout, otherwise it throws
        // ClassCastException.
        container.removeView((LinearLayout) object);
    }

}
