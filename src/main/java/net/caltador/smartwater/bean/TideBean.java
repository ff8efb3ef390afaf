/*
 * Read-only tide-station holder adding tide and warning tide levels to WaterBean.
 */
package net.caltador.smartwater.bean;

/**
 * “潮位”对象
 */
public class TideBean extends WaterBean {
	private String sw85;//潮位
	private String swws;//警戒潮位

	public String getSw85() {
		return sw85;
	}

	public String getSwws() {
		return swws;
	}
}
