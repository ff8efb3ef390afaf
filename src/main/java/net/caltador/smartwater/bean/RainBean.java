/*
 * Holds a station name and five float rainfall values, among them sum3 and sum7, adding them to
 * WaterBean.
 */
package net.caltador.smartwater.bean;

/**
 * “雨量”对象
 * 
 */
public class RainBean extends WaterBean {

	private String name;
	/**
	 * The fields are primitive floats but the accessors use Float: getters box the value, and
	 * passing null to a setter throws NullPointerException on unboxing.
	 */
	private float todayRain;
	private float yestodayRain;
	private float byestodayRain;
	private float sum3;
	private float sum7;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Float getTodayRain() {
		return todayRain;
	}

	public void setTodayRain(Float todayRain) {
		this.todayRain = todayRain;
	}

	public Float getYestodayRain() {
		return yestodayRain;
	}

	public void setYestodayRain(Float yestodayRain) {
		this.yestodayRain = yestodayRain;
	}

	public Float getByestodayRain() {
		return byestodayRain;
	}

	public void setByestodayRain(Float byestodayRain) {
		this.byestodayRain = byestodayRain;
	}

	public Float getSum3() {
		return sum3;
	}

	public void setSum3(Float rate3) {
		this.sum3 = rate3;
	}

	public Float getSum7() {
		return sum7;
	}

	public void setSum7(Float rate7) {
		this.sum7 = rate7;
	}
}
