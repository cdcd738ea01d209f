/*
 * Shows an about screen for the connected unit. It reads the "model" int extra to pick a title and
 * a product word, fills the serial number and firmware name and date from the AppConfig singleton,
 * and shows the app's own version name from the package manager. All work happens once in
 * onCreate, and the back button only finishes the activity.
 */
package com.minelix.dac200t.settings;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minelix.dac200t.AppConfig;
import com.minelix.dac200t.R;

public class AboutActivity extends Activity {
	private static final String LOG_TAG = null;
	private TextView txt_model;
	private TextView txt_sn;
	private int model;
	
	private TextView txt_softwareversion;
	private TextView txt_firmwareversion;
	private Button btn_back;
	private TextView text_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		String modelname = "";
		// Codes 1, 2 and 3 each select a title. Any other value, including the default 0 when the
		// extra is absent, keeps the layout's title and leaves modelname empty.
		model = getIntent().getIntExtra("model", 0);
		txt_model = (TextView)findViewById(R.id.model);
		if (model == 1)
		{
			txt_model.setText(R.string.dac200ts);
			modelname="DAC";
		}else if(model == 2)
		{
			txt_model.setText(R.string.tl300d);
			modelname="Amplifier";
		}else if(model == 3)
		{
			txt_model.setText(R.string.si300d);
			modelname="Amplifier";
		}
		AppConfig mAppConfig = AppConfig.getAppConfig(AboutActivity.this);
		text_info=(TextView)findViewById(R.id.text_info);
		// The dacinfo string is a format pattern filled with modelname. For example, model 2 gives
		// "Amplifier", and an unknown model gives an empty string.
		text_info.setText(String.format(getString(R.string.dacinfo), modelname));
		txt_sn = (TextView)findViewById(R.id.sn);
		txt_sn.setText(mAppConfig.getConnectSN());
		
		txt_softwareversion=(TextView)findViewById(R.id.softwareversion);
		txt_softwareversion.setText("Software Version "+getCurVerName());
		
		txt_firmwareversion=(TextView)findViewById(R.id.firmwareversion);
		txt_firmwareversion.setText("Version "+mAppConfig.getConnectVername()+" "+mAppConfig.getConnectVerdate());
		
		btn_back=(Button)findViewById(R.id.backbtn);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View e) {
				AboutActivity.this.finish();
			}
		});
	}
	/**
	 * Returns the version name of package com.minelix.dac200t, or null if the lookup throws.
	 * Concatenation then shows "null" after the prefix.
	 */
	private String getCurVerName(){
	    	PackageInfo pi=null;
	    	try {
	    		pi=getPackageManager().getPackageInfo("com.minelix.dac200t", 0);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	return pi != null ? pi.versionName : null;
	 }
}
