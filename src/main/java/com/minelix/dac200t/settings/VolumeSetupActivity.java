/*
 * Shows the volume options from a string array with the current one checked, sends the chosen
 * index to the device over UDP, and updates the check only when the device replies. The intent
 * supplies the current setting, the device IP, its model and the connection type. A click sends
 * the request and disables the list; the CMD_volset reply arrives through the Handler, is parsed
 * as a number, re-checks that item and returns it to the caller as result code 1.
 */
package com.minelix.dac200t.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dac200t.R;
import com.minelix.dac200t.UdpSend;

import java.util.ArrayList;
import java.util.List;

public class VolumeSetupActivity extends Activity {
	protected static final String LOG_TAG = "VolumeSetupActivity";

	private Button back_btn;
	
	private int volumesetup;
	private int conntype;
	private String Service_IP;
	private ListView list;
	private ListAdapter listadpter;
	
	private Handler mHandler;
	private UdpSend udpsend;
	
	private int model;
	private TextView txt_model;
	private TextView text_tip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volumesetup);

		list = (ListView) findViewById(R.id.list);
		Intent intent = getIntent();
		volumesetup = intent.getIntExtra("volumesetup", 0);
        Service_IP = intent.getStringExtra("IP");
        model = intent.getIntExtra("model", 0);
        // The connection type defaults to 1 and the model to 0 when the caller does not provide
        // them.
        conntype = intent.getIntExtra("conntype", 1);
		
        txt_model = (TextView) findViewById(R.id.model);
        String modelname ="";
        // Models 1 to 3 set the title and the noun used in the tip; any other model leaves the
        // title unchanged and inserts an empty string.
        if(model==1){
        	txt_model.setText( R.string.dac200ts);
        	modelname = "DAC";
        }else if(model==2){
        	txt_model.setText( R.string.tl300d);
        	modelname = "Amplifier";
        }else if(model==3){
			txt_model.setText( R.string.si300d);
        	modelname = "Amplifier";
        }
        
        text_tip = (TextView) findViewById(R.id.tip);
        
        String content = String.format(getString(R.string.volumesetup_content), modelname);
        text_tip.setText(content);
        
    	String[] items = getResources().getStringArray(R.array.volume_settings);
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			groups.add(items[i]);
        }
		listadpter = new ListAdapter(this,groups);
		list.setAdapter(listadpter);
		// The incoming setting is used directly as the index of the checked item.
		listadpter.SetCheckValue(volumesetup);
		
		back_btn = (Button) findViewById(R.id.backbtn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Log.d(LOG_TAG,"position = " + position);
				
				// udpsend is created further down in onCreate, but clicks only arrive after
				// onCreate returns, so it is set by then.
				udpsend.Volset(position);
				// The list stays disabled until a reply arrives, so a second request cannot be
				// sent while one is pending.
				list.setEnabled(false);
			}
		});
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				handleMsgCallback(msg);
			}
		};
		
		udpsend = new UdpSend(mHandler,this);
		udpsend.Set_Service_IP(Service_IP, conntype);
	}
	
	private boolean handleMsgCallback(Message msg) {
		Log.i(LOG_TAG, "get msg " + msg.what + " " + msg.obj);
		switch (msg.what) {
		case UdpSend.CMD_volset: {
			// An empty reply only re-enables the list; the checked item and the result stay as
			// they were.
			if(TextUtils.isEmpty((String)msg.obj)){
				Log.d(LOG_TAG,"receive data is null");
				list.setEnabled(true);
				return false;
			}
			
			try{
				// If the reply is not a number, the catch only logs, so the list stays disabled
				// and no result is set.
				volumesetup=Integer.valueOf((String)msg.obj);
				listadpter.SetCheckValue(volumesetup);
				list.setEnabled(true);
				Intent data = new Intent();
				data.putExtra("volumesetup", volumesetup);
		        // The caller gets result code 1 with the confirmed value in the "volumesetup"
		        // extra.
		        setResult(1, data);
			}catch (Exception e){
				Log.d(LOG_TAG,"get volumesetup value fail");
			}
		}
		break;
		
		default:
			break;
		}
		return true;
	}

}
