package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bradalia.secret810.MITechDeviceCtrler;
import com.bradalia.secret810.TYPEDEF;
import com.bradalia.secret810.UartService;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * STAND-IN for the BLE stimulator, not the real device: it advertises under
 * TYPEDEF.SECRET810_DEVICE_NAME while the app scans, accepts the GATT connection on Robolectric's
 * Bluetooth shadows, offers the Nordic UART service and answers each command from its own state
 * in the 12-byte packet the app reads: type, off reason, start/stop, mode, level, battery,
 * electrode, soft start, cycle minutes, cycle done, elapsed seconds (2 bytes).
 */
public class Stimulator
{
    public static final String ADDRESS = "C0:FF:EE:81:00:01";
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    // State that a run can set.
    public boolean present = true;          // powered on, advertising when not connected
    public boolean uart = true;             // offers the UART service
    public int level = 1;                   // 1 to 8
    public int battery = 5;                 // 0 (empty) to 5
    public int electrode = 1;               // 0 none, 1 contact, 2 contact lost
    public int offReason = 0;               // 0 none, 1 user, 2 time over, 3 low battery
    public int mode = 1;
    public int cycleMinutes = 30;
    public boolean running = false;
    public boolean cycleDone = false;

    /** Every command the app wrote, as hex. */
    public final List<String> received = new ArrayList<>();

    public final BluetoothDevice device;
    private final BluetoothAdapter adapter;
    private final PrintStream out;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BluetoothGatt gatt = null;
    private BluetoothGattCallback app = null;
    private BluetoothGattCharacteristic tx = null;
    private boolean notifying = false;
    private long startedAt = 0;
    private int reported = 0;

    public Stimulator(BluetoothAdapter adapter, PrintStream out)
    {
        this.adapter = adapter;
        this.out = out;
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(TYPEDEF.SECRET810_DEVICE_NAME);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    public boolean isConnected()
    {
        return gatt != null;
    }

    public int elapsed()
    {
        return running ? (int) ((SystemClock.uptimeMillis() - startedAt) / 1000) : reported;
    }

    /** The host calls this as its clock runs: advertising, and one event a second while running. */
    public void tick()
    {
        if (present && gatt == null && adapter.isEnabled())
        {
            byte[] name = TYPEDEF.SECRET810_DEVICE_NAME.getBytes();
            byte[] record = new byte[name.length + 2];
            record[0] = (byte) (name.length + 1);
            record[1] = 0x09; // complete local name
            System.arraycopy(name, 0, record, 2, name.length);
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            {
                scan.onLeScan(device, -50, record);
            }
        }
        while (running && reported < elapsed())
        {
            reported++;
            if (reported >= cycleMinutes * 60)
            {
                running = false;
                cycleDone = true;
            }
            notifyApp(packet(0x30));
        }
    }

    private void connected(BluetoothGatt g)
    {
        gatt = g;
        notifying = false;
        BluetoothGattService service;
        if (uart)
        {
            service = new BluetoothGattService(UartService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UartService.RX_CHAR_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            tx = new BluetoothGattCharacteristic(UartService.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            tx.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(rx);
            service.addCharacteristic(tx);
            shadowOf(g).allowCharacteristicNotification(tx);
        }
        else
        {
            service = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        }
        shadowOf(g).addDiscoverableService(service);

        // The shadow keeps one gatt per device, so a reconnection finds the last link on it.
        app = shadowOf(g).getGattCallback();
        while (app instanceof Link)
        {
            app = ((Link) app).app;
        }
        shadowOf(g).setGattCallback(new Link(app)
        {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
            {
                if (newState == BluetoothProfile.STATE_DISCONNECTED)
                {
                    // The device stops when the link drops.
                    gatt = null;
                    running = false;
                    log("disconnected");
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status)
            {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status)
            {
                notifying = Arrays.equals(shadowOf(g).getLatestWrittenBytes(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status)
            {
                app.onCharacteristicWrite(g, characteristic, status);
                // A device that is not connected receives nothing (the shadow still calls back).
                if (gatt != null)
                {
                    command(shadowOf(g).getLatestWrittenBytes());
                }
            }
        });
        log("connection accepted");
        main.post(() -> shadowOf(g).notifyConnection(ADDRESS));
    }

    /** Sees the app's GATT traffic on the way to its callback. */
    private static class Link extends BluetoothGattCallback
    {
        final BluetoothGattCallback app;

        Link(BluetoothGattCallback app)
        {
            this.app = app;
        }
    }

    private void command(byte[] value)
    {
        String hex = MITechDeviceCtrler.byteArrayToHex(value);
        received.add(hex);
        log("received " + hex);
        switch (hex)
        {
            case "1000": // state request
                notifyApp(packet(0x10));
                return;
            case "2001": // start
                running = true;
                cycleDone = false;
                startedAt = SystemClock.uptimeMillis();
                reported = 0;
                break;
            case "2002": // stop
                reported = elapsed();
                running = false;
                notifyApp(packet(0x10));
                return;
            case "2201": // strength up
                level = Math.min(8, level + 1);
                break;
            case "2202": // strength down
                level = Math.max(1, level - 1);
                break;
            default: // data error
                notifyApp(new byte[]{(byte) 0xff, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                return;
        }
        notifyApp(packet(running ? 0x30 : 0x10));
    }

    public byte[] packet(int type)
    {
        int seconds = elapsed();
        return new byte[]{(byte) type, (byte) offReason, (byte) (running ? 1 : 2), (byte) mode, (byte) level,
                (byte) battery, (byte) electrode, 0, (byte) cycleMinutes, (byte) (cycleDone ? 1 : 0),
                (byte) (seconds >> 8), (byte) seconds};
    }

    /** Sends a packet to the app through TX, as the device's notification, once it asked for them. */
    public void notifyApp(byte[] packet)
    {
        final BluetoothGatt g = gatt;
        main.post(() -> {
            if (g != null && g == gatt && notifying)
            {
                log("sent " + MITechDeviceCtrler.byteArrayToHex(packet));
                tx.setValue(packet);
                app.onCharacteristicChanged(g, tx, packet);
            }
        });
    }

    private void log(String s)
    {
        if (out != null)
        {
            out.println("device: " + s);
        }
    }
}
