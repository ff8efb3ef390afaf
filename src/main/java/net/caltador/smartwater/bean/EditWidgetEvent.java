/*
 * An event with no data; its type alone is the message.
 */
package net.caltador.smartwater.bean;

/**
 * 微件编辑业务
 * 
 */
public class EditWidgetEvent {
	public EditWidgetEvent() {

	}
}
