/*
 * Wraps the default Bluetooth adapter for an Android activity. It finds the adapter, asks the user
 * to switch Bluetooth on, runs a Bluetooth LE scan that collects named devices and reports a name
 * match, and builds small command byte arrays. initBluetoothAdapter must succeed before the scan,
 * stop and connect methods do anything, since each checks isBluetoothEnable, which is false while
 * the adapter is null. The scan callback and startMonitorDevice share deviceList, devRssiValues,
 * listener and name. The command helpers turn two-digit hex fields joined by SEPARATOR into bytes.
 */
package com.bradalia.secret810;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MITechDeviceCtrler
{
    /**
     * onMatch fires as soon as a newly listed device's name equals the requested name. onResult
     * fires once, after the scan period, with the devices collected so far.
     */
    public interface IResultListener
    {
        public void onMatch(BluetoothDevice device);

        public void onResult(List<BluetoothDevice> deviceList);
    }

    private static final String tag         = "MITechDeviceCtrler";

    private final Activity      activity;
    private BluetoothDevice     bluetoothDevice      = null;
    private BluetoothAdapter    bluetoothAdapter     = null;
    /**
     * Devices seen in the current scan, with at most one entry per address and only those with a
     * non-blank name.
     */
    private List<BluetoothDevice> deviceList         = null;
    /**
     * Latest signal strength per device address; unlike deviceList, nothing in this class clears
     * it between scans.
     */
    private Map<String, Integer> devRssiValues       = null;

    public void requestDeviceBluetoothOn(int requestCode)
    {
        // The user's answer arrives in the activity's onActivityResult under requestCode.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, requestCode);
    }

    public boolean isBluetoothEnable()
    {
        boolean ret = false;

        // A null adapter, before initBluetoothAdapter runs or on hardware without Bluetooth,
        // counts as disabled.
        if (bluetoothAdapter != null) ret = bluetoothAdapter.isEnabled();

        return ret;
    }

    public boolean initBluetoothAdapter()
    {
        boolean ret = false;

        // Looks the adapter up only once; later calls reuse it and just report whether it exists.
        if (bluetoothAdapter == null)
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (bluetoothAdapter != null)
        {
            ret = true;
        }

        return ret;
    }

    public boolean startMonitorDevice(int period_ms, String name, final IResultListener listener)
    {
        if (!isBluetoothEnable()) return false;

        // Clears results from any earlier scan so the final report covers this scan only.
        deviceList.clear();

        this.listener = listener;
        this.name = name;

        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, normally the main thread; the delayed report then runs on that
        // thread.
        Handler handler = new Handler();

        // After period_ms the listener receives the shared list itself, not a copy, and the scan
        // keeps running; stopMonitorDevice is what ends it.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onResult(deviceList);
                }
            }
        }, period_ms);

        return bluetoothAdapter.startLeScan(leScanCallback);
    }

    public void stopMonitorDevice()
    {
        if (!isBluetoothEnable()) return;

        // Clearing here also empties the list a listener may still hold from onResult.
        deviceList.clear();

        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    public BluetoothDevice connectDevice(String address)
    {
        if (!isBluetoothEnable()) return null;

        // Builds a device object from its hardware address and keeps it in bluetoothDevice;
        // getRemoteDevice opens no connection.
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);

        return bluetoothDevice;
    }

    public void enableBluetooth()
    {
        if (bluetoothAdapter != null)
        {
            // Unlike requestDeviceBluetoothOn, this switches Bluetooth on without asking the user.
            bluetoothAdapter.enable();

        }
    }

    public void disableBluetooth()
    {
        if (bluetoothAdapter != null)
        {
            bluetoothAdapter.disable();
        }
    }

    // [BT] Scan Result
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
                                                           {

                                                               @Override
                                                               public void onLeScan(final BluetoothDevice device,
                                                                       final int rssi, byte[] scanRecord)
                                                               {
                                                                   // Runs for each advertisement received, so one
                                                                   // device arrives many times. The address check keeps
                                                                   // one list entry per device, while the RSSI map
                                                                   // always takes the newest reading.
                                                                   boolean replace = false;
                                                                   for (BluetoothDevice d : deviceList)
                                                                   {
                                                                       if (d.getAddress().equals(device.getAddress()))
                                                                       {
                                                                           replace = true;
                                                                           break;
                                                                       }
                                                                   }

                                                                   devRssiValues.put(device.getAddress(), rssi);

                                                                   if (!replace)
                                                                   {

                                                                       // Devices whose name is null, empty or only
                                                                       // whitespace stay out of the list and can never
                                                                       // match.
                                                                       if (device != null && device.getName() != null
                                                                               && !device.getName().trim().equals(""))
                                                                       {
                                                                           deviceList.add(device);

                                                                           // Matching is exact and case-sensitive on the
                                                                           // untrimmed name, and fires only when a device first
                                                                           // enters the list during this scan.
                                                                           if (name != null && listener != null
                                                                                   && device.getName().equals(name))
                                                                           {
                                                                               listener.onMatch(device);
                                                                           }

                                                                       }
                                                                   }
                                                               }
                                                           };

    // [BT] Scan Result End

    //Listener
    private IResultListener listener       = null;
    private String          name           = null;

    /**
     * Two-character hex fields that the get*Value helpers join with SEPARATOR and convert to
     * bytes.
     */
    public static final String  STIMULATOR_START  = "01";
    public static final String  STIMULATOR_STOP   = "02";

    // Check
    public static final String  STIMULATOR_STATE_CHECK = "00";
    public static final String  STIMULATOR_MODE_HURI = "16";
    public static final String  STIMULATOR_MODE_UGGEA = "11";
    public static final String  STIMULATOR_MODE_GOANJUL = "15";
    public static final String  STIMULATOR_MODE_PAL = "12";
    public static final String  STIMULATOR_MODE_HUBUKGI = "13";
    public static final String  STIMULATOR_MODE_JOUNGARI = "14";

    public static final String  STIMULATOR_MODE_DUDURIM = "01"; // 터치리딩
    public static final String  STIMULATOR_MODE_JUMURM = "02"; // 주물럭주물럭 (갑)
    public static final String  STIMULATOR_MODE_JIAB = "03"; // 쥐잡기 (을)
    public static final String  STIMULATOR_MODE_JOHAB = "04"; // 조합량 (병)

    //User Mode
    public static final String  STIMULATOR_POWER_UP = "01"; // User Mode Setting
    public static final String  STIMULATOR_POWER_DOWN = "02"; // User Mode Setting

    //Event
    public static final String  STIMULATOR_STATE = "10"; // 상태 Message
    public static final String  STIMULATOR_START_STOP = "20"; // Controll 조작
    public static final String  STIMULATOR_MODE = "21"; // Mode 선택
    public static final String  STIMULATOR_POWER = "22"; // Power Up/Down 값 입력
    public static final String  EVENT_OCCUR = "30";

    public static final String  SOFTSTART_STOP = "23"; // 연부조세 중지
    public static final String  STIMULATOR_ONE_CYCLE_TIME = "24"; // 1회 사용 시간
    public static final String  FIRMWARE_VERSION = "11";

    // data Error
    public static final String  DATA_ERROR = "FF";

    // SEPRATOR
    public static final String  SEPARATOR = "//";

    // value
    public static final String  SOFTSTART_STOP_ZERO                 = "00"; // 0 Value 임

    // value
    public static final String  data_error = "ff";

    // Tools------------------------------------------------------
    public static byte[] changeByteArray(String hexStr)
    {
        // Null or empty input gives null. Otherwise each field between separators becomes one byte
        // from its first two hex digits, so "20//01" becomes {0x20, 0x01}. A field shorter than
        // two characters or holding non-hex digits throws.
        if (hexStr == null || hexStr.length() == 0) return null;

        String[] bytes = hexStr.split(SEPARATOR);

        byte[] array = new byte[bytes.length];
        for (int i = 0; i < array.length; i++)
        {
            // Values from 80 to FF exceed the signed byte range and wrap through the cast, so "FF"
            // gives -1.
            array[i] = (byte) Integer.parseInt(bytes[i].substring(0, 2), 16);
        }
        return array;
    }

    public static String byteArrayToHex(byte[] ba)
    {
        if (ba == null || ba.length == 0) return null;

        StringBuffer sb = new StringBuffer(ba.length * 2);

        for (int x = 0; x < ba.length; x++)
        {
            // Masking with 0xff first maps negative bytes to 0–255, and the leading 0 pads single
            // digits. Taking the last two characters then gives "0a" for 0x0A and "ff" for -1,
            // always in lowercase.
            String hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();

    }

    // Tools END --------------------------------------------------------------

    public MITechDeviceCtrler(Activity activity)
    {
        super();
        this.activity = activity;

        // Both collections are created here, so scans and callbacks can use them without null
        // checks.
        deviceList = new ArrayList<BluetoothDevice>();
        devRssiValues = new HashMap<String, Integer>();
    }

    /**
     * Each helper joins a command field and a value field and converts them. This one yields
     * {0x10, 0x00}; getStartValue yields {0x20, 0x01} and getPlusValue yields {0x22, 0x01}.
     */
    public static byte[] getCheckValue()
    {
        return changeByteArray(STIMULATOR_STATE + SEPARATOR + STIMULATOR_STATE_CHECK);
    }
    public static byte[] getStartValue()
    {
        return changeByteArray(STIMULATOR_START_STOP + SEPARATOR + STIMULATOR_START);
    }
    public static byte[] getStopValue()
    {
        return changeByteArray(STIMULATOR_START_STOP + SEPARATOR + STIMULATOR_STOP);
    }
    public static byte[] getPlusValue()
    {
        return changeByteArray(STIMULATOR_POWER + SEPARATOR + STIMULATOR_POWER_UP);
    }
    public static byte[] getMinusValue()
    {
        return changeByteArray(STIMULATOR_POWER + SEPARATOR + STIMULATOR_POWER_DOWN);
    }

}
