/*
 * Lets the user choose one IR control option for the connected device and reports the choice back
 * to the calling activity. The options come from a string-array resource, and the current value
 * from the "ircontrol" intent extra marks one row. Tapping a row sends its position through
 * UdpSend and disables the list. It stays disabled until the device's CMD_ircont reply arrives in
 * handleMsgCallback. That reply updates the checked row and sets result code 2 with the new value.
 */
package com.minelix.dac200t.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class IRControlsActivity extends Activity {

	private ListView list;
	private Button back_btn;
	private int ircontrol;
	private ListAdapter myadapter;
	private TextView txt_model,text_tip;
	private int model;
	private UdpSend udpsend;
	protected static final String LOG_TAG = "IRControlsActivity";
	private String Service_IP;
	private int conntype;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ircontrols);
		list = (ListView)findViewById(R.id.list);
		Intent intent = getIntent();
		ircontrol = intent.getIntExtra("ircontrol",0);
		Service_IP = intent.getStringExtra("IP");
		model = intent.getIntExtra("model",0);
		conntype = intent.getIntExtra("conntype",1);
		
		txt_model = (TextView)findViewById(R.id.model);
		String modelname="";
		// The model picks the header label and the word put into the tip text. Any other model
		// leaves the label unset and an empty word in the tip.
		if(model == 1)	{
			txt_model.setText(R.string.dac200ts);
			modelname = "DAC";
		}
		else if(model == 2)	{
			txt_model.setText(R.string.tl300d);
			modelname = "Amplifier";
		}
		else if(model == 3)	{
			txt_model.setText(R.string.si300d);
			modelname = "Amplifier";
		}
		text_tip = (TextView)findViewById(R.id.tip);
		String content = String.format(getString(R.string.ircontrol_content),modelname);
		text_tip.setText(content);
		
		
		String [] items = getResources().getStringArray(R.array.ir_controls);
		
        List<String> groups = new ArrayList<String>();
        for(int i = 0;i < items.length;i++) {
        	groups.add(items[i]);
        }
		myadapter = new ListAdapter(IRControlsActivity.this,groups);
		list.setAdapter(myadapter);
		
		// Shows the value the caller passed in until the device reports a new one.
		myadapter.SetCheckValue(ircontrol);
		
		back_btn = (Button)findViewById(R.id.backbtn);
		back_btn.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				finish();//返回
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()   {  
	    	     public void onItemClick(AdapterView<?> arg0, View arg1, int position,   
	    	       long arg3) { 
	    	    	 Log.d(LOG_TAG, "position = " + position);
	    	    	 // udpsend is assigned later in onCreate, but clicks are only delivered after
	    	    	 // onCreate returns, so it is set by then.
	    	    	 udpsend.IRcontrol(position);
	    	    	 list.setEnabled(false);//避免无响应时连续点击
	    	     }   
	    	         });  
		
		mHandler = new Handler()	{
			public void handleMessage(Message msg)	{
				handleMsgCallback(msg);
		    }
		} ;
		udpsend = new UdpSend(mHandler,this);
		udpsend.Set_Service_IP(Service_IP,conntype);
	}
	
	private boolean handleMsgCallback(Message msg)	{
		Log.i(LOG_TAG, "get msg " + msg.what + " "+msg.obj);
		switch(msg.what)	{
		case UdpSend.CMD_ircont:	//IR control value reported by the device
			try	{
				// The device reports the value as a string in obj. A non-numeric value falls to
				// the catch, which re-enables the list and leaves the result unchanged.
				ircontrol  = Integer.valueOf((String) msg.obj);
				myadapter.SetCheckValue(ircontrol);
				list.setEnabled(true);
				
				Intent data = new Intent();
				data.putExtra("ircontrol", ircontrol);
				// Result code 2 with the "ircontrol" extra lets the caller pick up the value the
				// device reported, not the one tapped.
				setResult(2, data);
			}
			catch (Exception e)	{
				Log.d(LOG_TAG, "get ircontrol value fail");
				list.setEnabled(true);
			}
			
			break;
		}
		return true;
	}

}
