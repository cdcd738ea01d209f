/*
 * Lets the user view and change how the device connects: a connection-type list (LAN at row 0,
 * Wi-Fi otherwise), an address-mode list that enables a manual IP field, and a Wi-Fi access point
 * spinner filled from the phone's last scan. All starting values arrive as extras, and all
 * commands go out through one UdpSend bound to the device's current address. Save sends the chosen
 * settings, and the device's replies come back on mHandler. A connection-type reply must match
 * before the next IP reply can report success. A reset reply closes this screen and the settings
 * screen and tells the main display to reset.
 */
package com.minelix.dac200t.settings;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.minelix.dac200t.MainDisplayActivity;
import com.minelix.dac200t.R;
import com.minelix.dac200t.Tool;
import com.minelix.dac200t.UdpSend;

import java.util.ArrayList;
import java.util.List;

public class NetworkActivity extends Activity {
    protected static final String LOG_TAG = "NetworkActivity";

    private Button btn_back;
    private Button btn_save;
    private Button btn_reset;

    private ListAdapter listipaddr_adapter;
    private ListView list_ipaddr;

    private EditText edit_ip;
    private EditText edit_wifipassword;
    private TextView txt_model;
    private TextView txt_ipaddr;
    private TextView txt_netmask;
    private TextView txt_gateway;
    private TextView txt_mac;

    private List<ScanResult> wifiaplist;
    private WifiManager wifiManager;
    private Spinner spinner_wifissid;
    private ArrayAdapter<String> adapter_wifissidlist;
    private int currentapid = 0;

    private LinearLayout wifisettinglayout;

    /**
     * Zero-based connection type currently picked in the list. 0 means LAN and hides the Wi-Fi
     * settings; any other value shows them. Save and Reset send this value, not conntype.
     */
    private int tmp_conntype;
    private ListAdapter listconn_adapter;
    private ListView list_conn;

    private Handler mHandler;
    private UdpSend udpsend;

    /**
     * Text of the spinner item last selected, which can be the "Please Select ..." prompt at
     * position 0. Save only sends it when the selected position is not 0.
     */
    private String ssid;
    /**
     * IP text captured at Save, or "0" when the field was empty. The CMD_ip reply is compared
     * against it plus the default port.
     */
    private String tmp_ip;
    /**
     * Set to 1 by a CMD_conn reply whose value equals tmp_conntype, otherwise 0. The next CMD_ip
     * reply reads it and clears it.
     */
    private int checkresult = 0;

    private String Service_IP;
    private String MAC;
    private int model;
    private int nettype;
    private int conntype;
    private String netmask;
    private String gateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        // The bundle is used without a null check, so this screen must be started with the extras
        // SettingActivity packs: IP, MAC, nettype, model, conntype, netmask and gateway.
        Bundle bunde = this.getIntent().getExtras();
        Service_IP = bunde.getString("IP");
        MAC = bunde.getString("MAC");
        nettype = bunde.getInt("nettype");
        model = bunde.getInt("model");
        conntype = bunde.getInt("conntype");
        netmask = bunde.getString("netmask");
        gateway = bunde.getString("gateway");
        txt_model = (TextView) findViewById(R.id.model);
        // Only models 1, 2 and 3 set a title; any other value leaves the layout's own text.
        if (model == 1) {
            txt_model.setText(R.string.dac200ts);
        } else if (model == 2) {
            txt_model.setText(R.string.tl300d);
        } else if (model == 3) {
            txt_model.setText(R.string.si300d);
        }

        list_conn = (ListView) findViewById(R.id.list_connection);
        list_ipaddr = (ListView) findViewById(R.id.list_ipaddress);

        String[] items_conn = getResources().getStringArray(R.array.connection);
        List<String> groups_conn = new ArrayList<>();
        for (int i = 0; i < items_conn.length; i++) {
            groups_conn.add(items_conn[i]);
        }

        listconn_adapter = new ListAdapter(this, groups_conn);
        // conntype is one-based, list positions are zero-based
        tmp_conntype = conntype - 1;
        // For example, conntype 1 checks row 0 (LAN) and conntype 2 checks row 1.
        listconn_adapter.SetCheckValue(tmp_conntype);
        list_conn.setAdapter(listconn_adapter);

