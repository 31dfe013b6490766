package org.telledex.net;

/**
 * This class wraps an Android IP configuration.
 */
public class IpConfiguration {
	private static final String TAG = "IpConfiguration";
	/**
	 * Wrapped by reference, so changes made through getBase show up in this object.
	 */
	private android.net.IpConfiguration mBase;
	
	/** @hide */
	public IpConfiguration(android.net.IpConfiguration source) {
		 mBase = source;
	}
	
	/** 
	 * @hide
	 */
	public void setBase(android.net.IpConfiguration source) {
		mBase = source;
	}
	
	/**
	 * @hide
	 */
    public android.net.IpConfiguration getBase() {
        return mBase;
    }
	
}
