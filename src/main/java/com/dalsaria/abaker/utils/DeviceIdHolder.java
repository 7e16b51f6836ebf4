package com.dalsaria.abaker.utils;

/**
 * The account id GindActivity finds at start, sent to the server as the device's uuid.
 */
public class DeviceIdHolder
{
	private static String deviceId;

	public static String getDeviceId()
	{
		return deviceId;
	}

	public static void setDeviceId(String id)
	{
		deviceId = id;
	}
}
