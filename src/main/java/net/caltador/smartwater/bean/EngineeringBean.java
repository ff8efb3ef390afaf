/*
 * Base record for the project beans, holding a project name, longitude, latitude and city as
 * strings; it is Serializable, so subclasses inherit that.
 */
package net.caltador.smartwater.bean;

import java.io.Serializable;

public class EngineeringBean implements Serializable {

	private String ennm;//工程名称
	/**
	 * Coordinates are text, so any numeric use needs parsing outside this class.
	 */
	private String lgtd;// 经度
	private String latd;// 纬度
	private String city;//市

	public String getEnnm() {
		return ennm;
	}

	public void setEnnm(String ennm) {
		this.ennm = ennm;
	}

	public String getLatd() {
		return latd;
	}

	public void setLatd(String latd) {
		this.latd = latd;
	}

	public String getLgtd() {
		return lgtd;
	}

	public void setLgtd(String lgtd) {
		this.lgtd = lgtd;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	

}
