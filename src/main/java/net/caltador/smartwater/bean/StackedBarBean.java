/*
 * Immutable value for one bar of a stacked chart: the x label and two counts, fixed at
 * construction and read back through getters.
 */
package net.caltador.smartwater.bean;

/**
 * 堆叠柱：一类测站的总数与超警个数
 */
public class StackedBarBean {
	private final String xval;
	private final int normalnum;
	private final int guardnum;

	public StackedBarBean(String xval, int normalnum, int guardnum) {
		this.xval = xval;
		this.normalnum = normalnum;
		this.guardnum = guardnum;
	}

	public String getXval() {
		return xval;
	}

	public int getNormalnum() {
		return normalnum;
	}

	public int getGuardnum() {
		return guardnum;
	}
}
