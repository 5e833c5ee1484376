/*
 * Drives a Bluetooth LE stimulation device from one screen: onCreate binds UartService, registers
 * an adapter-state receiver and, after 500 ms, calls doPowerOn, which registers the local UART
 * receiver, makes sure Bluetooth is on and keeps scanning through MITechDeviceCtrler until a
 * device with the configured name matches. A match connects both the controller and the UART
 * service. After service discovery the activity enables notifications, requests the device state
 * and sends the start command. Each received frame becomes hex text and is split into strength,
 * battery, electrode and elapsed-time fields that drive the images and voice prompts. releaseAll
 * is the shared teardown, reached from the power button, adapter shutdown, device off reasons, an
 * empty battery or a finished cycle; disableCtrlerLayout resets the per-session state so the next
 * power-on starts clean.
 */
package com.bradalia.secret810.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalia.secret810.MITechDeviceCtrler;
import com.bradalia.secret810.R;
import com.bradalia.secret810.TYPEDEF;
import com.bradalia.secret810.UartService;
import com.bradalia.secret810.common.ActivityCtrler;
import com.bradalia.secret810.common.Activity_;
import com.bradalia.secret810.common.Archive;
import com.bradalia.secret810.common.MarketVersionChecker;
import com.bradalia.secret810.common.Number;
import com.bradalia.secret810.common.Toast;
import com.bradalia.secret810.db.Secret810DBAPIHelper;
import com.bradalia.secret810.ui.settings.CautionActivity;
import com.bradalia.secret810.ui.settings.HelpActivity;
import com.bradalia.secret810.ui.settings.SkinActivity;
import com.bradalia.secret810.ui.settings.SoundActivity;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;
import java.util.Timer;

/**
 * Most fields are view references filled once in onCreate. The session fields are reset in set
 * places: isMatch by doPowerOn (false) and releaseDevice (true); isEnableCtrler,
 * prevConnectedState and is15MinuteOver by disableCtrlerLayout; voice_repeat by releaseAll. The
 * repeat counter is only ever incremented.
 */
public class MainActivity extends Activity_ {
    //////////////////////////////////////////////////
    // 변수 선언
    //////////////////////////////////////////////////

    // ****************************************************
    // DEFINE
    // ****************************************************
    private static final String tag = MainActivity.class.getSimpleName();

    // ****************************************************
    // 공통 자원
    // ****************************************************
    private MITechDeviceCtrler miTechDeviceCtrler = null;      // HanaroCare 장비

    // ****************************************************
    // UART 자원
    // ****************************************************
    /**
     * 시리얼 장치
     */
    public UartService uartService = null;

    // ****************************************************
    // 공통 자원
    // ****************************************************
    //---------------------------------------------------
    // 핸들러
    //---------------------------------------------------
    /**
     * 핸들러
     */
    private Handler handler = null;

    //---------------------------------------------------
    // 컨트롤러
    //---------------------------------------------------
    private ActivityCtrler activityCtrler = null;   // 컨트롤러

    // ****************************************************
    // Layout 자원
    // ****************************************************
    //---------------------------------------------------
    // 이미지뷰 배경
    //---------------------------------------------------
    private ImageView ivCtrler = null;      // 메인화면 Image 리소스
    /**
     * Hidden (GONE) by disableCtrlerLayout, made visible with the level-zero LED image by
     * enableCtrlerLayout, then switched by procPowerGrade to leds[level - 1], or back to the zero
     * image when the level is 0.
     */
    private ImageView ivLayer = null;       // 상단 Layer 박스

    //---------------------------------------------------
    // 슬라이딩 메뉴
    //---------------------------------------------------
    private FrameLayout drawerContainer = null;     // Slide 메뉴 가시성
    /**
     * Besides opening and closing the menu, monitorDevice checks whether the START drawer is open
     * and skips the flash animation, toast and voice prompt while it is.
     */
    private DrawerLayout drawer = null;             // Slide 메뉴

    //---------------------------------------------------
    // 블루투스
    //---------------------------------------------------
    private FrameLayout flBluetooth = null;         // 블루투스 버튼 가시성
    /**
     * Only its enabled state changes, through the two layout methods; the click listener is
     * attached to flBluetooth.
     */
    private ImageView ivBluetooth = null;           // 블루투스 버튼

    //---------------------------------------------------
    // 뮤직
    //---------------------------------------------------
    private FrameLayout flMusic = null;         // 뮤직 버튼 가시성
    private ImageView ivMusic = null;           // 뮤직 버튼

    //---------------------------------------------------
    // 전원 Down
    //---------------------------------------------------
    private FrameLayout flPowerDown = null;     // 전원 Down  버튼 가시성
    private ImageView ivPowerDown = null;       // 전원 Down  버튼

    //---------------------------------------------------
    // 전원 Up
    //---------------------------------------------------
    private FrameLayout flPowerUp = null;     // 전원 Up  버튼 가시성
    private ImageView ivPowerUp = null;       // 전원 Up  버튼

    //---------------------------------------------------
    // 장비 관련
    //---------------------------------------------------
    private ImageView ivCharge = null;      // 충전 상태 버튼
    /**
     * Shows batterys[n] for the battery byte n parsed in procBatteryState.
     */
    private ImageView ivBattery = null;     // 배터리 상태 버튼
    private ImageView ivTime = null;        // 초 이미지
    private ImageView ivMinute1 = null;     // 분 첫번째 자리
    private ImageView ivMinute2 = null;     // 분 두번째 자리
    private ImageView ivSecond1 = null;     // 초 첫번째 자리
    private ImageView ivSecond2 = null;     // 초 두번째 자리
    private ImageView ivTimeDot = null;     // ":" 이미지
    /**
     * Shows powers[level - 1] for stimulation levels 1 to 8, or the disabled strength image when
     * the level is 0 or below.
     */
    private ImageView ivStatus = null;      // 강도 이미지

    /**
     * Enabled by checkVersion only when a market version was found and differs from the installed
     * one; a click opens the market page for this package.
     */
    private Button btUpdate = null;         // 버전 업데이트 버튼
    /**
     * The selected state stands for "powered": its click listener calls doPowerOn when unselected
     * and releaseAll when selected. doPowerOn selects it once Bluetooth is on, and releaseAll
     * clears it.
     */
    private Button btPower = null;          // 장비 전원 버튼

    //---------------------------------------------------
    // 타이머
    //---------------------------------------------------
    private Timer timer = null;     // 타이머

    //---------------------------------------------------
    // 장비
    //---------------------------------------------------
    /**
     * 블루투스 사용 상태
     * 0 : unknown
     * 1 : enable
     * 2 : disable
     */
    private int bluetoothState = 0;

    /**
     * 컨트롤 가능 상태
     */
    private boolean isEnableCtrler = false;

    //---------------------------------------------------
    // 애니메이션
    //---------------------------------------------------
    private YoYo.YoYoString rope = null;

    //---------------------------------------------------
    // 음악
    //---------------------------------------------------
    private MediaPlayer player = null;      // 배경음악 재생용 변수
    /**
     * Numeric sound type of the track held by player. Together with a non-null player, it lets
     * playSound return early when the same type is asked for again. stopSound does not clear it,
     * so it only means something while player is non-null.
     */
    private int soundIndex = -1;            // 배경음 연주 시 배경음의 Index
    /**
     * Cleared on every accepted power-button press and set again by a runnable posted 2000 ms
     * later. Presses in between only show the "processing" toast.
     */
    private boolean enable_power = true;    // 버튼 다중입력 처리 방지용 변수

