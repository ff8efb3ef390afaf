package net.caltador.smartwater.core;

/**
 * 列表或地图页面已就绪的通知，不携带数据
 */
public class Event {
}
