/*
 * Checks the connected device's firmware against the latest version, downloads a newer firmware
 * file, and sends it to the device through UdpSend in 1024-byte blocks. onCreate wires the views
 * and starts the version check on Upgrade. Upgrade and UdpSend both report through one Handler, so
 * every result arrives in handleMsgCallback on the UI thread. A newer version shows the install
 * button. Its download ends by parsing the file header into bininfostruct and sending block 0 with
 * the data length. Each device reply then moves upgrade_id on, resends a block, or ends the
 * upgrade.
 */
package com.minelix.dac200t.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minelix.dac200t.AppConfig;
import com.minelix.dac200t.R;
import com.minelix.dac200t.Tool;
import com.minelix.dac200t.UdpSend;

import java.io.File;
import java.io.FileInputStream;

public class FirmwareActivity extends Activity {
	
	private final static String LOG_TAG = "FirmwareActivity";

	private Upgrade mUpgrade;
	private ProgressBar progressbar;
	private TextView progresstext;
	private TextView content1_txt;
	private TextView version_txt;
	private TextView name_txt;
	private TextView sn_txt;
	private Button btn_back;
	private Button btn_cancel;
	private Button btn_upgrade;
	private Button install_btn;
	private Handler mHandler;
	private AlertDialog dlg = null;
	private boolean  IS_Test = false;
	private AppConfig mAppConfig;
	private int model;
	private TextView txt_model;
	private String Service_IP;
	private UdpSend udpsend;
	private static String upgradefilename = "apk_si300_upgradefile.bin";
	/**
	 * Next block to send. 0 means the 4-byte length packet; n of 1 or more means data bytes
	 * (n-1)*1024 up to n*1024. It is set back to 0 when an upgrade ends.
	 */
	private int upgrade_id = 0;
	/**
	 * Set by the cancel button. While it is true, the next device reply ends the upgrade instead
	 * of sending more.
	 */
	private boolean StopUpgrade = false;
	/**
	 * Counts failed replies in a row and is cleared on each accepted block. Because the test is
	 * count > 2, the third failure in a row ends the upgrade.
	 */
	private int upgrade_error_count = 0;
	/**
	 * Header of the downloaded file, filled by GetFirmwareVercode. Its dataLength decides every
	 * block size, the progress value and when the upgrade is complete.
	 */
	private BININFOSTRUCT bininfostruct = new BININFOSTRUCT();

