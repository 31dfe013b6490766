package org.ixnelix.dcas.services;

/** A descrambling session. */
interface ICASSessionImpl {
    int getType();
    void setType(int type);
}
