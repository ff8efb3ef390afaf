/*
 * Read-only river-station holder that adds level, warning level, river name and a control flag to
 * WaterBean's station fields; nothing in the class sets them.
 */
package net.caltador.smartwater.bean;

/**
 * “河道水情”对象
 */
public class RiverWaterBean extends WaterBean {
	private String sw85;//水位
	private String swws;//警戒水位
	private String river;
	private boolean rcontrol;//控制站

	public String getSw85() {
		return sw85;
	}

	public String getSwws() {
		return swws;
	}

	public String getRiver() {
		return river;
	}

	public boolean isrcontrol() {
		return rcontrol;
	}
}
