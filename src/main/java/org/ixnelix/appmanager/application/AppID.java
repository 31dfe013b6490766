/*
 * Pairs an organisation id with an application id; both are set once by the constructor and no
 * setter changes them.
 */
package org.ixnelix.appmanager.application;

/**
 * Identifies an application by organisation id and application id.
 */
public class AppID {
    private int oid;
    private int aid;

    public AppID(int oid, int aid) {
        this.oid = oid;
        this.aid = aid;
    }

    public int getOID() {
        return oid;
    }

    public int getAID() {
        return aid;
    }
}
