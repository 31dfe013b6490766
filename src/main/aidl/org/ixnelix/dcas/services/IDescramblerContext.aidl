package org.ixnelix.dcas.services;

/** The descrambler of a service component; nothing is called through the binder. */
interface IDescramblerContext {
}
