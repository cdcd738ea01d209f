/*
 * Checks an HTTP server for a newer firmware image and downloads it, running each network step on
 * its own thread and reporting through the caller's Handler. setTestMode sets the path segment
 * used in both URLs, so it must be called before either request. startCheckM3Version fills
 * mNewVerCode, mNewVerName, mNewFileName and mDescription and posts MSG_NeedUpgrade, and
 * downloadM3File then fetches the mNewFileName found by that check. The download posts
 * MSG_Downloading with a percentage for each chunk and ends with MSG_DownloadFinished, and
 * StopDownload sets a flag that the copy loop checks once per chunk.
 */
package com.minelix.dac200t.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import com.minelix.dac200t.AppConfig;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Upgrade {
	private static final String TAG = "Upgrade";
	public static final String UPGRADE_SERVER = "203.0.113.10";
	public static final String UPGRADE_VERSION = "ver.json";
	/**
	 * The image is saved under this name in the app's private files directory, and each download
	 * replaces it.
	 */
	public static final String UPGRADE_SaveNameM3 = "temp.bin";
	public String UPGRADE_PATH;
	public int mNewVerCode = 0;
	public int mAndroidLocalVerCode = 0;
	public String mNewVerName;
	public String mNewFileName;
	public String mDescription;

	public Handler mHandler;
	public Context mContext;

	public static final int MSG_DownloadFinished = 1;
	public static final int MSG_NeedUpgrade = 2;
	public static final int MSG_Downloading = 3;
	/**
	 * These error codes are sent in arg1 of the MSG_NeedUpgrade message, where 0 means the check
	 * succeeded.
	 */
	public static final int ERROR_UnknownHost = 1;
	public static final int ERROR_Json = 2;
	public static final int ERROR_Other = 3;
	public static final int ERROR_GetLocalVersion = 4;
	public int mVersionStatus = 0;

	private boolean stopdownload = false;

	public Upgrade(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	// The UPGRADE_SERVER setting, when saved, replaces the fixed server address.
	private String upgradeServer() {
		return AppConfig.getAppConfig(mContext).getValue("UPGRADE_SERVER", UPGRADE_SERVER);
	}

	public void setTestMode(boolean test){
		if(test) {
			UPGRADE_PATH = "/SI300/test/";
		}else {
			UPGRADE_PATH = "/SI300/";
		}
	}

	// 开始检查M3镜像是否需要升级
	public void startCheckM3Version() {
		new Thread() {
			public void run() {
				int error = getServerM3Version();
				/*
				 * 然后把值返回 error 有 1 2 3 如果 error = 0 说明获取成功，同时把远端的版本信息传过来处理
				 */
				mVersionStatus = 0;
				Message msg = new Message();
				msg.what = Upgrade.MSG_NeedUpgrade;
				// arg1 carries the error code and arg2 carries the server version code; after a
				// failure arg2 still holds the value from any earlier check, or 0.
				msg.arg1 = error;
				msg.arg2 = mNewVerCode;
				msg.obj = mNewVerName;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs on the caller's thread and fills the version fields as a side effect; a missing key in
	 * the JSON throws JSONException and gives ERROR_Json.
	 */
	int getServerM3Version() {
		int errorno = 0;
		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(String.format("http://%s%s%s",
				upgradeServer(),UPGRADE_PATH, UPGRADE_VERSION));
		try {
			Log.d(TAG, "try get upgrade infomation");
			HttpResponse getResponse = client.execute(getRequest);
			getResponse.getStatusLine();
			HttpEntity getResponseEntity = getResponse.getEntity();
			String strResponse = EntityUtils.toString(getResponseEntity);

			JSONObject jobj = new JSONObject(strResponse);
			// The version data is read from a nested object named "si300", not from the top level.
			JSONObject si300 = jobj.getJSONObject("si300");
			// 版本号
			mNewVerCode = si300.getInt("verCode");
			// 版本名称
			mNewVerName = si300.getString("verName");
			// 新版本文件名称
			mNewFileName = si300.getString("file");
			// 新版本文件描述，升级说明
			// 所以这里要把mDescription转码
			String str = si300.getString("description");
			try {
				// EntityUtils decodes the body as ISO-8859-1 when it names no charset, so encoding
				// back to ISO-8859-1 restores the raw bytes, which are then decoded as GB2312.
				mDescription = new String(str.getBytes("iso-8859-1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mDescription = "unknown";
			}
			Log.d(TAG,
			        String.format("mNewVerCode =%d,mNewVerName=%s ", mNewVerCode,
			                mNewVerName));
			Log.d(TAG, String.format("mNewFileName=%s ", mNewFileName));
			Log.d(TAG, String.format("mDescription=%s ", mDescription));
			errorno = 0;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			errorno = ERROR_UnknownHost;
		} catch (JSONException e) {
			e.printStackTrace();
			errorno = ERROR_Json;
		} catch (Exception e) {
			e.printStackTrace();
			errorno = ERROR_Other;
		}
		return errorno;
	}

	// 下载M3镜像文件
	public void downloadM3File() {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(String.format(
						"http://%s%s%s", upgradeServer(),UPGRADE_PATH, mNewFileName));

				try {
					Log.d(TAG, "try downloadM3File");
					// The flag is cleared at the start, so a stop from an earlier download does
					// not cancel this one.
					stopdownload = false;
					HttpResponse getResponse = client.execute(getRequest);
					StatusLine status = getResponse.getStatusLine();
					Log.d(TAG, "Request returned status " + status);
					HttpEntity getResponseEntity = getResponse.getEntity();
					long allLength = getResponseEntity.getContentLength();
					Log.d(TAG, String.format("length=%d", allLength));

					InputStream is = getResponseEntity.getContent();
					// Only an HTTP 200 with a body is written to disk; any other status ends with
					// MSG_DownloadFinished and arg1 1.
					if (is != null && status.getStatusCode() == HttpStatus.SC_OK) {
						FileOutputStream fileOutputStream = mContext
								.openFileOutput(UPGRADE_SaveNameM3,
										Context.MODE_PRIVATE);
						Log.d(TAG, String.format("fileOutputStream=%b",
								fileOutputStream != null));

						byte[] buf = new byte[1024];
						int ch = -1;
						long count = 0;
						while ((ch = is.read(buf)) != -1) {
							// A stop leaves the loop early; the partial file is still flushed and
							// closed, but the finish message below is not sent.
							if(stopdownload) break;
							fileOutputStream.write(buf, 0, ch);
							count += ch;

							Message msg = new Message();
							msg.what = Upgrade.MSG_Downloading;
							// The percentage uses long arithmetic; for example, 512000 of 1024000
							// bytes gives 50, and an unknown length (-1) always gives 0.
							msg.arg1 = allLength > 0 ? (int) (count * 100 / allLength) : 0;
							mHandler.sendMessage(msg);
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
							File filesDir = mContext.getFilesDir();
							String path = filesDir + "/"
									+ UPGRADE_SaveNameM3;
							Log.d(TAG, "path = " + path);
							// Mode 644 lets group and others read the file, while only the owner
							// can write it.
							String permission = "644";// 授予权限
							try {
								String command = "chmod " + permission + " "
										+ path;
								Runtime runtime = Runtime.getRuntime();
								runtime.exec(command);
								// Runtime.exec does not wait for chmod to finish, so the thread
								// sleeps briefly before sending the finish message.
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if(!stopdownload){
								Message msg = new Message();
								msg.what = Upgrade.MSG_DownloadFinished;
								msg.arg1 = 0;
								mHandler.sendMessage(msg);
							}
						}
					} else {
						Message msg = new Message();
						msg.what = Upgrade.MSG_DownloadFinished;
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
				} catch (UnknownHostException e) {
					// 网络异常
					e.printStackTrace();
					Message msg = new Message();
					msg.what = Upgrade.MSG_DownloadFinished;
					msg.arg1 = 4;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = Upgrade.MSG_DownloadFinished;
					msg.arg1 = 3;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * This only sets the flag; the download thread sees it when it reads the next chunk.
	 */
	public void StopDownload()
	{
		stopdownload = true;
	}
	
	public boolean isStopDownload()
	{
		return stopdownload;
	}
}
