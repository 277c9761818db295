// Stand-in for the Android support library's SwipeRefreshLayout, which no registry here serves:
// a layout whose downward pull calls its OnRefreshListener, unless it is refreshing already.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && isPulledDown(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isPulledDown(event) && !refreshing && listener != null) {
            listener.onRefresh();
        }
        return true;
    }

    private boolean isPulledDown(MotionEvent event) {
        // Any downward pull past the touch slop counts here, even while the child view can still
        // scroll up, unlike the library class, which refreshes only after a longer drag once its
        // child is scrolled to the top.
        return event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
}
