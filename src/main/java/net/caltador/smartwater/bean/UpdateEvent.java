/*
 * Event carrying one flag; getValue returns the isAutoCheck value given at construction.
 */
package net.caltador.smartwater.bean;

/**
 * 更新事件类
 * 
 */
public class UpdateEvent {

	private boolean isAutoCheck;

	public UpdateEvent(boolean isAutoCheck) {
		this.isAutoCheck = isAutoCheck;
	}

	public boolean getValue() {
		return isAutoCheck;
	}
}
