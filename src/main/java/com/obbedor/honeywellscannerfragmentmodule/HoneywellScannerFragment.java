/*
 * Supplies barcodes to a fragment, either from a built-in hardware scanner through DecodeManager
 * or, on other devices, from a camera scan through the ZXing IntentIntegrator launched by a menu
 * button. Which path applies is decided once in onCreate and kept across recreation. On the
 * hardware path, onCreate starts a looper thread and onResume creates the DecodeManager bound to
 * ScanResultHandler. A scan-key press posts a decode onto that thread and releasing the key
 * cancels it; results come back as messages that set scanned_barcode and call myHandleMessage.
 * onPause and onDestroy release the manager, and subclasses fill in the empty hooks.
 */
package com.obbedor.honeywellscannerfragmentmodule;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obbedor.bsifragmentmodule.BSIFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.honeywell.decodemanager.DecodeManager;
import com.honeywell.decodemanager.barcode.DecodeResult;
import com.honeywell.ioctl.HoneywellIOCTL;

import java.io.IOException;

public class HoneywellScannerFragment extends BSIFragment {

    private static final String TAG = "HoneywellScanner";

    private static final String key_scanned_barcode = "key_scanned_barcode";
    private static final String key_isHoneywell = "key_isHoneywell";
    /**
     * Last barcode read by either path; it is saved and restored across recreation.
     */
    public String scanned_barcode;

    public boolean isInProgress = false;
    public MenuItem scanning_button;
    public boolean addInventoryDetailMenuItem = false;

    //region Honeywell Scanner
    private boolean isHoneywell = false;

