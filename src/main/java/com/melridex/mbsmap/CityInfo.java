/*
 * Holds one city's code, name, latitude and longitude as strings, plus a zoom value; createDefault
 * returns an instance filled with fixed values.
 */
package com.melridex.mbsmap;

/**
 * 城市信息
 */
public final class CityInfo
{
	public String	cityCode		= null;
	public String	cityName			= null;
	public String	latitude	= null;
	public String	longitude	= null;
	public float	zoom		= 0.0f;

	public CityInfo()
	{
		cityCode = null;
		cityName = null;
		latitude = null;
		longitude = null;
		zoom = 0.0f;
	}
	
	/**
	 * zoom is left at the constructor's 0.0f.
	 */
	public static CityInfo createDefault()
	{
		CityInfo cityInfo = new CityInfo();
		cityInfo.cityCode = "010";
		cityInfo.cityName = "北京";
		cityInfo.latitude = "39.9737";
		cityInfo.longitude = "116.3588";
		return cityInfo;
	}
}
