/*
 * Shows one of two states of a Bluetooth connection guide, each with its own guide image.
 * connect() hides the connect button and names the connected device, and notConnect() shows the
 * button and a disconnected message. Every constructor runs setView, which inflates the layout
 * once, so either state method can be called after construction and called again to switch states.
 */
package kr.sylemex.btreader_common.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.utils.BluetoothUtil;

public class EasyConnectionView extends LinearLayout {
	private LinearLayout _layoutConnect;
	private ImageView _imgEasyConnection;
	private Button _btnBluetoothConnect;
	private TextView _txtConnectMsg;
	private TextView _txtDisconnectMsg;
	
	public EasyConnectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setView(context);
	}
	
	public EasyConnectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView(context);
	}

	public EasyConnectionView(Context context) {
		super(context);
		setView(context);
	}
	
	@SuppressLint("InflateParams")
	private void setView(Context context) {
    	// The layout is inflated with no parent, so any layout params on its root are dropped.
    	// They are replaced below with full width and wrapped height before the view is added as a
    	// child.
    	View view = LayoutInflater.from(context).inflate(R.layout.view_easy_connection, null);
    	_layoutConnect = (LinearLayout) view.findViewById(R.id.layout_connect);
    	_imgEasyConnection = (ImageView) view.findViewById(R.id.img_easy_connection);
    	_btnBluetoothConnect = (Button) view.findViewById(R.id.btn_connect);
    	_txtConnectMsg = (TextView) view.findViewById(R.id.text_connect_msg);
    	_txtDisconnectMsg = (TextView) view.findViewById(R.id.text_disconnect_msg);
    	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		addView(view);
    }
	
	public void connect(String deviceName) {
		_btnBluetoothConnect.setVisibility(View.GONE);
    	_layoutConnect.setVisibility(View.VISIBLE);
    	_txtDisconnectMsg.setVisibility(View.GONE);
    	_imgEasyConnection.setImageResource(R.drawable.bt_headset_help_guide_02);
    	// The connect_to resource is used as a String.format pattern, with deviceName as its only
    	// argument.
    	_txtConnectMsg.setText(String.format(getContext().getString(R.string.connect_to), deviceName));
	}
	
	public void notConnect(final Activity activity) {
		_btnBluetoothConnect.setVisibility(View.VISIBLE);
    	_layoutConnect.setVisibility(View.GONE);
    	_txtDisconnectMsg.setVisibility(View.VISIBLE);
    	_imgEasyConnection.setImageResource(R.drawable.bt_headset_help_guide_01);
    	// Each call replaces the button's listener with one that holds the given activity. A click
    	// passes that activity to BluetoothUtil.showConnectBlutoothActivity.
    	_btnBluetoothConnect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BluetoothUtil.showConnectBlutoothActivity(activity);
			}
		});
	}

}
