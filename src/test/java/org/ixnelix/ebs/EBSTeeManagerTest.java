/*
 * Checks that EBSTeeManager accepts a UUID only when the given length is 16, and that it reports a
 * fixed logical number.
 */
package org.ixnelix.ebs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EBSTeeManagerTest {
    @Test
    public void setUUIDAndGetDeviceLogicalNum() {
        EBSTeeManager ebs = new EBSTeeManager();
        assertEquals(0, ebs.SetUUID(new byte[16], 16));
        assertNotEquals(0, ebs.SetUUID(new byte[16], 8));
        assertEquals("330106000001", ebs.GetDeviceLogicalNum());
    }
}
