package org.ixnelix.dcas.services;

import org.welronia.net.cas.controller.Key;

/** The box's security chip. */
interface IChipController {
    byte[] getPublicId();
    byte[] getChipType();
    String getChipControllerProperty(String propertyName);
    byte[] authenticate(int vendorId, in byte[] challenge, in Key[] levelKeys, int algorithm, int mode);
}
