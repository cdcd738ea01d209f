/*
 * Drives the main control screen for a networked audio device: it finds devices on the Wi-Fi
 * network, picks one to talk to and shows its live state. User actions on buttons, the volume seek
 * bar and popup lists become UdpSend commands. Each command disables its control, and the device's
 * reply comes back through mHandler into handleMsgCallback. That method updates the shared Status
 * object and re-enables the control, then UpdateAllView redraws the whole screen from devicestatus
 * and Currentdeviceinfo. A 5-second status poll runs from StartStatusTimer until StopStatusTimer,
 * onPause or a Wi-Fi loss. Device records are kept in DeviceDataManager, and the chosen device's
 * serial and version are saved in AppConfig so the next search can reconnect to it.
 */
package com.minelix.dac200t;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minelix.dac200t.settings.SettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick dispatches on the clicked view's id for every button registered in initAllView. Only
 * the volume-down long press and the seek bar have listeners of their own.
 */
public class MainDisplayActivity extends Activity implements View.OnClickListener {
    private final static String LOG_TAG="MainDisplayActivity";
    private AppConfig mAppConfig;
    private TextView source_txt;
    private TextView sclock_txt;
    private TextView oclock_txt;
    private TextView clockin_txt;
    private TextView tube_txt;
    private TextView model_txt;
    private Button power_btn;
    private Button setting_btn;
    private Button room_btn;
    private Button vol_btn;
    private Button btn_1;
    private Button btn_2;
    private Button btn_3;
    private Button btn_4;
    private Button btn_5;
    private Button btn_6;
    private TextView txt_1;
    private TextView txt_2;
    private TextView txt_3;
    private TextView txt_4;
    private TextView txt_5;
    private TextView txt_6;
    private LinearLayout layout_btn_4;
    private LinearLayout layout_btn_5;
    private LinearLayout layout_btn_6;
    private LinearLayout volumebar;
    private SeekBar volumeSeekBar;
    private Button volumedown_btn;
    private Button volumeup_btn;
    private TextView vol_txt;
    private TextView bt_txt;
    private LinearLayout mainlayout;
    private LinearLayout clocklayout;
    private LinearLayout vollayout;
    private TextView caryaudio_txt;
    private ImageView logo_img;
    private ImageView silver_groove_img;
    private ImageView display_img;

    /**
     * Skin value 1 selects the black theme in UpdateAllView and any other value the silver one.
     * onResume reads it again from AppConfig, so a change made in SettingActivity shows on return.
     */
    private int Skin;
    private WindowManager windowManager;
    /**
     * Sends every command and search, and posts each reply to mHandler. Set_Service_IP must be
     * called with the chosen device's address before commands reach that device.
     */
    private UdpSend udpSend;
    private DeviceDataManager ddm;
    /**
     * A null value, or one with an empty IP, means no device is connected; nearly every handler
     * checks both before sending. setupConnection, onResume and the Wi-Fi receiver set it to null,
     * and handleMsgCallback or the room popup set it again.
     */
    private DeviceInfo Currentdeviceinfo = new DeviceInfo();

    /**
     * Static and public, so it holds the handler of the most recently created instance; onCreate
     * replaces it.
     */
    public static Handler mHandler;
    /**
     * Last known state of the device, rebuilt piece by piece from reply strings in
     * handleMsgCallback. It is read only by UpdateAllView and the click handlers. Power 0 is off,
     * 1 is on, 2 is still starting, and 3 is drawn as if no device were connected.
     */
    Status devicestatus= new Status();
    /**
     * Poll interval in milliseconds: 5 * 1000 = 5000, so one status request every five seconds.
     */
    private final static long TIME=5 *1000;
    /**
     * Static, so every instance posts its polling runnable to the same handler; StartStatusTimer
     * and StopStatusTimer remove only this instance's runnable.
     */
    private static Handler Statustimehandler=new Handler();
    /**
     * The room popup is rebuilt each time it opens. The SRC and input popups are cached and
     * rebuilt only when the values checked in showSrcWindow and showInputWindow change.
     */
    private PopupWindow room_popupWindow;
    private ListView Room_lv_group;
    private PopupWindow SRCpopupWindow;
    private ListView SRC_lv_group;
    private PopupWindow InputspopupWindow;
    private ListView Inputs_lv_group;
    /**
     * Kept so that setupConnection and a repeated search result can dismiss the old dialog before
     * a new one appears, which keeps them from stacking.
     */
    private AlertDialog TryagainDialog;

    /**
     * src_string is the full rate array picked in showSrcWindow, and src_groups is the filtered,
     * reversed list shown. The SRC item listener maps rows back into src_string, so both must come
     * from the same build.
     */
    private String[] src_string;
    /**
     * Serial numbers in the same order as the room popup rows, so a row index picks the device
     * directly.
     */
    private List<String> listSerial;
    private List<String> src_groups;

    /**
     * Volume limits per model. The DAC200T runs from -98.5 to 8.0 in 0.5 steps; the other two run
     * from 0 to 60 in steps of 1.
     */
    public final static float DAC200T_MIN_VOLUME_VALUE=-98.5F;
    public final static float DAC200T_MAX_VOLUME_VALUE=8.0F;
    public final static float DAC200T_VOLUME_STEP=0.5F;

    public final static float TL300D_MIN_VOLUME_VALUE=0.0F;
    public final static float TL300D_MAX_VOLUME_VALUE=60.0F;
    public final static float TL300D_VOLUME_STEP=1.0F;

    public final static float SI300D_MIN_VOLUME_VALUE=0.0F;
    public final static float SI300D_MAX_VOLUME_VALUE=60.0F;
    public final static float SI300D_VOLUME_STEP=1.0F;

    /**
     * The limits in use, copied from the constants by SetVolumeMaxMin once a device model is
     * known. Until then all three are 0.
     */
    private float MAX_VOLUME_VALUE;
    private float MIN_VOLUME_VALUE;
    private float VOLUME_STEP;

