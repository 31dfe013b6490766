package org.welronia.net.cas.controller;

/**
 * <p>
 * The descrambler of a service component. CA modules load control words through it.
 * </p>
 *
 * @see org.welronia.net.cas.module.CAServiceComponentInfo#getDescramblerContext()
 */
public interface DescramblerContext {

	/**
	 * Sets the chip controller this descrambler uses.
	 */
	public void overrideChipController(ChipController chipController) throws CADriverException;

	/**
	 * Loads a control word.
	 *
	 * @param akechId the key channel
	 * @param dataCWKey the control word
	 * @param aKeyRefsArray the keys of the ladder that protect it
	 * @param kecErrorCorrection the key scheme
	 */
	public void loadCW(int akechId, CWKey dataCWKey, Key[] aKeyRefsArray, int kecErrorCorrection)
			throws CADriverException;
}
