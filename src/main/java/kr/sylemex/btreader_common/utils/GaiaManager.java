/*
 * Process-wide singleton that keeps one Gaia link over Bluetooth SPP to a headset and turns link
 * messages into app broadcasts. connect builds the link and attaches gaiaMessageHandler. On
 * CONNECTED the handler subscribes to user-action events and broadcasts the new state. Event
 * notifications are mapped to action broadcasts and acknowledged, and ERROR schedules a delayed
 * reconnect up to a retry limit. isConnected, _gaiaLink and the retry counter are shared between
 * the handler, the reconnect runnable and the vibrate methods.
 */
package kr.sylemex.btreader_common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.csr.gaia.android.library.Gaia;
import com.csr.gaia.android.library.GaiaCommand;
import com.csr.gaia.android.library.GaiaLink;

import kr.sylemex.btreader_common.R;

public class GaiaManager {

	private GaiaLink _gaiaLink;
	private Context _context;
	/**
	 * The context from the first instance() call is reused for all later broadcasts and resource
	 * lookups.
	 */
	private static GaiaManager _instance;
	
	private static final int MAX_RETRY_CONNECT_COUNT = 5;
	
	/**
	 * Reset to 0 whenever the link reports connected or disconnected.
	 */
	private int _retryConntectCount = 0;
	
	private GaiaManager(Context context){
		this._context = context;
	}
	
	public static synchronized GaiaManager instance(Context context){
		if(_instance == null){
			_instance = new GaiaManager(context);
		}
		return _instance;
	}
	
	/**
	 * Set only by the message handler; both vibrate methods send nothing while it is false.
	 */
	public boolean isConnected = false;
	
	/**
	 * Compared with the value read by getShort(1) from event notifications.
	 */
	private static final int POWER_OFF = 24698;
	private static final int PRESS_IGNORE_NEXT = 24725;
	private static final int PRESS_IGNORE_PREV = 24726;
	private static final int USER_ACTION1 = 24768;
	private static final int USER_ACTION2 = 24769;
	private static final int USER_ACTION3 = 24770;
	private static final int USER_ACTION4 = 24771;
	private static final int USER_ACTION5 = 24772;
	
	 /**
	  * Handler(Callback) binds to the Looper of the thread that first creates the manager, so
	  * every link message is handled on that thread.
	  */
	 private Handler gaiaMessageHandler = new Handler (new Handler.Callback() {
	        @Override
	        public boolean handleMessage(Message msg) {                        
	            switch (GaiaLink.Message.valueOf(msg.what)) {
	            
	            case CONNECTED:
	            	Logging.i("GaiaManager|handleMessage|+++++++++++++++++++ GAIA connected +++++++++++++++++++|");
	            	
	            	_retryConntectCount = 0;
	            	isConnected = true;                            	
                    // Requests user-action notifications as soon as the link is up, before
                    // listeners hear of the connection.
                    registGaiaCommand();
	        		sendConnectionBroadcast();
                    break;                            

	            case DISCONNECTED:
	            	Logging.i("GaiaManager|handleMessage|------------------- GAIA disconnected ------------------|");
	            	
	            	_retryConntectCount = 0;
	            	isConnected = false;
                    sendConnectionBroadcast();
	                break;

	            case UNHANDLED:
	                handlingGaiaCommand(msg);
	                break;
	                                        
	            case ERROR:
	            	// Errors do not change isConnected; only a scheduled reconnect follows.
	            	retryConntect();
	                break;
	                
	            // all others messages ignored
	            default:
	                break;
	            }
	            
	            return false;
	        }
	    });
		    
