/*
 * A ListView that keeps clicks but ignores drags. It records the row under the finger on press and
 * drops every move event. On release it passes the event on only when the finger is still over
 * that same row.
 */
package com.telradex.cth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CommentList extends ListView {
    /**
     * Row index from pointToPosition at the last press.
     */
    private int mPosition;

    public CommentList(Context context) {
        super(context);
    }

    public CommentList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent = true;
        int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                dispatchTouchEvent = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // move events are consumed without being passed to the list
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: pressing on row 3 and releasing on row 5 gives 5 != 3, so the press
                // highlight is cleared, true is returned and no click fires. Releasing on row 3
                // lets the list handle the event.
                boolean inView = pointToPosition((int) ev.getX(),
                        (int) ev.getY()) == mPosition;
                if (!inView) {
                    setPressed(false);
                    invalidate();
                    return dispatchTouchEvent;
                }
                dispatchTouchEvent = super.dispatchTouchEvent(ev);
                break;
            default:
                dispatchTouchEvent = super.dispatchTouchEvent(ev);
                break;
        }

        return dispatchTouchEvent;
    }
}
