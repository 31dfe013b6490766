package org.welronia.net.cas.detachable;

/**
 * 이 클래스는 분리형 단말기 제어를 위해 Java Application내에서 필요한 callback 함수를 구현할 Listener를 제공한다.
 *
 */
public interface DetachableSecurityDeviceListener
{
    // 분리형장치(CI) 삽입    
	public static final int DEVICE_IN = 1;
	
	// 분리형장치(CI) 제거    	
	public static final int DEVICE_OUT = 2;
	
    // 분리형장치(CI) error    	
	public static final int DEVICE_ERROR = 3;
	
	
	/**
	 * 이 함수는 분리형장치의 상태를 받는다.
	 * @param iStatus 분리형장치의 상태
	 */
	public void receiveDeviceStatus(int iStatus);
	
	/**
	 * 이 함수는 분리형장치로부터 전달 받은 data를 callback형으로 처리한다.
	 * @param abData 분리형장치로부터 전달 받은 data
	 */
	public void receiveData(byte[] abData);
}
