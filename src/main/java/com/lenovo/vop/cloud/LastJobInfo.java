/*
 * Serializable holder of a job id, a QR code string and the base URL that getLastJobInfo uses to
 * query job status.
 */
package com.lenovo.vop.cloud;

import java.io.Serializable;

public class LastJobInfo implements Serializable {
	private static final long serialVersionUID = 374925785023L;
	public String jobid;
	public String qrcode;
	public String baseUrl;

	public LastJobInfo(String jobid, String qrcode, String baseUrl) {
		this.jobid = jobid;
		this.qrcode = qrcode;
		this.baseUrl = baseUrl;
	}
}