	private int conntype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware);
		
		Intent intent = getIntent();
		Service_IP = intent.getStringExtra("IP");
		model = intent.getIntExtra("model",0);
		// Defaults to 1 when the caller gives no connection type. It is passed with the IP to
		// UdpSend below.
		conntype = intent.getIntExtra("conntype",1);
		
		txt_model = (TextView)findViewById(R.id.model);
		if(model == 1)
			txt_model.setText(R.string.dac200ts);
		else if(model == 2)
			txt_model.setText(R.string.tl300d);
		else if(model == 3)
			txt_model.setText(R.string.si300d);

		install_btn = (Button)findViewById(R.id.installbtn);
		install_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Clears an earlier cancel, so replies during the new upgrade are acted on again.
				StopUpgrade = false;
				mUpgrade.downloadM3File();
			}
			
		});
		
		mAppConfig = AppConfig.getAppConfig(this);
		
		sn_txt = (TextView)findViewById(R.id.sn_txt);
		sn_txt.setText(mAppConfig.getConnectSN());
		
		name_txt = (TextView)findViewById(R.id.name_txt);
		name_txt.setText("\""+mAppConfig.getConnectName()+"\"");
		
		version_txt = (TextView)findViewById(R.id.version_txt);
		version_txt.setText("Version "+mAppConfig.getConnectVername()+" "+mAppConfig.getConnectVerdate());
		
		content1_txt = (TextView)findViewById(R.id.version_context);
		
		btn_back = (Button)findViewById(R.id.backbtn);
		btn_back.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				finish();//返回
			}
		});
		
		// Created on the UI thread, so messages from Upgrade and UdpSend are handled there and may
		// touch the views.
		mHandler = new Handler()	{
			public void handleMessage(Message msg)	{
				handleMsgCallback(msg);
		    }
		} ;

		mUpgrade = new Upgrade(this, mHandler);
		IS_Test = false;
		mUpgrade.setTestMode(IS_Test);

		LayoutInflater localLayoutInflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);  
		View upgradeview = localLayoutInflater.inflate(R.layout.upgrade, null);  		//创建对话框视图
		// The progress dialog is built once here and reused by showUpgradeDialog and
		// hideUpgradeDialog for both the download and the install stage.
		dlg = new AlertDialog.Builder(this)
		.setView(upgradeview)
		.create();
		progresstext = (TextView)upgradeview.findViewById(R.id.progresstxt);
		progressbar = (ProgressBar)upgradeview.findViewById(R.id.progress);	
		
		btn_cancel = (Button)upgradeview.findViewById(R.id.cancel);	
		dlg.setCanceledOnTouchOutside(false);
		btn_cancel.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				// Only the download is stopped directly; a block already sent is ended when its
				// device reply sees StopUpgrade.
				StopUpgrade = true;
				mUpgrade.StopDownload();
				hideUpgradeDialog();
			}
		});
		
		udpsend = new UdpSend(mHandler,this);
		udpsend.Set_Service_IP(Service_IP,conntype);


		// The result comes back later as MSG_NeedUpgrade with the latest version code in arg2 and
		// its name in obj.
		mUpgrade.startCheckM3Version();
	}
	
	private boolean handleMsgCallback(Message msg)	{
		Log.i(LOG_TAG, "get msg " + msg.what + " "+msg.arg1+" "+msg.arg2);
		switch(msg.what)	{

		case Upgrade.MSG_DownloadFinished:		//firmware file downloaded, start sending it to the device
			// arg1 0 means the download succeeded. The header must be parsed first, because block
			// 0 sends bininfostruct.dataLength. On a fresh start upgrade_id is 0, so the length
			// packet goes out first.
			if(msg.arg1 == 0)	{
				GetFirmwareVercode();
				StartUpgradeM3(upgrade_id);
				upgrade_error_count = 0;
			}
			else	{
				Tool.ShowDialog(FirmwareActivity.this,getString(R.string.downloaderror));
			}
			break;
		case Upgrade.MSG_NeedUpgrade:		//version check result
			if(msg.arg1 == 0)	{
				String newVerName = (String)msg.obj;	
				updateView(msg.arg2,newVerName);
			}
			else	{
				Tool.ShowDialog(FirmwareActivity.this,getString(R.string.networkerror));
			}
			break;
		case Upgrade.MSG_Downloading:		//download progress
			
			// Only values below 100 are shown, and none after a cancel, so a finished download
			// does not reopen the dialog.
			if(msg.arg1 < 100)	{
				if(!mUpgrade.isStopDownload())	{
					showUpgradeDialog("Downloading: ",msg.arg1);
				}
			}
			break;
			
		case UdpSend.STATUS_StartUpgradeM3:	//device reply to an upgrade block
			// A reply after cancel resets upgrade_id, so the next install starts again from the
			// length packet.
			if(StopUpgrade)	{				//cancel 
				hideUpgradeDialog();
				upgrade_id = 0;						
				Tool.ShowDialog(FirmwareActivity.this,getString(R.string.upgradeerror));
			}
			else	{
				switch(msg.arg1)	{
				case -2:				//resend current block
					upgrade_error_count++;
					if(upgrade_error_count > 2)	{
						hideUpgradeDialog();
						upgrade_id = 0;
						Tool.ShowDialog(FirmwareActivity.this,getString(R.string.upgradeerror));
					}
					else	{
						// Resends the same block only if it still lies inside the data. Progress
						// is the share already accepted: upgrade_id 3 with dataLength 5000 gives
						// 2048*100/5000 = 40%.
						if(bininfostruct.dataLength > (upgrade_id - 1)*1024)	{
							showUpgradeDialog("Installing: ",(upgrade_id -1)* 1024*100/bininfostruct.dataLength);
							StartUpgradeM3(upgrade_id);
						}
						else	{
							hideUpgradeDialog();
							Tool.ShowDialog(FirmwareActivity.this,getString(R.string.upgradeerror));
						}
					}
					break;

				case -1:				//abort upgrade
					hideUpgradeDialog();
					upgrade_id = 0;
					Tool.ShowDialog(FirmwareActivity.this,getString(R.string.upgradeerror));
					break;

				case 0:				//upgrade success  send next low
					upgrade_error_count = 0;
					upgrade_id++;
					// With dataLength 5000, blocks 1 to 4 carry 1024 bytes and block 5 carries
					// 904. After block 5, upgrade_id 6 gives 5*1024 = 5120. That is not below
					// 5000, so success is shown.
					if(bininfostruct.dataLength > (upgrade_id -1) * 1024)	{
						showUpgradeDialog("Installing: ",(upgrade_id -1) * 1024*100/bininfostruct.dataLength);
						StartUpgradeM3(upgrade_id);
					}
					else	{
						hideUpgradeDialog();
						upgrade_id = 0;						
						Tool.ShowDialog(FirmwareActivity.this,getString(R.string.upgradesuccess));
					}
					
					break;
					
				case 3:  		//upgrade flash fail resend low
					upgrade_error_count++;
					if(upgrade_error_count > 2)	{
						upgrade_id = 0;						
						upgrade_error_count = 0;
						hideUpgradeDialog();
						Tool.ShowDialog(FirmwareActivity.this,"flash write failed");
						
					}
					else	{
						if(bininfostruct.dataLength > (upgrade_id - 1)*1024)	{
							showUpgradeDialog("Installing: ",(upgrade_id -1)* 1024*100/bininfostruct.dataLength);
							StartUpgradeM3(upgrade_id);
						}
						else	{
							hideUpgradeDialog();						
							Tool.ShowDialog(FirmwareActivity.this,"upgrade failed");
						}
					}
					break;
					
				case 2:  		//upgrade crc fail resend low		
							upgrade_error_count++;
							if(upgrade_error_count > 2)	{
								upgrade_id = 0;						
								upgrade_error_count = 0;
								hideUpgradeDialog();
								Tool.ShowDialog(FirmwareActivity.this,"crc check failed");
							}
							else	{
								if(bininfostruct.dataLength > (upgrade_id - 1)*1024)	{
									showUpgradeDialog("Installing: ",(upgrade_id -1)* 1024*100/bininfostruct.dataLength);
									StartUpgradeM3(upgrade_id);
								}
								else	{
									hideUpgradeDialog();							
									Tool.ShowDialog(FirmwareActivity.this,"upgrade failed");
								}
							}
							break;
					
				case 4:  		//send fail resend low
						upgrade_error_count++;
						if(upgrade_error_count > 2)	{
							upgrade_id = 0;						
							upgrade_error_count = 0;
							hideUpgradeDialog();
							Tool.ShowDialog(FirmwareActivity.this,"send failed");

						}
						else	{
							// The device names in arg2 the block to resume from, so sending
							// restarts there rather than at upgrade_id.
							upgrade_id = msg.arg2;
							if(bininfostruct.dataLength > (upgrade_id -1) * 1024)	{
								showUpgradeDialog("Installing: ",(upgrade_id-1) *1024*100/bininfostruct.dataLength);
								StartUpgradeM3(upgrade_id);
							}
							else	{
								hideUpgradeDialog();							
								Tool.ShowDialog(FirmwareActivity.this,"upgrade failed");
							}
						}
						break;
					default:
						break;
				}				
			}
			break;
		}
		return true;
		
	}

	 /**
	  * If the dialog is hidden, this call only shows it; the progress bar and text are set from
	  * the next call on.
	  */
	 private void showUpgradeDialog(String progtext,int progvalue) {
        if (dlg.isShowing()) {
            if (progressbar != null) {
            	progressbar.setProgress(progvalue);
            }
            if (progresstext != null) {
            	progresstext.setText(progtext+progvalue+"%");
            }
        }
        else {
        	dlg.show();
        }
    }
	    
	 private void hideUpgradeDialog() {
	        if (dlg != null) {
   	dlg.cancel();
}
	    }
    
    private int GetCurrentVercode() {
    	return mAppConfig.getConnectVercode();
    }
    /**
     * Reads the first bininfostruct.length() bytes of temp.bin from the app's files directory into
     * bininfostruct. It returns the parsed vercode, or 0 if the file is missing or reading throws.
     */
    private int GetFirmwareVercode() {
    	char versioncode = 0;
      	try {
             File m3file = new File(this.getFilesDir(),"temp.bin");
            // 判断文件是否已存在缓存中
            if (m3file.exists()) {
           // 从文件中获取字节
            FileInputStream fin = openFileInput("temp.bin");
           // 读取字节
           	 int length = bininfostruct.length();
           	 byte [] data = new byte [length];
           	 fin.read(data);
           	 bininfostruct.setvalue(data);
           	 fin.close();
           	 
           	 versioncode = bininfostruct.vercode;
            }
       } catch (Exception e) {
       }
      	 return  versioncode;
    }
    
    private String GetFirmwareVername() {
    	// Splits vercode into two 4-bit halves, so 35 (0x23) gives "2.3".
    	return String.valueOf(bininfostruct.vercode/16)+"."+ String.valueOf(bininfostruct.vercode%16);
    }

    
    private void updateView(int newVercode,String newVerName) {
    	Log.d(LOG_TAG, "CurrentVercode = " + GetCurrentVercode());
    	Log.d(LOG_TAG, "newVercode = " + newVercode);
        // Hides the install button when the connected firmware is at least as new. Only in test
        // mode is version 20 offered even if it is not newer.
        if(GetCurrentVercode() >= newVercode&&(!IS_Test||newVercode!=20))	{
        	content1_txt.setText(getResources().getString(R.string.firmware_content1));
        	install_btn.setVisibility(View.INVISIBLE);
        }
        else	{
        	String verstr1 = getResources().getString(R.string.firmware_content2);
        	Log.d(LOG_TAG, "newVerName :"+newVerName);
        	String ver = String.format(verstr1, newVerName);
            content1_txt.setText(ver);
            install_btn.setVisibility(View.VISIBLE);
        } 
    }

    public void StartUpgradeM3(int id)	{
    	Log.d(LOG_TAG, "StartUpgradeM3 id = " + id);
    	if(id == 0)	{
    		byte [] data = new byte[4];
    		// & binds looser than <<, so each line masks one byte of dataLength and shifts it
    		// down. This writes the length big-endian: 5000 (0x1388) becomes 00 00 13 88.
    		data[0] = (byte)((bininfostruct.dataLength & 0x00FF<<24) >> 24);
    		data[1] = (byte)((bininfostruct.dataLength & 0x00FF<<16) >> 16);
    		data[2] = (byte)((bininfostruct.dataLength & 0x00FF<<8) >> 8);
    		data[3] = (byte)((bininfostruct.dataLength & 0x00FF<<0) >> 0);    		
    		udpsend.SendUpgradeBuffer(data, 0);
    	}
    	else if(id > 0)	{
    		try {
                File m3file = new File(this.getFilesDir(),"temp.bin");
               // 判断文件是否已存在缓存中
                if (m3file.exists()) {
               // 从文件中获取字节
                FileInputStream fin = openFileInput("temp.bin");
                int dataLength = bininfostruct.dataLength;
               // 读取字节
                fin.skip(bininfostruct.length()+(id-1)*1024);
                byte [] data ;
                // Every block is 1024 bytes except the last, which holds the rest. For dataLength
                // 5000, block 5 is 5000 - 4096 = 904 bytes.
                if(dataLength > id * 1024)	{
                	data = new byte [1024];
                }
                else	{
                	data = new byte [dataLength - (id-1)* 1024];
                }
                fin.read(data);
                udpsend.SendUpgradeBuffer(data, id);
                fin.close();
                }
           } catch (Exception e) {

           }
    	}
    }

    /**
     * Header at the start of the downloaded firmware file, read in field order by setvalue.
     */
    public class BININFOSTRUCT 
    {
    	private final static String TAG = "BININFOSTRUCT";
    	int				totalcrcdata;
    	int				totalLength;
    	int				headLength;
    	int				dataLength;      		/* length of the firmware data following the header */
    	int				bincrccode;
    	char			companyname[] = new char[16];
    	char 			description[] = new char[64];
    	int				addr;
    	char            devicenamestring[] = new char[6];
    	short 			devicetype;
    	char	 			vercode;
    	public int length() {
    		// The header is 113 bytes: five 4-byte ints, 16 + 64 name and description bytes, a
    		// 4-byte addr, 6 device-name bytes, a 2-byte type and a 1-byte version.
    		return 4 + 4 + 4 + 4 + 4 +16 + 64 + 4 + 6 + 2 +1;
    	}
    	
    	/* little-endian 32-bit value */
    	public int bytesToInt(byte[] src, int offset) {
    		  int value;    
    		  value = ((src[offset] & 0xFF)   
    		            | ((src[offset+1] & 0xFF)<<8)   
    		            | ((src[offset+2] & 0xFF)<<16)   
    		            | ((src[offset+3] & 0xFF)<<24));  
    		  return value;
    		 } 
    	
    	public char byteToChar(byte[] b, int offset) {
    		// Casts the signed byte straight to char, so bytes from 0x80 upward become chars from
    		// 0xFF80 upward.
    		return (char)(b[offset]);
        }
    	
    	public char[] byteToChar(byte[] bytes, int offset,int length)
    	{
    		char[] value = new char[length];

    		for(int i = 0;i < length;i ++)
    		{
    			value[i] = byteToChar(bytes,offset+i);
    		}

    		return value;
    	}
    	
    	/* big-endian 16-bit value */
    	public short bytesToshort(byte[] b, int offset) {
    		  return (short)((b[offset] & 0xFF)<<8| (b[offset+1] & 0xFF));
    		 } 
    	
    	public void setvalue(byte[] data) {
    		// A short array is only logged and parsing continues. GetFirmwareVercode always passes
    		// exactly length() bytes.
    		if(data.length < length())	{
    			Log.d(TAG,"length is error");
    		}
    		int offset = 0;
    		totalcrcdata = bytesToInt(data,offset);
    		offset +=4;
    		totalLength = bytesToInt(data,offset);
    		offset +=4;
    		headLength = bytesToInt(data,offset);
    		offset +=4;
    		dataLength = bytesToInt(data,offset);
    		offset +=4;
    		bincrccode = bytesToInt(data,offset);
    		offset +=4;
    		companyname = byteToChar(data,offset,16);
    		offset +=16;
    		description = byteToChar(data,offset,64);
    		offset +=64;
    		addr = bytesToInt(data,offset);
    		offset +=4;
    		devicenamestring = byteToChar(data,offset,6);
    		offset +=6;
    		devicetype = bytesToshort(data,offset);
    		offset +=2;
    		// The last header byte becomes the version code used by GetFirmwareVername.
    		vercode = byteToChar(data,offset);
    	}
    }

	
}
