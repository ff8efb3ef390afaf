/*
 * Holds one reservoir project's static design data on top of the EngineeringBean fields: dam
 * elevation and length, characteristic water levels, storage capacities, town and management unit.
 * Every accessor stores and returns the value as given.
 */
package net.caltador.smartwater.bean;

/**
 *水库信息bean类
 *
 */
public class ReservoirBean extends EngineeringBean {
	/**
	 * The fixed serialVersionUID lets instances serialized before a field change still load, with
	 * missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String town;//所在乡镇
	private String gcmc;//工程名称
	private double dam_elev;//大坝高程
	private double normal_z_area;//正常水位高程面积
	private double dam_len;//大坝长度
	/**
	 * The water levels are independent doubles, and the setters enforce no ordering such as dead_z
	 * below flood_limit_z below design_flood_z below check_flood_z.
	 */
	private double dead_z;//死水位
	private double dead_s;//死库容
	private double check_flood_z;//校核洪水位
	private double design_flood_z;//设计洪水位
	private double flood_top_z;//防洪高水位
	private double flood_normal_z;
	private double flood_limit_z;//防洪限制水位
	/**
	 * Capacities are likewise unchecked: total_s is not derived from the partial capacities and
	 * may disagree with their sum.
	 */
	private double total_s;//总库容
	private double regu_s;//兴利库容
	private double flood_s;//防洪库容
	private double util_s;//调洪库容
	private String mana_inst_nm;//管理单位
	

	public String getGcmc() {
		return gcmc;
	}

	public void setGcmc(String gcmc) {
		this.gcmc = gcmc;
	}

	public double getDam_elev() {
		return dam_elev;
	}

	public void setDam_elev(double dam_elev) {
		this.dam_elev = dam_elev;
	}

	public double getCheck_flood_z() {
		return check_flood_z;
	}

	public void setCheck_flood_z(double check_flood_z) {
		this.check_flood_z = check_flood_z;
	}

	public double getDesign_flood_z() {
		return design_flood_z;
	}

	public void setDesign_flood_z(double design_flood_z) {
		this.design_flood_z = design_flood_z;
	}

	public double getFlood_top_z() {
		return flood_top_z;
	}

	public void setFlood_top_z(double flood_top_z) {
		this.flood_top_z = flood_top_z;
	}

	public double getFlood_normal_z() {
		return flood_normal_z;
	}

	public void setFlood_normal_z(double flood_normal_z) {
		this.flood_normal_z = flood_normal_z;
	}

	/**
	 * An unset level reads 0.0, which cannot be told apart from a real zero level.
	 */
	public double getFlood_limit_z() {
		return flood_limit_z;
	}

	public void setFlood_limit_z(double flood_limit_z) {
		this.flood_limit_z = flood_limit_z;
	}

	public double getTotal_s() {
		return total_s;
	}

	public void setTotal_s(double total_s) {
		this.total_s = total_s;
	}

	public double getRegu_s() {
		return regu_s;
	}

	public void setRegu_s(double regu_s) {
		this.regu_s = regu_s;
	}

	public double getFlood_s() {
		return flood_s;
	}

	public void setFlood_s(double flood_s) {
		this.flood_s = flood_s;
	}

	public double getUtil_s() {
		return util_s;
	}

	public void setUtil_s(double util_s) {
		this.util_s = util_s;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public double getDead_z() {
		return dead_z;
	}

	public void setDead_z(double dead_z) {
		this.dead_z = dead_z;
	}

	public double getDead_s() {
		return dead_s;
	}

	public void setDead_s(double dead_s) {
		this.dead_s = dead_s;
	}

	public double getDam_len() {
		return dam_len;
	}

	public void setDam_len(double dam_len) {
		this.dam_len = dam_len;
	}

	/**
	 * normal_z_area is a plain double set from outside; nothing here computes it from the levels.
	 */
	public double getNormal_z_area() {
		return normal_z_area;
	}

	public void setNormal_z_area(double normal_z_area) {
		this.normal_z_area = normal_z_area;
	}

	public String getMana_inst_nm() {
		return mana_inst_nm;
	}

	public void setMana_inst_nm(String mana_inst_nm) {
		this.mana_inst_nm = mana_inst_nm;
	}

	
}
