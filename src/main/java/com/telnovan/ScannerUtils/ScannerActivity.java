// Stand-in for the camera scanner: the camera is a device this host does not have, so this is a
// plain activity the app can start in place of the QR / invoice scanner.
package com.telnovan.ScannerUtils;

import android.app.Activity;

/**
 * Scanner screen; its mode comes from ViewControl.scanComeFromQRcodeOrNot and
 * scanComeFromChequeWriteOff, set before it is started.
 */
public class ScannerActivity extends Activity {
}
