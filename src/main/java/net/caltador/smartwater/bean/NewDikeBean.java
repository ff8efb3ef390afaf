/*
 * Plain serializable holder of a dike's attributes and its polyline, with a getter and setter per
 * field and no logic. Being Serializable lets it travel as an Intent extra.
 */
package net.caltador.smartwater.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 地图上的堤防线：属性与折线点（每点为 [经度, 纬度]）
 */
public class NewDikeBean implements Serializable {
	private String name;
	private String code;
	private String type;
	private String grade;
	private int floodControl;
	private int length;
	/**
	 * The list is stored and returned as given, without copying, so the caller and the bean share
	 * it.
	 */
	private List<double[]> locationList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public int getFloodControl() {
		return floodControl;
	}

	public void setFloodControl(int floodControl) {
		this.floodControl = floodControl;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public List<double[]> getLocationList() {
		return locationList;
	}

	public void setLocationList(List<double[]> locationList) {
		this.locationList = locationList;
	}
}
