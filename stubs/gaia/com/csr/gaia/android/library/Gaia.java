/*
 * Stand-in for the GAIA library's constants (no registry serves the library): a small working
 * replacement written from GaiaManager's calls, holding only what it uses.
 */
package com.csr.gaia.android.library;

/**
 * GAIA's numbers. Each enum's ordinal is the value sent on the wire.
 */
public class Gaia {

    /** The vendor id of the GAIA commands themselves. */
    public static final int VENDOR_CSR = 0x000A;
    public static final int COMMAND_REGISTER_NOTIFICATION = 0x4001;
    public static final int COMMAND_EVENT_NOTIFICATION = 0x4003;
    /** Set on the command id of an acknowledgement. */
    public static final int ACKNOWLEDGMENT_MASK = 0x8000;

    /** The events a headset can notify, in their wire order; USER_ACTION is 0x0B. */
    public enum EventId {
        START,
        RSSI_LOW_THRESHOLD,
        RSSI_HIGH_THRESHOLD,
        BATTERY_LOW_THRESHOLD,
        BATTERY_HIGH_THRESHOLD,
        DEVICE_STATE_CHANGED,
        PIO_CHANGED,
        DEBUG_MESSAGE,
        BATTERY_CHARGED,
        CHARGER_CONNECTION,
        CAPSENSE_UPDATE,
        USER_ACTION
    }

    /** The first byte of an acknowledgement's payload. */
    public enum Status {
        SUCCESS
    }
}
