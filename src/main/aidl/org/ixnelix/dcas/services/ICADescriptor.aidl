package org.ixnelix.dcas.services;

/** A CA descriptor: CA system id, PID and private data. */
interface ICADescriptor {
    int getCASystemId();
    int getPid();
    byte[] getPrivateData();
}
