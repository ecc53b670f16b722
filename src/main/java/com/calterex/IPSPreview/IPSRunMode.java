/*
 * Integer run-mode constants and one static current value. set and get on any instance read and
 * write that same value, so every holder shares one mode.
 */
package com.calterex.IPSPreview;

public class IPSRunMode
{
	protected static int value;
	public static final int Ready = 0;
	public static final int Running = 1;
	public static final int Complete = 2;
	public static final int DoScanComplete = 3;
	public static final int JobCancelComplete = 4;
	public static final int ErrorOut = 5;
	public static final int IncompatibleInputOutputConfiguration = 6;
	public static final int Count = 7;

	public void set(int runmode)
	{
		IPSRunMode.value = runmode;
	}

	public int get()
	{
		return IPSRunMode.value;
	}
}
