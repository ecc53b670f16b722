package com.welberel.sdk.utils;

/**
 * Receives a location fix: longitude first, then latitude.
 */
public interface ICallBack {

	public void lonAndLat(double longitude, double latitude);
}
