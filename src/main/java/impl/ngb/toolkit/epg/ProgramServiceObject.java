/*
 * Public-field record of one service. Its fields match the values ProgramServiceImpl's constructor
 * takes after the manager.
 */
package impl.ngb.toolkit.epg;

/**
 * One service of the box's SI database, as the native side fills it in.
 */
public class ProgramServiceObject
{
	public String serviceName;
	public int logicNumber;
	public int serviceID;
	public int tsID;
	public int originalNetworkID;
	public int networkID;
	public int serviceType;
	public boolean CAFreeMode;
}
