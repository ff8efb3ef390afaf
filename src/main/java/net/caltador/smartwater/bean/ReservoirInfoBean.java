/*
 * Holds a reservoir station summary: name, a count, number of open gates, discharge, rainfall and
 * water level. It implements Serializable directly rather than extending EngineeringBean, so it
 * carries no coordinates or city.
 */
package net.caltador.smartwater.bean;

import java.io.Serializable;

/**
 *水库信息bean类
 *
 */
public class ReservoirInfoBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String STNM;//站名 @
	private int count;//数量 @
	/**
	 * The fields keep their capitalised names while the setters take lower-case parameters such as
	 * gateopencnt, assigned through this.
	 */
	private int Gateopencnt;//开闸数 @
	private double GateLL;//下泄流量 @
	private double P;//降雨量 @
	private double Z;//水位 @
	
	public String getSTNM() {
		return STNM;
	}
	public void setSTNM(String sTNM) {
		this.STNM = sTNM;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getGateopencnt() {
		return Gateopencnt;
	}
	public void setGateopencnt(int gateopencnt) {
		this.Gateopencnt = gateopencnt;
	}
	public double getGateLL() {
		return GateLL;
	}
	public void setGateLL(double gateLL) {
		this.GateLL = gateLL;
	}
	public double getP() {
		return P;
	}
	public void setP(double p) {
		this.P = p;
	}
	public double getZ() {
		return Z;
	}
	public void setZ(double z) {
		this.Z = z;
	}
	
	
}
