/*
 * Wraps a single GATT connection for clients bound in the same process. connect opens it, and the
 * callback reports connection changes and starts service discovery. Once discovery is reported, a
 * client enables TX notifications and writes RX. Notified TX values reach receivers as raw bytes
 * in EXTRA_DATA. initialize must succeed before connect can return true, and unbinding closes the
 * connection.
 */
package com.bradalia.secret810;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.UUID;

/**
 * Talks to the device over the Nordic UART service: the app writes RX, the device notifies TX.
 * Every event goes out as a local broadcast with the com.nordicsemi.nrfUART.* actions.
 */
public class UartService extends Service
{
    public final static String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";

    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Set only by initialize; while it is null, connect returns false.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * The one open connection. connect replaces it and close clears it. The characteristic helpers
     * treat null as no UART support.
     */
    private BluetoothGatt bluetoothGatt = null;

    public class LocalBinder extends Binder
    {
        public UartService getService()
        {
            return UartService.this;
        }
    }

    /**
     * Clients get this service object itself through LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Releases the GATT when clients unbind, so an unbound service holds no connection.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                broadcast(ACTION_GATT_CONNECTED);
                // Discovery starts on every connection, so ACTION_GATT_SERVICES_DISCOVERED can
                // follow; both characteristic helpers need the discovered service.
                gatt.discoverServices();
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // Intermediate states such as connecting broadcast nothing.
                broadcast(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            // A failed discovery sends no broadcast, so a client waiting for it hears nothing.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            // Notifications from any other characteristic are dropped.
            if (TX_CHAR_UUID.equals(characteristic.getUuid()))
            {
                Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                intent.putExtra(EXTRA_DATA, characteristic.getValue());
                LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
            }
        }
    };

    private void broadcast(String action)
    {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * False when the phone has no Bluetooth adapter.
     */
    public boolean initialize()
    {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null)
        {
            bluetoothAdapter = manager.getAdapter();
        }
        // If the manager is null, a previously found adapter is kept, so this can still return
        // true.
        return bluetoothAdapter != null;
    }

    /**
     * Opens the GATT connection; the outcome arrives as ACTION_GATT_CONNECTED.
     */
    public boolean connect(String address)
    {
        if (bluetoothAdapter == null || address == null)
        {
            return false;
        }
        // Closing first keeps a repeated connect from leaving the previous GATT open.
        close();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // autoConnect is false, which makes a direct attempt; the result comes later through
        // gattCallback.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        return bluetoothGatt != null;
    }

    public void disconnect()
    {
        if (bluetoothGatt != null)
        {
            // Unlike close, this keeps bluetoothGatt, so ACTION_GATT_DISCONNECTED can still arrive
            // and close can run afterwards.
            bluetoothGatt.disconnect();
        }
    }

    public void close()
    {
        if (bluetoothGatt != null)
        {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid)
    {
        // Null when not connected or before discovery has found the service.
        BluetoothGattService service = (bluetoothGatt != null ? bluetoothGatt.getService(RX_SERVICE_UUID) : null);
        BluetoothGattCharacteristic characteristic = (service != null ? service.getCharacteristic(uuid) : null);
        if (characteristic == null)
        {
            // Each failed lookup broadcasts, so clients learn of it through the same receiver as
            // other events.
            broadcast(DEVICE_DOES_NOT_SUPPORT_UART);
        }
        return characteristic;
    }

    /**
     * Asks the device to notify TX: locally, then through its configuration descriptor.
     */
    public void enableTXNotification()
    {
        BluetoothGattCharacteristic tx = getCharacteristic(TX_CHAR_UUID);
        if (tx == null)
        {
            return;
        }
        // Local registration only routes notifications to onCharacteristicChanged; the descriptor
        // write below asks the device to start sending them.
        bluetoothGatt.setCharacteristicNotification(tx, true);
        BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    public void writeRXCharacteristic(byte[] value)
    {
        BluetoothGattCharacteristic rx = getCharacteristic(RX_CHAR_UUID);
        if (rx == null)
        {
            return;
        }
        // The value is stored on the characteristic object first, then writeCharacteristic sends
        // that stored value.
        rx.setValue(value);
        bluetoothGatt.writeCharacteristic(rx);
    }
}
