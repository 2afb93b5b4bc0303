/*
 * Both public builders turn a dp size into pixels and hand it to build. build encodes with ZXing
 * and copies the module grid into a black-and-white bitmap.
 */
package com.telnovan.GlobalUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes and CODE 128 barcodes. Empty content, or content the format cannot encode,
 * gives null (an empty ImageView).
 */
public class BarcodeUtils {

    public static Bitmap buildQRcode(Context context, String content) {
        int size = dp(context, 200);
        return build(content, BarcodeFormat.QR_CODE, size, size);
    }

    public static Bitmap buildBarcode(Context context, String content) {
        return build(content, BarcodeFormat.CODE_128, dp(context, 300), dp(context, 80));
    }

    /**
     * Rounds to whole pixels; for example, 200 dp at density 2.75 gives 550 px.
     */
    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static Bitmap build(String content, BarcodeFormat format, int width, int height) {
        if (content == null || content.equals("")) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets QR codes carry non-ASCII text, and MARGIN 1 keeps the white border narrow.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix's own size is used, because the writer may return more than the requested
        // size when the code needs it.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major order: the pixel at column x of row y sits at y * w + x, as setPixels
                // with stride w expects.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
