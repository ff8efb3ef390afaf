/*
 * Plain holder for one update-log entry: version name, date and text, each a string with a getter
 * and setter and no checks.
 */
package net.caltador.smartwater.bean;

/**
 * 更新日志的一条记录
 */
public class UpdateInfo {
	private String versionName;
	private String date;
	private String info;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
