/*
 * Holds the attributes of one sluice gate project, adding location, classification, gate type and
 * design figures to the fields inherited from EngineeringBean; the accessors store and return
 * values unchanged.
 */
package net.caltador.smartwater.bean;

public class GateBean  extends EngineeringBean{
	/**
	 * Kept apart from the inherited ennm, with nothing here linking the two.
	 */
	private String gcmc;//站名
	private String town;//所在乡镇
	private String wsnmcd;//水利分区
	private String rvnm;//所在河流名称
	/**
	 * build_grade and grade are both free text, and no mapping between them is kept here.
	 */
	private String build_grade;//建筑物级别
	private String irrnm;//所在灌区
	private String mana_inst_nm;//管理单位
	private String grade;//设防标准
	
	private String gatetp;//闸型
	/**
	 * Numeric fields default to 0.0 when never set, which reads the same as a real zero.
	 */
	private double q;//设计引水流量(m3/s)
	/**
	 * The hole count is a double, so fractional values are stored as given.
	 */
	private double hole_cnt;//孔数
	private double hole_width;//孔宽（m）
	
	public String getGcmc() {
		return gcmc;
	}
	public void setGcmc(String gcmc) {
		this.gcmc = gcmc;
	}
	public String getTown() {
		return town;
	}
	public void setTown(String town) {
		this.town = town;
	}
	public String getWsnmcd() {
		return wsnmcd;
	}
	public void setWsnmcd(String wsnmcd) {
		this.wsnmcd = wsnmcd;
	}
	public String getRvnm() {
		return rvnm;
	}
	public void setRvnm(String rvnm) {
		this.rvnm = rvnm;
	}
	public String getIrrnm() {
		return irrnm;
	}
	public void setIrrnm(String irrnm) {
		this.irrnm = irrnm;
	}
	public String getBuild_grade() {
		return build_grade;
	}
	public void setBuild_grade(String build_grade) {
		this.build_grade = build_grade;
	}
	public String getMana_inst_nm() {
		return mana_inst_nm;
	}
	public void setMana_inst_nm(String mana_inst_nm) {
		this.mana_inst_nm = mana_inst_nm;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public double getHole_cnt() {
		return hole_cnt;
	}
	public void setHole_cnt(double hole_cnt) {
		this.hole_cnt = hole_cnt;
	}
	public double getHole_width() {
		return hole_width;
	}
	public void setHole_width(double hole_width) {
		this.hole_width = hole_width;
	}
	public String getGatetp() {
		return gatetp;
	}
	public void setGatetp(String gatetp) {
		this.gatetp = gatetp;
	}
	public double getQ() {
		return q;
	}
	public void setQ(double q) {
		this.q = q;
	}
	
	
}
