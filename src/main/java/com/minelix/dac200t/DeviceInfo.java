/*
 * Holds one device's identity, firmware and network details, filled field by field or by get,
 * which parses a space-separated reply made of KEY#value tokens.
 */
package com.minelix.dac200t;

public class DeviceInfo{
	public String serial_num;
	public int model;
	public int vercode;
	public String vername;
	public String verdate;
	public int port;
	public int nettype;
	public String IP;
	public String MAC;
	public String gateway;
	public String netmask;
	public String name;
	public int conntype;
	/**
	 * Sets IP, then reads each token by its prefix; a field with no matching token keeps its
	 * previous value, and an empty data string sets only IP. For a token without '#', indexOf
	 * gives -1 and substring(0) keeps the whole token, so a bare "SNX" stores serial_num "SNX".
	 */
	public void get(String IP,String data){
		this.IP = IP;
		//查找设备型号信息
	    if(data.length()>0){
	    	String[] splitstr= data.split(" ");
	        for(String str:splitstr){
			   	// For example, "DAC200ts#WIFI" gives model 1 and conntype 2, and "TL300d#LAN"
			   	// gives model 2 and conntype 1; a model token with no '#' changes neither field.
			   	if(str.startsWith("DAC")||str.startsWith("TL")||str.startsWith("SI")){
					// index is taken from the token and applied to the token
					int index=str.indexOf("#");
					if(index>=0){
				    	String name =str.substring(0, index);
						if(name.compareTo("DAC200ts")==0){
							this.model = 1;
						}else if(name.compareTo("TL300d")==0){
							this.model = 2;
						}else if(name.compareTo("SI300.2d")==0){
							this.model = 3;
						}else{
							this.model = 0;
						}
						String namestr =str.substring(index+1, str.length());
						if(namestr.compareTo("WIFI")==0){
							this.conntype = 2;
						}else{
							this.conntype = 1;
						}
					}
	            }else if(str.startsWith("SN")){
			    	int index = str.indexOf("#");
			    	if(0==index){
			
			    	}else{
				    	this.serial_num = str.substring(index+1,str.length());
			    	}
			    	
	            }else if(str.startsWith("PORT")){
			    	int index = str.indexOf("#");
			    	if(0==index){
			    	}else{
			    		try{
			    			// A value that is not a whole number, such as "PORT#abc", makes
			    			// valueOf throw, so port becomes 0.
			    			this.port = Integer.valueOf(str.substring(index+1,str.length())).intValue();
			    		}catch(Exception e){
			    			this.port =0;
			    		}
			    	}
	            }else if(str.startsWith("NETTYPE")){
			    	int index = str.indexOf("#");
			    	if(0==index){
			    	}else{
			    		try{
			    			this.nettype = Integer.valueOf(str.substring(index+1,str.length())).intValue();
			    		}catch(Exception e){
			    			this.nettype = 0;
			    		}
			    	}
	            }else if(str.startsWith("MAC")){
			    	int index = str.indexOf("#");
			    	if(0==index){
			    	}else{
			    		this.MAC = str.substring(index+1,str.length());
			    	}
	            }else if(str.startsWith("GATEWAY")){
			    	int index = str.indexOf("#");
			    	if(0==index){
			    	}else{
			    		this.gateway = str.substring(index+1,str.length());
			    	}
	            }else if(str.startsWith("NETMASK")){
			    	int index = str.indexOf("#");
			    	if(0==index){
			    	}else{
			    		this.netmask = str.substring(index+1,str.length());
			    	}
	            }else if(str.startsWith("VERNAME")){
			    	int index = str.indexOf("#");
			    	if(0==index){
			    	}else{
			    		this.vername = str.substring(index+1,str.length());
			    	}
	            }else if(str.startsWith("VERDATE")){
			    	int index = str.indexOf("#");
			    	if(0==index){
			    	}else{
			    		this.verdate = str.substring(index+1,str.length());
			    	}
	            }else if(str.startsWith("VERCODE")){
			    	int index = str.indexOf("#");
			    	if(0==index){
			    	}else{
			    		try{
			    			String verstr= str.substring(index+1,str.length());
				    		char[] versionarray = verstr.toCharArray();
			    			// Only the first character's UTF-16 code is kept, so "VERCODE#3" gives
			    			// 51 and "VERCODE#12" gives 49; an empty value throws on index 0 and
			    			// sets 0.
			    			this.vercode =  versionarray[0];
			    		}catch(Exception e){
			    			this.vercode = '\0';
			    		}
			    	}
	            }
	        }
	    }
	}
}
