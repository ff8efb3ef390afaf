/*
 * Holds one flow reading for a station: name and code as text; water level, flow and two
 * cross-section values as doubles; and the time as a string. It is Serializable, and its accessors
 * pass values through unchanged.
 */
package net.caltador.smartwater.bean;

import java.io.Serializable;

/**
 * “流量”对象
 * 
 */
public class FlowBean implements Serializable {

	private String STNM; // 站名
	private String STCD; // 测站编码

	private double z; // 水位
	private double q; // 流量
	private double xsa; // 大断面流量 @
	private double xsavv; // 断面数据 @
	/**
	 * The time stays an unparsed string, and no format is checked here.
	 */
	private String tm; // 时间

	public double getXsa() {
		return xsa;
	}

	public void setXsa(double xsa) {
		this.xsa = xsa;
	}

	public String getSTNM() {
		return STNM;
	}

	public void setSTNM(String sTNM) {
		this.STNM = sTNM;
	}

	public String getSTCD() {
		return STCD;
	}

	public void setSTCD(String sTCD) {
		this.STCD = sTCD;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public double getQ() {
		return q;
	}

	public void setQ(double q) {
		this.q = q;
	}

	public double getXsavv() {
		return xsavv;
	}

	public void setXsavv(double xsavv) {
		this.xsavv = xsavv;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

}
