/*
 * Asks for confirmation and then sends a device reset command through UdpSend to the address from
 * the extras. When the CMD_devireset reply reaches the handler, this screen and the settings
 * screen both close. The same code is then forwarded to the main display's static handler.
 */
package com.minelix.dac200t.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.dac200t.MainDisplayActivity;
import com.minelix.dac200t.R;
import com.minelix.dac200t.UdpSend;

public class ResetActivity extends Activity {
    private static final String LOG_TAG = "ResetActivity";

    private Handler mHandler;
    private UdpSend udpsend;

    private String content = "Reset";
    private Button btn_reset;

    private Button btn_back;

    private TextView txt_model;

    private String Service_IP;
    private int model;
    private int conntype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);

        Intent intent = getIntent();
        Service_IP = intent.getStringExtra("IP");
        model = intent.getIntExtra("model", 0);
        // If the extras are absent, model defaults to 0, which sets no title and no model name,
        // and conntype defaults to 1.
        conntype = intent.getIntExtra("conntype", 1);
        txt_model = (TextView) findViewById(R.id.model);
        String modelname = "";
        if (model == 1) {
            txt_model.setText(R.string.dac200ts);
            modelname = "DAC";
        } else if (model == 2) {
            txt_model.setText(R.string.tl300d);
            modelname = "Amplifier";
        } else if (model == 3) {
            txt_model.setText(R.string.si300d);
            modelname = "Amplifier";
        }

        // The resetdevice string takes the model name as its format argument. For example, model 2
        // fills in "Amplifier", while model 0 or an unknown model fills in an empty string.
        content = String.format(getString(R.string.resetdevice), modelname);

        btn_back = (Button) findViewById(R.id.backbtn);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_reset = (Button) findViewById(R.id.resetbtn);
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ResetActivity.this).setMessage(content)
                        .setPositiveButton(ResetActivity.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only Yes sends the command, and No just dismisses the dialog.
                                // The device's answer arrives later through mHandler.
                                udpsend.devicereset();
                            }
                        })
                        .setNegativeButton(ResetActivity.this.getResources().getString(R.string.no), null).show();
            }
        });

        // Created on the UI thread, so UdpSend's replies are handled there.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                handleMsgCallback(msg);
            }
        };

        udpsend = new UdpSend(mHandler, this);
        udpsend.Set_Service_IP(Service_IP, conntype);
    }

    private boolean handleMsgCallback(Message msg) {
        int what = msg.what;

        Log.i(LOG_TAG, "get msg " + msg.what + " " + msg.obj);

        switch (what) {
            case UdpSend.CMD_devireset:
                // Assumes SettingActivity.instance is the settings screen that started this one.
                // After both screens finish, the main display receives the reset code with no
                // payload.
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
