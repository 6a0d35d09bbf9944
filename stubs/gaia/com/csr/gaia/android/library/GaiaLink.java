/*
 * Stand-in for the GAIA library's link (no registry serves the library): a small working
 * replacement written from GaiaManager's calls. It speaks GAIA's framing over an RFCOMM socket to
 * the headset's serial-port service: 0xFF, version, flags, payload length, vendor id and command
 * id (16-bit big-endian), the payload, and a checksum byte when flags bit 0 is set.
 */
package com.csr.gaia.android.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class GaiaLink {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int SOF = 0xFF;
    private static final int VERSION = 0x01;
    private static final int FLAG_CHECKSUM = 0x01;

    public enum Transport {
        BT_SPP
    }

    /** What the receive handler is told, as Message.what = ordinal. */
    public enum Message {
        CONNECTED,
        DISCONNECTED,
        UNHANDLED,
        ERROR;

        public static Message valueOf(int what) {
            return values()[what];
        }
    }

    private Handler mReceiveHandler;
    private String mAddress;
    private volatile BluetoothSocket mSocket;

    public GaiaLink(Transport transport) {
    }

    public void setReceiveHandler(Handler handler) {
        mReceiveHandler = handler;
    }

    public String getBluetoothAddress() {
        return mAddress;
    }

    /**
     * Connects away from the calling thread; the handler gets CONNECTED and then each frame as
     * UNHANDLED, DISCONNECTED when the link ends, or ERROR when it cannot be opened.
     */
    public void connect(String address) {
        mAddress = address;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket;
                try {
                    socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress)
                            .createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                } catch (Exception e) {
                    tell(Message.ERROR, null);
                    return;
                }
                mSocket = socket;
                tell(Message.CONNECTED, null);
                try {
                    InputStream in = socket.getInputStream();
                    GaiaCommand command;
                    while ((command = readFrame(in)) != null) {
                        tell(Message.UNHANDLED, command);
                    }
                } catch (IOException e) {
                    // the link ended
                }
                tell(Message.DISCONNECTED, null);
            }
        }, "GaiaLink");
        thread.setDaemon(true);
        thread.start();
    }

    public void disconnect() {
        BluetoothSocket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public void sendCommand(int vendorId, int commandId, byte[] payload) throws IOException {
        BluetoothSocket socket = mSocket;
        if (socket == null) {
            throw new IOException("GAIA link not connected");
        }
        byte[] frame = new byte[8 + payload.length];
        frame[0] = (byte) SOF;
        frame[1] = VERSION;
        frame[2] = 0;
        frame[3] = (byte) payload.length;
        frame[4] = (byte) (vendorId >> 8);
        frame[5] = (byte) vendorId;
        frame[6] = (byte) (commandId >> 8);
        frame[7] = (byte) commandId;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        socket.getOutputStream().write(frame);
        socket.getOutputStream().flush();
    }

    public void registerNotification(Gaia.EventId eventId) throws IOException {
        sendCommand(Gaia.VENDOR_CSR, Gaia.COMMAND_REGISTER_NOTIFICATION, new byte[] { (byte) eventId.ordinal() });
    }

    /** Answers a received command: its id with the acknowledgement bit, the status, then the values. */
    public void sendAcknowledgement(GaiaCommand command, Gaia.Status status, int... values) throws IOException {
        byte[] payload = new byte[1 + values.length];
        payload[0] = (byte) status.ordinal();
        for (int i = 0; i < values.length; i++) {
            payload[i + 1] = (byte) values[i];
        }
        sendCommand(command.getVendorId(), command.getCommandId() | Gaia.ACKNOWLEDGMENT_MASK, payload);
    }

    private void tell(Message message, GaiaCommand command) {
        if (mReceiveHandler != null) {
            mReceiveHandler.obtainMessage(message.ordinal(), command).sendToTarget();
        }
    }

    /** Reads one frame, skipping bytes before a start byte; null at the end of the stream. */
    private static GaiaCommand readFrame(InputStream in) throws IOException {
        int b;
        while ((b = in.read()) != SOF) {
            if (b < 0) {
                return null;
            }
        }
        byte[] header = readFully(in, 7);
        if (header == null) {
            return null;
        }
        int length = header[2] & 0xFF;
        byte[] payload = readFully(in, length);
        if (payload == null || ((header[1] & FLAG_CHECKSUM) != 0 && in.read() < 0)) {
            return null;
        }
        int vendorId = ((header[3] & 0xFF) << 8) | (header[4] & 0xFF);
        int commandId = ((header[5] & 0xFF) << 8) | (header[6] & 0xFF);
        return new GaiaCommand(vendorId, commandId, payload);
    }

    private static byte[] readFully(InputStream in, int count) throws IOException {
        byte[] bytes = new byte[count];
        int read = 0;
        while (read < count) {
            int n = in.read(bytes, read, count - read);
            if (n < 0) {
                return null;
            }
            read += n;
        }
        return bytes;
    }
}
