/*
 * Static helpers for an Android app: finding the device's first non-loopback IPv4 address and a
 * broadcast address built from it, checking numeric text and Wi-Fi state, and showing dialogs. Two
 * static fields hold at most one progress dialog and one alert dialog. Each alert call dismisses
 * the previous alert, and showWaitWindow also dismisses it. hideWaitWindow must run before
 * showWaitWindow can show a new spinner.
 */
package com.minelix.dac200t;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class Tool {

    /**
     * Non-null only between showWaitWindow and hideWaitWindow; a stale non-null value makes
     * showWaitWindow do nothing.
     */
    static private ProgressDialog WaitDialog = null;
    static private AlertDialog Errordialog = null;

    /**
     * Returns the first address, in interface enumeration order, that is not loopback and whose
     * text is IPv4. Returns an empty string if none matches or enumeration throws.
     */
    public static String getLocalHostIp() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("devuser", "");
            e.printStackTrace();
        }
        return ipaddress;
    }

    public static String getBroadCastIP() {
        return getLocalHostIp().substring(0, getLocalHostIp().lastIndexOf(".") + 1) + "255";
    }

    static public void showWaitWindow(Context context) {
        // Repeated calls while a spinner is held are ignored.
        if (WaitDialog == null) {
            if (Errordialog != null)
                Errordialog.dismiss();
            WaitDialog = new ProgressDialog(context);
            WaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitDialog.setMessage("Search Devices");
            WaitDialog.setIndeterminate(false);
            // Not cancelable, so only hideWaitWindow removes it.
            WaitDialog.setCancelable(false);
            WaitDialog.show();
        }
    }

    static public void hideWaitWindow() {
        if (WaitDialog != null)
            WaitDialog.dismiss();
        WaitDialog = null;
    }

    static public void showNoConnectDevice(Context context) {

        ShowDialog(context, R.string.deviceerr);
    }

    static public void showSetCMDErr(Context context) {

        ShowDialog(context, R.string.setcmderr);
    }

    static public void showNetworkErr(Context context) {

        ShowDialog(context, R.string.wifierr);
    }

    static public void ShowDialog(Context context, int Rstr) {
        if (Errordialog != null)
            Errordialog.dismiss();
        // The button has no listener, so tapping it only closes the dialog.
        Errordialog = new AlertDialog.Builder(context).setMessage(context.getResources().getString(Rstr))
                .setPositiveButton(context.getResources().getString(R.string.yes), null).show();
    }

    static public void ShowDialog(Context context, int Rstr, int model) {
        if (Errordialog != null)
            Errordialog.dismiss();
        String modelname = "";
        // Model 1 puts an empty string into the format placeholder; any other value puts
        // "Amplifier".
        if (model == 1)
            modelname = "";
        else
            modelname = "Amplifier";
        String content = String.format(context.getResources().getString(Rstr), modelname);
        Errordialog = new AlertDialog.Builder(context).setMessage(content)
                .setPositiveButton(context.getResources().getString(R.string.yes), null).show();
    }

    static public void ShowDialog(Context context, String message) {
        if (Errordialog != null)
            Errordialog.dismiss();
        Errordialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.yes), null).show();
    }

    /**
     * True if the text parses as an int, otherwise if it parses as a float. For example, "1.5"
     * fails the int parse but passes the float one, while null fails both and gives false.
     */
    public static boolean isNumber(String value) {
        boolean result = true;
        try {
            Integer.valueOf(value);
        } catch (Exception e) {
            try {
                Float.valueOf(value);
            } catch (Exception e1) {
                result = false;
            }
        }
        return result;
    }

    /**
     * True only when the Wi-Fi network's state is CONNECTED; a null context or no Wi-Fi info gives
     * false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean result = true;
        ConnectivityManager mConnectivityManager = null;
        NetworkInfo mWiFiNetworkInfo = null;
        if (context != null) {
            mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                if (NetworkInfo.State.CONNECTED != mWiFiNetworkInfo.getState()) {
                    result = false;
                }
                return result;
            }
        }
        return false;
    }
}
