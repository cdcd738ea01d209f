/*
 * Keeps a table of known devices in a private SQLite database and maps its rows to and from
 * DeviceInfo objects. One shared instance opens the database and creates the table on first use;
 * Close drops both, so the next getDDM call reopens them. Discovery results come in through
 * update(DeviceInfo), which inserts or updates by serial number. The lookups rebuild a DeviceInfo
 * and derive its conntype from which address column is non-empty, LAN first and then Wi-Fi.
 */
package com.minelix.dac200t;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

public class DeviceDataManager {
	private static final String LOG_TAG = "DeviceDataManager";
    private Context mContext;//上下文
    private static DeviceDataManager devicedm;//提供这个类对外的唯一实例
    /**
     * Null after Close; each method checks it and then returns false, 0 or null, or does nothing.
     */
    SQLiteDatabase db;
    public DeviceDataManager(Context context){
        this.mContext=context;
        db=mContext.openOrCreateDatabase("DAT200t.db",android.content.Context.MODE_PRIVATE,null);
        // Only _id has a declared type, so the other columns keep whatever is stored: conntype
        // holds the strings "0", "1" or "2", while model and vercode are read back with getInt. IF
        // NOT EXISTS keeps the rows when the table is already there.
        db.execSQL("create table IF NOT EXISTS devicelist(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        		+"serial_num"+
        		", name,model,conntype,vercode,vername,verdate,lan_ip,lan_mac,lan_nettype,lan_netmask,lan_gateway,wifi_ip,wifi_mac,wifi_nettype,wifi_netmask,wifi_gateway)");
    }

    /**
     * Creates the instance with the first caller's context; after Close it builds a new one, which
     * reopens the database.
     */
    public static DeviceDataManager getDDM(Context context){
        if(devicedm==null){
            devicedm=new DeviceDataManager(context);
        }
        return devicedm;
    }
    
    /**
     * Sets conntype to "0" and blanks lan_ip and wifi_ip on every row, leaving masks, gateways and
     * MACs in place. Afterwards both GetCurDeviceInfoBySerialNum forms find nothing until update
     * stores an address again, while GetDeviceInfoBySerialNum still returns each device with
     * conntype 0.
     */
    public void CleanDeviceListNetworkStatus(){
    	if(db!=null){
    		ContentValues cv=new ContentValues();
    		cv.put("conntype","0");
    		cv.put("lan_ip","");
    		cv.put("wifi_ip","");
        	db.update("devicelist", cv, null, null);
        }
    }
    
    /**
     * True when at least one row has this serial; a closed database or any query exception gives
     * false.
     */
    public boolean findDeviceBySerialnum(String serialnum){
        boolean ret=false;
        if(db!=null){
        	try{
                Cursor mcursor =  db.query("devicelist",new String[]{"serial_num"},"serial_num=?",new String[]{serialnum},null,null,null);
                ret = mcursor.moveToFirst();
                mcursor.close();
            }catch(Exception e){
            	
            }
        }
        return ret;
    }
    
    /**
     * pos is a 0-based index into the rows in the order the unfiltered query returns them, the
     * same rows getDBSize counts. The walk below turns it into an _id, and then only that row's
     * name changes; an exception leaves ret false.
     */
    public boolean UpdateDeviceNameByid(int pos,String name){
    	boolean ret = false;
        if(db==null){
    			
    	}else{
    		try{
    			int _id=0;
                Cursor c =  db.query("devicelist",new String[]{"_id"},null,null,null,null,null);
                c.moveToFirst();
                int allnum=0;
                // _id is read before the position test, so the loop stops at row pos or runs past
                // the last row. With three rows and pos 5, _id ends as the third row's id; with no
                // rows it stays 0.
                while(!c.isAfterLast()){
                    _id=c.getInt(c.getColumnIndex("_id"));
                    if(allnum==pos){
                    	break;
                    }
                    allnum++;
                    c.moveToNext();
                }
                c.close();
                ContentValues cv=new ContentValues();
                cv.put("name",name);
                db.update("devicelist",cv,"_id = ?",new String[]{String.valueOf(_id)});
                ret=true;
    		}catch(Exception e){
    		}
    	}
        return ret;
    }
    
