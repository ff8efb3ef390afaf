/*
 * Holds one pumping station project on top of the EngineeringBean fields. Design flow, installed
 * capacity, unit count and lift are numbers; location, type, task, grade and management unit are
 * text. All accessors store and return values unchanged.
 */
package net.caltador.smartwater.bean;

public class PumpBean extends EngineeringBean{
	/**
	 * A fixed serialVersionUID keeps the stream class version the same across field changes, so
	 * older serialized instances still load, with any field they lack left at its default.
	 */
	private static final long serialVersionUID = 1L;
	private double q;//设计流量
	private double kw;//装机容量
	/**
	 * cnt is the only int field here, so unit counts are whole numbers, unlike the double counts
	 * in DikeBean and GateBean.
	 */
	private int cnt;//机组台数
	private double design_lift;//设计扬程
	private String town;//所在乡镇
	private String pumptp;//泵站类型	
	private String task;//任务（抗旱、排涝）
	private String grade;//等级
	private String build_grade;//建筑物级别
	private String wsnmcd;//水利分区
	private String rvnm;//所在河流名称
	private String irrnm;//所在灌区
	private String mana_inst_nm;//管理单位
	/**
	 * This project name is separate from the inherited ennm.
	 */
	private String  gcmc;//工程名称
	

	public String getGcmc() {
		return gcmc;
	}

	public void setGcmc(String gcmc) {
		this.gcmc = gcmc;
	}

	public double getQ() {
		return q;
	}

	public void setQ(double q) {
		this.q = q;
	}

	public double getKw() {
		return kw;
	}

	public void setKw(double kw) {
		this.kw = kw;
	}

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public double getDesign_lift() {
		return design_lift;
	}

	public void setDesign_lift(double design_lift) {
		this.design_lift = design_lift;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getPumptp() {
		return pumptp;
	}

	public void setPumptp(String pumptp) {
		this.pumptp = pumptp;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getBuild_grade() {
		return build_grade;
	}

	public void setBuild_grade(String build_grade) {
		this.build_grade = build_grade;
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

	public String getMana_inst_nm() {
		return mana_inst_nm;
	}

	public void setMana_inst_nm(String mana_inst_nm) {
		this.mana_inst_nm = mana_inst_nm;
	}

	

}
