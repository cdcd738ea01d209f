/*
 * Settings menu that lists the strings of R.array.settingsitem and opens one sub-screen per row.
 * Each sub-screen receives the device state this screen got as extras: address, MAC, modes, model,
 * netmask and gateway. Rows that talk to the device show a no-connection notice instead when no
 * address is known. The volume and IR screens are started for a result, and onActivityResult
 * stores their returned values so later launches pass the updated ones. The static instance field
 * lets the network and reset screens close this menu when the device resets.
 */
package com.minelix.dac200t.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.minelix.dac200t.R;
import com.minelix.dac200t.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends Activity {

	private static final String LOG_TAG = "SettingActivity";
    private Button btn_back;
    private TextView txt_model;

    private int volumesetup;
    private int ircontrols;
	private String Service_IP;
	private String MAC;

	private int model;
	private int nettype;
    private int conntype;
    private String netmask;
    private String gateway;

	/**
	 * Set in onCreate and never cleared in this class, so it keeps pointing at the latest settings
	 * screen even after that screen finishes.
	 */
	public static SettingActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		instance = this;
		ListView list = (ListView) findViewById(R.id.list);
		Bundle bunde = this.getIntent().getExtras();
		// Without extras every field keeps its default of 0 or null. Service_IP is then null, and
		// rows 1 to 4 only show the no-connection notice.
		if(bunde != null) {
			volumesetup = bunde.getInt("volumesetup");
            ircontrols = bunde.getInt("ircontrol");
			Service_IP = bunde.getString("IP");
			MAC = bunde.getString("MAC");
			nettype = bunde.getInt("nettype");
			model = bunde.getInt("model");
            conntype = bunde.getInt("conntype");
            netmask = bunde.getString("netmask");
            gateway = bunde.getString("gateway");
		}

		txt_model = (TextView)findViewById(R.id.model);
		if (model == 1) {
			txt_model.setText(R.string.dac200ts);
		} else if (model == 2) {
			txt_model.setText(R.string.tl300d);
		} else if (model == 3) {
			txt_model.setText(R.string.si300d);
		}

		btn_back = (Button) findViewById(R.id.backbtn);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        String [] items = this.getResources().getStringArray(R.array.settingsitem);

        // Model 1 does not show the last item
        int length = items.length;
        // For model 1 the last string of the array is dropped, so its row is never offered or
        // clicked.
        if(model == 1)
        {
            length--;
        }

        List<Map<String,Object>> data= new ArrayList<Map<String,Object>>();

        for (int i=0;i<length;i++) {
            Map<String, Object> listitem=new HashMap<String, Object>();
            listitem.put("name",items[i]);
            listitem.put("arrow",">");
            data.add(listitem);
        }
        // Each map's "name" and "arrow" values are bound to R.id.item and R.id.arrow in every row.
        final SimpleAdapter adapter=new SimpleAdapter(this,data,R.layout.settingsitem,new String[]{"name","arrow"},new int[]{R.id.item,R.id.arrow});
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Log.d(LOG_TAG, "position = " + position);
				// Positions follow the order of R.array.settingsitem. Rows 1 to 4 need a known
				// device address, while rows 0, 5, 6 and 7 open without one.
				switch(position) {
					case 0:
						Intent intent_device = new Intent(SettingActivity.this,DevicesActivity.class);
                        intent_device.putExtra("model", model);
						startActivity(intent_device);
						break;
					case 1:
						if(TextUtils.isEmpty(Service_IP)) {
							Tool.showNoConnectDevice(SettingActivity.this);
						}else{
							Intent intent_volume = new Intent(SettingActivity.this,VolumeSetupActivity.class);
							intent_volume.putExtra("volumesetup", volumesetup);
                            intent_volume.putExtra("IP", Service_IP);
                            intent_volume.putExtra("conntype", conntype);
                            intent_volume.putExtra("model", model);
							// Request code 1. The updated volume setting comes back through
							// onActivityResult.
							SettingActivity.this.startActivityForResult(intent_volume, 1);
						}
						break;
					case 2:
						if(TextUtils.isEmpty(Service_IP)) {
							Tool.showNoConnectDevice(SettingActivity.this);
						}else{
							Intent intent_ircontrols = new Intent(SettingActivity.this,IRControlsActivity.class);
							intent_ircontrols.putExtra("ircontrol", ircontrols);
                            intent_ircontrols.putExtra("IP", Service_IP);
                            intent_ircontrols.putExtra("conntype", conntype);
                            intent_ircontrols.putExtra("model", model);
							// Request code 2. The updated IR value comes back through
							// onActivityResult.
							SettingActivity.this.startActivityForResult(intent_ircontrols, 2);
						}
						
						break;
					case 3:
						if(TextUtils.isEmpty(Service_IP)) {
							Tool.showNoConnectDevice(SettingActivity.this);
						}else{
							// NetworkActivity reads its bundle without a null check, so every
							// value it needs is packed here.
							Intent intent_network = new Intent(SettingActivity.this,NetworkActivity.class);
							Bundle bunder_network = new Bundle();
							bunder_network.putString("IP", Service_IP);
							bunder_network.putString("MAC", MAC);
							bunder_network.putInt("nettype", nettype);
                            bunder_network.putInt("conntype", conntype);
                            bunder_network.putInt("model", model);
                            bunder_network.putString("netmask",netmask);
                            bunder_network.putString("gateway",gateway);
							intent_network.putExtras(bunder_network);
							startActivity(intent_network);
						}

						break;
					case 4:
						if(TextUtils.isEmpty(Service_IP)) {
							Tool.showNoConnectDevice(SettingActivity.this);
						}else{
							Intent intent_reset = new Intent(SettingActivity.this,ResetActivity.class);
							intent_reset.putExtra("IP", Service_IP);
							intent_reset.putExtra("model", model);
                            intent_reset.putExtra("conntype", conntype);
							startActivity(intent_reset);
						}
						break;
					case 5:
						Intent intent_skin = new Intent(SettingActivity.this,SkinActivity.class);
						intent_skin.putExtra("model", model);
						startActivity(intent_skin);
						break;
					case 6:
						Intent intent_about = new Intent(SettingActivity.this,AboutActivity.class);
						intent_about.putExtra("model", model);
						startActivity(intent_about);
						break;
					case 7:
						Intent intent_firmware = new Intent(SettingActivity.this,FirmwareActivity.class);
						// The firmware row has no address check, so Service_IP may be null here.
						intent_firmware.putExtra("IP", Service_IP);
						intent_firmware.putExtra("model", model);
                        intent_firmware.putExtra("conntype", conntype);
						startActivity(intent_firmware);
						break;
	        		default:
	        			break;
				}
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "requestCode = " + requestCode + " resultCode = " + resultCode);
		// The switch is on resultCode, not requestCode, so a sub-screen must return 1 with a
		// "volumesetup" extra or 2 with an "ircontrol" extra. Any other code, including RESULT_OK
		// (-1) or RESULT_CANCELED (0), leaves the stored values unchanged.
		switch(resultCode) {	
            case 1:
                    volumesetup = data.getExtras().getInt("volumesetup");
            		break;
            case 2:
                    ircontrols = data.getExtras().getInt("ircontrol");
                    break;
    		default:
    			break;
        }
        super.onActivityResult(requestCode, resultCode, data);
	}

}
