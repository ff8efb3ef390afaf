/*
 * Page-style home widget under the key "yuliang"; all of its behaviour comes from WebWidget.
 */
package net.caltador.smartwater.widget;

import android.content.Context;

/**
 * 降雨预测：整页微件
 */
public class YuliangWidget extends WebWidget {
    public YuliangWidget(Context context) {
        super(context, "yuliang");
    }
}
