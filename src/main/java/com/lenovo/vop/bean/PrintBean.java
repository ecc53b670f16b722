/*
 * Describes one printer: address, emulator, display names, cloud flag, state, toner level, cloud
 * base URL and model. It is Serializable, and Parcelable through writeToParcel and the Parcel
 * constructor, which must keep the same field order. A Parcel carries only the IP, emulator, both
 * names, toner level and state. After unparceling, isCloud is false and cloudBaseUrl and makeModel
 * are null.
 */
package com.lenovo.vop.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.vop.printer.PrinterState;

import java.io.Serializable;

public class PrintBean implements Parcelable, Serializable {
	private static final long serialVersionUID = -3573036030479838811L;
	private String printIp;
	private int printEmulator;
	private String printName;
	private String printNameNoIp;
	private boolean isCloud;
	private PrinterState state;
	private int tonerLevle;
	private String cloudBaseUrl;
	private String makeModel;

	public String getPrintNameNoIp() {
        return printNameNoIp;
    }

    public void setPrintNameNoIp(String printNameNoIp) {
        this.printNameNoIp = printNameNoIp;
    }

    public PrintBean() {
    }

	/**
	 * Each field is assigned from its argument with no checks, so null strings and a null state
	 * pass through.
	 */
	public PrintBean(boolean isCloud, String ip, int emulator, String name,String nameNoIp,
					 String makeModel, PrinterState state, int tonerLevel, String baseUrl) {
		this.isCloud = isCloud;
		this.printIp = ip;
		this.printEmulator = emulator;
		this.printName = name;
		this.printNameNoIp = nameNoIp;
		this.makeModel = makeModel;
		this.isCloud = isCloud;
		this.state = state;
		this.tonerLevle = tonerLevel;
		this.cloudBaseUrl = baseUrl;
	}

	public String getPrintIp() {
		return printIp;
	}

	public void setPrintIp(String printIp) {
		this.printIp = printIp;
	}

	public int getPrintEmulator() {
		return printEmulator;
	}

	public void setPrintEmulator(int printEmulator) {
		this.printEmulator = printEmulator;
	}

	public boolean getIsCloud() {
		return isCloud;
	}

	public void setIsCloud(boolean isCloud) {
		this.isCloud = isCloud;
	}

	public String getCloudBaseUrl() {
		return cloudBaseUrl;
	}

	public void setCloudBaseUrl(String cloudBaseUrl) {
		this.cloudBaseUrl = cloudBaseUrl;
	}

	public String getPrintName() {
		return printName;
	}

	public void setPrintName(String printName) {
		this.printName = printName;
	}

	public PrinterState getState() {
		return state;
	}

	public void setState(PrinterState state) {
		this.state = state;
	}

	public int getTonerLevle() {
		return tonerLevle;
	}

	public void setTonerLevle(int tonerLevle) {
		this.tonerLevle = tonerLevle;
	}

	public String getMakeModel() {
		return makeModel;
	}

	public void setMakeModel(String makeModel) {
		this.makeModel = makeModel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the read order in the Parcel constructor. A new field must be
	 * written and read at the same position in both.
	 */
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(printIp);
		dest.writeInt(printEmulator);
		dest.writeString(printName);
		dest.writeString(printNameNoIp);
		dest.writeInt(tonerLevle);
		// The state travels as a Java-serialized object, so PrinterState must stay Serializable.
		dest.writeSerializable(state);
	}

	/**
	 * Reads the fields in the exact order writeToParcel wrote them.
	 */
	public PrintBean(Parcel in) {
		printIp = in.readString();
		printEmulator = in.readInt();
		printName = in.readString();
		printNameNoIp = in.readString();
		tonerLevle = in.readInt();
		state = (PrinterState)in.readSerializable();
	}

	/**
	 * Android uses this to rebuild PrintBean objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<PrintBean> CREATOR = new Parcelable.Creator<PrintBean>() {

		public PrintBean createFromParcel(Parcel source) {
			return new PrintBean(source);
		}

		public PrintBean[] newArray(int size) {
			return new PrintBean[size];
		}
	};
}
