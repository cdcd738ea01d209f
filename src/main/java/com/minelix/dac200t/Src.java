/*
 * Converts sample rates between the SRC enum, a numeric index, text from the device and a
 * one-character id. The numeric index from toID follows declaration order, so SRC_44_1 is 0 and
 * NONE is 15. tocmd reads either a keyword (bypass or a DSD rate) or a number in kHz, and picks
 * the highest listed PCM rate not above it. toSrcID gives a shorter code that several values
 * share.
 */
package com.minelix.dac200t;

import android.text.TextUtils;

public class Src {
	public static enum SRC {
		SRC_44_1,
		SRC_48,
		SRC_88_2,
		SRC_96,
		SRC_176_4,
		SRC_192,
		SRC_352_8,
		SRC_384,
		SRC_705_6,
		SRC_768,
		SRC_DSD64,
		SRC_DSD128,
		SRC_DSD256,
		SRC_DSD512,
		SRC_bypass,
		NONE;
	
		/**
		 * Index equals the constant's position in the enum, e.g. SRC_192 gives 5 and SRC_bypass
		 * gives 14; reordering the constants above would not change these hard-coded numbers.
		 */
		public static int toID(SRC src) {
			int ret = 15;
			switch(src) {
			case SRC_44_1:
				ret = 0;
				break;
			case SRC_48:
				ret = 1;
				break;
			case SRC_88_2:
				ret = 2;
				break;
			case SRC_96:
				ret = 3;
				break;
			case SRC_176_4:
				ret = 4;
				break;
			case SRC_192:
				ret = 5;
				break;
			case SRC_352_8:
				ret = 6;
				break;
			case SRC_384:
				ret = 7;
				break;
			case SRC_705_6:
				ret = 8;
				break;
			case SRC_768:
				ret = 9;
				break;
			case SRC_DSD64:
				ret = 10;
				break;
			case SRC_DSD128:
				ret = 11;
				break;
			case SRC_DSD256:
				ret = 12;
				break;
			case SRC_DSD512:
				ret = 13;
				break;
			case SRC_bypass:
				ret = 14;
				break;
			default:
				ret = 15;
			}
			return ret;
		}

		/**
		 * Null or empty text gives NONE, as does text that is neither a keyword nor a float.
		 */
		public static SRC tocmd(String cmd) {
			SRC ret = SRC.NONE;
			if (TextUtils.isEmpty(cmd)) {
				ret = SRC.NONE;
			} else if (cmd.equals("bypass") || cmd.equals("BYPASS")) {
				ret = SRC.SRC_bypass;
			} else if (cmd.equals("DSD64")) {
				ret = SRC.SRC_DSD64;
			} else if (cmd.equals("DSD128")) {
				ret = SRC.SRC_DSD128;
			} else if (cmd.equals("DSD256")) {
				ret = SRC.SRC_DSD256;
			} else if (cmd.equals("DSD512")) {
				ret = SRC.SRC_DSD512;
			} else {
				float srcfloat = 0;
				try {
					srcfloat = Float.valueOf(cmd);
				} catch (Exception e) {
					return SRC.NONE;
				}
				// Each branch rounds down to the nearest listed rate: "44.1" gives SRC_44_1, "100"
				// gives SRC_96, and zero or negative values also give SRC_44_1.
				if (srcfloat < 48) {
					ret = SRC.SRC_44_1;
				} else if (srcfloat < 88.2f ) {
					ret = SRC.SRC_48;
				} else if (srcfloat < 96 ) {
					ret = SRC.SRC_88_2;
				} else if (srcfloat < 176.4f ) {
					ret = SRC.SRC_96;
				} else if (srcfloat < 192 ) {
					ret = SRC.SRC_176_4;
				} else if (srcfloat < 352.8f ) {
					ret = SRC.SRC_192;
				} else if (srcfloat < 384 ) {
					ret = SRC.SRC_352_8;
				} else if (srcfloat < 705.6f ) {
					ret = SRC.SRC_384;
				}  else if (srcfloat < 768 ) {
					ret = SRC.SRC_705_6;
				}  else if (srcfloat < 1024 ) {
					ret = SRC.SRC_768;
				}    			
			}
			return ret;
		}
	
		/**
		 * Gives a one-character id, one per rate up to DSD256; "0" covers the rest.
		 */
		public static String toSrcID(SRC src)
		{
			String ret = "0";
			switch(src) {
			case SRC_44_1:
				ret = "1";
				break;
			case SRC_48:
				ret = "2";
				break;
			case SRC_88_2:
				ret = "3";
				break;
			case SRC_96:
				ret = "4";
				break;
			case SRC_176_4:
				ret = "5";
				break;
			case SRC_192:
				ret = "6";
				break;
			case SRC_352_8:
				ret = "7";
				break;
			case SRC_384:
				ret = "8";
				break;
			case SRC_705_6:
				ret = "9";
				break;
			case SRC_768:
				ret = "A";
				break;
			case SRC_DSD64:
				ret = "B";
				break;
			case SRC_DSD128:
				ret = "C";
				break;
			case SRC_DSD256:
				ret = "D";
				break;
			// DSD512, bypass and NONE all map to "0", so this id cannot be turned back into a
			// single enum value.
			case SRC_DSD512:
				ret = "0";
				break;
			case SRC_bypass:
				ret = "0";
				break;
			default:
				ret = "0";
			}
			return ret;
		}
	}
}
