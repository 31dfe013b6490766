package org.welronia.net.cas.detachable;

import org.welronia.net.cas.controller.CADriverException;

/**
 * 이 클래스는 분리형 단말기 제어를 위한 control기능을 제공한다.
 */
public interface DetachableSecurityDevice	
{
	/**
	 * 이 함수는 분리형단말을 사용 가능한 상태로 open한다.
	 * @throws CADriverException 분리형단말에 대한 변경권한이 없는 어플리케이션이 분리형 단말에 대한 제어를 시도하는 경우
	 */
	public void open() throws CADriverException;
	
	/**
	 * 이 함수는 분리형단말을 사용할수 없는 상태로 close한다.
	 * @throws CADriverException 분리형단말에 대한 변경권한이 없는 어플리케이션이 분리형 단말에 대한 제어를 시도하는 경우
	 */
	public void close()  throws CADriverException;
	
	/**
	 * 이 함수는 분리형 단말에 reset신호를 전달한다.
	 * @throws CADriverException 분리형단말에 대한 변경권한이 없는 어플리케이션이 분리형 단말에 대한 제어를 시도하는 경우
	 */
	public byte[] reset()  throws CADriverException;
	
	/**
	 * 이 함수는 분리형 단말에 data를 전달한다.
	 * @param abData 전달할 data
	 * @throws CADriverException 분리형단말에 대한 변경권한이 없는 어플리케이션이 분리형 단말에 대한 제어를 시도하는 경우
	 */
	public void sendData(byte[] abData)  throws CADriverException;
	
	/**
	 * 이 함수는 어플리케이션에 분리형 장치의 data전달 및 상태변경을 callback형태로 받기 위한 listener를 등록한다.
 	 * @param aListener 등록하려는 listener
	 */	
	public void registerListener(DetachableSecurityDeviceListener aListener);
	
	/**
	 * 이 함수는 등록되어 있는 모든 어플리케이션 listener를 release한다.
	 */
	public void removeListener();
}
