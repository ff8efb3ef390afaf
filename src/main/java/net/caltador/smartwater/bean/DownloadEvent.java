/*
 * Wraps a map payload; getData returns the very map passed to the constructor, not a copy.
 */
package net.caltador.smartwater.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载事件类
 * 
 */
public class DownloadEvent {

	private Map<String, Object> map = new HashMap<>();

	public DownloadEvent(Map<String, Object> map) {
		this.map = map;
	}

	public Map<String, Object> getData() {
		return map;
	}
}
