/*
 * Adds four text fields to WaterBean, among them a control water level and a percentage, all
 * stored as strings.
 */
package net.caltador.smartwater.bean;

public class ResWaterBean extends WaterBean{
	private String stkr;
	private String kzsw;//控制水位
	private String stsw;
	private String ratio;//百分比
	
	

	public String getStsw() {
		return stsw;
	}

	public void setStsw(String stsw) {
		this.stsw = stsw;
	}

	public String getKzsw() {
		return kzsw;
	}

	public void setKzsw(String kzsw) {
		this.kzsw = kzsw;
	}

	/**
	 * ratio is text, so any percent sign or rounding comes from whoever sets it.
	 */
	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public String getStkr() {
		return stkr;
	}

	public void setStkr(String stkr) {
		this.stkr = stkr;
	}
	
}
