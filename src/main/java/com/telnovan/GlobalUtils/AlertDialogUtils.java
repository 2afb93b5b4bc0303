/*
 * Inflates a custom layout, fills in its title and message, wires its own button to dismiss the
 * dialog, and shows the dialog at once.
 */
package com.telnovan.GlobalUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telnovan.R;

/**
 * Builds and shows the app's custom alert dialogs.
 */
public class AlertDialogUtils {

    /** Shows a dialog with a title, a message and one button that closes it. */
    public static void alertDialogCustomView_haveTitle(Context context, String title, String message) {
        // A null root drops the layout root's parameters; the dialog supplies its own.
        View view = LayoutInflater.from(context).inflate(R.layout.item_alertdialog_birthday_hint, null);
        TextView tv_title = view.findViewById(R.id.tv_alertdialog_customview_havetitle_title);
        TextView tv_msg = view.findViewById(R.id.tv_alertdialog_customview_havetitle_msg1);
        TextView tv_pos_btn = view.findViewById(R.id.tv_alertdialog_customview_havetitle_pos_btn);
        tv_title.setText(title);
        tv_msg.setText(message);

        // Declared final so the click listener can reach it; the context must be an Activity for
        // show to work.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        tv_pos_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog stays cancelable, so the back key or a touch outside also closes it.
        dialog.show();
    }
}
