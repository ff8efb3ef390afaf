/*
 * Page-style home widget under the key "typhoon"; all of its behaviour comes from WebWidget.
 */
package net.caltador.smartwater.widget;

import android.content.Context;

/**
 * 台风信息：整页微件
 */
public class TyphoonWidget extends WebWidget {
    public TyphoonWidget(Context context) {
        super(context, "typhoon");
    }
}
