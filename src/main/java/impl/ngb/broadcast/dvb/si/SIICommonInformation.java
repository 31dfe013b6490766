package impl.ngb.broadcast.dvb.si;

/**
 * Base of the SI objects the box fills in: networks, services, transport streams, elementary
 * streams and bouquets.
 */
public class SIICommonInformation {
}
