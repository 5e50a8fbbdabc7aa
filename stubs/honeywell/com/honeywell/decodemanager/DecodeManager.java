/*
 * Stand-in for the Honeywell device SDK's decode manager (the scanner engine of a Dolphin device).
 * The device's part: on creation it tells the handler it is ready (4098); doDecode reports the
 * barcode the device "sees", read from the system property stub.honeywell.barcode, as a decode
 * result (4096), or a failed decode (4097) when that is empty or unset.
 */
package com.honeywell.decodemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.honeywell.decodemanager.barcode.DecodeResult;

import java.io.IOException;

public class DecodeManager {
    public static final String BARCODE_PROPERTY = "stub.honeywell.barcode";
    private static final int MESSAGE_DECODE_COMPLETE = 4096;
    private static final int MESSAGE_DECODE_FAILED = 4097;
    private static final int MESSAGE_READY = 4098;

    private Handler resultHandler;

    public DecodeManager(Context context, Handler handler) {
        resultHandler = handler;
        resultHandler.sendEmptyMessage(MESSAGE_READY);
    }

    public void enableSymbology(int symbology) throws RemoteException {
    }

    public void doDecode(int timeout) throws RemoteException {
        String barcode = System.getProperty(BARCODE_PROPERTY, "");
        if (barcode.isEmpty()) {
            resultHandler.sendEmptyMessage(MESSAGE_DECODE_FAILED);
            return;
        }
        DecodeResult result = new DecodeResult();
        result.barcodeData = barcode;
        result.length = barcode.length();
        resultHandler.sendMessage(Message.obtain(resultHandler, MESSAGE_DECODE_COMPLETE, result));
    }

    public void cancelDecode() throws RemoteException {
    }

    public void release() throws IOException {
        resultHandler = null;
    }
}
