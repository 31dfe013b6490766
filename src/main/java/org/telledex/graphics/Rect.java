/*
 * Holds an Android Rect reference and returns that same object from getInternalRect.
 */
package org.telledex.graphics;

public class  Rect {
    private android.graphics.Rect mInternalRect = null;

    public Rect(android.graphics.Rect rec) {
        mInternalRect = rec;
    }

    public android.graphics.Rect getInternalRect() {
        return mInternalRect;
    }
}
