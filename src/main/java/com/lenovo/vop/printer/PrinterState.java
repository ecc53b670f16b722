package com.lenovo.vop.printer;

import android.graphics.Color;

import com.lenovo.vop.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Status snapshot. code and color are fixed, while state and msg may be changed after
 * construction.
 */
public class PrinterState implements Serializable {

	private static final long serialVersionUID = -2439283407791480711L;

	public final int code;
	public State state;
	public String msg;
	public final StateColor color;

	/**
	 * READY, SLEEP, BUSY and ERROR use distinct powers of two. OFFLINE is 0 and UNKOWN is -1.
	 */
	public static enum State {
		UNKOWN(-1), OFFLINE(0), READY(1), SLEEP(2), BUSY(4), ERROR(8);
		private int value;

		private State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * ARGB ints parsed once when the class loads.
	 */
	public static enum StateColor {
		BLACK(Color.parseColor("#313131")), ORANGE(Color.parseColor("#ffc039")), RED(
				Color.parseColor("#ff0000"));
		private int value;

		private StateColor(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public PrinterState(int code, State state, String msg, StateColor color) {
		this.code = code;
		this.state = state;
		this.msg = msg;
		this.color = color;
	}

	/**
	 * Returns null for codes with no animation. The lists are shared between codes, so changing
	 * one changes them all.
	 */
	public static List<Integer> getGifResByState(int state) {
		return gifResIdMap.get(state);
	}

	/**
	 * Raw printer status codes. The same numbers key sPrinterStateList and gifResIdMap.
	 */
	public interface Code {

		/** Printer is in ready state. */
		int	READY			= 0x0000;

		/** Printer is in sleep state. */
		int	SLEEP			= 0x0002;

		int	PRINT_DOUBLE	= 0x0085;
		// service panel errors
		/** Motor Long Rotation Amendment error . */
		int	ERROR_ACTION		= 0x00D3;

		/** Motor Short Rotation Amendment error . */
		int	ERROR_MOTOR			= 0x00D4;

		/** Fan motor error . */
		int	ERROR_FANMOTOR		= 0x00D5;

		/** FM temperature error . */
		int	ERROR_MISTOR		= 0x00D6;

		/** Reload Amendment error . */
		int	ERROR_RELOAD		= 0x00D7;

		/** Inner Soft error . */
		int	ERROR_SOFT			= 0x00D8;

		/** Inner hard error . */
		int	ERROR_HARD			= 0x00D9;

		/** Heater system error . */
		int	ERROR_HEATER		= 0x00DA;

		/** Paper Jam error . */
		int	ERROR_JAM			= 0x00DB;

		/** Paper low after reloading error . */
		int	ERROR_LOW_RELOAD	= 0x00DC;

		/** Motor+FM error . */
		int	ERROR_MOTOR_MISTOR	= 0x00DD;

		/** EEPROM error . */
		int	ERROR_EEPROM		= 0x00DE;

		/** CTL_PRREQ_N error . */
		int	ERROR_CTL_PRREQ_N	= 0x00DF;

		/** ON TIMEOUT error . */
		int	ERROR_ON_TIMEOUT		= 0x00CD;

		/** OFF TIMEOUT error . */
		int	ERROR_OFF_TIMEOUT		= 0x00CE;

		/** Lock error . */
		int	ERROR_LOCK			= 0x00CF;

		/** Bemmsignal error . */
		int	ERROR_BEAM			= 0x00D1;

		/** 激光扫描单元错误. */
		int	ERROR_LEAK			= 0x00D2;

		/** ScanMotor error */
		int	ERROR_SCAN_MOTOR				= 0x00E5;
		/** 初始化错误. */
		int	JAM_INITIALIZE		= 0x00BC;

		/** 卡纸 . */
		int	JAM_NOFEED			= 0x00BD;

		int	JAM_REGISTE			= 0x00BE;

		int	JAM_NOT_REACH		= 0x00BF;

		/** Stay On error . */
		int	JAM_STAY_ON			= 0x00C0;

		/** COPY Scanninng. */
		int	COPY_SCANNING		= 0x0060;

		/** COPY PLACE_NEXT_PAGE. */
		int	COPY_PLACE_NEXT_PAGE= 0x0061;

		/** COPY PRINTING. */
		int	COPY_PRINTING		= 0x0062;

		/** COPY CANCELING. */
		int	COPY_CANCELING		= 0x0063;

		/** error configure file error. */
		
		int ERROR_CONFIG_FAIL = 0x00E8;
		/**DamEffect**/
		int ERROR_DAM = 0x00EF;
	}

	static Map<Integer, List<Integer>> gifResIdMap = new HashMap<Integer, List<Integer>>();
	static {
		List<Integer> gifRes = new ArrayList<Integer>();
		gifRes.add(R.raw.jam_pager_full_1);
		gifRes.add(R.raw.jam_pager_full_2);
		gifRes.add(R.raw.jam_pager_full_3);
		// JAM_INITIALIZE, JAM_REGISTE and JAM_NOT_REACH map to this one list instance.
		gifResIdMap.put(Code.JAM_INITIALIZE, gifRes);
		gifResIdMap.put(Code.JAM_REGISTE, gifRes);
		gifResIdMap.put(Code.JAM_NOT_REACH, gifRes);

		gifRes = new ArrayList<Integer>();
		gifRes.add(R.raw.jam_pager_empty_1);
		gifRes.add(R.raw.jam_pager_empty_2);
		gifResIdMap.put(Code.JAM_NOFEED, gifRes);

		gifRes = new ArrayList<Integer>();
		gifRes.add(R.raw.jam_pager_backend_1);
		gifRes.add(R.raw.jam_pager_backend_2);
		gifRes.add(R.raw.jam_pager_backend_3);
		gifResIdMap.put(Code.JAM_STAY_ON, gifRes);
	}
	
	/**
	 * parase printer state string into PrinterState
	 * */
	
	public static PrinterState getPrinterStateByString(String state){
		// Defaults are code -1, UNKOWN, an empty message and BLACK. Matching is case-sensitive, so
		// an unmatched string stays UNKOWN. Only state is changed, and code stays -1.
		PrinterState retPrinterState = new PrinterState(-1,State.UNKOWN,"",StateColor.BLACK);
		if(state == null)
			return retPrinterState;
		if(state.equals("Sleep")){
			retPrinterState.state = State.SLEEP;
		}else if(state.equals("Offline")){
			retPrinterState.state = State.OFFLINE;
		}else if(state.equals("Busy")){
			retPrinterState.state = State.BUSY;
		}else if(state.equals("Ready")){
			retPrinterState.state = State.READY;
		}else if(state.equals("Error")){
			retPrinterState.state = State.ERROR;
		}
		return retPrinterState;
	}
}