    /**
     * Finds the row by position as UpdateDeviceNameByid does, with the same result for a pos past
     * the rows or an empty table, then deletes by that _id. A true result means no exception was
     * thrown, not that a row was removed.
     */
    public boolean DeleteDeviceByid(int pos){
    	boolean ret = false;
        if(db==null){
    			
    	}else{
    		try{
    			int _id=0;
                Cursor c =  db.query("devicelist",new String[]{"_id"},null,null,null,null,null);
                c.moveToFirst();
                int allnum=0;
                while(!c.isAfterLast()){
                    _id=c.getInt(c.getColumnIndex("_id"));
                    if(allnum==pos){
                    	break;
                    }
                    allnum++;
                    c.moveToNext();
                }
                c.close();
                db.delete("devicelist","_id = ?",new String[]{String.valueOf(_id)});
                ret=true;
    		}catch(Exception e){
    		}
    	}
        return ret;
    }

    /**
     * Counts rows by stepping the cursor to its end; positions 0 to count minus 1 are the ones the
     * rename and delete methods resolve to their own row.
     */
    public int getDBSize(){
    	int allnum=0;
        if(db!=null){
            Cursor c =  db.query("devicelist",new String[]{"_id"},null,null,null,null,null);
            c.moveToFirst();
            while(!c.isAfterLast()){
            	allnum++;
                c.moveToNext();
            }
            c.close();
        }
        return allnum;
    }

    /**
     * Inserts cv as given, without checking serial_num, so repeated calls can add rows that share
     * a serial; the serial lookups then read the first matching row.
     */
    public void insert(String nullColumnHack, ContentValues cv){
        if(db!=null){
            db.insert("devicelist",nullColumnHack,cv);
        }
    }

    public int update(ContentValues cv, String whereClause, String[] whereArgs){
        if(db==null){
            return 0;
        }
        return db.update("devicelist",cv,whereClause,whereArgs);
    }

    /**
     * Returns null when the database is closed; otherwise the caller owns the cursor and must
     * close it.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs){
        if(db !=null){
            return db.query("devicelist",columns,selection,selectionArgs,null,null,null);
        }
        return null;
    }

    /**
     * Clears the static instance as well as db, so other holders of this object see isOpen false
     * while getDDM builds a fresh one.
     */
    public void Close(){
        if(db!=null){
            db.close();
        }
        devicedm =null;
        db =null;
        Log.d(LOG_TAG, "db is close");
    }
    