	/**
	 * Each call creates a new GaiaLink with the shared handler; exceptions are printed and
	 * isConnected is left as it was.
	 */
	public void connect(final String macAddress) {
	    	try{
	    		Logging.i("GaiaManager|connect|try to : "+macAddress+"|");
	    		
	    		_gaiaLink = new GaiaLink(GaiaLink.Transport.BT_SPP);
                _gaiaLink.setReceiveHandler(gaiaMessageHandler);
	            _gaiaLink.connect(macAddress); 
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
	}
	
	private void retryConntect(){
		if(_gaiaLink != null){
			// Trace: errors move the counter 0→1…5→6, scheduling six retries; the seventh finds 6
			// > 5, resets to 0 and schedules nothing, so a later error starts over.
			if(_retryConntectCount > MAX_RETRY_CONNECT_COUNT){
				_retryConntectCount = 0;
			}
			else{
				_retryConntectCount++;
				
		    	// reconnect
		    	Runnable runn = new Runnable () {
			          public void run() {
			        	try{
			        		// The address must be read first because disconnect() sets _gaiaLink
			        		// to null.
			        		final String macAddress = _gaiaLink.getBluetoothAddress();
				    		disconnect();			        		
			        		connect(macAddress);
			        	}
			        	catch(Exception e){
			        		e.printStackTrace();
			        	}
			  	  } 
				};                  
				// The new Handler posts to the current thread's Looper, which is the
				// message-handling thread, one second later.
				Handler handler = new Handler();  
				handler.postDelayed(runn, 1000);
			}
		}
	}
	
	public void disconnect(){
		try{
			// Any exception is swallowed, and _gaiaLink is cleared only if disconnect() succeeded.
			_gaiaLink.disconnect();
			_gaiaLink = null;
		}
		catch(Exception e){
			
		}
	}
	
	private void registGaiaCommand(){
		try{
	         _gaiaLink.registerNotification(Gaia.EventId.USER_ACTION);
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
	}
	
	private void handlingGaiaCommand(Message msg){
		GaiaCommand command = (GaiaCommand) msg.obj;

		// Acknowledgements from the headset are ignored; only incoming event notifications are
		// handled.
		if (!command.isAcknowledgement()){
			if (command.getCommandId() == Gaia.COMMAND_EVENT_NOTIFICATION){
                Gaia.EventId eventId = command.getEventId();
                int action = command.getShort(1);
                
                // only user actions are handled
                if(command.getEventId().equals(Gaia.EventId.USER_ACTION)){
           			// Runs before the acknowledgement; for POWER_OFF it disconnects and clears the
           			// link, which is why that action is not acknowledged.
           			handlingUserAction(action);
                }
                
                // do not send ACK when power off
                if (action != POWER_OFF)
        			sendAcknowledgement(command, Gaia.Status.SUCCESS, eventId.ordinal());
			}
		}
	}
	
	private void handlingUserAction(int action){
		// Maps action codes to broadcasts named by string resources; USER_ACTION4 and USER_ACTION5
		// are only logged, and unknown codes are ignored.
		switch(action){
		case USER_ACTION1:
			Logging.d("action=speed_dial");
            sendBroadcast(R.string.action_speed_dial);
			break;
			
		case USER_ACTION2:
			Logging.d("action=next");
			sendBroadcast(R.string.action_next);
			break;
			
		case USER_ACTION3:
			Logging.d("action=prev");
			sendBroadcast(R.string.action_prev);
			break;
			
		case PRESS_IGNORE_NEXT:
		case PRESS_IGNORE_PREV:
			Logging.d("action=ignore");
			sendBroadcast(R.string.action_ignore);
			break;
			
		case USER_ACTION4:
			Logging.d("action=USER_ACTION4");
			break;
			
		case USER_ACTION5:
			Logging.d("action=USER_ACTION5");
			break;
			
		case POWER_OFF:
			Logging.d("action=power_off");
			disconnect();
			break;
		}
	}

    private void sendBroadcast(int resId){
        // The action name is the resource string, and the intent carries no extras.
        Intent intent = new Intent(_context.getString(resId));
        _context.sendBroadcast(intent);
    }
    
    public void sendConnectionBroadcast(){
    	Intent intent = new Intent(_context.getString(R.string.action_gaia_connection_changed));
    	// Receivers read the state from the "connected" boolean extra.
    	intent.putExtra("connected", isConnected);
    	_context.sendBroadcast(intent);
    }
	
	public void vibrate(final int pattern){
		// Sends only when connected and either the read-when-display-off setting is off or the
		// screen is off; with the setting on and the screen on, nothing is sent. justVibrate skips
		// this screen test.
		if(isConnected && (!PreferenceHelper.instance(_context).isReadWhenDisplayOff() || !SystemUtil.isScreenOn(_context))){
			final byte[] payload = vibratePayload(pattern);
	        if(payload != null) sendCommand(525, payload);
		}
	}
	
	public void justVibrate(final int pattern){
		if(isConnected){
			final byte[] payload = vibratePayload(pattern);
	        if(payload != null) sendCommand(525, payload);
		}
	}
	
	private byte[] vibratePayload(int pattern){
		byte[] payload = null;
		// A pattern equal to the vibrate_pattern_zero resource yields null, so nothing is sent.
		if(pattern != _context.getResources().getInteger(R.integer.vibrate_pattern_zero)){
			// Only the byte at index 8 varies: the pattern cast to byte, keeping its low 8 bits.
			payload = new byte[] {0x02, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)pattern, 0x00, 0x0a, 0x08, 0x04 }; 
		}
		return payload;
	}
	
	private void sendCommand(int commandId, byte[] payload){
		try{
			 // Sends under the library's vendor constant, and failures are dropped silently.
			 _gaiaLink.sendCommand(Gaia.VENDOR_CSR, commandId, payload);
		}
		catch(Exception e){
			
		}
	}
	
	private void sendAcknowledgement(GaiaCommand gaiaCommand, Gaia.Status ack, int... payload){
		try {
			// The varargs payload here carries the event id's ordinal, echoed back with the
			// status.
			_gaiaLink.sendAcknowledgement(gaiaCommand, ack, payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
