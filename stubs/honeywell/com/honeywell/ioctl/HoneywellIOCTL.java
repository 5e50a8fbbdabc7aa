/*
 * Stand-in for the Honeywell device SDK's IOCTL class (the real one belongs to the scanner device
 * and its native library). Constructing it succeeds, as it does on a Honeywell device.
 */
package com.honeywell.ioctl;

public class HoneywellIOCTL {
    public HoneywellIOCTL() {
    }
}