    public boolean isOpen(){
    	if(db!=null){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * Returns null only when the database is closed or no row has this serial. conntype is not
     * read from its column but derived: 1 when lan_ip is non-empty, else 2 when wifi_ip is, else
     * 0, with IP, netmask, gateway, MAC and nettype left unset. update(DeviceInfo) relies on this
     * derived value.
     */
    public DeviceInfo GetDeviceInfoBySerialNum(String serialnum){
        DeviceInfo devinfo = null;
        if(db!=null) {
        	DeviceInfo tmpinfo =new DeviceInfo();
            Cursor mcursor =  db.query("devicelist",null,"serial_num=?",new String[]{serialnum},null,null,null);
            if (mcursor.moveToFirst()) {
            	tmpinfo.serial_num = serialnum;
            	tmpinfo.name=mcursor.getString(mcursor.getColumnIndex("name"));
            	tmpinfo.model=mcursor.getInt(mcursor.getColumnIndex("model"));
            	tmpinfo.vercode=mcursor.getInt(mcursor.getColumnIndex("vercode"));
            	tmpinfo.vername=mcursor.getString(mcursor.getColumnIndex("vername"));
            	tmpinfo.verdate=mcursor.getString(mcursor.getColumnIndex("verdate"));
            	String lan_ip=mcursor.getString(mcursor.getColumnIndex("lan_ip"));
            	String wifi_ip=mcursor.getString(mcursor.getColumnIndex("wifi_ip"));
            	if(TextUtils.isEmpty(lan_ip)==false || TextUtils.isEmpty(wifi_ip)==false){
            		if(TextUtils.isEmpty(lan_ip)==false){
            			tmpinfo.IP = lan_ip;
            			tmpinfo.netmask=mcursor.getString(mcursor.getColumnIndex("lan_netmask"));
            			tmpinfo.gateway=mcursor.getString(mcursor.getColumnIndex("lan_gateway"));
            			tmpinfo.MAC=mcursor.getString(mcursor.getColumnIndex("lan_mac"));
            			tmpinfo.nettype=mcursor.getInt(mcursor.getColumnIndex("lan_nettype"));
            			tmpinfo.conntype = 1;
            		}else{
            			tmpinfo.IP = wifi_ip;
            			tmpinfo.netmask=mcursor.getString(mcursor.getColumnIndex("wifi_netmask"));
            			tmpinfo.gateway=mcursor.getString(mcursor.getColumnIndex("wifi_gateway"));
            			tmpinfo.MAC=mcursor.getString(mcursor.getColumnIndex("wifi_mac"));
            			tmpinfo.nettype=mcursor.getInt(mcursor.getColumnIndex("wifi_nettype"));
            			tmpinfo.conntype = 2;
            		}
            	}
            	// a stored device is returned even when it has no network address
            	devinfo = tmpinfo;
            }
            mcursor.close();
        }
        return devinfo;
    }
    
    /**
     * Same mapping as GetDeviceInfoBySerialNum, except that a row with both addresses empty gives
     * null, so a non-null result always carries a stored LAN or Wi-Fi address.
     */
    public DeviceInfo GetCurDeviceInfoBySerialNum(String serialnum){
        DeviceInfo devinfo = null;
        if(db!=null) {
        	DeviceInfo tmpinfo =new DeviceInfo();
            Cursor mcursor =  db.query("devicelist",null,"serial_num=?",new String[]{serialnum},null,null,null);
            if (mcursor.moveToFirst()) {
            	tmpinfo.serial_num = serialnum;
            	tmpinfo.name=mcursor.getString(mcursor.getColumnIndex("name"));
            	tmpinfo.model=mcursor.getInt(mcursor.getColumnIndex("model"));
            	tmpinfo.vercode=mcursor.getInt(mcursor.getColumnIndex("vercode"));
            	tmpinfo.vername=mcursor.getString(mcursor.getColumnIndex("vername"));
            	tmpinfo.verdate=mcursor.getString(mcursor.getColumnIndex("verdate"));
            	String lan_ip=mcursor.getString(mcursor.getColumnIndex("lan_ip"));
            	String wifi_ip=mcursor.getString(mcursor.getColumnIndex("wifi_ip"));
            	if(TextUtils.isEmpty(lan_ip)==false || TextUtils.isEmpty(wifi_ip)==false){
            		if(TextUtils.isEmpty(lan_ip)==false){
            			tmpinfo.IP = lan_ip;
            			tmpinfo.netmask=mcursor.getString(mcursor.getColumnIndex("lan_netmask"));
            			tmpinfo.gateway=mcursor.getString(mcursor.getColumnIndex("lan_gateway"));
            			tmpinfo.MAC=mcursor.getString(mcursor.getColumnIndex("lan_mac"));
            			tmpinfo.nettype=mcursor.getInt(mcursor.getColumnIndex("lan_nettype"));
            			tmpinfo.conntype = 1;
            		}else{
            			tmpinfo.IP = wifi_ip;
            			tmpinfo.netmask=mcursor.getString(mcursor.getColumnIndex("wifi_netmask"));
            			tmpinfo.gateway=mcursor.getString(mcursor.getColumnIndex("wifi_gateway"));
            			tmpinfo.MAC=mcursor.getString(mcursor.getColumnIndex("wifi_mac"));
            			tmpinfo.nettype=mcursor.getInt(mcursor.getColumnIndex("wifi_nettype"));
            			tmpinfo.conntype = 2;
            		}
            		devinfo = tmpinfo;
            	}
            }
            mcursor.close();
        }
        return devinfo;
    }
    
    /**
     * Scans all rows in query order and returns the first one with a LAN or Wi-Fi address, taking
     * serial_num from the row. It returns null when no row has one or the database is closed. For
     * example, after CleanDeviceListNetworkStatus and one update for serial B, it returns B.
     */
    public DeviceInfo GetCurDeviceInfoBySerialNum(){
        DeviceInfo devinfo = null;
        if(db!=null) {
        	DeviceInfo tmpinfo =new DeviceInfo();
            Cursor mcursor =  db.query("devicelist",null,null,null,null,null,null);
            mcursor.moveToFirst();
            while(!mcursor.isAfterLast()){
            	String lan_ip=mcursor.getString(mcursor.getColumnIndex("lan_ip"));
            	String wifi_ip=mcursor.getString(mcursor.getColumnIndex("wifi_ip"));
            	if(TextUtils.isEmpty(lan_ip)== false || TextUtils.isEmpty(wifi_ip)==false){
                	tmpinfo.serial_num = mcursor.getString(mcursor.getColumnIndex("serial_num"));
                	tmpinfo.name=mcursor.getString(mcursor.getColumnIndex("name"));
                	tmpinfo.model=mcursor.getInt(mcursor.getColumnIndex("model"));
                	tmpinfo.vercode=mcursor.getInt(mcursor.getColumnIndex("vercode"));
                	tmpinfo.vername=mcursor.getString(mcursor.getColumnIndex("vername"));
                	tmpinfo.verdate=mcursor.getString(mcursor.getColumnIndex("verdate"));
                	if(TextUtils.isEmpty(lan_ip)==false){
                		tmpinfo.IP = lan_ip;
                		tmpinfo.netmask=mcursor.getString(mcursor.getColumnIndex("lan_netmask"));
                		tmpinfo.gateway=mcursor.getString(mcursor.getColumnIndex("lan_gateway"));
                		tmpinfo.MAC=mcursor.getString(mcursor.getColumnIndex("lan_mac"));
                		tmpinfo.nettype=mcursor.getInt(mcursor.getColumnIndex("lan_nettype"));
                		tmpinfo.conntype = 1;
                	}else{
                		tmpinfo.IP = wifi_ip;
                		tmpinfo.netmask=mcursor.getString(mcursor.getColumnIndex("wifi_netmask"));
                		tmpinfo.gateway=mcursor.getString(mcursor.getColumnIndex("wifi_gateway"));
                		tmpinfo.MAC=mcursor.getString(mcursor.getColumnIndex("wifi_mac"));
                		tmpinfo.nettype=mcursor.getInt(mcursor.getColumnIndex("wifi_nettype"));
                		tmpinfo.conntype = 2;
                	}
                	// Closed here because the return skips the close after the loop.
                	mcursor.close();
                	return tmpinfo;
            	}
            	
            	mcursor.moveToNext();
            }
            mcursor.close();
        }
        return devinfo;
    }
    
    /**
     * Upserts by serial number: a serial not yet stored is inserted, otherwise its row is updated
     * in place. conntype 1 writes the lan_ columns and any other value writes the wifi_ columns,
     * so one row can hold both addresses; name is never written here.
     */
    public void update(DeviceInfo devinfo){
        if(db!=null) {
        	// The derived conntype of this lookup, not the stored column, decides below whether
        	// conntype is rewritten.
        	DeviceInfo tmpDevinfo = GetDeviceInfoBySerialNum(devinfo.serial_num);
        	if(tmpDevinfo==null){
        		ContentValues cv = new ContentValues();
        		cv.put("model", devinfo.model);
        		cv.put("serial_num", devinfo.serial_num);
        		cv.put("vercode", devinfo.vercode);
        		cv.put("vername", devinfo.vername);
        		cv.put("verdate", devinfo.verdate);
        		if(devinfo.conntype==1){
        			cv.put("lan_netmask", devinfo.netmask);
        			cv.put("lan_gateway", devinfo.gateway);
        			cv.put("lan_nettype", devinfo.nettype);
        			cv.put("lan_ip", devinfo.IP);
        			cv.put("lan_mac", devinfo.MAC);
        			cv.put("conntype","1");
        		}else{
        			cv.put("wifi_netmask", devinfo.netmask);
        			cv.put("wifi_gateway", devinfo.gateway);
        			cv.put("wifi_nettype", devinfo.nettype);
        			cv.put("wifi_ip", devinfo.IP);
        			cv.put("wifi_mac", devinfo.MAC);
        			cv.put("conntype","2");
        		}
        		db.insert("devicelist","serial_num",cv);
        	}else{
        		ContentValues cv = new ContentValues();
        		cv.put("model", devinfo.model);
        		cv.put("vercode", devinfo.vercode);
        		cv.put("vername", devinfo.vername);
        		cv.put("verdate", devinfo.verdate);
        		if(devinfo.conntype==1){
        			cv.put("lan_netmask", devinfo.netmask);
        			cv.put("lan_gateway", devinfo.gateway);
        			cv.put("lan_nettype", devinfo.nettype);
        			cv.put("lan_ip", devinfo.IP);
        			cv.put("lan_mac", devinfo.MAC);
        			// Written only when the stored row has no lan_ip, that is when the lookup
        			// derived conntype 0 or 2.
        			if(tmpDevinfo.conntype!=1){
        				cv.put("conntype","1");
            		}
        		}else{
        			cv.put("wifi_netmask", devinfo.netmask);
        			cv.put("wifi_gateway", devinfo.gateway);
        			cv.put("wifi_nettype", devinfo.nettype);
        			cv.put("wifi_ip", devinfo.IP);
        			cv.put("wifi_mac", devinfo.MAC);
        			// Same rule as the LAN side: a Wi-Fi report for a device whose lan_ip is set
        			// keeps conntype "1" and only fills its wifi_ columns, so
        			// GetDeviceInfoBySerialNum still returns the LAN address.
        			if(tmpDevinfo.conntype!=1){
        				cv.put("conntype","2");
            		}
        		}
        		db.update("devicelist", cv,"serial_num = ?",new String[]{devinfo.serial_num});
        	}
        }
	}
}
