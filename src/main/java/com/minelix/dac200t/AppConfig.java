/*
 * Stores the app's settings as int and string pairs in the private "setting" preferences file,
 * with named accessors for the connected device's serial, name and version fields and for the skin
 * number. Every setter commits at once through one editor made in the constructor. Every getter
 * falls back to an empty string or 0 when its key was never written.
 */
package com.minelix.dac200t;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {

    private Context mContext;

    private SharedPreferences mSharedPreferences;


    private SharedPreferences.Editor mEditor;

    private static AppConfig appConfig;

    public AppConfig(Context context){
        this.mContext=context;
        mSharedPreferences=mContext.getSharedPreferences("setting",Context.MODE_PRIVATE);
        mEditor=mSharedPreferences.edit();
    }

    /**
     * Builds the instance on the first call only and keeps that call's context; later calls get
     * the same object whatever context they pass.
     */
    public static AppConfig getAppConfig(Context context){
        if(appConfig ==null){
            appConfig =new AppConfig(context);
        }
        return appConfig;
    }


    public int getValue(String key, int defValue){
        return mSharedPreferences.getInt(key,defValue);
    }

    /**
     * commit writes to storage before returning, so a getValue right after sees the new value;
     * both setValue overloads share mEditor.
     */
    public void setValue(String key,int value){
        mEditor.putInt(key,value);
        mEditor.commit();
    }

    public String getValue(String key,String defValue){
        return mSharedPreferences.getString(key,defValue);
    }

    public void setValue(String key,String value){
        mEditor.putString(key,value);
        mEditor.commit();
    }

    public String getConnectSN(){
        return getValue("SN","");
    }

    public void setConnectSN(String sn){
        setValue("SN",sn);
    }

    public String getConnectName(){
        return getValue("NAME","");
    }

    public void setConnectName(String name){
        setValue("NAME",name);
    }

    public String getConnectVername(){
        return getValue("VERNAME","");
    }

    public void setConnectVername(String vername){
        setValue("VERNAME",vername);
    }

    public String getConnectVerdate(){
        return getValue("VERDATE","");
    }

    public void setConnectVerdate(String verdate){
        setValue("VERDATE",verdate);
    }


    public int getConnectVercode(){
        return getValue("VERCODE",0);
    }

    public void setConnectVercode(int vercode){
        setValue("VERCODE",vercode);
    }

    //获取设备皮肤
    public int getSkin(){
        return getValue("SKIN", 0);
    }

    public void setSkin(int value) {
        setValue("SKIN", value);
    }
}
