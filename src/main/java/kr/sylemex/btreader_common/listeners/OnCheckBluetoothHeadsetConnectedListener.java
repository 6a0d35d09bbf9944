package kr.sylemex.btreader_common.listeners;

/**
 * Gets the result of a headset check: whether a usable headset is connected, whether it speaks
 * GAIA, and its name and address (null when none is connected).
 */
public interface OnCheckBluetoothHeadsetConnectedListener {
	void onCheckedConnectionState(boolean isHeadsetConnected, boolean isSupportGaia, String deviceName, String deviceAddress);
}
