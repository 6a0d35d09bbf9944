/*
 * Checks whether Bluetooth is on and which device is connected over A2DP, then reports it through
 * a listener. The A2DP check is asynchronous: the result arrives in the profile proxy callback,
 * which classifies the device name against the prefix lists and caches it in a static field. That
 * cached name later drives the one-key checks. The class also opens the system Bluetooth settings
 * and removes the bonds of devices connected over the HEADSET profile.
 */
package kr.sylemex.btreader_common.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.List;

import kr.sylemex.btreader_common.listeners.OnCheckBluetoothHeadsetConnectedListener;

public class BluetoothUtil {

	/**
	 * Request code passed to startActivityForResult, so the caller's onActivityResult can
	 * recognize the return from settings.
	 */
	public final static int BLUETOOTH_SETTING = 3000;
	
	// name prefixes used to find a connected headset.
	private static final String[] LG_HEADSET = new String[] { "LGHBS", "LGHBM", "LGHFB", "LGMSB" };
	/**
	 * Device names are compared with spaces removed, so "LGHBS 750" is checked as "LGHBS750".
	 */
	private static final String[] SUPPORT_GAIA_HEADSET = new String[] { "LGHBS750", "LGHBS900", "LGHBS760", "LGHBS801", "LGHBSA805", "LGHBS810", "LGHBS910", "LGHBS850" };
	
	// headset models with a single key
	private static final String[] ONE_KEY_HEADSET = new String[] { "LGHBS850" } ;
	
	// save the connected device name
	private static String mConnectedDeviceName = "";
	
	/**
	 * check connected bluetooth LG Headset. (Support A2DP)
	 * @param context
	 * @param listener
	 */
	public static void isHeadsetConnected(Context context, OnCheckBluetoothHeadsetConnectedListener listener) {
		// With Bluetooth off, both branches end in false, false, null, null, because
		// isA2DPHeadsetConnected repeats the enabled check.
		if(!isEnableBluetooth()) {
			if(PreferenceHelper.instance(context).isEnableAllHeadset()){
				isA2DPHeadsetConnected(context, listener);
			}
			else{
				listener.onCheckedConnectionState(false, false, null, null);
			}
		}
		else {
			isA2DPHeadsetConnected(context, listener);
		}
	}
	
	/*
	 * check connected headset type
	 */
	private static void isA2DPHeadsetConnected(final Context context, final OnCheckBluetoothHeadsetConnectedListener listener) {
		if(!isEnableBluetooth()) {
			listener.onCheckedConnectionState(false, false, null, null);
		}
		else {
			// The listener fires later from onServiceConnected, not before this method returns.
			BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
	            public void onServiceConnected(int profile, BluetoothProfile proxy) {
	            	boolean isLGHeadsetConnected = false;
	            	boolean isSupportGaia = false;
	            	String name = null;
	            	String address = null;
	                List<BluetoothDevice> devices = proxy.getConnectedDevices();
	                
	                // If several devices are connected, each overwrites the flags, name and
	                // address, so the last one in the list is reported.
	                for (BluetoothDevice device : devices) {
	                	int state = proxy.getConnectionState(device);
	                	if(state == BluetoothProfile.STATE_CONNECTED){
	                		isLGHeadsetConnected = isLGHeadset(context, device.getName());
	                		isSupportGaia = isSupportGaia(context, device.getName());
	                		name = device.getName();
	                    	address = device.getAddress();
	                	}
	                }
	                // The proxy is closed before the listener runs, so listener code cannot use
	                // it.
	                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
	                // This is rewritten on every check and becomes null when no device was
	                // connected.
	                mConnectedDeviceName = name;
	                listener.onCheckedConnectionState(isLGHeadsetConnected, isSupportGaia, name, address);
	            }
	            public void onServiceDisconnected(int profile) {
	            }
	        };

	        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
		}
	}
	
	/*
	 * check LG Headset
	 */
	private static boolean isLGHeadset(Context context, String name) {
		
		// 1) check enable all headset
		if(PreferenceHelper.instance(context).isEnableAllHeadset()) return true;
		
		// 2) check LG Headset
		return StringUtil.indexOfAny(name.replace(" ", ""), LG_HEADSET);
	}
	
	/**
	 * Unlike isLGHeadset, this ignores the all-headset setting, so only listed models count.
	 */
	private static boolean isSupportGaia(Context context, String name) {
		return StringUtil.indexOfAny(name.replace(" ", ""), SUPPORT_GAIA_HEADSET);
	}
	
	/**
	 * check enable bluetooth
	 * @return
	 */
	public static boolean isEnableBluetooth(){
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter (no Bluetooth hardware) counts as disabled.
		return  (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
	}
	
	/**
	 * enable bluetooth 
	 */
	public static void turnOnBluetooth(){
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// BluetoothAdapter.enable() returns before the radio is on, so the adapter may still be
		// off right after this call.
		if(!adapter.isEnabled())
			adapter.enable();
	}

	/**
	 * open bluetooth setting screen
	 * @param activity
	 */
	public static void showConnectBlutoothActivity(Activity activity) {
		turnOnBluetooth();
		Intent intentBluetooth = new Intent();
		intentBluetooth.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
		// The result comes back to the activity's onActivityResult with BLUETOOTH_SETTING.
		activity.startActivityForResult(intentBluetooth, BLUETOOTH_SETTING);
	}
		
	/*
	 * disconnect headsets
	 */
	public static void disconnectBlutooth(Context context) {

		// Uses the HEADSET profile rather than A2DP and removes the bond of each device connected
		// on it.
		BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
            	List<BluetoothDevice> devices = proxy.getConnectedDevices();  
            	for (BluetoothDevice device : devices) {  
            		int state = proxy.getConnectionState(device);
            		if(state == BluetoothProfile.STATE_CONNECTED) 
            			BluetoothUtil.unpairDevice(device); 
            	}
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
            }
            public void onServiceDisconnected(int profile) {
            }
        };

        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
	}
	
	private static void unpairDevice(BluetoothDevice device) {  
	    Method m;
		try {
			// removeBond is reached by reflection because BluetoothDevice does not expose it as
			// public API; any failure is printed and ignored.
			m = device.getClass().getMethod("removeBond", (Class[]) null);
		    m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}
	
	/**
	 * Returns the name cached by the last A2DP check: "" before any check, and null if the last
	 * check found no device.
	 */
	public static String getConnectedDeviceName(){
		Logging.d("ConnectedDeviceName="+mConnectedDeviceName);
		return mConnectedDeviceName;
	}
	
	public static boolean isOneKeyHeadset(String name){
		return StringUtil.indexOfAny(name.replace(" ", ""), ONE_KEY_HEADSET);
	}
	
	public static boolean isOneKeyHeadsetConnected(){
		// The null check covers a check that found no connected device.
		return mConnectedDeviceName != null && isOneKeyHeadset(mConnectedDeviceName);
	}
}
