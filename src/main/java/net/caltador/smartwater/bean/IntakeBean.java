/*
 * Holds one water intake project on top of the EngineeringBean fields. The intake unit, location
 * and water-use description are text; design flow, peak year, irrigated area and served population
 * are numbers. The accessors pass values through unchanged.
 */
package net.caltador.smartwater.bean;

public class IntakeBean extends EngineeringBean {
	private String gcmc;//站名
	private String instnm;//取水单位
	private String town;//所在乡镇
	private String wsnmcd;//水利分区
	private String wstp;//取水类型
	private String main_tw_use;//主要用水
	private String tw_place;//取水地点
	private double twq;//设计引水流量(m3/s)
	/**
	 * The year is stored as a double, so it prints with a decimal part, such as 2010.0, unless it
	 * is formatted.
	 */
	private double max_tw_year;//最大取水年份
	private double irrarea;//灌溉面积（万亩）
	/**
	 * The served population is also a double, and like every numeric field here it reads 0.0 when
	 * never set.
	 */
	private double wsperson;//供水人数
	
	public String getGcmc() {
		return gcmc;
	}

	public void setGcmc(String gcmc) {
		this.gcmc = gcmc;
	}

	public String getMain_tw_use() {
		return main_tw_use;
	}
	public void setMain_tw_use(String main_tw_use) {
		this.main_tw_use = main_tw_use;
	}
	public double getTwq() {
		return twq;
	}
	public void setTwq(double twq) {
		this.twq = twq;
	}
	public double getMax_tw_year() {
		return max_tw_year;
	}
	public void setMax_tw_year(double max_tw_year) {
		this.max_tw_year = max_tw_year;
	}
	public double getIrrarea() {
		return irrarea;
	}
	public void setIrrarea(double irrarea) {
		this.irrarea = irrarea;
	}
	public double getWsperson() {
		return wsperson;
	}
	public void setWsperson(double wsperson) {
		this.wsperson = wsperson;
	}
	public String getTown() {
		return town;
	}
	public void setTown(String town) {
		this.town = town;
	}
	public String getTw_place() {
		return tw_place;
	}
	public void setTw_place(String tw_place) {
		this.tw_place = tw_place;
	}
	public String getWsnmcd() {
		return wsnmcd;
	}
	public void setWsnmcd(String wsnmcd) {
		this.wsnmcd = wsnmcd;
	}
	public String getWstp() {
		return wstp;
	}
	public void setWstp(String wstp) {
		this.wstp = wstp;
	}

	public String getInstnm() {
		return instnm;
	}

	public void setInstnm(String instnm) {
		this.instnm = instnm;
	}
	
	

}
