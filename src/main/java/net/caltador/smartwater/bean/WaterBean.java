/*
 * Serializable base of the station holders: code, name, gcmc and coordinates, readable through
 * getters only, with subclasses adding their own readings.
 */
package net.caltador.smartwater.bean;

import java.io.Serializable;

/**
 * 测站基类：河道、潮位、水库与雨量站共有的字段
 */
public class WaterBean implements Serializable {
	private String stcd;
	private String stnm;
	private String gcmc;
	private double latitude;
	private double longitude;

	public String getStcd() {
		return stcd;
	}

	public String getStnm() {
		return stnm;
	}

	public String getGcmc() {
		return gcmc;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
