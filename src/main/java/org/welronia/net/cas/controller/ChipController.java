package org.welronia.net.cas.controller;

/**
 * <p>
 * The security chip of the receiver, as CA modules use it.
 * </p>
 *
 * @see org.welronia.net.cas.module.CASModuleManager#getChipControllers()
 */
public interface ChipController {

	/**
	 * @return the public id of the chip
	 */
	public byte[] getPublicId() throws CADriverException;

	/**
	 * @return the chip type
	 */
	public byte[] getChipType() throws CADriverException;

	/**
	 * @param propertyName name of a chip property
	 * @return the value of the property, or null
	 */
	public String getChipControllerProperty(String propertyName) throws CADriverException;

	/**
	 * Lets the chip answer a challenge with the key ladder.
	 *
	 * @param vendorId the CA vendor
	 * @param challenge the challenge data
	 * @param levelKeys the keys of the ladder
	 * @param algorithm the scheme the chip uses
	 * @param mode the processing mode
	 * @return the chip's answer
	 */
	public byte[] authenticate(int vendorId, byte[] challenge, Key[] levelKeys, int algorithm,
			int mode) throws CADriverException;
}