    //---------------------------------------------------
    // 스킨
    //---------------------------------------------------
    private FrameLayout flBackground = null;        // 배경
    /**
     * These four menu frames and the two background frames are recoloured by setSkin from the
     * stored skin type.
     */
    private FrameLayout flTitleBackground = null;   // Title 배경
    private FrameLayout flCaution = null;           // 주의사항
    private FrameLayout flSkin = null;              // 스킨
    private FrameLayout flSound = null;             // 음악
    private FrameLayout flHelp = null;              // 도움말

    //---------------------------------------------------
    // 다운 버튼
    //---------------------------------------------------
    private Button btDown = null;

    //---------------------------------------------------
    // 업 버튼
    //---------------------------------------------------
    private Button btUp = null;

    //---------------------------------------------------
    // 음성
    //---------------------------------------------------
    private MediaPlayer voice = null;       // 음성 재생용 변수

    //---------------------------------------------------
    // 15분 경과 안내
    //---------------------------------------------------
    private boolean is15MinuteOver = false;    // 15분 경과 안내 여부

    //---------------------------------------------------
    // 리소스 등록
    //---------------------------------------------------
    private int[] numerics = {R.drawable.icon_time0,     // 숫자 리소스
            R.drawable.icon_time1,
            R.drawable.icon_time2,
            R.drawable.icon_time3,
            R.drawable.icon_time4,
            R.drawable.icon_time5,
            R.drawable.icon_time6,
            R.drawable.icon_time7,
            R.drawable.icon_time8,
            R.drawable.icon_time9};
    /**
     * Indexed directly by the parsed battery value, so values 0 to 5 map to these six images. A
     * larger value makes the array access throw inside procBatteryState's try block; the exception
     * is only printed and the image stays as it was.
     */
    private int[] batterys = {R.drawable.icon_battery_on1,   // 배터리 리소스
            R.drawable.icon_battery_on2,
            R.drawable.icon_battery_on3,
            R.drawable.icon_battery_on4,
            R.drawable.icon_battery_on5,
            R.drawable.icon_battery_on6};
    /**
     * Level n (1 to 8) uses powers[n - 1]. For example, level 3 gives index 2, and level 9 fails
     * the range check in procPowerGrade, leaving the image unchanged.
     */
    private int[] powers = {R.drawable.icon_strength_on1,    // 파워 강도
            R.drawable.icon_strength_on2,
            R.drawable.icon_strength_on3,
            R.drawable.icon_strength_on4,
            R.drawable.icon_strength_on5,
            R.drawable.icon_strength_on6,
            R.drawable.icon_strength_on7,
            R.drawable.icon_strength_on8};

    /**
     * Kept parallel to powers; procPowerGrade uses the same level - 1 index for both arrays.
     */
    private int[] leds = {R.drawable.icon_led_01,
            R.drawable.icon_led_02,
            R.drawable.icon_led_03,
            R.drawable.icon_led_04,
            R.drawable.icon_led_05,
            R.drawable.icon_led_06,
            R.drawable.icon_led_07,
            R.drawable.icon_led_08};   //층 리소스

    //////////////////////////////////////////////////
    // BroadcastReceiver
    //////////////////////////////////////////////////
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        // Registered in initBluetooth for ACTION_STATE_CHANGED for the whole activity lifetime and
        // unregistered in onDestroy.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is missing. That value, like any state not
                // listed, matches no case and is ignored.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    // TURNING ON
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.e(tag, "STATE_TURNING_ON");
                        break;

                    // ON
                    case BluetoothAdapter.STATE_ON:
                        // Covers the case where doPowerOn had to ask for Bluetooth, and the adapter
                        // turned on again after releaseAll: doPowerOn registers the UART receiver
                        // again and, as the adapter reports ON, starts scanning.
                        doPowerOn();
                        break;

                    // TURNING OFF
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.e(tag, "STATE_TURNING_OFF");
                        // Tears the session down while the adapter is still shutting off, so the
                        // screen returns to the off layout and btPower is unselected before
                        // Bluetooth is gone.
                        releaseAll();
                        break;

