/*
 * Integer status codes for a job's result; Count is the number of codes.
 */
package com.calterex.IPSPreview;

class IPSProcessStatus
{
	static final int Success = 0;
	static final int InputFileFormatSyntaxError = 1;
	static final int IPSMemoryError = 2;
	static final int CancelComplete = 3;
	static final int Count = 4; // total number of values
}
