/*
 * Pulls the pointer index out of a MotionEvent action code.
 */
package com.solderel;

import android.view.MotionEvent;

public class FroyoHelper {
        static int getPointerIndex(int action) {
                // Action 0x0105 gives 0x0105 & 0xff00 = 0x0100, and 0x0100 >> 8 = 1, so the index
                // is 1.
                return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
}
