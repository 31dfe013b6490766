/*
 * A plain holder; getContent returns the stored array itself, not a copy.
 */
package impl.ngb.broadcast.dvb.si;

/**
 * One descriptor: tag, content length and content.
 */
public class SIIDescriptor {
	short tag;
	short contentLength;
	byte[] content;

	public byte[] getContent() {
		return content;
	}
}
