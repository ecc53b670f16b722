package com.lenovo.printworks.netbase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form parameters of a FormPostRequest, sent url-encoded in UTF-8 in the order they were put.
 */
public class RequestParams {

	private List<NameValuePair> mParams = new ArrayList<NameValuePair>();

	public void put(String key, String value) {
		mParams.add(new BasicNameValuePair(key, value));
	}

	/**
	 * Returns null if the form can't be encoded, which FormPostRequest reports as an empty entity.
	 */
	public HttpEntity getEntity() {
		try {
			return new UrlEncodedFormEntity(mParams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
