/*
 * Holds the device's last reported state, one field per setting, filled from text values through
 * the Set methods. Each setter leaves its field unchanged when given empty text. Integer setters
 * also skip text that fails to parse, because string2Int returns -1 and they ignore -1; SetVol
 * does the same with 65535 from string2Float. SetPower is the exception and stores -1 itself.
 */
package com.minelix.dac200t;

import android.text.TextUtils;

public class Status {
	public int power = 0x03;
	public int source;
	public int volset;
	public boolean mute;
	public boolean tube;
	public int src;
	public int clock;
	public String sclock;
	public float vol;
	public int cinema;
	public int brightness;
	public int ir_control;
	public String oclock;
	public int bt;
	
	/**
	 * True only for the exact text "1"; "0", "true" or "01" give false, and a null argument throws
	 * inside compareTo and is caught as false.
	 */
	private boolean string2Bool(String str) {
		boolean ret = false;
		try {
			ret = "1".compareTo(str) == 0;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns -1 on failure, so a real value of "-1" looks like a parse failure and the setters
	 * drop it.
	 */
	public static int string2Int(String str) {
		int ret = -1;
		try {
			ret = Integer.valueOf(str);
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * Returns 65535 on failure, so SetVol also ignores a reported volume of exactly 65535.
	 */
	public static float string2Float(String str) {
		float ret = 65535;
		try {
			ret = Float.valueOf(str);
		} catch (Exception e) {
			ret = 65535;
		}
		return ret;
	}

	public void SetPower(String value) {
		if (!TextUtils.isEmpty(value)) {
			// Unlike the other integer setters, no -1 check: text that fails to parse sets power
			// to -1.
			power = string2Int(value);
		}
	}

	public void SetSource(String value) {
		if (!TextUtils.isEmpty(value)) {
			int tmp = string2Int(value);
			if (tmp != -1) {
				this.source = tmp;
			}
		}
	}

	public void SetMute(String value) {
		if (!TextUtils.isEmpty(value)) {
			// Any non-empty text other than "1" clears mute.
			mute = string2Bool(value);
		}
	}

	public void SetTube(String value) {
		if (!TextUtils.isEmpty(value)) {
			tube = string2Bool(value);
		}
	}

	public void SetSrc(String value) {
		if (!TextUtils.isEmpty(value)) {
			int tmp = string2Int(value);
			if (tmp != -1) {
				this.src = tmp;
			}
		}
	}

	public void SetClockin(String value) {
		if (!TextUtils.isEmpty(value)) {
			int tmp = string2Int(value);
			if (tmp != -1) {
				this.clock = tmp;
			}
		}
	}

	public void SetCinema(String value) {
		if (!TextUtils.isEmpty(value)) {
			int tmp = string2Int(value);
			if (tmp != -1) {
				this.cinema = tmp;
			}
		}
	}

	public void SetBrightness(String value) {
		if (!TextUtils.isEmpty(value)) {
			int tmp = string2Int(value);
			if (tmp != -1) {
				this.brightness = tmp;
			}
		}
	}

	public void SetSclock(String value) {
		if (!TextUtils.isEmpty(value)) {
			this.sclock = value;
		}
	}

	public void SetVol(String value) {
		if (!TextUtils.isEmpty(value)) {
			float tmp = string2Float(value);
			if (tmp != 65535) {
				this.vol = tmp;
			}
		}
	}
	
	/**
	 * No empty check here, but null or empty text fails to parse, gives -1, and is skipped the
	 * same way.
	 */
	public void SetVolset(String value) {
			int tmp = string2Int(value);
			if (tmp != -1) {
				this.volset = tmp;
			}
	}

	public void SetIRcontrol(String value) {
		if (!TextUtils.isEmpty(value)) {
			int tmp = string2Int(value);
			if (tmp != -1) {
				this.ir_control = tmp;
			}
		}
	}

	public void SetOclock(String value) {
		if (!TextUtils.isEmpty(value)) {
			this.oclock = value;
		}
	}

	public void SetBT(String value) {
		if (!TextUtils.isEmpty(value)) {
			int tmp = string2Int(value);
			if (tmp != -1) {
				this.bt = tmp;
			}
		}
	}
}
