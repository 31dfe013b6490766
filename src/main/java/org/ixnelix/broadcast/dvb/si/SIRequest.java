package org.ixnelix.broadcast.dvb.si;

/**
 * The handle of an asynchronous SI retrieval; the events answering it carry it as their source.
 */
public interface SIRequest
{
}