    public HoneywellScannerFragment() {
        ID_SCANSETTING = 18;
        ID_CLEAR_SCREEN = 19;
        // The scan key reports KEYCODE_UNKNOWN, so myOnKeyDown and myOnKeyUp recognise it by this
        // raw scan code or by either of the two others they list.
        SCANKEY = 148;
        mDecodeManager = null;
        mScanCount = 0;
        // Starts true so the first press scans. myOnKeyDown clears it and myOnKeyUp sets it back,
        // so auto-repeated down events while the key is held start only one decode.
        mbKeyDown = true;

        // The no-argument Handler binds to the looper of the thread that constructs the fragment,
        // so results arrive on that thread, not on the decode thread.
        ScanResultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Decode complete
                    case 4096:
                        // Counts successful decodes only; nothing here resets it.
                        mScanCount++;
                        DecodeResult decodeResult = (DecodeResult) msg.obj;
                        scanned_barcode = decodeResult.barcodeData;
                        // myHandleMessage only returns false here; subclasses override it to act
                        // on the decoded text.
                        myHandleMessage(scanned_barcode);

                        break;
                    // Decode failed
                    case 4097:
                        if (getIsSoundEnabled()) {
                            play_failure_sound();
                        }
                        break;
                    // Decoder ready: enable all symbologies
                    case 4098:
                        try {
                            mDecodeManager.enableSymbology(100);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing and nulling the manager makes onResume build a new one. If release throws, the
        // field keeps the old manager and onResume reuses it.
        if (getIsHoneywell()) {
            try {
                mDecodeManager.release();
                mDecodeManager = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        onPauseScannerFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the hardware path creates a manager; on camera devices mDecodeManager stays null.
        if (getIsHoneywell()) {
            if (mDecodeManager == null) {
                mDecodeManager = new DecodeManager(getActivity(), ScanResultHandler);
            }
        }
        onResumeScannerFragment();
    }

    public void onPauseScannerFragment() {

    }

    public void onResumeScannerFragment() {

    }

    //endregion

    //region Fragment Life Cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the flag avoids probing the hardware again after recreation; a fresh start
        // probes through determineIsHoneywell.
        if (savedInstanceState != null){
            scanned_barcode = savedInstanceState.getString(key_scanned_barcode);
            setIsHoneywell(savedInstanceState.getBoolean(key_isHoneywell));
        }
        else {
            setIsHoneywell(determineIsHoneywell());
        }
        setHasOptionsMenu(true);

        // The decode thread runs only on the hardware path, and onDestroy quits its looper.
        if (getIsHoneywell()) {
            mDoDecodeThread = new DoDecodeThread();
            mDoDecodeThread.start();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The camera scan button is added only when there is no hardware scanner; otherwise
        // scanning_button stays null.
        if (! getIsHoneywell()) {
            inflater.inflate(R.menu.menu_scan_button, menu);
            scanning_button = menu.findItem(R.id.button_menu_scan_button);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getIsHoneywell()) {
            if (mDecodeManager != null) {
                try {
                    mDecodeManager.release();
                    mDecodeManager = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // end the decode thread that onCreate started
            if (mDoDecodeHandler != null) {
                mDoDecodeHandler.getLooper().quit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(key_scanned_barcode, scanned_barcode);
        outState.putBoolean(key_isHoneywell, isHoneywell);
    }

    //endregion

    //region Event Listeners

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String option_title = item.getTitle().toString();
        // Matched by title text rather than by item id, so the label string and the menu item
        // title must agree.
        if (option_title.equals(rootActivity.getString(R.string.label_scan_barcode))) {
            scan_barcode();
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region AMI Scan Functions

    public void scan_barcode() {
        IntentIntegrator ourIntegrator = IntentIntegrator.forSupportFragment(this);
        ourIntegrator.setPrompt(rootActivity.getString(R.string.prompt_scan_item_barcode));
        ourIntegrator.setCameraId(0);
        ourIntegrator.initiateScan();
    }

    public void scan_barcode_results(String barcode) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cleared first, so a cancelled scan or a result for another request leaves it null;
        // parseActivityResult returns null when the request code is not the scanner's.
        scanned_barcode = null;
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null && scanningResult.getContents() != null) {
            scanned_barcode = scanningResult.getContents();
        }
    }


    //endregion

    //region Handle Honeywell Scan Button

    @Override
    public boolean myOnKeyDown(int keyCode, KeyEvent event) {
        boolean blnHandled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
                // Every KEYCODE_UNKNOWN event is reported as handled, even with another scan code.
                // Only the listed scan codes start a scan, and only while mbKeyDown is set;
                // exceptions are printed and swallowed.
                if (event.getScanCode() == SCANKEY || event.getScanCode() == 87 || event.getScanCode() == 88) {
                    try {
                        if (mbKeyDown) {
                            DoScan();
                            mbKeyDown = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                blnHandled = true;
                break;
            default:
                break;
        }
        return blnHandled;
    }

    @Override
    public boolean myOnKeyUp(int keyCode, KeyEvent event) {
        boolean blnHandled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
                if (event.getScanCode() == SCANKEY || event.getScanCode() == 87 || event.getScanCode() == 88) {
                    try {
                        // Re-arms the next press before cancelling any decode still running.
                        mbKeyDown = true;
                        cancelScan();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                blnHandled = true;
                break;
            default:
                break;
        }
        return blnHandled;
    }
    //endregion

    //region SCAN METHODS


    private DecodeManager mDecodeManager;

    private void DoScan() throws Exception {
        doScanInBackground();
    }

    private void cancelScan() throws Exception {
        mDecodeManager.cancelDecode();
    }

    /**
     * The decode is posted to the decode thread instead of running on the caller's thread. The
     * null check covers a manager that onPause released before the task ran.
     */
    private void doScanInBackground() {
        mDoDecodeHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mDecodeManager != null) {
                    try {
                        synchronized (mDecodeManager) {
                            mDecodeManager.doDecode(SCANTIMEOUT);
                        }

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private Handler mDoDecodeHandler;
    private DoDecodeThread mDoDecodeThread;

    /**
     * Prepares a looper on its own thread and publishes mDoDecodeHandler for it. The handler
     * exists only once run has started, so a press before then hits a null handler and the
     * exception is caught in myOnKeyDown.
     */
    class DoDecodeThread extends Thread {
        public void run() {
            Looper.prepare();
            mDoDecodeHandler = new Handler();
            Looper.loop();
        }
    }

    public boolean myHandleMessage(String barcode_string) {
        return false;
    }

    public void play_failure_sound() {

    }

    public void setIsHoneywell(boolean isHoneywell) {
        this.isHoneywell = isHoneywell;
    }

    public boolean getIsHoneywell() {
        return isHoneywell;
    }

    public boolean determineIsHoneywell() {
        boolean returnVal = false;

        // Currently, the only honeywell device is the Dolphin
        // 1. Get the device name
        // 2. See if the device name contains the word "Dolphin"
        // 3. Try initializing the Honeywell IOCTL class
        // 4. See if we get an exception event when initializing the Honeywell IOCTL
        if (getDeviceName().contains("Dolphin")) {
            // The two linkage errors are caught by name because they are Errors, not Exceptions;
            // any of the three leaves the result false.
            try {
                new HoneywellIOCTL();
                returnVal = true;
            } catch (UnsatisfiedLinkError e) {
                // Native IOCTL library unavailable: not a Honeywell scanner
            } catch (NoClassDefFoundError e) {
                // IOCTL class unavailable: not a Honeywell scanner
            } catch (Exception e) {
                // IOCTL could not be initialized: not a Honeywell scanner
            }
        }
        return returnVal;
    }

    /**
     * Same rule as HelperFunctions.getDeviceName: the model alone when it starts with the
     * manufacturer, a fixed prefix for one manufacturer, otherwise both joined with a space.
     * determineIsHoneywell searches this name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        else if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model;
        }
        else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Passed to doDecode as its timeout on each scan.
     */
    private final int SCANTIMEOUT = 3000;


    private final int ID_SCANSETTING;
    private final int ID_CLEAR_SCREEN;
    private final int SCANKEY;

    long mScanCount;

    private boolean mbKeyDown;

    private Handler ScanResultHandler;


    //endregion
}
