package com.quavorio.picklejobsltd.fragments.wrappers;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view to tell its activity when the user drags the map and when the drag ends.
 * The context must implement UpdateMapAfterUserInterection.
 */
public class TouchableWrapper extends FrameLayout {

    public interface UpdateMapAfterUserInterection {
        void onUpdateMapDuringUserInteraction();

        void onUpdateMapAfterUserInteraction();
    }

    public TouchableWrapper(Context context) {
        super(context);
    }

    /**
     * Only observes the touch: the map gets every event first, so the activity reads the camera
     * the event moved to.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                ((UpdateMapAfterUserInterection) getContext()).onUpdateMapDuringUserInteraction();
                break;
            case MotionEvent.ACTION_UP:
                ((UpdateMapAfterUserInterection) getContext()).onUpdateMapAfterUserInteraction();
                break;
        }
        return handled;
    }
}
