/*
 * Page-style home widget under the key "shuiwei"; all of its behaviour comes from WebWidget.
 */
package net.caltador.smartwater.widget;

import android.content.Context;

/**
 * 重要站点水位：整页微件
 */
public class ShuiweiWidget extends WebWidget {
    public ShuiweiWidget(Context context) {
        super(context, "shuiwei");
    }
}
