/*
 * Holds an Android Context and hands it back unchanged through getBase.
 */
package org.telledex.content;

public class Context {
    public android.content.Context mBase;

    public Context(android.content.Context base) {
        mBase = base;
    }

    public android.content.Context getBase() {
        return mBase;
    }
}
