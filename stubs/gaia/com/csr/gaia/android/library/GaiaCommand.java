/*
 * Stand-in for the GAIA library's command (no registry serves the library): one frame received
 * from the headset, written from GaiaManager's calls.
 */
package com.csr.gaia.android.library;

public class GaiaCommand {

    private final int mVendorId;
    private final int mCommandId;
    private final byte[] mPayload;

    public GaiaCommand(int vendorId, int commandId, byte[] payload) {
        mVendorId = vendorId;
        mCommandId = commandId;
        mPayload = payload;
    }

    public int getVendorId() {
        return mVendorId;
    }

    /** The command id without the acknowledgement bit. */
    public int getCommandId() {
        return mCommandId & ~Gaia.ACKNOWLEDGMENT_MASK;
    }

    public boolean isAcknowledgement() {
        return (mCommandId & Gaia.ACKNOWLEDGMENT_MASK) != 0;
    }

    /** The event of a notification, from the payload's first byte; null for an unknown one. */
    public Gaia.EventId getEventId() {
        int event = mPayload.length > 0 ? mPayload[0] & 0xFF : -1;
        return event >= 0 && event < Gaia.EventId.values().length ? Gaia.EventId.values()[event] : null;
    }

    /** The unsigned 16-bit big-endian value at the payload's offset. */
    public int getShort(int offset) {
        return ((mPayload[offset] & 0xFF) << 8) | (mPayload[offset + 1] & 0xFF);
    }
}
