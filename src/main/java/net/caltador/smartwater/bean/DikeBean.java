/*
 * Holds the attributes of one dike project on top of the name, coordinates and city inherited from
 * EngineeringBean. Each field has a plain getter and setter pair that stores the value as given,
 * with no checks or conversions. Unset strings read as null and unset numbers as 0.0.
 */
package net.caltador.smartwater.bean;

/**
 * Because the superclass is Serializable, all of these non-transient fields are written out along
 * with the inherited ones.
 */
public class DikeBean extends EngineeringBean{
	private String dike_model;//迎风形式
	private String diketp;//堤防型式
	private String grade;//设防标准
	private double flood_stan;//设防洪水标准
	private String gcmc;//工程名称
	private String rvnm;//水系
	/**
	 * Start and end points are each described by three separate location strings, stored
	 * independently of the inherited city field.
	 */
	private String start_city;//起点所在市
	private String start_town;//起点所在县
	private String start_village;//起点所在镇
	private String end_city;//终点所在市
	private String end_town;//终点所在县
	private String end_village;//终点所在镇
	
	private String task;//大堤任务（防洪，除涝）
	private double len;//堤防长度（km）
	private double flood_len;//堤防达设防洪水标准长度(km)
	/**
	 * The crest elevation from the standard is kept as text while the design crest elevation is a
	 * double, so the two cannot be compared without parsing elev.
	 */
	private String elev;//根据标准确定的堤顶高程
	private double design_z;//设计堤顶高程
	private double max_hight;//最大堤高（m）
	private double min_hight;//最小堤高（m）
	private double max_width;//最大堤顶宽度（m）
	private double min_width;//最小堤顶宽度（m）
	/**
	 * These structure counts are doubles, so a setter stores a fractional count without rounding.
	 */
	private double gate_cnt;// 涵闸（座）
	private double pipe_cnt;//涵管（座）
	private double pump_cnt;//泵站（座）
	private double siphon_cnt;//虹吸（座）
	private String mana_inst_nm;//管理单位
	
	/**
	 * gcmc is separate from the inherited ennm, and nothing in this class keeps the two names in
	 * step.
	 */
	public String getGcmc() {
		return gcmc;
	}
	public void setGcmc(String gcmc) {
		this.gcmc = gcmc;
	}
	public String getStart_city() {
		return start_city;
	}
	public void setStart_city(String start_city) {
		this.start_city = start_city;
	}
	public String getStart_town() {
		return start_town;
	}
	public void setStart_town(String start_town) {
		this.start_town = start_town;
	}
	public String getStart_village() {
		return start_village;
	}
	public void setStart_village(String start_village) {
		this.start_village = start_village;
	}
	public String getEnd_city() {
		return end_city;
	}
	public void setEnd_city(String end_city) {
		this.end_city = end_city;
	}
	public String getEnd_town() {
		return end_town;
	}
	public void setEnd_town(String end_town) {
		this.end_town = end_town;
	}
	public String getEnd_village() {
		return end_village;
	}
	public void setEnd_village(String end_village) {
		this.end_village = end_village;
	}
	public String getRvnm() {
		return rvnm;
	}
	public void setRvnm(String rvnm) {
		this.rvnm = rvnm;
	}
	public String getDiketp() {
		return diketp;
	}
	public void setDiketp(String diketp) {
		this.diketp = diketp;
	}
	public String getDike_model() {
		return dike_model;
	}
	public void setDike_model(String dike_model) {
		this.dike_model = dike_model;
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
	/**
	 * flood_stan is numeric, while the related grade field is free text.
	 */
	public double getFlood_stan() {
		return flood_stan;
	}
	public void setFlood_stan(double flood_stan) {
		this.flood_stan = flood_stan;
	}
	public double getLen() {
		return len;
	}
	public void setLen(double len) {
		this.len = len;
	}
	public double getFlood_len() {
		return flood_len;
	}
	public void setFlood_len(double flood_len) {
		this.flood_len = flood_len;
	}
	public String getElev() {
		return elev;
	}
	public void setElev(String elev) {
		this.elev = elev;
	}
	public double getDesign_z() {
		return design_z;
	}
	public void setDesign_z(double design_z) {
		this.design_z = design_z;
	}
	/**
	 * The setters do not check that min_hight stays at or below max_hight; the same holds for the
	 * width pair.
	 */
	public double getMax_hight() {
		return max_hight;
	}
	public void setMax_hight(double max_hight) {
		this.max_hight = max_hight;
	}
	public double getMin_hight() {
		return min_hight;
	}
	public void setMin_hight(double min_hight) {
		this.min_hight = min_hight;
	}
	public double getMax_width() {
		return max_width;
	}
	public void setMax_width(double max_width) {
		this.max_width = max_width;
	}
	public double getMin_width() {
		return min_width;
	}
	public void setMin_width(double min_width) {
		this.min_width = min_width;
	}
	public double getGate_cnt() {
		return gate_cnt;
	}
	public void setGate_cnt(double gate_cnt) {
		this.gate_cnt = gate_cnt;
	}
	public double getPipe_cnt() {
		return pipe_cnt;
	}
	public void setPipe_cnt(double pipe_cnt) {
		this.pipe_cnt = pipe_cnt;
	}
	public double getPump_cnt() {
		return pump_cnt;
	}
	public void setPump_cnt(double pump_cnt) {
		this.pump_cnt = pump_cnt;
	}
	public double getSiphon_cnt() {
		return siphon_cnt;
	}
	public void setSiphon_cnt(double siphon_cnt) {
		this.siphon_cnt = siphon_cnt;
	}
	public String getMana_inst_nm() {
		return mana_inst_nm;
	}
	public void setMana_inst_nm(String mana_inst_nm) {
		this.mana_inst_nm = mana_inst_nm;
	}
	
	
}