                    // OFF
                    case BluetoothAdapter.STATE_OFF:
                        // STATE_OFF is only logged; the teardown already happened at
                        // STATE_TURNING_OFF.
                        Log.e(tag, "STATE_OFF");
                        break;
                }
            }
        }
    };

    // ==================================
    // 장비를 위한 자원
    // ==================================
    //----------------------------------
    // UART 서비스
    //----------------------------------
    // UART service connected/disconnected
    private ServiceConnection uartServiceConnection = new ServiceConnection() {

        // Runs asynchronously some time after bindService in initSecret810. Until it does,
        // uartService is null and every deviceUart helper skips its write.
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            uartService = ((UartService.LocalBinder) rawBinder).getService();
            // A failed initialize only shows a toast; the service reference is kept, and later
            // writes still go to it.
            if (!uartService.initialize()) {
                Toast.show(getString(R.string.toast_service_init_fail));
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            // Nulling the reference turns the UART helpers and the disconnect branch into no-ops
            // until the service connects again.
            uartService = null;
        }
    };

    //----------------------------------
    // 장비 이벤트 리시버
    //----------------------------------
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        // Receives only the UartService actions added in doPowerOn, and only between that
        // registration and releaseAll or onDestroy.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Read for every action, but only the ACTION_DATA_AVAILABLE branch uses it.
            byte[] txValue = intent.getByteArrayExtra(UartService.EXTRA_DATA);

            Log.d(tag, "UARTStatusChangeReceiver : " + action);

            // runOnUiThread
            runOnUiThread(new Runnable() {
                // The branches below change views and start media, so they run through
                // runOnUiThread. The action string and byte array are captured from the enclosing
                // onReceive call.
                public void run() {
                    // ACTION_GATT_CONNECTED
                    if(action.equals(UartService.ACTION_GATT_CONNECTED)) {
                    }
                    // ACTION_GATT_DISCONNECTED
                    else if(action.equals(UartService.ACTION_GATT_DISCONNECTED)) {
                        // On disconnect only the UART service is closed; the screen stays as it is
                        // until releaseAll runs through another path.
                        if(uartService != null) {
                            uartService.close();
                        }
                    }
                    // ACTION_GATT_SERVICES_DISCOVERED
                    else if(action.equals(UartService.ACTION_GATT_SERVICES_DISCOVERED)) {
                        if(uartService != null) {
                            // Turns on notifications first, then spaces the writes out: with
                            // discovery at 0 ms, the state request is sent at 1000 ms and the
                            // start command at 1500 ms. Replies come back as ACTION_DATA_AVAILABLE
                            // frames.
                            uartService.enableTXNotification();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getDeviceUartState();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // UART 시작
                                            deviceUartStart();
                                        }
                                    }, 500);
                                }
                            }, 1000);
                        }
                    }
                    // ACTION_DATA_AVAILABLE
                    else if(action.equals(UartService.ACTION_DATA_AVAILABLE)) {
                        // Each byte becomes two hex characters, so the substring offsets in
                        // parseDeviceEvent count characters. For example, characters 8 to 10 hold
                        // byte 4, the stimulation level.
                        String data = MITechDeviceCtrler.byteArrayToHex(txValue);
                        // 데이터 송수신
                        parseDeviceEvent(data);
                    }
                    // DEVICE_DOES_NOT_SUPPORT_UART
                    else if(action.equals(UartService.DEVICE_DOES_NOT_SUPPORT_UART)) {
                        // A device without the UART service gets the full teardown, the same as a
                        // user power-off.
                        releaseAll();
                    }
                }
            });
        }
    };

    /**
     * 이전 상태값
     */
    private String prevConnectedState = "";

    //---------------------------------------------------
    // 장비 확인
    //---------------------------------------------------
    private boolean isMatch = false;    // 장비 인식 여부
    /**
     * Counts scan rounds that ended without a match. Only monitorDevice increments it, so the
     * count carries over between power cycles and every third failed round triggers the visual
     * prompt.
     */
    private int repeat = 0;             // 장비 찾기 반복

    //---------------------------------------------------
    // 음성 안내
    //---------------------------------------------------
    private int voice_repeat = 0;

    //////////////////////////////////////////////////
    // 공통
    //////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 원래의 onCreate 코드를 호출하고
        super.onCreate(savedInstanceState);

        // 이제 여러분의 코드를 추가로 작성합니다.
        setContentView(R.layout.activity_main);

        // ==========================
        // 핸들러 생성
        // ==========================
        handler = new Handler();

        // ==========================
        // 액티비티 컨트롤러 생성
        // ==========================
        activityCtrler = new ActivityCtrler(this, R.string.common_close);

        // ==========================
        // 이미지뷰 배경
        // ==========================
        ivCtrler = (ImageView) findViewById(R.id.ivCtrler);   // 메인화면 Image 리소스
        // Must be looked up before disableCtrlerLayout runs later in onCreate, because that method
        // hides this view.
        ivLayer = (ImageView) findViewById(R.id.ivLayer); // 상단 Layer 박스

        // ==========================
        // 슬라이딩 메뉴
        // ==========================
        drawer = (DrawerLayout) findViewById(R.id.drawerlayout);

        // The drawer panel passed to openDrawer and closeDrawer by the list and home buttons
        // below.
        drawerContainer = (FrameLayout) findViewById(R.id.drawer);

        findViewById(R.id.flList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(drawerContainer);
            }
        });

        findViewById(R.id.flHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(drawerContainer);
            }
        });

        // ==========================
        // 스킨 설정
        // ==========================
        flTitleBackground = (FrameLayout) findViewById(R.id.flTitleBackground);
        flBackground = (FrameLayout) findViewById(R.id.flBackground);  // 배경
        btDown = (Button) findViewById(R.id.btDown);
        btUp = (Button) findViewById(R.id.btUp);

        // ==========================
        // 버전 체크
        // ==========================
        btUpdate = (Button) findViewById(R.id.btUpdate);
        flCaution = (FrameLayout)findViewById(R.id.flCaution);
        flCaution.setOnClickListener(onGnbClickListener);
        flSound = (FrameLayout)findViewById(R.id.flSound);
        flSound.setOnClickListener(onGnbClickListener);
        flSkin = (FrameLayout)findViewById(R.id.flSkin);
        flSkin.setOnClickListener(onGnbClickListener);
        flHelp = (FrameLayout)findViewById(R.id.flHelp);
        flHelp.setOnClickListener(onGnbClickListener);

        // Runs after all four menu frames and both background frames are looked up, because it
        // sets their backgrounds. onResume runs it again so a skin chosen in SkinActivity shows on
        // return.
        setSkin();
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                // Opens the store page for this app's own package name through a market: URI.
                mIntent.setData(Uri.parse("market://details?id=" + Archive.getPackageName(MainActivity.this)));
                startActivity(mIntent);
            }
        });

        // ==========================
        // 재생 버튼
        // ==========================
        flBluetooth = (FrameLayout) findViewById(R.id.flBluetooth);    // 블루투스 버튼 터치 행동 가시성
        // The same flBluetooth frame has its enabled state checked by onPowerClickListener as the
        // sign that the controller layout is active.
        flBluetooth.setOnClickListener(onBluetoothClickListener);
        ivBluetooth = (ImageView) findViewById(R.id.ivBluetooth);      // 블루투스 버튼 리소스

        flMusic = (FrameLayout) findViewById(R.id.flMusic);    // 배경음 버튼 터치 행동 가시성
        ivMusic = (ImageView) findViewById(R.id.ivMusic);      // 배경음 버튼 리소스

        // 배경음 버튼 터치 행동
        flMusic.setOnClickListener(onMusicClickListener);

        // The frame and the plain Button for each direction share onPowerClickListener, which
        // tells them apart by view id.
        flPowerDown = (FrameLayout) findViewById(R.id.flPowerDown);    // Down 버튼 터치 행동 가시성
        ivPowerDown = (ImageView) findViewById(R.id.ivPowerDown);      // Down 버튼 리소스
        // Down 버튼 터치 행동
        flPowerDown.setOnClickListener(onPowerClickListener);

        //----------------------------------
        // 다운 버튼
        //----------------------------------
        // Down 버튼 터치 행동
        btDown.setOnClickListener(onPowerClickListener);

        flPowerUp = (FrameLayout) findViewById(R.id.flPowerUp);    // Up 버튼 터치 행동 가시성
        ivPowerUp = (ImageView) findViewById(R.id.ivPowerUp);      // Up 버튼 리소스
        // Up 버튼 터치 행동
        flPowerUp.setOnClickListener(onPowerClickListener);

        //----------------------------------
        // 업 버튼
        //----------------------------------
        // Up 버튼 터치 행동
        btUp.setOnClickListener(onPowerClickListener);

        // ==========================
        // 장비 정보 표시
        // ==========================
        ivCharge = (ImageView) findViewById(R.id.ivCharge);        // 충전 상태 버튼
        ivBattery = (ImageView) findViewById(R.id.ivBattery);      // 배터리 상태 버튼
        ivTime = (ImageView) findViewById(R.id.ivTime);            // 초 이미지
        ivMinute1 = (ImageView) findViewById(R.id.ivMinute1);      // 분 첫번째 자리
        ivMinute2 = (ImageView) findViewById(R.id.ivMinute2);      // 분 두번째 자리
        ivSecond1 = (ImageView) findViewById(R.id.ivSecond1);      // 초 첫번째 자리
        ivSecond2 = (ImageView) findViewById(R.id.ivSecond2);      // 초 두번째 자리
        ivTimeDot = (ImageView) findViewById(R.id.ivTimeDot);      // ":" 이미지
        ivStatus = (ImageView) findViewById(R.id.ivStatus);        // 강도 이미지

        // ==========================
        // 각 Button 설정
        // ==========================
        // 전원 버튼
        btPower = (Button) findViewById(R.id.btPower);      // 및 Image Source 로드
        // Toggles device power, with a 2000 ms debounce through enable_power. Example: a press at
        // 0 ms clears the flag and posts its reset for 2000 ms; a press at 1200 ms gets the toast;
        // a press at 2100 ms is handled again.
        btPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!enable_power) {
                    Toast.show(R.string.toast_processing_now);
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enable_power = true;
                    }
                }, 2000);

                enable_power = false;
                // Because onCreate selects btPower before the delayed doPowerOn, the first press
                // after start-up runs releaseAll.
                if(!view.isSelected()) {
                    doPowerOn();
                }
                else {
                    releaseAll();
                }
            }
        });

        // ==========================
        // 비활성화
        // ==========================
        disableCtrlerLayout();

        // ==========================
        // MITechDeviceCtrler
        // ==========================
        miTechDeviceCtrler = new MITechDeviceCtrler(this);

        // ==========================
        // 기기 초기화
        // ==========================
        // HanaroCare 기기 준비
        initSecret810();
        // 블루투스 초기화
        initBluetooth();

        // 전원 On처리
        btPower.setSelected(true);

        // 파워 On
        handler.postDelayed(new Runnable() {
            // Runs 500 ms after onCreate, so the layout, the controller and the receivers exist
            // first. The service binding may still be pending, but no UART write happens until a
            // device matches.
            @Override
            public void run() {
                doPowerOn();
            }
        }, 500);

        // 버전 체크
        handler.postDelayed(new Runnable() {
            // Runs 1000 ms after onCreate; the store lookup then runs on its own thread.
            @Override
            public void run() {
                checkVersion();
            }
        }, 1000);
    }

    /**
     * 버전 체크
     */
    private void checkVersion() {
        // The market lookup runs on a background thread. Its result is posted through handler to
        // the main thread, which is the only place the version views are touched.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String marketVersion = MarketVersionChecker.getMarketVersion(Archive.getPackageName(MainActivity.this));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
                        final String version = Archive.getVersion(MainActivity.this);
                        tvVersion.setText(getString(R.string.gnb_version) + version);

                        TextView tvVersionDescription = (TextView)findViewById(R.id.tvVersionDescription);
                        // A null market version counts as up to date: the "ok" text is shown and
                        // the update button stays disabled.
                        if(marketVersion != null && !marketVersion.equals(version)) {
                            tvVersionDescription.setText(getString(R.string.gnb_version_update));
                            btUpdate.setEnabled(true);
                        }
                        else {
                            tvVersionDescription.setText(getString(R.string.gnb_version_ok));
                            btUpdate.setEnabled(false);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 장비 전원을 On 한다.
     */
    private void doPowerOn() {
        //----------------------------------
        // 수신 이벤트 등록
        //----------------------------------
        final IntentFilter filter = new IntentFilter();
        // Registered once on each power-on (an earlier registration is dropped first); releaseAll
        // unregisters it on power-off.
        filter.addAction(UartService.ACTION_GATT_CONNECTED);
        filter.addAction(UartService.ACTION_GATT_DISCONNECTED);
        filter.addAction(UartService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(UartService.ACTION_DATA_AVAILABLE);
        filter.addAction(UartService.DEVICE_DOES_NOT_SUPPORT_UART);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, filter);

        //////////////////////////////////////////////////////////////////////////
        // 파워온
        // - BluetoothAdapter 초기화
        //////////////////////////////////////////////////////////////////////////
        if(!miTechDeviceCtrler.initBluetoothAdapter()) {
            // 메시지 출력
            Toast.show(getString(R.string.toast_bluetooth_init_fail));
            // Bluetooth could not be prepared. The UART receiver stays registered, but no scan
            // starts and btPower keeps its current selection.
            return;
        }

        boolean isBluetoothEnable = miTechDeviceCtrler.isBluetoothEnable();
        // Records the adapter state only on the first power-on. A value of 2 means Bluetooth was
        // off when the app first needed it, and onDestroy then switches it off again.
        if(bluetoothState == 0) {
            if(isBluetoothEnable) {
                bluetoothState = 1;
            }
            else {
                bluetoothState = 2;
            }
        }

        if(!isBluetoothEnable) {
            // No scan starts here. Once the adapter reports ON, the bluetoothReceiver STATE_ON
            // branch calls doPowerOn again, and that call takes the else branch.
            miTechDeviceCtrler.enableBluetooth();
        }
        else {
            //////////////////////////////////////////////////////////////////////////
            // 장비 가동
            // - 블루투스가 준비되면 장비 모니터링 시작
            // - MITechDeviceCtrler.IResultListener 는 장비 모니터링 이벤트를 수신할 수 있습니다.
            //////////////////////////////////////////////////////////////////////////
            isMatch = false;        // 연결전 연결 대기
            // isMatch must be false before scanning, because monitorDevice only rescans and
            // accepts a match while it is false. releaseDevice sets it back to true to end the
            // loop.
            monitorDevice();        // 장비 모니터링

            // 전원버튼 활성화
            btPower.setSelected(true);
        }
    }

    /**
     * 장비 연결 및 자원 해제
     */
    private void releaseAll() {
        // Unregistering first stops later frames from reaching parseDeviceEvent and enabling the
        // layout again after the reset below.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);

        // UART 중지
        deviceUartStop();
        // 장비 연결 해제
        releaseDevice();
        // 타이머 중지
        stopTimer();
        // 배경음 중지
        stopSound();
        // 전원버튼 비활성화
        btPower.setSelected(false);
        // 컨트롤러 비활성화
        disableCtrlerLayout();
        // Lets the one-time power-on voice prompt in monitorDevice play again in the next session.
        voice_repeat = 0;
    }

    private void initBluetooth() {
        // The adapter-state receiver uses the activity context and stays registered until
        // onDestroy, unlike the UART receiver, which is re-registered on each power-on.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * HanaroCare 초기화
     */
    private void initSecret810() {
        // BIND_AUTO_CREATE starts the service if needed. The reference arrives later in
        // uartServiceConnection.onServiceConnected.
        bindService(new Intent(this, UartService.class), uartServiceConnection, BIND_AUTO_CREATE);
    }

    //////////////////////////////////////////////////
    // 사용자 정의 메소드
    //////////////////////////////////////////////////
    //----------------------------------------------
    // 장비
    //----------------------------------------------
    private void parseDeviceEvent(String data) {
        // Routes one hex frame. Empty text is ignored, and so are frames whose first byte is ff in
        // either case. A first byte of 30 goes to updateDeviceEvent, 8-character frames are
        // ignored, and other 24-character frames are parsed here.
        Log.d(tag,"parseDeviceEvent : " + data);
        if(data == null || data.equals("")) {
        }
        else if(!data.substring(0,2).equals("ff") && !data.substring(0,2).equals("FF")) {
            // updateDeviceEvent reads up to character 24, so a 30 frame must be at least 24 hex
            // characters (12 bytes) long, or substring throws.
            if (data.substring(0, 2).equals("30")) {
                updateDeviceEvent(data);
            }
            else if (data.length() == 8) {
            }
            else if (data.length() == 24) {
                // Same 12-byte layout as in updateDeviceEvent, two hex characters per field,
                // except the last field, which takes four. Example: with characters 8 to 10 equal
                // to 03, stimulationLevel is "03" and the strength image becomes powers[2].
                String systemOffReason = data.substring(2, 4);          // System Off Reason
                String stimulationStartStop = data.substring(4, 6);     // Stimulation start/Stop
                String stimulationMode = data.substring(6, 8);          // Stimulation Mode
                String stimulationLevel = data.substring(8, 10);        // Stimulation level
                String batteryState = data.substring(10, 12);           // Battery state command
                String electrodeState = data.substring(12, 14);         // Electrode state indication
                String softStart = data.substring(14, 16);              // Soft Start
                String oneCycleTime = data.substring(16, 18);           // One cycle time
                String doneOneCycle = data.substring(18, 20);           // Is done one cycle
                String stimulationTime = data.substring(20, 24);        // Stimulation on time

                Log.e(tag, "read_device ================================================================");
                Log.e(tag, "read_device 장비의 상태값");
                Log.e(tag, "read_device : " + data);
                Log.e(tag, "read_device : systemoffReason : " + systemOffReason);
                Log.e(tag, "read_device : stimulationStartStop : " + stimulationStartStop);
                Log.e(tag, "read_device : stimulationMode : " + stimulationMode);
                Log.e(tag, "read_device : stimulationLevel : " + stimulationLevel);
                Log.e(tag, "read_device : batteryState : " + batteryState);
                Log.e(tag, "read_device : softStart : " + softStart);
                Log.e(tag, "read_device : oneCycleTime : " + oneCycleTime);
                Log.e(tag, "read_device : doneOneCycle : " + doneOneCycle);
                Log.e(tag, "read_device : stimulationTime : " + stimulationTime);
                Log.e(tag, "read_device ================================================================");

                // This path only enables the controls, and only when not in soft start and with
                // stimulation on. It never calls procConnectedState, so the time digits and
                // electrode voice prompts change only through 30 frames.
                if(!softStart.equals("01")) {
                    if(stimulationStartStop.equals("01")) {
                        enableCtrlerLayout();
                    }
                }

                // The battery is handled before strength: a "00" battery has procBatteryState run
                // releaseAll and return false, so the strength images are not set on top of the
                // off layout.
                procChargeState(electrodeState);
                if(procBatteryState(batteryState)) {
                    procPowerGrade(stimulationLevel);
                }
            }
        }
    }

    /**
     * Handles the device event frame: logs each field, updates connection state and time while in
     * soft start or during stimulation, then battery, strength, off reason and cycle end. It
     * expects at least 24 hex characters.
     */
    private void updateDeviceEvent(String data) {
        String systemOffReason = data.substring(2, 4);          // System Off Reason
        String stimulationStartStop = data.substring(4, 6);     // Stimulation start/Stop
        String stimulationMode = data.substring(6, 8);          // Stimulation Mode
        String stimulationLevel = data.substring(8, 10);        // Stimulation level
        String batteryState = data.substring(10, 12);           // Battery state command
        String electrodeState = data.substring(12, 14);         // Electrode state indication
        String softStart = data.substring(14, 16);              // Soft Start
        String oneCycleTime = data.substring(16, 18);           // One cycle time
        String doneOneCycle = data.substring(18, 20);           // Is done one cycle
        String stimulationTime = data.substring(20, 24);        // Stimulation on time

        Log.i(tag, "from_device ================================================================");
        Log.i(tag, "from_device 장비의 이벤트값");
        Log.i(tag, "from_device : " + data);
        Log.i(tag, "from_device : systemoffReason : " + systemOffReason);
        Log.i(tag, "from_device : stimulationStartStop : " + stimulationStartStop);
        Log.i(tag, "from_device : stimulationMode : " + stimulationMode);
        Log.i(tag, "from_device : stimulationLevel : " + stimulationLevel);
        Log.i(tag, "from_device : batteryState : " + batteryState);
        Log.i(tag, "from_device : electrodeState : " + electrodeState);
        Log.i(tag, "from_device : softStart : " + softStart);
        Log.i(tag, "from_device : oneCycleTime : " + oneCycleTime);
        Log.i(tag, "from_device : doneOneCycle : " + doneOneCycle);
        Log.i(tag, "from_device : stimulationTime : " + stimulationTime);
        Log.i(tag, "from_device ================================================================");

        // Soft Start 중이거나 자극이 시작된 경우 연결 상태를 처리한다.
        if(softStart.equals("01")) {
            procConnectedState(electrodeState, stimulationTime);
        }
        else if(stimulationStartStop.equals("01")) {
            procConnectedState(electrodeState, stimulationTime);
        }

        procChargeState(electrodeState);
        // Strength, off reason and cycle end are skipped when the battery is empty, because
        // procBatteryState has already torn the session down.
        if(procBatteryState(batteryState)) {
            procPowerGrade(stimulationLevel);
            // An off reason of 01, 02 or 03 runs releaseAll here. If the same frame also ends the
            // cycle, releaseAll runs a second time below.
            procOffState(systemOffReason);
            if(doneOneCycle.equals("01")) {
                // releaseAll comes before voiceClose. releaseAll stops the background sound but
                // not the voice player, so the closing prompt plays over the off screen.
                releaseAll();
                voiceClose();
            }
        }
    }

    // --------------------------------
    // Off State
    // --------------------------------
    private void procOffState(String systemOffReason) {
        // off 이유 분석
        if (systemOffReason.equals("01")) {
            // Codes 01 (user), 02 (time over) and 03 (low battery) each show their toast and tear
            // down. Code 00 and any other value change nothing.
            Toast.show(R.string.toast_off_reason_user);
            releaseAll();
        }
        else if (systemOffReason.equals("02")) {
            Toast.show(R.string.toast_off_reason_timeover);
            releaseAll();
        }
        else if (systemOffReason.equals("03")) {
            Toast.show(R.string.toast_off_reason_low_battery);
            releaseAll();
        }
        else if (systemOffReason.equals("00")) {
            // 특정 사유 없음.
        }
    }

    // ----------------------------
    // 강도 처리
    // ----------------------------
    /**
     * 강도 값 처리
     *
     * @param stimulationLevel 값
     */
    private void procPowerGrade(String stimulationLevel) {
        // Non-numeric text is ignored. Numeric text is then read as a decimal integer even though
        // the frame is hex, so "10" means level 10, which is outside the eight images and leaves
        // them unchanged.
        if (!Number.isStringDouble(stimulationLevel)) {
            return;
        }

        // 강도 수치 체크
        int level = Integer.parseInt(stimulationLevel);

        // Example: "03" gives level 3 and index 2 into powers and leds, while "00" selects the
        // disabled strength image and the level-zero LED.
        if (level > 0) {
            // 강도 수치 범위 체크
            if ((level - 1) < powers.length) {
                // 강도 리소스 적용
                ivStatus.setBackgroundResource(powers[level - 1]);
                ivLayer.setBackgroundResource(leds[level - 1]);
            }
        }

        // 비활성화
        else {
            ivStatus.setBackgroundResource(R.drawable.icon_strength_disable);
            ivLayer.setBackgroundResource(R.drawable.icon_led_00);
        }
    }

    // ---------------------------------------
    // 연결 상태
    // ---------------------------------------
    /**
     * 연결 상태 처리
     *
     * @param electrodeState  전극 상태
     * @param stimulationTime 전기 자극 시간
     */
    private void procConnectedState(String electrodeState, String stimulationTime) {
        // 대기
        enableCtrlerLayout();

        // Electrode 01 plays the start prompt and shows the contact icon only on the first reading
        // of a session (empty previous state) or right after a 02. A run of 01 frames stays
        // silent.
        if(electrodeState.equals("01")) {
            // 초기 인식 시 또는 접촉 해제 후 재접촉의 경우
            if(prevConnectedState.length() == 0 || prevConnectedState.equals("02")) {
                // 음성 재생
                voiceStart();

                ivCharge.setBackgroundResource(R.drawable.icon_elec_on);
            }
        }
        else if(electrodeState.equals("02")) {
            // 연결 상태에서 접촉 해제된 경우
            if(prevConnectedState.equals("01")) {
                // 음성 재생
                voiceConnect();

                ivCharge.setBackgroundResource(R.drawable.icon_elec_off);
            }
        }
        // stimulationTime is four hex characters holding seconds. Taking modulo 3600 drops whole
        // hours. Example: "0384" = 900 s gives "15" and "00", so updateTime gets "1500"; "0E11" =
        // 3601 s wraps to "0001".
        String minute = String.format("%02d", (Integer.parseInt(stimulationTime, 16) % 3600) / 60);
        String second = String.format("%02d", (Integer.parseInt(stimulationTime, 16) % 3600) % 60);
        updateTime(minute + second);

        // 15분 경과 처리
        // - 구동 시간이 0x384(900초)가 되면 한 번만 음성 안내한다.
        if(stimulationTime.equals("0384")) {
            if(!is15MinuteOver) {
                is15MinuteOver = true;

                // 음성 안내
                voiceTimeout();

            }
        }

        // 이전 상태값 설정
        prevConnectedState = electrodeState;
    }

    /**
     * 장비 배경음을 재생한다.
     */
    private void playSound() {
        // Reads the stored sound type. An empty or non-numeric value is replaced in storage by
        // SOUND_FOREST and treated as "0" for this call.
        String bgType = Secret810DBAPIHelper.get(Secret810DBAPIHelper.SOUND_TYPE, "");
        if(!Number.isStringDouble(bgType)) {
            Secret810DBAPIHelper.set(Secret810DBAPIHelper.SOUND_TYPE, Integer.toString(TYPEDEF.SOUND_FOREST));
            bgType = "0";
        }

        // The same type already playing is left running, so onResume does not restart the track
        // from the start.
        if (player != null && soundIndex == Integer.parseInt(bgType)) {
            return;
        }

        // Any other track is released before a new player is created, so at most one background
        // player exists.
        stopSound();

        int resId = -1;
        // ============================
        // 리소스 설정
        // ============================
        if (bgType.length() == 0) {
            bgType = "0";
            resId = R.raw.rain;
        }
        else if(bgType.equals(Integer.toString(TYPEDEF.SOUND_NONE))) {
            resId = -1;
        }
        else {
            switch (Integer.parseInt(bgType)) {
                case TYPEDEF.SOUND_FOREST:     // 레인
                    resId = R.raw.rain;
                    break;

                case TYPEDEF.SOUND_WATER:     // 오션
                    resId = R.raw.wave;
                    break;

                case TYPEDEF.SOUND_WIND:     // 스트림
                    resId = R.raw.water;
                    break;
            }
        }

        // MediaPlayer.create prepares the raw resource. Looping keeps it running until stopSound,
        // and soundIndex records the type for the early-return check above.
        if(resId != -1) {
            player = MediaPlayer.create(this, resId);
            player.setLooping(true);  // Set looping
            player.start();

            soundIndex = Integer.parseInt(bgType);

            Log.e(tag, "playSound");
        }
        else {
            stopSound();
            flMusic.setSelected(false);
        }
    }

    /**
     * 배경음을 정지한다.
     */
    private void stopSound() {
        // Stops and releases the player so its native resources are freed. soundIndex is left as
        // it was.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    // ---------------------------------------
    // 배터리 상태
    // ---------------------------------------
    /**
     * 배터리 상태 처리
     *
     * @param batteryState 값
     */
    private boolean procBatteryState(String batteryState) {
        // Returns false only for "00", after playing the battery prompt and tearing the session
        // down. Example: "03" shows batterys[3] and returns true. Non-numeric text, or a value of
        // 6 or more, throws inside the try; the exception is printed, the image is unchanged and
        // true is returned.
        boolean isSuccess = true;
        try {
            ivBattery.setBackgroundResource(batterys[Integer.parseInt(batteryState)]);

            // 배터리 사용 불가 상태
            if (batteryState.equals("00")) {
                // 음성 재생
                voiceBattery();

                // 사용 중지
                isSuccess = false;
                releaseAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * 충전 상태 처리
     *
     * @param electrodeState 전극 상태
     */
    private void procChargeState(String electrodeState) {
        if (electrodeState.equals("00")) {

        }
        else if (electrodeState.equals("01")) {

        }
        else if (electrodeState.equals("02")) {

        }
    }

    /**
     * 사용시간 갱신
     *
     * @param timeString 사용시간
     */
    private void updateTime(String timeString) {
        // Expects four digit characters, MMSS. getNumericValue turns each into 0 to 9, which
        // indexes numerics. Example: "1500" shows 1, 5, 0, 0.
        int minute1 = Character.getNumericValue(timeString.charAt(0));
        int minute2 = Character.getNumericValue(timeString.charAt(1));
        int second1 = Character.getNumericValue(timeString.charAt(2));
        int second2 = Character.getNumericValue(timeString.charAt(3));

        ivMinute1.setBackgroundResource(numerics[minute1]);
        ivMinute2.setBackgroundResource(numerics[minute2]);
        ivSecond1.setBackgroundResource(numerics[second1]);
        ivSecond2.setBackgroundResource(numerics[second2]);
    }

    /**
     * 장비 상태에 따른 이미지 리소스를 갱신한다.
     */
    private void disableCtrlerLayout() {
        // Puts every device view into its disabled image and disables all controls.
        ivCtrler.setBackgroundResource(R.drawable.bg_secret810_off);
        ivCharge.setBackgroundResource(R.drawable.icon_elec_disable);
        ivLayer.setVisibility(View.GONE);
        ivBattery.setBackgroundResource(R.drawable.icon_battery_disable);
        ivTime.setBackgroundResource(R.drawable.icon_time_off);
        ivMinute1.setBackgroundResource(R.drawable.icon_time_disable);
        ivMinute2.setBackgroundResource(R.drawable.icon_time_disable);
        ivSecond1.setBackgroundResource(R.drawable.icon_time_disable);
        ivSecond2.setBackgroundResource(R.drawable.icon_time_disable);
        ivTimeDot.setBackgroundResource(R.drawable.icon_timecolon_disable);
        ivStatus.setBackgroundResource(R.drawable.icon_strength_disable);

        ivBluetooth.setEnabled(false);
        ivMusic.setEnabled(false);
        ivPowerDown.setEnabled(false);
        ivPowerUp.setEnabled(false);

        flBluetooth.setEnabled(false);
        flBluetooth.setSelected(false);
        flMusic.setEnabled(false);
        flPowerDown.setEnabled(false);
        flPowerUp.setEnabled(false);

        btDown.setEnabled(false);
        btUp.setEnabled(false);

        // Clearing the guard lets the next enableCtrlerLayout run in full. The previous electrode
        // state and the 15-minute flag are reset with it, so the next session's first contact and
        // 900-second mark prompt again.
        isEnableCtrler = false;

        prevConnectedState = "";
        is15MinuteOver = false;

        // 음악 해제
        flMusic.setSelected(false);
    }

    /**
     * 장비 상태에 따른 이미지 리소스를 갱신한다.
     */
    private void enableCtrlerLayout() {
        // The guard makes this run once per session, so repeated frames don't reset the time
        // digits or electrode icon that procConnectedState has just set.
        if(isEnableCtrler) {
            return;
        }
        ivLayer.setBackgroundResource(R.drawable.icon_led_00);
        ivLayer.setVisibility(View.VISIBLE);
        ivBluetooth.setEnabled(true);
        ivMusic.setEnabled(true);
        ivPowerDown.setEnabled(true);
        ivPowerUp.setEnabled(true);

        flBluetooth.setEnabled(true);
        flBluetooth.setSelected(true);
        flMusic.setEnabled(true);
        flPowerDown.setEnabled(true);
        flPowerUp.setEnabled(true);

        btDown.setEnabled(true);
        btUp.setEnabled(true);

        // The time digits start at 00:00 and the electrode icon at "off" until procConnectedState
        // fills them in from the next event frame.
        ivTime.setBackgroundResource(R.drawable.icon_time_on);
        ivMinute1.setBackgroundResource(R.drawable.icon_time0);
        ivMinute2.setBackgroundResource(R.drawable.icon_time0);
        ivSecond1.setBackgroundResource(R.drawable.icon_time0);
        ivSecond2.setBackgroundResource(R.drawable.icon_time0);
        ivTimeDot.setBackgroundResource(R.drawable.icon_timecolon);

        ivCharge.setBackgroundResource(R.drawable.icon_elec_off);

        isEnableCtrler = true;
    }

    /**
     * 장비 모니터링 설정한다.
     */
    private void monitorDevice() {
        // Starts a scan filtered by the configured device name, passing 1500 as the controller's
        // scan parameter. onResult stops the scan and, while nothing has matched, calls
        // monitorDevice again, so scanning repeats round after round until onMatch or
        // releaseDevice sets isMatch.
        miTechDeviceCtrler.startMonitorDevice(1500, TYPEDEF.SECRET810_DEVICE_NAME, new MITechDeviceCtrler.IResultListener() {
            @Override
            public void onResult(List<BluetoothDevice> devices) {
                miTechDeviceCtrler.stopMonitorDevice();
                // 장비를 찾지 못한 경우 다시 모니터링한다.
                if(!isMatch) {
                    // 반복적으로 이벤트 실행 (3회 마다 한번씩 애니메이션 실행)
                    monitorDevice();
                    // Example: rounds 3, 6 and 9 each flash the controller image for 1000 ms and
                    // show the toast, while the power voice prompt plays only on the first of
                    // these, when voice_repeat is still 0. If the drawer is open, that round's
                    // prompt and the voice_repeat increment are skipped.
                    repeat++;
                    if(repeat%3 == 0) {
                        if(!drawer.isDrawerOpen(GravityCompat.START)) {
                            YoYo.AnimationComposer composer = YoYo.with(Techniques.Flash);
                            // Kept in rope so onDestroy can stop an animation still running.
                            rope = composer
                                    .duration(1000)
                                    .playOn(ivCtrler);

                            Toast.show(R.string.toast_start_device);

                            // 반복 없이 한번만 음성 재생
                            if(voice_repeat == 0) {
                                // 음성 안내
                                voicePower();
                            }

                            voice_repeat ++;
                        }
                    }
                }
            }

            @Override
            public void onMatch(BluetoothDevice device) {
                // 장비 정보가 있고 필터링 된 장비를 찾았을 경우에만 처리한다.
                if(device != null && !isMatch) {
                    isMatch = true;

                    miTechDeviceCtrler.stopMonitorDevice();
                    // The same address goes to both the controller and the UART service. The UART
                    // connection's discovery broadcast later triggers the state request and start
                    // command.
                    miTechDeviceCtrler.connectDevice(device.getAddress());


                    deviceUartConnect(device.getAddress());
                }
            }
        });
    }

    // ---------------------------------------
    // 기타
    // - 타이머 제거
    // ---------------------------------------
    private void stopTimer() {
        // Cancels and drops the timer if one is set; otherwise does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 장비 해제
     */
    private void releaseDevice() {
        // isMatch is set to true, not false, so a scan result still in flight does not start
        // another round after teardown.
        deviceUartDisconnect();

        isMatch = true;
        if(miTechDeviceCtrler != null) {
            miTechDeviceCtrler.stopMonitorDevice();
        }
    }

    //---------------------------------------------
    // UART
    //---------------------------------------------
    /**
     * 장치에 + 값 전달
     */
    private void deviceUartPlus() {
        // Each UART helper fetches one command byte array from MITechDeviceCtrler and writes it to
        // the RX characteristic. While the service is unbound, the helper does nothing.
        if(uartService != null) {
            // 값 요청
            byte[] data = MITechDeviceCtrler.getPlusValue();
            uartService.writeRXCharacteristic(data);
        }
    }

    /**
     * 장치에 - 값 전달
     */
    private void deviceUartMinus() {
        if(uartService != null) {
            // 값 요청
            byte[] data = MITechDeviceCtrler.getMinusValue();
            uartService.writeRXCharacteristic(data);
        }
    }

    //----------------------------------------------
    // 장치의 상태 값을 요청한다.
    //----------------------------------------------
    private void getDeviceUartState() {
        // The reply to this request arrives as an ACTION_DATA_AVAILABLE frame and is handled by
        // parseDeviceEvent.
        if(uartService != null) {
            // 값 요청
            byte[] data = MITechDeviceCtrler.getCheckValue();
            uartService.writeRXCharacteristic(data);
        }
    }

    /**
     * 디바이스에 연결을 시작한다.
     */
    private void deviceUartConnect(String address) {
        if(uartService != null) {
            // Called from onMatch with the scanned device's address. The resulting GATT broadcasts
            // reach UARTStatusChangeReceiver only while it is registered.
            uartService.connect(address);
        }
    }

    /**
     * 디바이스 연결을 해지한다.
     */
    private void deviceUartDisconnect() {
        if(uartService != null) {
            uartService.disconnect();
        }
    }

    /**
     * UART Start
     */
    private void deviceUartStart() {
        if(uartService != null) {
            // Start 명령
            byte[] data = MITechDeviceCtrler.getStartValue();
            uartService.writeRXCharacteristic(data);
        }
    }

    /**
     * UART Stop
     */
    private void deviceUartStop() {
        // Sent by releaseAll and onDestroy before the device is disconnected, while the link is
        // still up.
        if(uartService != null) {
            // Stop 명령
            byte[] data = MITechDeviceCtrler.getStopValue();
            uartService.writeRXCharacteristic(data);
        }
    }

    //////////////////////////////////////////////////
    // 시스템 상태에 따른 동작
    //////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Back handling is left entirely to ActivityCtrler, which was built with the common_close
        // string.
        activityCtrler.onBackPressed();
    }

    //////////////////////////////////////////////////
    // Click event
    //////////////////////////////////////////////////
    /**
     * 전원 버튼
     */
    private View.OnClickListener onPowerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 버튼 비활성화 처리
            if(!flBluetooth.isEnabled()) {
                return;
            }

            int id = v.getId();
            // Each direction has two views, a frame and a button, that send the same command; any
            // other id sends nothing.
            switch(id) {
                case R.id.flPowerDown:
                case R.id.btDown:
                    deviceUartMinus();
                    break;

                case R.id.flPowerUp:
                case R.id.btUp:
                    deviceUartPlus();
                    break;
            }
        }
    };

    /**
     * 배경음 버튼
     */
    private View.OnClickListener onMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 배경음이 없음(100)으로 설정된 경우 배경음 설정 화면으로 전환
            if(Secret810DBAPIHelper.get(Secret810DBAPIHelper.SOUND_TYPE, "").equals(Integer.toString(TYPEDEF.SOUND_NONE))) {
                // 배경 음악 설정으로 전환됨
                startActivity(new Intent(MainActivity.this, SoundActivity.class));

                Toast.show(R.string.toast_select_sound_none);
                flMusic.setSelected(true);
                return;
            }

            // Toggles playback and mirrors it in the view's selected state, which onResume and
            // disableCtrlerLayout also read or clear.
            boolean isSelected = !v.isSelected();
            if(isSelected) {
                playSound();
            }
            else {
                stopSound();
            }

            v.setSelected(isSelected);
        }
    };

    /**
     * 블루투스 버튼
     */
    private View.OnClickListener onBluetoothClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only sets the selected state; no Bluetooth action is taken here.
            if(!v.isSelected()) {
                flBluetooth.setSelected(true);
            }
        }
    };

    /**
     * GNB 버튼
     */
    private View.OnClickListener onGnbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            int id = view.getId();
            // Maps each of the four menu frames to its settings screen; any other id opens
            // nothing.
            switch (id) {
                // 주의사항
                case R.id.flCaution:
                    intent = new Intent(MainActivity.this, CautionActivity.class);
                    break;

                // 스킨
                case R.id.flSkin:
                    intent = new Intent(MainActivity.this, SkinActivity.class);
                    break;

                // 사운드
                case R.id.flSound:
                    intent = new Intent(MainActivity.this, SoundActivity.class);
                    break;

                // 도움말
                case R.id.flHelp:
                    intent = new Intent(MainActivity.this, HelpActivity.class);
                    break;
            }

            if (intent != null) {
                startActivity(intent);
                // Replaces the default screen transition with a fade for each settings screen.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    };

    //////////////////////////////////////////////////
    // onActivityResult
    //////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Bluetooth-enable request code is handled. RESULT_OK starts a scan directly, and
        // any other result shows the failure toast.
        switch (requestCode) {
            // 블루투스 활성화 요청
            case TYPEDEF.BLUETOOTH_ENABLE:
                if (resultCode == RESULT_OK) { // 정상적 BLE 기능 활성화 (Yes Button 클릭)
                    // 장비 모니터링 시작
                    monitorDevice();
                } else {    // 블루투스 기능 미활성화  - 기능을 사용할 수 없음에 대한 에러메시지 출력
                    Toast.show(getString(R.string.toast_bluetooth_on_fail));
                }
                break;
        }
    }

    /**
     * changeColor
     */
    public StateListDrawable colorChange(String ColorValue, String changeValue) {
        // Parses two colour strings into a pressed/unpressed drawable pair. Color.parseColor
        // throws IllegalArgumentException for text it can't parse.
        return imageChange(new ColorDrawable(Color.parseColor(ColorValue)),
                new ColorDrawable(Color.parseColor(changeValue)));
    }

    /**
     * changeImage
     */
    public StateListDrawable imageChange(Drawable normalValue, Drawable changeImgValue) {
        StateListDrawable bgShape = new StateListDrawable();
        // The pressed state is added first. StateListDrawable uses the first entry that matches,
        // so the pressed colour wins while the view is pressed and the normal colour is used
        // otherwise.
        bgShape.addState(new int[] { android.R.attr.state_pressed },
                changeImgValue);
        bgShape.addState(new int[] { -android.R.attr.state_pressed },
                normalValue);
        return bgShape;
    }

    private void setSkin() {
        // 스킨 값에 따른 색상 변경
        int bgType = Integer.parseInt(Secret810DBAPIHelper.get(Secret810DBAPIHelper.ANIM_BACKGROUND_TYPE, Integer.toString(TYPEDEF.SKIN_1)));
        switch(bgType) {
            case TYPEDEF.SKIN_1:     // 레인
                flBackground.setBackgroundResource(R.drawable.bg_main);  // 배경
                flTitleBackground.setBackgroundColor(Color.parseColor("#0a1807"));    // 타이틀 색상 변경

                flCaution.setBackground(colorChange("#0a1807", "#12220f"));
                flSound.setBackground(colorChange("#0a1807", "#12220f"));
                flHelp.setBackground(colorChange("#0a1807", "#12220f"));
                flSkin.setBackground(colorChange("#0a1807", "#12220f"));
                break;

            case TYPEDEF.SKIN_2:     // 오션
                flBackground.setBackgroundResource(R.drawable.bg_main2);    // 배경
                flTitleBackground.setBackgroundColor(Color.parseColor("#140406"));    // 타이틀 색상 변경

                flCaution.setBackground(colorChange("#140406", "#1a0406"));
                flSound.setBackground(colorChange("#140406", "#1a0406"));
                flHelp.setBackground(colorChange("#140406", "#1a0406"));
                flSkin.setBackground(colorChange("#140406", "#1a0406"));
                break;

            case TYPEDEF.SKIN_3:     // 스트림
                flBackground.setBackgroundResource(R.drawable.bg_main3);    // 배경
                flTitleBackground.setBackgroundColor(Color.parseColor("#05111a"));    // 타이틀 색상 변경

                flCaution.setBackground(colorChange("#05111a", "#05112a"));
                flSound.setBackground(colorChange("#05111a", "#05112a"));
                flHelp.setBackground(colorChange("#05111a", "#05112a"));
                flSkin.setBackground(colorChange("#05111a", "#05112a"));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts background music that was on when the activity left the foreground. playSound
        // returns early if the same track is still playing.
        if(flMusic.isSelected()) {
            playSound();
        }
        setSkin();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop command and disconnect while the service is still bound, switch
        // Bluetooth off only if it was off at first power-on, unregister both receivers, unbind,
        // then stop the service and release animation and audio.
        super.onDestroy();

        // uart 연결 해지
        deviceUartStop();
        // 장비 연결 해제
        releaseDevice();
        // 타이머 중지
        stopTimer();

        //----------------------------------
        // 블루투스 해지
        //----------------------------------
        if(bluetoothState == 2 && miTechDeviceCtrler != null) {
            // bluetoothState is 2 only when the adapter was off on the first doPowerOn, so an
            // adapter the user already had on stays on.
            miTechDeviceCtrler.disableBluetooth();
        }

        unregisterReceiver(bluetoothReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        if (uartServiceConnection != null) {
            // The connection is nulled after unbinding, so the null check keeps unbindService from
            // being called a second time on it.
            unbindService(uartServiceConnection);
            uartServiceConnection = null;
        }

        if (uartService != null) {
            uartService.stopSelf();
            uartService = null;
        }

        //----------------------------------
        // 리소스 해제
        //----------------------------------
        if(rope != null) {
            rope.stop(true);
            rope = null;
        }

        stopSound();
        stopVoice();
    }

    /**
     * 음성 재생 종료
     */
    private void stopVoice() {
        // Releases the prompt player. Each voice method calls this first, so only one prompt plays
        // at a time and a new prompt cuts off the previous one.
        if(voice != null) {
            voice.stop();
            voice.release();
            voice = null;
        }
    }

    /**
     * 음성 안내 - 배터리 없음
     */
    private void voiceBattery() {
        stopVoice();
        // Played from procBatteryState just before the session is torn down for an empty battery.
        voice = MediaPlayer.create(this, R.raw.battery);
        voice.start();
    }

    /**
     * 음성 안내 - 전극 접촉 해제
     */
    private void voiceConnect() {
        stopVoice();
        // Played when the electrode state goes from 01 to 02 in procConnectedState.
        voice = MediaPlayer.create(this, R.raw.connect);
        voice.start();
    }

    /**
     * 음성 안내 - 15분 경과
     */
    private void voiceTimeout() {
        stopVoice();
        // Played once per session, when the elapsed time reads exactly 0x0384 seconds.
        voice = MediaPlayer.create(this, R.raw.timeout);
        voice.start();
    }

    /**
     * 음성 안내 - 사용 종료
     */
    private void voiceClose() {
        stopVoice();
        // Played after releaseAll when a frame reports that one cycle is done.
        voice = MediaPlayer.create(this, R.raw.close);
        voice.start();
    }

    /**
     * 음성 안내 - 자극 시작
     */
    private void voiceStart() {
        stopVoice();
        // Played on the first electrode contact of a session, or on contact again after it was
        // lost.
        voice = MediaPlayer.create(this, R.raw.start);
        voice.start();
    }

    /**
     * 음성 안내 - 장비 전원 켜기
     */
    private void voicePower() {
        stopVoice();
        // Played at most once per session from monitorDevice, on the first third-round prompt
        // while no device has matched.
        voice = MediaPlayer.create(this, R.raw.power);
        voice.start();
    }
}
