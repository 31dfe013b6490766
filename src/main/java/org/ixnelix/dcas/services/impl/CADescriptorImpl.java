/*
 * Plain CADescriptor for CA modules that holds a CA system id, PID and private bytes, all set once
 * at construction; getPrivateData returns the stored array itself, not a copy.
 */
package org.ixnelix.dcas.services.impl;

import org.welronia.net.cas.module.CADescriptor;

public class CADescriptorImpl implements CADescriptor {

	private int casId;
	private int pid;
	private byte[] privateData;

	public CADescriptorImpl(int casId, int pid, byte[] privateData) {
		this.casId = casId;
		this.pid = pid;
		this.privateData = privateData;
	}

	@Override
	public int getCASystemId() {
		return casId;
	}

	@Override
	public int getPid() {
		return pid;
	}

	@Override
	public byte[] getPrivateData() {
		return privateData;
	}
}
