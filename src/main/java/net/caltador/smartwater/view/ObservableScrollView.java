/*
 * ScrollView that forwards scroll position changes and every touch event to one optional listener,
 * while keeping the normal scrolling behaviour.
 */
package net.caltador.smartwater.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 把滚动位置和每个触摸事件转给监听者的 ScrollView
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

        void onTouchEvent(MotionEvent e);
    }

    public boolean showMap;
    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first, so the listener sees the updated scroll state.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The listener sees each event before the ScrollView handles it. It cannot consume the
        // event, because the return value always comes from the superclass.
        if (scrollViewListener != null) {
            scrollViewListener.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}
