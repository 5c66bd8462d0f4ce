/*
 * A FrameLayout that watches touches on their way to its children. It calls a listener when a
 * touch is released more than SCROLL_TIME (100 ms) after it went down, and passes every event on
 * unchanged. With the one-argument constructor the listener is the Context itself, and a
 * non-implementing Context fails at construction. The XML constructors set no listener until
 * setUpdateMapAfterUserInterection is called.
 */
package com.branerex.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    private static final long SCROLL_TIME = 100L;
    /**
     * Uptime in ms of the last ACTION_DOWN. For example, down at 5000 and up at 5150 gives 150 >
     * 100 and the listener fires, while up at 5080 gives 80 and nothing happens.
     */
    private long lastTouched = 0L;
    private UpdateMapAfterUserInterection updateMapAfterUserInterection;

    public TouchableWrapper(Context context) {
        super(context);
        try {
            updateMapAfterUserInterection = (UpdateMapAfterUserInterection) context;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with a message naming the context.
            throw new ClassCastException(context.toString() + " must implement UpdateMapAfterUserInterection");
        }
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction() is compared unmasked, so only the plain ACTION_DOWN and ACTION_UP codes
        // match. ACTION_CANCEL and extra-pointer actions never trigger the listener.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                if (SystemClock.uptimeMillis() - lastTouched > SCROLL_TIME) {
                    if (updateMapAfterUserInterection != null)
                        updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
                }
                break;
        }
        // Always delegates to super, so children receive every event and the consumed result comes
        // from the normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    public void setUpdateMapAfterUserInterection(UpdateMapAfterUserInterection updateMapAfterUserInterection) {
        this.updateMapAfterUserInterection = updateMapAfterUserInterection;
    }

    // called when a touch ends more than SCROLL_TIME ms after it started
    public interface UpdateMapAfterUserInterection {

        void onUpdateMapAfterUserInterection();
    }
}