    /**
     * Seek bar positions and volume values convert in both directions here and in UpdateAllView
     * (progress = (vol - MIN) * 2).
     */
    private SeekBar.OnSeekBarChangeListener seekbarChangeListener =new SeekBar.OnSeekBarChangeListener(){
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The command goes out only when the finger lifts, so dragging does not flood the
            // device. The bar stays disabled until the CMD_vola reply turns it back on, and that
            // reply does so only for model 1.
            Log.d(LOG_TAG, "onStopTrackingTouch progress = " + seekBar.getProgress());
            // one progress unit is half a volume unit
            float volset = (seekBar.getProgress()/2.0F) + MIN_VOLUME_VALUE;
            udpSend.vol(volset);
            volumeSeekBar.setEnabled(false);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            // Only the label changes while dragging; no command is sent. For example, progress 100
            // on a DAC200T gives 100 / 2 + (-98.5) = -48.5, shown as "VOL -48.5".
            Log.d(LOG_TAG, "onProgressChanged progress = " + progress);
            if(Currentdeviceinfo!=null && !TextUtils.isEmpty(Currentdeviceinfo.IP)){
                float volset = (seekBar.getProgress()/2.0F) + MIN_VOLUME_VALUE;
                vol_txt.setText("VOL "+String.valueOf(volset));
            }
        }
    };

    /**
     * Set by setupConnection and cleared when a search finishes or fails. The Wi-Fi receiver
     * checks it before starting a search of its own.
     */
    private boolean isSearch=false;
    /**
     * initAllView runs before the handler is made and before UdpSend is built, so every view
     * exists before any reply can reach handleMsgCallback. No search starts here; onResume, which
     * follows, decides whether to search or poll.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_display);
        mAppConfig=AppConfig.getAppConfig(this);
        Skin=mAppConfig.getSkin();
        windowManager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
        initAllView();
        // Replies reach this handler on the main thread, so handleMsgCallback can touch views
        // directly.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                handleMsgCallback(msg);
            }
        };

        udpSend=new UdpSend(mHandler,this);
        // The data manager is shared through getDDM. onDestroy closes it, and handleMsgCallback
        // checks isOpen before using it.
        ddm= DeviceDataManager.getDDM(this);
    }
    void initData(){
        ContentValues values=new ContentValues();

        values.put("conntype", 1);
        values.put("lan_ip", "192.168.1.147");
        values.put("lan_mac", "BC:AE:C5:7C:43:91");
        values.put("name", "family room");
        values.put("Model", 0);
        values.put("lan_nettype", 1);
        values.put("serial_num", "3331544343046549");
        if(!ddm.findDeviceBySerialnum("3331544343046549"))
            ddm.insert("serial_num", values);
        else
            ddm.update(values, "serial_num=?", new String[]{"3331544343046549"});

        values.put("conntype", 1);
        values.put("lan_ip", "192.168.1.147");
        values.put("lan_mac", "BC:AE:C5:7C:43:92");
        values.put("name", "");
        values.put("Model", 0);
        values.put("lan_nettype", 1);
        values.put("serial_num", "3331544343046550");
        if(!ddm.findDeviceBySerialnum("3331544343046550"))
            ddm.insert("serial_num", values);
        else
            ddm.update(values, "serial_num=?", new String[]{"3331544343046550"});

        values.put("conntype", 1);
        values.put("lan_ip", "");
        values.put("lan_mac", "BC:AE:C5:7C:43:93");
        values.put("name", "");
        values.put("Model", 0);
        values.put("lan_nettype", 1);
        values.put("serial_num", "3331544343046551");
        if(!ddm.findDeviceBySerialnum("3331544343046551"))
            ddm.insert("serial_num", values);
        else
            ddm.update(values, "serial_num=?", new String[]{"3331544343046551"});
        devicestatus.power=1;
        devicestatus.source=5;
        devicestatus.mute=false;
        devicestatus.tube=true;
        devicestatus.src=0;
        devicestatus.clock=1;
        devicestatus.brightness=1;
        devicestatus.sclock="176.4";
        devicestatus.vol=-98.0f;
        devicestatus.volset=0;
        devicestatus.ir_control=0;
        Currentdeviceinfo.IP="192.168.1.27";
        Currentdeviceinfo.conntype=1;
        udpSend.Set_Service_IP(Currentdeviceinfo.IP, Currentdeviceinfo.conntype);
        Currentdeviceinfo.name="family room";
        Currentdeviceinfo.serial_num="3331544343046549";
        Currentdeviceinfo.MAC="BC:AE:C5:7C:43:91";
        Currentdeviceinfo.model=2;
        Currentdeviceinfo.vercode=8;
        Currentdeviceinfo.vername="0.8";
        Currentdeviceinfo.verdate="2015-05-05";
        mAppConfig.setConnectSN(Currentdeviceinfo.serial_num);
        mAppConfig.setConnectName(Currentdeviceinfo.name);
        mAppConfig.setConnectVername(Currentdeviceinfo.vername);
        mAppConfig.setConnectVercode(Currentdeviceinfo.vercode);
    }

    /**
     * Picks the volume range by model: 1 is DAC200T, 2 is TL300D and 3 is SI300D. Callers run it
     * right after choosing a device with an IP, before the next reply needs the range.
     */
    private void SetVolumeMaxMin(){
        if(Currentdeviceinfo!=null){
            switch(Currentdeviceinfo.model){
                case 1:
                    MAX_VOLUME_VALUE=DAC200T_MAX_VOLUME_VALUE;
                    MIN_VOLUME_VALUE=DAC200T_MIN_VOLUME_VALUE;
                    VOLUME_STEP=DAC200T_VOLUME_STEP;
                    break;
                case 2:
                    MAX_VOLUME_VALUE=TL300D_MAX_VOLUME_VALUE;
                    MIN_VOLUME_VALUE=TL300D_MIN_VOLUME_VALUE;
                    VOLUME_STEP=TL300D_VOLUME_STEP;
                    break;
                case 3:
                    MAX_VOLUME_VALUE=SI300D_MAX_VOLUME_VALUE;
                    MIN_VOLUME_VALUE=SI300D_MIN_VOLUME_VALUE;
                    VOLUME_STEP=SI300D_VOLUME_STEP;
                    break;
                // Model 0 or an unknown model keeps the previous range, or all zeros if no model
                // has been seen. The bar maximum is still recomputed from whatever values are
                // held.
                default:
                    break;
            }
            // DAC200T: (8.0 - (-98.5)) * 2 = 213. TL300D and SI300D: 60 * 2 = 120. Progress is in
            // half volume units, so these maxima must stay in step with the progress/2 + MIN
            // conversion in the listener.
            if(volumeSeekBar!=null)
                volumeSeekBar.setMax((int)((MAX_VOLUME_VALUE-MIN_VOLUME_VALUE)*2));
        }
    }

    /**
     * Finds every view, wires the click handlers and sets fonts. It runs once from onCreate;
     * nothing here reflects device state, which UpdateAllView draws later.
     */
    private void initAllView() {
        // Both fonts load from the app assets. The LCD-style face goes on the status texts and the
        // serif face on the button captions.
        Typeface lcdFace = Typeface.createFromAsset(getAssets(), "fonts/lcddot_tr.ttf");
        Typeface timesFace=Typeface.createFromAsset(getAssets(), "fonts/times.ttf");
        source_txt = (TextView) findViewById(R.id.sourcetxt);
        sclock_txt = (TextView) findViewById(R.id.sclock);
        oclock_txt = (TextView) findViewById(R.id.oclock);
        clockin_txt = (TextView) findViewById(R.id.clockin);
        vol_txt = (TextView) findViewById(R.id.vol);
        tube_txt = (TextView) findViewById(R.id.tube);
        bt_txt=(TextView)findViewById(R.id.bttxt);
        power_btn = (Button) findViewById(R.id.powerbtn);
        setting_btn = (Button) findViewById(R.id.settingbtn);
        room_btn = (Button) findViewById(R.id.roombtn);
        vol_btn = (Button) findViewById(R.id.volbtn);
        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_2 = (Button) findViewById(R.id.btn_2);
        btn_3 = (Button) findViewById(R.id.btn_3);
        btn_4 = (Button) findViewById(R.id.btn_4);
        btn_5 = (Button) findViewById(R.id.btn_5);
        btn_6 = (Button) findViewById(R.id.btn_6);
        txt_1= (TextView)findViewById(R.id.txt_1);
        txt_2= (TextView)findViewById(R.id.txt_2);
        txt_3= (TextView)findViewById(R.id.txt_3);
        txt_4= (TextView)findViewById(R.id.txt_4);
        txt_5= (TextView)findViewById(R.id.txt_5);
        txt_6= (TextView)findViewById(R.id.txt_6);
        layout_btn_4=(LinearLayout)findViewById(R.id.layout_btn_4);
        layout_btn_5=(LinearLayout)findViewById(R.id.layout_btn_5);
        layout_btn_6=(LinearLayout)findViewById(R.id.layout_btn_6);
        volumebar = (LinearLayout)findViewById(R.id.volumebar);
        volumeSeekBar = (SeekBar)findViewById(R.id.seekbar_volume);
        volumedown_btn = (Button)findViewById(R.id.volumedownbtn);
        volumeup_btn = (Button)findViewById(R.id.volumeupbtn);
        mainlayout = (LinearLayout)findViewById(R.id.mainlayout);
        clocklayout = (LinearLayout)findViewById(R.id.clocklayout);
        vollayout = (LinearLayout)findViewById(R.id.vollayout);
        caryaudio_txt = (TextView)findViewById(R.id.caryaudiotxt);
        model_txt = (TextView)findViewById(R.id.modeltxt);
        logo_img = (ImageView)findViewById(R.id.logo_img);
        silver_groove_img = (ImageView)findViewById(R.id.silver_groove);
        display_img = (ImageView)findViewById(R.id.displayimg);
        power_btn.setOnClickListener(this);
        setting_btn.setOnClickListener(this);
        room_btn.setOnClickListener(this);
        vol_btn.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        volumedown_btn.setOnClickListener(this);
        volumeup_btn.setOnClickListener(this);
        // A long press on volume-down toggles mute instead of stepping down. It is refused while
        // the device is still starting (power 2).
        volumedown_btn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(Currentdeviceinfo!=null && !TextUtils.isEmpty(Currentdeviceinfo.IP)){
                    if(devicestatus.power==2)
                        Tool.ShowDialog(MainDisplayActivity.this, R.string.deviceopening, Currentdeviceinfo.model);
                    else
                        udpSend.MUTE(!devicestatus.mute);
                }else{
                    Tool.showNoConnectDevice(MainDisplayActivity.this);
                }
                // Returning true consumes the long press, so the plain volume-down click is not
                // also delivered.
                return true;
            }
         });
        source_txt.setTypeface(lcdFace);
        sclock_txt.setTypeface(lcdFace);
        oclock_txt.setTypeface(lcdFace);
        clockin_txt.setTypeface(lcdFace);
        vol_txt.setTypeface(lcdFace);
        tube_txt.setTypeface(lcdFace);
        bt_txt.setTypeface(lcdFace);
        txt_1.setTypeface(timesFace);
        txt_2.setTypeface(timesFace);
        txt_3.setTypeface(timesFace);
        txt_4.setTypeface(timesFace);
        txt_5.setTypeface(timesFace);
        txt_6.setTypeface(timesFace);

        // The volume bar takes three quarters of the screen width; on a 1080-pixel-wide display
        // that is 810 pixels.
        ViewGroup.LayoutParams lp = volumebar.getLayoutParams();
        lp.width = windowManager.getDefaultDisplay().getWidth()*3/4;
        volumebar.setLayoutParams(lp);

        volumeSeekBar.setOnSeekBarChangeListener(seekbarChangeListener);

    }

    /**
     * Starts a fresh device search and drops the current connection. Polling stops first so no
     * status request goes to the old device. The result comes back as STATUS_searchfinish or
     * STATUS_networkErr. Without Wi-Fi only an error is shown and isSearch stays false.
     */
    public void setupConnection(){
        StopStatusTimer();
        if(TryagainDialog!=null)
            TryagainDialog.dismiss();
        // Clearing the device and the saved serial makes the search result fall back to the
        // no-argument GetCurDeviceInfoBySerialNum. The screen shows the disconnected state until a
        // device is found.
        Currentdeviceinfo=null;
        CleanAppConfig();
        if(!Tool.isWifiConnected(this)){
            Tool.showNetworkErr(this);
        }else{
            // isSearch stops the Wi-Fi receiver from starting a second search while this one is
            // pending. Message 30, 31 or 32 clears it.
            isSearch=true;

            // The device list's network status is reset before searching, so entries found this
            // time can be told apart from stale ones.
            if(ddm!=null)
                ddm.CleanDeviceListNetworkStatus();
            if(udpSend!=null)
                udpSend.SearchNetworkDevices();
            Tool.showWaitWindow(this);
        }
    }

    /**
     * Handles every message UdpSend posts. Device replies update devicestatus and re-enable the
     * control that sent the command. Search and error messages change the connection. Except for
     * the early returns, each message ends with a full UpdateAllView.
     */
    private boolean handleMsgCallback(Message msg) {
        switch (msg.what) {
            case UdpSend.CMD_searchdevice:
                DeviceInfo devinfo=(DeviceInfo)msg.obj;
                // Search answers with no serial or with model 0 are dropped. The false return also
                // skips the redraw at the end.
                if(TextUtils.isEmpty(devinfo.serial_num)
                    ||(0==devinfo.model)
                    ){
                    Log.d(LOG_TAG,"device serial number is null");
                    return false;
                }
                if(ddm.isOpen()){
                    ddm.update(devinfo);
                }
                break;
            // Power replies re-enable the power button that onClick disabled when it sent Power.
            case UdpSend.CMD_powe:
                devicestatus.SetPower((String)msg.obj);
                power_btn.setEnabled(true);
                break;
            case UdpSend.CMD_cloc:
                devicestatus.SetClockin((String)msg.obj);
                btn_1.setEnabled(true);
                break;
            case UdpSend.CMD_brig:
                devicestatus.SetBrightness((String)msg.obj);
                btn_2.setEnabled(true);
                break;
            case UdpSend.CMD_tube:
                devicestatus.SetTube((String)msg.obj);
                btn_3.setEnabled(true);
                break;
            // The SRC control sits on btn_5 for model 1 and on btn_3 for the other models, so the
            // reply re-enables whichever one sent it. The same split puts input on btn_6 or btn_4
            // for CMD_sour.
            case UdpSend.CMD_src:
                devicestatus.SetSrc((String)msg.obj);
                if(Currentdeviceinfo!=null && Currentdeviceinfo.model==1)
                    btn_5.setEnabled(true);
                else
                    btn_3.setEnabled(true);
                break;
            case UdpSend.CMD_sour:
                devicestatus.SetSource((String)msg.obj);
                if(Currentdeviceinfo!=null && Currentdeviceinfo.model==1)
                    btn_6.setEnabled(true);
                else
                    btn_4.setEnabled(true);
                break;
            // A reply with arg1 of 0 clears mute. Only model 1 re-enables the seek bar, because
            // ChangeModel keeps it disabled for the other models.
            case UdpSend.CMD_vola:
                devicestatus.SetVol((String)msg.obj);
                if(msg.arg1==0 && devicestatus.mute)
                    devicestatus.mute=false;
                if(Currentdeviceinfo!=null && Currentdeviceinfo.model==1)
                    volumeSeekBar.setEnabled(true);
                volumedown_btn.setEnabled(true);
                volumeup_btn.setEnabled(true);
                break;
            // Volume is stepped locally rather than read from the reply, and capped at the
            // maximum. On a TL300D, 59 becomes 60, and at 60 it stays 60. Any step up also clears
            // mute.
            case UdpSend.CMD_volu:
                if(devicestatus.vol<MAX_VOLUME_VALUE)
                    devicestatus.vol+=VOLUME_STEP;
                if(devicestatus.mute)
                    devicestatus.mute=false;
                volumeup_btn.setEnabled(true);
                break;
            case UdpSend.CMD_vold:
                // At or below the minimum, the volume-down reply sets vol one step below it and
                // forces mute. For the DAC200T that gives -98.5 - 0.5 = -99.0, which
                // UpdateAllView reads as the model-1 mute value.
                if(devicestatus.vol>MIN_VOLUME_VALUE){
                    devicestatus.vol-=VOLUME_STEP;
                    if(devicestatus.mute)
                        devicestatus.mute=false;
                }else{
                    devicestatus.vol=MIN_VOLUME_VALUE-VOLUME_STEP;
                    devicestatus.mute=true;
                }
                volumedown_btn.setEnabled(true);
                break;
            case UdpSend.CMD_mute:
                devicestatus.SetMute((String)msg.obj);
                break;
            case UdpSend.CMD_sclk:
                devicestatus.SetSclock((String)msg.obj);
                break;
            case UdpSend.CMD_volset:
                devicestatus.SetVolset((String)msg.obj);
                break;
            case UdpSend.CMD_ircont:
                devicestatus.SetIRcontrol((String)msg.obj);
                break;
            // After a device reset the screen waits 10,000 ms, then TIME_devireset reaches the
            // case below and starts a new search.
            case UdpSend.CMD_devireset:
                Tool.showWaitWindow(this);
                Message resetMsg=new Message();
                resetMsg.what=UdpSend.TIME_devireset;
                mHandler.sendMessageDelayed(resetMsg,10000);
                break;
            case UdpSend.CMD_oclk:
                devicestatus.SetOclock((String)msg.obj);
                break;
            case UdpSend.CMD_bt:
                devicestatus.SetBT((String)msg.obj);
                break;
            case UdpSend.CMD_cinema:
                devicestatus.SetCinema((String) msg.obj);
                btn_1.setEnabled(true);
                break;
            // A finished search and a device-info update both choose the current device. The
            // serial saved in AppConfig is tried first, and if it is empty or not found,
            // GetCurDeviceInfoBySerialNum is called with no argument. If the data manager is
            // closed, the method returns before choosing and skips the redraw.
            case UdpSend.STATUS_searchfinish:
            case UdpSend.STATUS_updatedeviceInfo:
                Log.i(LOG_TAG, "update Current Device Info");
                isSearch=false;
                Tool.hideWaitWindow();
                if(!ddm.isOpen())
                    return true;
                String last_device_serialnum = mAppConfig.getConnectSN();
                if(TextUtils.isEmpty(last_device_serialnum)){
                    Currentdeviceinfo = ddm.GetCurDeviceInfoBySerialNum();
                } else {
                    Currentdeviceinfo = ddm.GetCurDeviceInfoBySerialNum(last_device_serialnum);
                    if(Currentdeviceinfo==null){
                        Currentdeviceinfo = ddm.GetCurDeviceInfoBySerialNum();
                    }
                }
                // With no usable device, a retry dialog appears whose yes button starts another
                // search. The break still reaches UpdateAllView, which then draws the disconnected
                // state.
                if (Currentdeviceinfo == null || TextUtils.isEmpty(Currentdeviceinfo.IP)) {
                    if(TryagainDialog!=null)
                        TryagainDialog.dismiss();
                    TryagainDialog = new AlertDialog.Builder(this)
                            .setMessage(getResources().getString(R.string.nodevices)) // 提示消息
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                // 确定按钮的响应事件
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    setupConnection();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no),//取消按钮的响应事件
                                    null).show();//显示对话框
                    break;
                }
                // The name is saved only when not empty, so an unnamed device keeps whatever name
                // AppConfig already holds.
                mAppConfig.setConnectSN(Currentdeviceinfo.serial_num);
                if(!TextUtils.isEmpty(Currentdeviceinfo.name))
                    mAppConfig.setConnectName(Currentdeviceinfo.name);
                mAppConfig.setConnectVername(Currentdeviceinfo.vername);
                mAppConfig.setConnectVercode(Currentdeviceinfo.vercode);
                mAppConfig.setConnectVerdate(Currentdeviceinfo.verdate);
                // Set_Service_IP and SetVolumeMaxMin must run before polling starts, so status
                // replies go to the chosen device and are read with the right volume range.
                udpSend.Set_Service_IP(Currentdeviceinfo.IP,Currentdeviceinfo.conntype);
                SetVolumeMaxMin();
                // Only a finished search starts polling. An info update while connected leaves the
                // timer in its current state.
                if(msg.what!=UdpSend.STATUS_updatedeviceInfo)
                    StartStatusTimer();
                break;
            case UdpSend.STATUS_networkErr:
                isSearch=false;
                Tool.hideWaitWindow();
                Tool.showNetworkErr(this);
                break;
            // A search reset and the delayed post-reset message both start a full search through
            // setupConnection.
            case UdpSend.STATUS_ResetSearch:
            case UdpSend.TIME_devireset:
                setupConnection();
                break;
            default:
                break;
        }
        UpdateAllView();
        return true;
    }
    /**
     * Switches the six buttons between the two layouts. Model 1, and model 0 for no device, uses
     * clock input and tube, hides btn_4 and shows btn_5 and btn_6. The other models use cinema and
     * SRC, show btn_4, and make btn_5 and btn_6 INVISIBLE, not GONE, so the row keeps its spacing.
     */
    private void ChangeModel(int model){
        if(model==1 || model==0){
            txt_1.setText(getString(R.string.clockinput));
            txt_3.setText(getString(R.string.tubestage));
            txt_4.setVisibility(View.GONE);
            layout_btn_4.setVisibility(View.GONE);
            layout_btn_5.setVisibility(View.VISIBLE);
            layout_btn_6.setVisibility(View.VISIBLE);
        }else{
            txt_1.setText(getString(R.string.cinema));
            txt_3.setText(getString(R.string.src));
            txt_4.setVisibility(View.VISIBLE);
            layout_btn_4.setVisibility(View.VISIBLE);
            layout_btn_5.setVisibility(View.INVISIBLE);
            layout_btn_6.setVisibility(View.INVISIBLE);
            // The seek bar is disabled for the other models, and CMD_vola re-enables it only for
            // model 1, so those models change volume only with the up and down buttons.
            volumeSeekBar.setEnabled(false);
        }
    }
    /**
     * Blanks the saved connection, with an empty serial and version code 0. The next search result
     * then takes the no-argument lookup path.
     */
    private void CleanAppConfig(){
        mAppConfig.setConnectSN("");
        mAppConfig.setConnectName("");
        mAppConfig.setConnectVername("");
        mAppConfig.setConnectVercode(0);
        mAppConfig.setConnectVerdate("");
    }
    /**
     * Redraws the whole screen from Skin, Currentdeviceinfo and devicestatus in this order: theme,
     * room label, model layout, then power state. The power state is drawn as no device, off,
     * starting, or on with source, clock, tube and volume. Every visibility it depends on is set
     * again on each call, so it can run after any message.
     */
    private void UpdateAllView() {
        //设置背景
        if (Skin == 1) {
            mainlayout.setBackgroundResource(R.drawable.bg_contour_black);
            caryaudio_txt.setTextColor(getResources().getColor(R.color.white));
            model_txt.setTextColor(getResources().getColor(R.color.white));
            txt_1.setTextColor(getResources().getColor(R.color.white));
            txt_2.setTextColor(getResources().getColor(R.color.white));
            txt_3.setTextColor(getResources().getColor(R.color.white));
            txt_4.setTextColor(getResources().getColor(R.color.white));
            txt_5.setTextColor(getResources().getColor(R.color.white));
            txt_6.setTextColor(getResources().getColor(R.color.white));
            logo_img.setBackgroundResource(R.drawable.logo_blue_white);
            silver_groove_img.setBackgroundResource(R.drawable.bg_black_groove);
            setting_btn.setBackgroundResource(R.drawable.icon_setting_white_selector);
        } else {
            mainlayout.setBackgroundResource(R.drawable.bg_contour_silver);
            caryaudio_txt.setTextColor(getResources().getColor(R.color.black));
            model_txt.setTextColor(getResources().getColor(R.color.black));
            txt_1.setTextColor(getResources().getColor(R.color.black));
            txt_2.setTextColor(getResources().getColor(R.color.black));
            txt_3.setTextColor(getResources().getColor(R.color.black));
            txt_4.setTextColor(getResources().getColor(R.color.black));
            txt_5.setTextColor(getResources().getColor(R.color.black));
            txt_6.setTextColor(getResources().getColor(R.color.black));
            logo_img.setBackgroundResource(R.drawable.logo_blue_black);
            silver_groove_img.setBackgroundResource(R.drawable.bg_silver_groove);
            setting_btn.setBackgroundResource(R.drawable.icon_setting_gray_selector);
        }
        // An unnamed device shows its serial number on the room button.
        if(Currentdeviceinfo!=null && !TextUtils.isEmpty(Currentdeviceinfo.IP)){
            room_btn.setBackgroundResource(R.drawable.scroll_listening_room);
            vol_btn.setBackgroundResource(R.drawable.scroll_sound);
            if (TextUtils.isEmpty(Currentdeviceinfo.name))
                room_btn.setText(Currentdeviceinfo.serial_num);
            else
                room_btn.setText(Currentdeviceinfo.name);
        }else{
            room_btn.setText("");
            room_btn.setBackgroundResource(R.drawable.scroll_listening_room3);
            vol_btn.setBackgroundResource(R.drawable.scroll_sound3);
        }
        // The model label and ChangeModel run even when the IP is empty, as long as a device
        // record with a non-zero model exists.
        if(Currentdeviceinfo!=null && Currentdeviceinfo.model !=0){
            if(Currentdeviceinfo.model ==1) {
                model_txt.setText(R.string.dac200ts);
                ChangeModel(1);
            }
            else if(Currentdeviceinfo.model ==2){
                model_txt.setText(R.string.tl300d);
                ChangeModel(2);
            }
            else if(Currentdeviceinfo.model ==3) {
                model_txt.setText(R.string.si300d);
                ChangeModel(3);
            }
        }else {
            model_txt.setText("");
            ChangeModel(0);
        }
        // Power 3, no device, or an empty IP all fall to the final else, which hides every status
        // field.
        if(Currentdeviceinfo!=null && !TextUtils.isEmpty(Currentdeviceinfo.IP) && devicestatus.power!=3) {
            if (devicestatus.power==0){
                power_btn.setBackgroundResource(R.drawable.button_power_off_selector);
                clockin_txt.setVisibility(View.INVISIBLE);
                tube_txt.setVisibility(View.INVISIBLE);
                clocklayout.setVisibility(View.INVISIBLE);
                vol_txt.setVisibility(View.INVISIBLE);
                source_txt.setVisibility(View.VISIBLE);
                bt_txt.setVisibility(View.GONE);
                volumebar.setVisibility(View.GONE);
                display_img.setVisibility(View.INVISIBLE);
                source_txt.setText(getResources().getString(R.string.poweroff));
            }
            else {
                // While the device is starting (power 2), the two opening texts for its model
                // replace the source name and the Bluetooth line. The clock and volume rows are
                // hidden.
                if(devicestatus.power==2){
                    power_btn.setBackgroundResource(R.drawable.button_power_off_selector);
                    clocklayout.setVisibility(View.GONE);
                    vollayout.setVisibility(View.GONE);
                    source_txt.setVisibility(View.VISIBLE);
                    bt_txt.setVisibility(View.VISIBLE);
                    volumebar.setVisibility(View.GONE);
                    display_img.setVisibility(View.INVISIBLE);
                    source_txt.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.textsize_opentext));
                    if(Currentdeviceinfo.model == 1){
                        source_txt.setText(getResources().getString(R.string.dac200_open1));
                        bt_txt.setText(getResources().getString(R.string.dac200_open2));
                    }else if(Currentdeviceinfo.model == 2){
                        source_txt.setText(getResources().getString(R.string.tl300_open1));
                        bt_txt.setText(getResources().getString(R.string.tl300_open2));
                    }else if(Currentdeviceinfo.model == 3){
                        source_txt.setText(getResources().getString(R.string.si300_open1));
                        bt_txt.setText(getResources().getString(R.string.si300_open2));
                    }
                }else {
                    clockin_txt.setVisibility(View.VISIBLE);
                    tube_txt.setVisibility(View.VISIBLE);
                    clocklayout.setVisibility(View.VISIBLE);
                    vollayout.setVisibility(View.VISIBLE);
                    vol_txt.setVisibility(View.VISIBLE);
                    source_txt.setVisibility(View.VISIBLE);
                    source_txt.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.textsize_source));
                    // Any power value other than 0, 2 or 3 reaches this branch. Only 1 gets the
                    // "on" power icon.
                    if (devicestatus.power==1)
                        power_btn.setBackgroundResource(R.drawable.button_power_on_selector);
                    else
                        power_btn.setBackgroundResource(R.drawable.button_power_off_selector);
                    // Brightness 0 hides the display overlay, levels 1 to 3 show the images
                    // brightness2 to brightness4, and any other value hides it.
                    switch(devicestatus.brightness){
                        case 0:
                            display_img.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            display_img.setVisibility(View.VISIBLE);
                            display_img.setBackgroundResource(R.drawable.brightness2);
                            break;
                        case 2:
                            display_img.setVisibility(View.VISIBLE);
                            display_img.setBackgroundResource(R.drawable.brightness3);
                            break;
                        case 3:
                            display_img.setVisibility(View.VISIBLE);
                            display_img.setBackgroundResource(R.drawable.brightness4);
                            break;
                        default:
                            display_img.setVisibility(View.INVISIBLE);
                            break;
                    }

                    // Source 5 with a non-zero Bluetooth state shows the Bluetooth text in place
                    // of the clock row. Other sources from 1 to 6 show the sample and output
                    // clocks. Source 0 or above 6 shows the cinema bypass line, which is empty
                    // when cinema is 0.
                    if(devicestatus.source==5
                        && devicestatus.bt!=0){
                        bt_txt.setVisibility(View.VISIBLE);
                        bt_txt.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.textsize_sclock));
                        clocklayout.setVisibility(View.GONE);
                        switch(devicestatus.bt){
                            case 1:
                                bt_txt.setText(R.string.bt_init);
                                break;
                            case 2:
                                bt_txt.setText(R.string.bt_pairing);
                                break;
                            case 3:
                                bt_txt.setText(R.string.bt_success);
                                break;
                            default:
                                break;
                        }
                    }
                    else if(devicestatus.source<=6
                            &&devicestatus.source!=0) {
                        bt_txt.setVisibility(View.GONE);
                        clocklayout.setVisibility(View.VISIBLE);
                        // An empty sample clock, "0" or "-1" shows "S:NONE". A value starting with
                        // "DSD" is shown as is, and anything else gets "kHz", so "44.1" shows
                        // "S:44.1kHz".
                        if (!TextUtils.isEmpty(devicestatus.sclock)
                                && !devicestatus.sclock.equals("0")
                                && !devicestatus.sclock.equals("-1")){
                            if(devicestatus.sclock.startsWith("DSD"))
                                sclock_txt.setText("S:" + devicestatus.sclock);
                            else
                                sclock_txt.setText("S:" + devicestatus.sclock + "kHz");
                        } else
                            sclock_txt.setText("S:NONE");

                        // The output clock gets "kHz" only when it splits on ":" into exactly two
                        // parts and the second part is a number. Any other text is shown
                        // unchanged, and an empty value leaves the previous text in place.
                        if (!TextUtils.isEmpty(devicestatus.oclock)) {
                            String[] sl = devicestatus.oclock.split(":");
                            if (sl.length == 2 && Tool.isNumber(sl[1])) {
                                oclock_txt.setText(devicestatus.oclock + "kHz");
                            } else
                                oclock_txt.setText(devicestatus.oclock);
                        }
                    }else{
                        bt_txt.setVisibility(View.VISIBLE);
                        clocklayout.setVisibility(View.GONE);
                        if(devicestatus.cinema==0)
                            bt_txt.setText("");
                        else
                            bt_txt.setText(R.string.cinemabypasson);
                    }
                    if(Currentdeviceinfo!=null) {
                        if (Currentdeviceinfo.model ==1
                           ||Currentdeviceinfo.model == 2) {
                            // For models 1 and 2, clock 0 hides the label, 1 shows "NO CLOCK" and
                            // any other value shows "CLOCK IN". Model 3 always hides it.
                            if (devicestatus.clock == 0)
                                clockin_txt.setVisibility(View.INVISIBLE);
                            else {
                                clockin_txt.setVisibility(View.VISIBLE);
                                if (devicestatus.clock == 1)
                                    clockin_txt.setText("NO CLOCK");
                                else
                                    clockin_txt.setText("CLOCK IN");
                            }
                        }else if(Currentdeviceinfo.model == 3) {
                            clockin_txt.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (!devicestatus.tube)
                        tube_txt.setVisibility(View.INVISIBLE);
                    else
                        tube_txt.setVisibility(View.VISIBLE);
                    // Source numbers start at 1 and index the array at source - 1, so source 3
                    // shows entry 2. For models 2 and 3, source 0 shows the last entry of
                    // sources_300. Out-of-range values leave the old text in place.
                    if(Currentdeviceinfo!=null){
                        String[] SOURCE;
                        switch(Currentdeviceinfo.model){
                            case 1:
                                SOURCE=getResources().getStringArray(R.array.sources);
                                if (devicestatus.source > 0 && devicestatus.source <= SOURCE.length) {
                                    source_txt.setText(SOURCE[devicestatus.source - 1]);
                                }
                                break;
                            case 2:
                            case 3:
                                SOURCE=getResources().getStringArray(R.array.sources_300);
                                if(devicestatus.source >0 && devicestatus.source<=SOURCE.length)
                                    source_txt.setText(SOURCE[devicestatus.source - 1]);
                                else if(devicestatus.source==0)//cinema
                                    source_txt.setText(SOURCE[SOURCE.length-1]);
                                break;
                            default:
                                SOURCE=getResources().getStringArray(R.array.sources);
                                break;
                        }
                    }
                    // Model 1 counts as muted at MIN - STEP, the value CMD_vold sets at the floor
                    // (-99.0). The other models count as muted at MIN itself, so a TL300D at 0
                    // shows "MUTE". Otherwise progress is (vol - MIN) * 2, so -48.5 on a DAC200T
                    // gives 100.
                    if (Currentdeviceinfo!=null && Currentdeviceinfo.model ==1) {
                        if (devicestatus.mute || devicestatus.vol == MIN_VOLUME_VALUE-VOLUME_STEP) {
                            volumedown_btn.setBackgroundResource(R.drawable.icon_sound_silence);
                            volumeSeekBar.setProgress(0);
                            vol_txt.setText("MUTE");
                        } else {
                            volumeSeekBar.setProgress((int) ((devicestatus.vol-MIN_VOLUME_VALUE) * 2));
                            volumedown_btn.setBackgroundResource(R.drawable.button_volumedown_selector);
                            vol_txt.setText("VOL " + devicestatus.vol);
                        }
                    }else if (devicestatus.mute || devicestatus.vol == MIN_VOLUME_VALUE) {
                        volumedown_btn.setBackgroundResource(R.drawable.icon_sound_silence);
                        volumeSeekBar.setProgress(0);
                        vol_txt.setText("MUTE");
                    } else {
                        volumeSeekBar.setProgress((int) ((devicestatus.vol-MIN_VOLUME_VALUE) * 2));
                        volumedown_btn.setBackgroundResource(R.drawable.button_volumedown_selector);
                        vol_txt.setText("VOL " + devicestatus.vol);
                    }
                }
            }
        }else {
            // No device, an empty IP or power 3 hides all status fields and the volume bar, and
            // shows the power button as off.
            power_btn.setBackgroundResource(R.drawable.button_power_off_selector);
            clockin_txt.setVisibility(View.INVISIBLE);
            tube_txt.setVisibility(View.INVISIBLE);
            clocklayout.setVisibility(View.INVISIBLE);
            vol_txt.setVisibility(View.INVISIBLE);
            source_txt.setVisibility(View.INVISIBLE);
            bt_txt.setVisibility(View.GONE);
            volumebar.setVisibility(View.GONE);
            display_img.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every command button first checks that a device with an IP is connected. Most then refuse
     * while it is starting (power 2) or off (power 0). A button that sends a command disables
     * itself until handleMsgCallback re-enables it on the matching reply.
     */
    @Override
    public void onClick(View v) {
        boolean on_off;
        switch (v.getId()) {
            case R.id.powerbtn:
                if(Currentdeviceinfo!=null && !TextUtils.isEmpty(Currentdeviceinfo.IP)){
                    if(devicestatus.power==2)
                        Tool.ShowDialog(this, R.string.deviceopening, Currentdeviceinfo.model);
                    else{
                        // Any state other than 1 sends "on", so pressing from off (0) switches on,
                        // and pressing from on (1) sends off.
                        on_off = devicestatus.power != 1;
                        udpSend.Power(on_off);
                        v.setEnabled(false);
                    }
                }else{
                    Tool.showNoConnectDevice(this);
                }
                break;
            case R.id.roombtn:
                if (Currentdeviceinfo==null || TextUtils.isEmpty(Currentdeviceinfo.IP)) {
                    Tool.showNoConnectDevice(this);
                } else {
                    showRoomWindow(v);
                }
                break;
            case R.id.settingbtn:
                // Settings opens even with no device, but without extras. When a device is
                // connected, its volume setup, IR control and network details go along in the
                // bundle.
                if(devicestatus.power==2 && Currentdeviceinfo!=null){
                    Tool.ShowDialog(this, R.string.deviceopening, Currentdeviceinfo.model);
                }else{
                    Intent intent=new Intent(this,SettingActivity.class);
                    if(Currentdeviceinfo!=null&&!TextUtils.isEmpty(Currentdeviceinfo.IP)){
                        Bundle bundle = new Bundle();
                        bundle.putInt("volumesetup",devicestatus.volset);
                        bundle.putInt("ircontrol",devicestatus.ir_control);
                        bundle.putString("IP",Currentdeviceinfo.IP);
                        bundle.putString("MAC",Currentdeviceinfo.MAC);
                        bundle.putInt("nettype",Currentdeviceinfo.nettype);
                        bundle.putInt("model", Currentdeviceinfo.model);
                        bundle.putInt("conntype", Currentdeviceinfo.conntype);
                        bundle.putString("netmask", Currentdeviceinfo.netmask);
                        bundle.putString("gateway", Currentdeviceinfo.gateway);
                        // 将bundle对象assign给intent
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                }
                break;
            // Sources 5 and 6 ignore the button. Models 1 and 2 toggle clock input, sending on
            // when clock is 0. Other models in source 9 or 0 ask for confirmation before toggling
            // cinema. The cinema path does not disable the button; CMD_cinema re-enables btn_1 in
            // any case.
            case R.id.btn_1://dac200s mode: clock input  其他：cinema
                if (Currentdeviceinfo==null || TextUtils.isEmpty(Currentdeviceinfo.IP)) {
                    Tool.showNoConnectDevice(this);
                } else {
                    if(devicestatus.power==2)
                        Tool.ShowDialog(this, R.string.deviceopening, Currentdeviceinfo.model);
                    else if(devicestatus.power==0)
                        Tool.ShowDialog(this,R.string.deviceclose, Currentdeviceinfo.model);
                    else if(devicestatus.source == 5
                        || devicestatus.source==6){
                        Log.d(LOG_TAG, "usb or bluetooth,clock in button is not used");
                    } else if(Currentdeviceinfo.model==1
                            ||Currentdeviceinfo.model==2){
                        on_off=devicestatus.clock==0;
                        udpSend.ClockInput(on_off);
                        v.setEnabled(false);
                    }else if(devicestatus.source==9
                    || devicestatus.source==0){
                        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.cinemawarning)) // 提示消息
                                .setPositiveButton(getResources().getString(R.string.enter), new DialogInterface.OnClickListener() {
                                                        // 确定按钮的响应事件
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // The toggle reads devicestatus.cinema when the dialog's
                                        // yes button is pressed, not when the dialog opened, so a
                                        // poll in between is taken into account.
                                        boolean cinema_on = devicestatus.cinema == 0;
                                        udpSend.CINEMA(cinema_on);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel),//取消按钮的响应事件
                                        null).show();//显示对话框
                    }
                }
                break;
            case R.id.btn_2://dac200 mode: brightness control
                if(Currentdeviceinfo==null || TextUtils.isEmpty(Currentdeviceinfo.IP)){
                    Tool.showNoConnectDevice(this);
                }else {
                    if(devicestatus.power==2)
                        Tool.ShowDialog(this, R.string.deviceopening, Currentdeviceinfo.model);
                    else if(devicestatus.power==0)
                        Tool.ShowDialog(this,R.string.deviceclose,Currentdeviceinfo.model);
                    else{
                        // Cycles brightness 0, 1, 2, 3, then back to 0. Any value of 3 or more
                        // wraps to 0, so 3 becomes 0 and 1 becomes 2.
                        int brightness=devicestatus.brightness>=3?0:(devicestatus.brightness+1);
                        udpSend.Brightness(brightness);
                        v.setEnabled(false);
                    }
                }
                break;
            case R.id.btn_3://dac200 mode: tube  其他：sample control
                if(Currentdeviceinfo==null||TextUtils.isEmpty(Currentdeviceinfo.IP)){
                    Tool.showNoConnectDevice(this);
                }else {
                    if (devicestatus.power == 2)
                        Tool.ShowDialog(this, R.string.deviceopening, Currentdeviceinfo.model);
                    else if (devicestatus.power == 0)
                        Tool.ShowDialog(this, R.string.deviceclose, Currentdeviceinfo.model);
                    else {
                        if (Currentdeviceinfo.model == 1) {
                            on_off = !devicestatus.tube;
                            udpSend.Tube(on_off);
                            v.setEnabled(false);
                        } else {
                            // The SRC list opens only when a sample clock other than "0" is known
                            // and the source is from 1 to 5. Sources 0, 6 and above leave the
                            // button as is.
                            if(devicestatus.sclock.equals("0") ||devicestatus.source >= 6
                                || devicestatus.source == 0){
                                Log.d(LOG_TAG, "sclock is none or input source is usb,src button is not used");
                            }
                            else {
                                showSrcWindow(v);
                                v.setEnabled(false);
                            }
                        }
                    }
                }
                break;
            case R.id.btn_4:// 其他：input source
                if(Currentdeviceinfo==null||TextUtils.isEmpty(Currentdeviceinfo.IP)) {
                    Tool.showNoConnectDevice(this);
                }else {
                    if (devicestatus.power == 2)
                        Tool.ShowDialog(this, R.string.deviceopening, Currentdeviceinfo.model);
                    else if (devicestatus.power == 0)
                        Tool.ShowDialog(this, R.string.deviceclose, Currentdeviceinfo.model);
                    else{
                        // The button stays disabled until a CMD_sour reply. The input list
                        // listener also sends an early status poll to help that reply arrive.
                        showInputWindow(v);
                        v.setEnabled(false);
                    }
                }
                break;
            case R.id.btn_5://dac200 mode: src
                if(Currentdeviceinfo==null||TextUtils.isEmpty(Currentdeviceinfo.IP)){
                    Tool.showNoConnectDevice(this);
                }else {
                    if (devicestatus.power == 2)
                        Tool.ShowDialog(this, R.string.deviceopening, Currentdeviceinfo.model);
                    else if (devicestatus.power == 0)
                        Tool.ShowDialog(this, R.string.deviceclose, Currentdeviceinfo.model);
                    else {
                        if(devicestatus.sclock.equals("0") || devicestatus.source >= 6
                           || devicestatus.source == 0){
                            Log.d(LOG_TAG, "sclock is none or input source is usb or line,src button is not used");
                        }
                        else {
                            showSrcWindow(v);
                            v.setEnabled(false);
                        }
                    }
                }
                break;
            case R.id.btn_6://dac200 mode: input source
                if(Currentdeviceinfo==null||TextUtils.isEmpty(Currentdeviceinfo.IP)){
                    Tool.showNoConnectDevice(this);
                }else {
                    if (devicestatus.power == 2)
                        Tool.ShowDialog(this, R.string.deviceopening, Currentdeviceinfo.model);
                    else if (devicestatus.power == 0)
                        Tool.ShowDialog(this, R.string.deviceclose, Currentdeviceinfo.model);
                    else {
                        showInputWindow(v);
                        v.setEnabled(false);
                    }
                }
                break;
            case R.id.volbtn:
                if(Currentdeviceinfo==null||TextUtils.isEmpty(Currentdeviceinfo.IP)){
                    Tool.showNoConnectDevice(this);
                }else {
                    if (devicestatus.power == 2)
                        Tool.ShowDialog(this, R.string.deviceopening, Currentdeviceinfo.model);
                    else if (devicestatus.power == 0)
                        Tool.ShowDialog(this, R.string.deviceclose, Currentdeviceinfo.model);
                    else {
                        // Only shows or hides the volume bar; nothing is sent to the device.
                        if (volumebar.getVisibility() == View.GONE)
                            volumebar.setVisibility(View.VISIBLE);
                        else
                            volumebar.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.volumedownbtn:
                if(Currentdeviceinfo==null||TextUtils.isEmpty(Currentdeviceinfo.IP)){
                    Tool.showNoConnectDevice(this);
                }else {
                    // Volume up and down skip the power checks that the other buttons make. Their
                    // replies are applied locally in CMD_volu and CMD_vold.
                    udpSend.volumndown();
                    v.setEnabled(false);
                }
                break;
            case R.id.volumeupbtn:
                if(Currentdeviceinfo==null||TextUtils.isEmpty(Currentdeviceinfo.IP)){
                    Tool.showNoConnectDevice(this);
                }else {
                    udpSend.volumnup();
                    v.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Cache keys for the SRC and input popups. The SRC list is rebuilt when the sample clock or
     * model differs from the values saved here, and the input list when the model differs. -1
     * never matches a real model, so the first call always builds.
     */
    private String SRC_Current_Sclock=null;
    private int Current_Model=-1;
    private int Current_Input_Model=-1;
    /**
     * Builds or reuses the SRC rate list, shows it, and on selection sends the chosen rate's id.
     * The current sample clock picks one of the two rate families, 44.1-based or 48-based, with
     * separate arrays for model 3. Unknown clocks use the 44.1-based arrays.
     */
    private void showSrcWindow(View parent){
        if(SRCpopupWindow==null
                ||SRC_Current_Sclock==null
                ||!SRC_Current_Sclock.equals(devicestatus.sclock)//当前采样率发生变化
                || Current_Model!=Currentdeviceinfo.model//机型发生变化
                )
        {
            // 加载popupWindow的布局文件
            View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.group_list, null);
            SRC_lv_group = (ListView) view.findViewById(R.id.lvGroup);
            // 加载数据
            src_groups = new ArrayList<String>();
            SRC_Current_Sclock=devicestatus.sclock;
            Current_Model=Currentdeviceinfo.model;
            Src.SRC rate=Src.SRC.tocmd(devicestatus.sclock);
            switch(rate){
                case SRC_44_1:
                case SRC_88_2:
                case SRC_176_4:
                case SRC_352_8:
                case SRC_705_6:
                    if(Currentdeviceinfo.model==3)
                        src_string = getResources().getStringArray(R.array.src1_ti300);
                    else
                        src_string = getResources().getStringArray(R.array.src1);
                    break;
                case SRC_48:
                case SRC_96:
                case SRC_192:
                case SRC_384:
                case SRC_768:
                    if(Currentdeviceinfo.model==3)
                        src_string = getResources().getStringArray(R.array.src2_ti300);
                    else
                        src_string = getResources().getStringArray(R.array.src2);
                    break;
                default:
                    if(Currentdeviceinfo.model==3)
                        src_string = getResources().getStringArray(R.array.src1_ti300);
                    else
                        src_string = getResources().getStringArray(R.array.src1);
                    break;
            }
            // Walks src_string from its last entry to its first, so the rows come out in reverse
            // array order. Only entries whose Src id is at least the current rate's id are kept.
            // Ids up to SRC_768 get " kHz" added for display; higher ids are shown as they are.
            for(int i=src_string.length-1;i>=0;i--){
                int id=Src.SRC.toID(Src.SRC.tocmd(src_string[i]));
                if(id>=Src.SRC.toID(rate)){//取大于等于当前采样率的srcs
                    if(id<=Src.SRC.toID(Src.SRC.SRC_768))
                        src_groups.add(src_string[i] + " kHz");
                    else
                        src_groups.add(src_string[i]);
                }
            }
            GroupAdapter groupAdapter = new GroupAdapter(this, src_groups);

            SRC_lv_group.setAdapter(groupAdapter);

            WindowManager windowManager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // The popup is half the screen width; on a 1080-pixel display that is 540 pixels.
            SRCpopupWindow=new PopupWindow(view, windowManager.getDefaultDisplay().getWidth()/2,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        SRCpopupWindow.setFocusable(true);
        SRCpopupWindow.setOutsideTouchable(true);
        SRCpopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // More than three rows anchor the popup to the bottom-left of the window. Shorter lists
        // drop down from the button, shifted left by the button's x position plus its width.
        if (src_groups.size() > 3)
            SRCpopupWindow.showAtLocation(parent, Gravity.BOTTOM|Gravity.LEFT, 0, 0);
        else
            // 这里是位置显示方式,在按钮的下面
            SRCpopupWindow.showAsDropDown(parent, -(int) (parent.getX() + parent.getWidth()), 0);

        // 为每条记录项添加监听器
        SRC_lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows map back with src_string[length - 1 - position], which matches the reverse
                // walk above as long as every entry the filter dropped sits at the front of
                // src_string. The last row is handled apart and keeps SrcString empty.
                String SrcString = "";
                if (position < src_groups.size() - 1)
                    SrcString = src_string[src_string.length - 1 - position];
                String srcid = Src.SRC.toSrcID(Src.SRC.tocmd(SrcString));
                udpSend.src(srcid);
                if (SRCpopupWindow != null)
                    SRCpopupWindow.dismiss();
            }
        });
    }
    /**
     * Shows the input source list for the current model and sends the chosen source. Returns at
     * once when no device record exists, which leaves the caller's button disabled.
     */
    private void showInputWindow(View parent){
        if(Currentdeviceinfo==null)
            return;
        if(InputspopupWindow==null
           || Current_Input_Model!=Currentdeviceinfo.model//机型发生变化
          )
        {
            // 加载popupWindow的布局文件
            View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.group_list, null);
            Inputs_lv_group = (ListView) view.findViewById(R.id.lvGroup);
            // 加载数据
            List<String> groups = new ArrayList<String>();
            String[] inputs;
            Current_Input_Model=Currentdeviceinfo.model;
            // Model 1 and unknown models use the sources array; models 2 and 3 use sources_300.
            if(Currentdeviceinfo!=null && Currentdeviceinfo.model==1){
                inputs=getResources().getStringArray(R.array.sources);
            }else if(Currentdeviceinfo!=null && (Currentdeviceinfo.model==2 || Currentdeviceinfo.model==3))
                inputs=getResources().getStringArray(R.array.sources_300);
            else
                inputs=getResources().getStringArray(R.array.sources);
            int length = inputs.length;
            for (int i = 0; i < length; i++) {
                groups.add(inputs[i]);
            }
            GroupAdapter groupAdapter = new GroupAdapter(this, groups);

            Inputs_lv_group.setAdapter(groupAdapter);

            InputspopupWindow = new PopupWindow(view,
                    windowManager.getDefaultDisplay().getWidth()/2, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        InputspopupWindow.setFocusable(true);
        InputspopupWindow.setOutsideTouchable(true);
        InputspopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The input list always opens at the bottom-right of the window, however long it is.
        InputspopupWindow.showAtLocation(parent, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);

        // 为每条记录项添加监听器
        Inputs_lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if(Currentdeviceinfo!=null) {
                    switch (Currentdeviceinfo.model) {
                        case 1:
                            udpSend.source(position + 1);
                            break;
                        case 2:
                        case 3:
                            // Sources are numbered from 1, so row 0 sends 1. For models 2 and 3,
                            // row 9 sends 0, which UpdateAllView shows as the last entry of
                            // sources_300. Unknown models send nothing.
                            if (position == 9)
                                udpSend.source(0);
                            else
                                udpSend.source(position + 1);
                            break;
                        default:
                            break;
                    }
                }
                // Moves the next poll to one second from now, so the new source shows sooner. The
                // runnable sends only while Status_isRunning is set.
                if(Statustimehandler!=null) {
                    Statustimehandler.removeCallbacks(runnable);
                    Statustimehandler.postDelayed(runnable, 1 * 1000);
                }
                if (InputspopupWindow!= null)
                    InputspopupWindow.dismiss();

            }
        });
    }
    /**
     * Lists every stored device except those with conntype 0, labelled with a model prefix and its
     * name or serial number. Selecting one makes it the current device. The popup and its list are
     * rebuilt from the database each time.
     */
    private void showRoomWindow(View parent){
        // 加载popupWindow的布局文件
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.group_list, null);
        Room_lv_group = (ListView) view.findViewById(R.id.lvGroup);
        // 加载数据
        List<String> groups = new ArrayList<String>();
        if (listSerial != null && !listSerial.isEmpty()) {
            listSerial.clear();
        }
        // listSerial gets an entry only for rows that are also added to groups. That keeps row
        // positions and serial numbers aligned for the click listener.
        listSerial = new ArrayList<String>();
        Cursor c = ddm.query(null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int conntype=c.getInt(c.getColumnIndex("conntype"));
            // Rows with conntype 0 are skipped before anything is added, so they take no position
            // in either list.
            if(conntype==0) {
                c.moveToNext();
                continue;
            }
            String name = c.getString(c.getColumnIndex("name"));
            String serial_num = c.getString(c.getColumnIndex("serial_num"));
            int Model=c.getInt(c.getColumnIndex("model"));
            String Model_str="";
            if (Model ==1) {
                Model_str=getString(R.string.dac200ts)+" - ";
            } else if(Model==2){
                Model_str=getString(R.string.tl300d)+" - ";
            } else if(Model==3){
                Model_str=getString(R.string.si300d)+" - ";
            }
            if (TextUtils.isEmpty(name)) {
                groups.add(Model_str+serial_num);
                Log.d(LOG_TAG,Model_str+serial_num);
            } else {
                groups.add(Model_str + name);
                Log.d(LOG_TAG,Model_str+name);
            }
            listSerial.add(serial_num);
            c.moveToNext();
        }
        c.close();
        GroupAdapter groupAdapter = new GroupAdapter(this, groups);

        Room_lv_group.setAdapter(groupAdapter);

        room_popupWindow = new PopupWindow(view, windowManager.getDefaultDisplay().getWidth()*2/3,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        room_popupWindow.setFocusable(true);
        room_popupWindow.setOutsideTouchable(true);
        room_popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 这里是位置显示方式,在按钮的下面
        int xPos = room_popupWindow.getWidth() / 2 - parent.getWidth() / 2;
        // The popup is two thirds of the screen wide. Shifting it left by half its width minus
        // half the button's width centres it under the button. On a 1080-pixel screen with a
        // 200-pixel button, that is 360 - 100 = 260.
        room_popupWindow.showAsDropDown(parent, -xPos, 0);
        // 为每条记录项添加监听器
        Room_lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The device is replaced even when its IP is empty. In that case the version data
                // is still saved, but no service IP is set and no polling starts, and
                // UpdateAllView draws it as disconnected.
                Currentdeviceinfo = ddm.GetDeviceInfoBySerialNum(listSerial.get(position));
                if (Currentdeviceinfo != null) {
                    mAppConfig.setConnectSN(Currentdeviceinfo.serial_num);
                    mAppConfig.setConnectVername(Currentdeviceinfo.vername);
                    mAppConfig.setConnectVercode(Currentdeviceinfo.vercode);
                    mAppConfig.setConnectVerdate(Currentdeviceinfo.verdate);
                    if (!TextUtils.isEmpty(Currentdeviceinfo.IP)) {
                        udpSend.Set_Service_IP(Currentdeviceinfo.IP, Currentdeviceinfo.conntype);
                        SetVolumeMaxMin();
                        StartStatusTimer();
                    }
                }
                if (room_popupWindow != null) {
                    room_popupWindow.dismiss();
                    UpdateAllView();
                }
            }
        });
    }
    /**
     * Closes the shared data manager, after which handleMsgCallback's isOpen checks skip database
     * work.
     */
    @Override
    protected void onDestroy() {
        if(ddm!=null)
            ddm.Close();
        super.onDestroy();
    }
    /**
     * Polling and the Wi-Fi receiver run only while the screen is in the foreground, matching the
     * start and registration in onResume.
     */
    @Override
    protected void onPause() {
        StopStatusTimer();
        if(connectionReceiver!=null)
            unregisterReceiver(connectionReceiver);
        super.onPause();
    }
    /**
     * Without Wi-Fi the connection is dropped and an error is shown. With a known device polling
     * resumes, and otherwise a search starts. The redraw here shows the result straight away.
     */
    @Override
    protected void onResume() {
        if(!Tool.isWifiConnected(this)){
            Log.d(LOG_TAG, "wifi is disconnect");
            Tool.showNetworkErr(this);
            Currentdeviceinfo=null;
            CleanAppConfig();
        }else if(Currentdeviceinfo!=null && !TextUtils.isEmpty(Currentdeviceinfo.IP)){
            StartStatusTimer();
        }else{
            setupConnection();
        }
        // Skin is read again on each resume so a theme chosen in SettingActivity applies when the
        // user returns.
        Skin=mAppConfig.getSkin();
        Log.i(LOG_TAG, "onResume skin = " + Skin);
        UpdateAllView();

        // Registering the receiver right away delivers a Wi-Fi state broadcast that its isSearch
        // check keeps from starting a second search.
        IntentFilter filter=new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(connectionReceiver,filter);
        super.onResume();
    }
    /**
     * Sends one status request now and schedules the runnable for TIME later. Removing pending
     * callbacks first keeps at most one chain of this runnable on the handler.
     */
    private void StartStatusTimer(){
        Log.d(LOG_TAG, "StartStatusTimer");
        Status_isRunning=true;
        udpSend.Status();
        Statustimehandler.removeCallbacks(runnable);
        Statustimehandler.postDelayed(runnable,TIME);
    }
    /**
     * Clears the flag as well as removing the callback, so a run already in progress does not post
     * itself again.
     */
    private void StopStatusTimer(){
        Log.d(LOG_TAG, "StopStatusTimer");
        Status_isRunning=false;
        Statustimehandler.removeCallbacks(runnable);
    }
    /**
     * Read by the runnable before each request; only StartStatusTimer and StopStatusTimer change
     * it.
     */
    private boolean Status_isRunning=true;
    /**
     * Each run sends a status request and reposts itself every TIME milliseconds while
     * Status_isRunning is set. An exception is logged and ends the chain, because the repost is
     * skipped.
     */
    Runnable runnable=new Runnable(){
        @Override
        public void run() {
            try {
                if(Status_isRunning){
                    udpSend.Status();
                    Statustimehandler.postDelayed(this, TIME);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(LOG_TAG,"exception...");
            }
        }
    };
    /**
     * Reacts to Wi-Fi state broadcasts. On connect it searches only when no search is pending, no
     * device is held and the data manager is open. On disconnect it drops the current device,
     * stops polling and redraws.
     */
    BroadcastReceiver connectionReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(wifiNetInfo.isConnected()){//wifi网络连接
                Log.d(LOG_TAG, "connected");
                if (!isSearch) {
                    if (Currentdeviceinfo == null && ddm.isOpen()) {
                        setupConnection();
                    }
                }
            } else {//wifi网络断开
                Log.d(LOG_TAG, "not connected");
                // Disconnect handling runs only while a device with an IP is held, so repeated
                // broadcasts show the network error once.
                if(Currentdeviceinfo!=null && !TextUtils.isEmpty(Currentdeviceinfo.IP)){
                    StopStatusTimer();
                    Tool.showNetworkErr(MainDisplayActivity.this);
                    Currentdeviceinfo=null;
                    CleanAppConfig();
                    UpdateAllView();
                }
            }
        }
    };
}