        String[] items_ipaddr = getResources().getStringArray(R.array.ipaddr);
        List<String> groups_ipaddr = new ArrayList<>();
        for (int i = 0; i < items_ipaddr.length; i++) {
            groups_ipaddr.add(items_ipaddr[i]);
        }

        listipaddr_adapter = new ListAdapter(this, groups_ipaddr);
        // nettype is used as the row index directly, with no offset, unlike conntype.
        listipaddr_adapter.SetCheckValue(nettype);
        list_ipaddr.setAdapter(listipaddr_adapter);

        edit_ip = (EditText) findViewById(R.id.ipedit);

        // Typing is limited to digits and dots, so the field accepts dotted addresses but does no
        // range or format check. The phone input type brings up a numeric keypad.
        edit_ip.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.'};
                return numberChars;
            }
        });

        // In mode 0 the field stays disabled and empty; any other mode shows the current address
        // for editing.
        if (nettype == 0) {
            edit_ip.setEnabled(false);
        } else {
            edit_ip.setEnabled(true);
            edit_ip.setText(Service_IP);
        }

        txt_ipaddr = (TextView) findViewById(R.id.ipaddress_value);
        txt_netmask = (TextView) findViewById(R.id.netmask_value);
        txt_gateway = (TextView) findViewById(R.id.gateway_value);
        txt_mac = (TextView) findViewById(R.id.mac_value);

        txt_ipaddr.setText(Service_IP);
        txt_netmask.setText(netmask);
        txt_gateway.setText(gateway);
        txt_mac.setText(MAC);

        list_conn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(LOG_TAG, "position = " + position);
                // The zero-based row is stored as is. wifisettinglayout is assigned later in
                // onCreate, but before any click can arrive.
                tmp_conntype = position;
                listconn_adapter.SetCheckValue(position);
                if (tmp_conntype == 0) {
                    wifisettinglayout.setVisibility(View.GONE);
                } else {
                    wifisettinglayout.setVisibility(View.VISIBLE);
                }
            }
        });

        list_ipaddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(LOG_TAG, "position = " + position);
                listipaddr_adapter.SetCheckValue(position);
                // Only row 1 allows manual entry. Picking another row clears the field, so Save
                // then sends "0".
                nettype = position;
                if (position == 1) {
                    edit_ip.setText(Service_IP);
                    edit_ip.setEnabled(true);
                } else {
                    edit_ip.setText("");
                    edit_ip.setEnabled(false);
                }
            }
        });

        btn_back = (Button) findViewById(R.id.backbtn);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_save = (Button) findViewById(R.id.savebtn);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tmp_ip = edit_ip.getText().toString();
                if (TextUtils.isEmpty(tmp_ip)) {
                    tmp_ip = "0";
                }

                // LAN sends only the type and the address. Wi-Fi also requires a real access point
                // (spinner position 0 is the prompt) and then sends the SSID and password. Results
                // arrive later through handleMsgCallback.
                if (tmp_conntype == 0) {
                    udpsend.NetworkSettings(tmp_conntype, tmp_ip);
                } else {
                    if (spinner_wifissid.getSelectedItemPosition() == 0) {
                        Tool.ShowDialog(NetworkActivity.this, "Please Select a Wi-Fi AP.");
                    } else {
                        udpsend.NetworkSettings(tmp_conntype, tmp_ip, ssid, edit_wifipassword.getText().toString());
                    }
                }
            }
        });

        btn_reset = (Button) findViewById(R.id.resetnetwork);
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset targets the interface currently selected in the list, which may differ
                // from the one the screen opened with.
                if (tmp_conntype == 0) {
                    udpsend.lanreset();
                } else {
                    udpsend.wifireset();
                }
            }
        });

        wifisettinglayout = (LinearLayout) findViewById(R.id.wifisetting);
        spinner_wifissid = (Spinner) findViewById(R.id.wifilist);
        edit_wifipassword = (EditText) findViewById(R.id.wifipassword);

        // Initial visibility follows the connection type from the extras; list clicks change it
        // afterwards.
        if (tmp_conntype == 0) {
            wifisettinglayout.setVisibility(View.GONE);
        } else {
            wifisettinglayout.setVisibility(View.VISIBLE);
        }

        adapter_wifissidlist = new ArrayAdapter<String>(this, R.layout.spinner_wifiaplist);
        // The prompt goes in first so that it sits at position 0, which Save treats as no
        // selection.
        adapter_wifissidlist.add("Please Select ...");

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // This reads the results the system last cached and starts no new scan, so the list may be
        // empty or stale.
        wifiaplist = wifiManager.getScanResults();

        if (wifiaplist != null) {
            for (int i = 0; i < wifiaplist.size(); i++) {
                Log.d(LOG_TAG, "SSID " + i + "  :" + wifiaplist.get(i).SSID);
                String ssid = wifiaplist.get(i).SSID;
                // Blank SSIDs and the placeholder text are skipped. An SSID reported by several
                // access points is added once per result, so names can repeat.
                if (!TextUtils.isEmpty(ssid) && (ssid.length() != 0)) {
                    if (!ssid.equals("<unknown ssid>")) {
                        adapter_wifissidlist.add(ssid);
                    }
                }
            }
        }

        spinner_wifissid.setAdapter(adapter_wifissidlist);
        spinner_wifissid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection, including the prompt, clears the password so that a password
                // typed for one network does not carry over to the next.
                ssid = adapter_wifissidlist.getItem(position);
                Log.d(LOG_TAG, ssid + " is selected");
                edit_wifipassword.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d(LOG_TAG, "nothing is selected");
            }
        });

        // The no-argument Handler binds to the UI thread's looper, so replies from UdpSend are
        // handled on the UI thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                handleMsgCallback(msg);
            }
        };

        udpsend = new UdpSend(mHandler, this);
        // UdpSend targets the address and connection type from the extras, so Save and Reset go to
        // the device's current address even while a new one is being entered.
        udpsend.Set_Service_IP(Service_IP, conntype);
    }

    /**
     * Returns false only when a CMD_conn or CMD_ip reply carries empty text; handleMessage ignores
     * the return value.
     */
    private boolean handleMsgCallback(Message msg) {
        int what = msg.what;

        Log.i(LOG_TAG, "get msg " + msg.what + " " + msg.obj);

        switch (what) {
            case UdpSend.CMD_conn:
                if (TextUtils.isEmpty((String) msg.obj)) {
                    Log.d(LOG_TAG, "receive data is null");
                    return false;
                }
                try {
                    // A non-numeric reply lands in the catch and counts as a mismatch. For
                    // example, reply "1" with LAN picked (tmp_conntype 0) gives checkresult 0.
                    int ConnectionType = Integer.valueOf((String) msg.obj).intValue();
                    if (tmp_conntype == ConnectionType) {
                        checkresult = 1;
                    } else {
                        checkresult = 0;
                    }

                } catch (Exception ex) {
                    Log.d(LOG_TAG, "get conntype fail");
                    checkresult = 0;
                }
                break;
            case UdpSend.CMD_ip:
                if (TextUtils.isEmpty((String) msg.obj)) {
                    Log.d(LOG_TAG, "receive data is null");
                    return false;
                }
                // Success only if the connection type matched and the device answers at the new address
                if (checkresult == 1) {
                    // The reply must equal the sent text, a colon and UdpSend.DEFAULT_PORT
                    // exactly. When "0" was sent for automatic mode, the expected reply is "0:"
                    // followed by the port.
                    if (((String) msg.obj).compareTo(tmp_ip + ":" + UdpSend.DEFAULT_PORT) == 0) {
                        Tool.ShowDialog(NetworkActivity.this, "Save success");
                    } else {
                        Tool.ShowDialog(NetworkActivity.this, "Save failed");
                    }
                } else {
                    Tool.ShowDialog(NetworkActivity.this, "Save failed");
                }
                // Cleared so that each save needs a fresh connection-type match.
                checkresult = 0;
                break;
            case UdpSend.CMD_lanreset:
            case UdpSend.CMD_wifireset:
                // Relies on SettingActivity.instance pointing at the settings screen that opened
                // this one. The message posted afterwards carries only the what code.
                SettingActivity.instance.finish();
                finish();
                Message message = new Message();
                message.what = UdpSend.CMD_devireset;
                MainDisplayActivity.mHandler.sendMessage(message);

            default:
                break;
        }
        return true;
    }
}
