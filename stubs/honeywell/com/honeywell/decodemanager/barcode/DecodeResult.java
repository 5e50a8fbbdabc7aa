/*
 * Stand-in for the Honeywell device SDK's decode result: what the scanner read.
 */
package com.honeywell.decodemanager.barcode;

public class DecodeResult {
    public byte codeId;
    public byte aimId;
    public int length;
    public String barcodeData;
}
