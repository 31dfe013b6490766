/*
 * Reads the bouquet table from the current transport stream of the first network interface and
 * keeps the parsed bouquets in a shared cache that later lookups read. A lookup calls filterBat,
 * which reads the table only while the cache is empty: it builds a BatFilter that attaches a
 * one-filter group and starts filtering, then blocks on mutex. When the filter ends or times out,
 * sectionFilterUpdate sets isReceiveOk and calls parse(), whose thread decodes each section into
 * MySIIBouquet and BatTS objects, then sets isParseOk and wakes the waiter. The sections, bats and
 * batFilter state and the two flags belong to the one instance that getInstance hands out.
 */
package impl.ngb.broadcast.dvb.si;

import android.util.Log;

import impl.davic.mpeg.sections.EndOfFilteringEventImpl;
import impl.davic.mpeg.sections.SectionAvailableEventImpl;
import impl.davic.mpeg.sections.TimeOutEventImpl;

import java.util.ArrayList;
import java.util.List;

import org.davic.mpeg.TransportStream;
import org.davic.mpeg.sections.Section;
import org.davic.mpeg.sections.SectionFilterEvent;
import org.davic.mpeg.sections.SectionFilterGroup;
import org.davic.mpeg.sections.SectionFilterListener;
import org.davic.mpeg.sections.TableSectionFilter;
import org.davic.mpeg.sections.VersionChangeDetectedEvent;
import org.davic.net.InvalidLocatorException;
import org.davic.net.dvb.DvbLocator;
import org.davic.net.tuning.NetworkInterface;
import org.davic.net.tuning.NetworkInterfaceManager;
import org.ixnelix.broadcast.dvb.si.SIDatabase;

/**
 * Each BatFilter registers this instance as its table filter's listener, so filter events arrive
 * at sectionFilterUpdate here.
 */
public class ILSIBat implements SectionFilterListener{
	
	private final String TAG  = "[ngbj][ILSIBat]";

	/**
	 * Callers get the instance only through getInstance; both lists are created once here and are
	 * cleared or filled by later reads.
	 */
	private ILSIBat(){
		sections= new ArrayList<Section>();
		bats = new ArrayList<MySIIBouquet>();
	}
	

	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	static ILSIBat mILSIBat = null;
	// set when the table has arrived or timed out and parse() starts
	volatile boolean isReceiveOk = false;
	// set under mutex when parse() has finished
	boolean isParseOk = false;
	public static ILSIBat getInstance() {
		if(mILSIBat == null) mILSIBat = new ILSIBat();

		return mILSIBat;
		
	}

	/**
	 * Guards isParseOk and carries the wait/notify handshake between the filterBat caller and the
	 * parse thread.
	 */
	private Object mutex=new Object();
	/**
	 * Holds the sections copied from the table filter at the start of each parse run.
	 */
	private List<Section> sections;
	/**
	 * One entry per bouquet id, because parse merges sections that share an id; it is filled
	 * across all sections of a read.
	 */
	private List<MySIIBouquet> bats;
	/**
	 * Replaced by each filterBat call that finds the cache empty; the parse thread takes its
	 * sections from this filter's tableFilter.
	 */
	BatFilter batFilter;
	

	/**
	 * Filters only while the cache is empty; later calls return the cached list with no new read.
	 * The caller waits up to 10 s for the table, and for a parse that has begun until it ends, then
	 * stops the filter and detaches the group. If attach or startFiltering throws, nothing
	 * notifies, and the full 10 s pass.
	 */
	private List<MySIIBouquet> filterBat() {
		 
		Log.d(TAG, "filterBat in size="+bats.size());
		// A non-empty cache is returned as it stands, so the table is read again only while no
		// bouquet has been parsed.
		if(bats.size()==0){
			Log.d(TAG, "filterBat 1-1 size="+bats.size());
			// Both flags are reset so that state left by an earlier read cannot end this wait
			// early.
			sections.clear();
			isReceiveOk = false;
			isParseOk = false;
			// The constructor attaches the group and starts filtering, so filter events can arrive
			// on another thread from this point on.
			batFilter = new BatFilter();		

			try {
				// wait until parse() has finished or the timeout expires; a parse already begun is
				// waited for, so the list is not returned while parse() still fills it
				synchronized (mutex) {
					// Skips the timed wait when parse() has already finished before this thread
					// took the lock.
					if (!isParseOk) {
						mutex.wait(10 * 1000);
					}
					// Runs only when reception was reported, so a parse that has begun is waited
					// for until it ends; if nothing was reported by the end of the timed wait, the
					// list may come back empty.
					while (isReceiveOk && !isParseOk) {
						mutex.wait();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			 // Runs on every path, including timeout, so no filter is left running and the group
			 // is detached before a later call makes a new one.
			 batFilter.tableFilter.stopFiltering();
			 batFilter.group.detach();
				
		}
		Log.d(TAG, "filterBat out size="+bats.size());
		// Returns the shared cache itself, the same list that parse fills.
		return bats;
		
	}

	
	/**
	 * Reads the cache only and never calls filterBat, so it returns an empty array until a bouquet
	 * lookup has filled the cache. The first bouquet matching both ids is used. A locator that
	 * throws InvalidLocatorException leaves its slot null.
	 */
	public DvbLocator[] getTSDvbLocator(int networkID,int bouquetID) {
		DvbLocator[] tsLocators = null;
		if (bats != null) {
			int i = 0;
			MySIIBouquet myBat = null;
			for (i = 0; i < bats.size(); i++) {
				if (bats.get(i).bouquetID == bouquetID && bats.get(i).networkID == networkID) {

					myBat = bats.get(i);
					break;
				}

			}


			if (myBat != null) {

				tsLocators = new DvbLocator[myBat.tss.size()];

				for (i = 0; i < myBat.tss.size(); i++) {
					try {
						tsLocators[i] = new DvbLocator(
								myBat.tss.get(i).originalNetworkID,
								myBat.tss.get(i).transportStreamID);

					} catch (InvalidLocatorException e) {
						e.printStackTrace();
					}

				}
			}

		}


		// An empty array, not null, is returned when the cache is null or no bouquet matches.
		if (tsLocators == null)
			tsLocators = new DvbLocator[0];
		return tsLocators;
	}
	
	/**
	 * A bouquetID of -1 matches every bouquet, while networkID must match exactly. Example: with
	 * cached (nid 1, bid 5), (nid 1, bid 6) and (nid 2, bid 5), a call with (1, -1) returns the
	 * first two.
	 */
	public List<SIICommonInformation> retrieveBouquets(int networkID,int bouquetID) {
		Log.d(TAG, "retrieveBouquets in bid="+bouquetID+", networkId="+networkID);
		
		List<MySIIBouquet> bouquets = filterBat();
		
		Log.d(TAG, "retrieveBouquets 1-1 size="+bouquets.size());

		
		List<SIICommonInformation> matches = new ArrayList<SIICommonInformation>();
		for(int i = 0;i < bouquets.size();i++){
			Log.d(TAG, "retrieveBouquets 1-2 bid="+bouquets.get(i).getBouquetID()+", nid="+bouquets.get(i).getNetworkID());
			if ((bouquetID == -1 || bouquets.get(i).getBouquetID() == bouquetID) && (networkID == bouquets.get(i).getNetworkID())) {
				
				matches.add( bouquets.get(i));
			}

		}
		Log.d(TAG, "retrieveBouquets out size="+matches.size());


		return matches;
	}



	/**
	 * networkID is only logged and takes no part in the match. originalNetworkID or
	 * transportStreamID of -1 matches any value, and serviceID of -1 or 65535 matches any service
	 * on a matching transport stream. Each bouquet is added at most once.
	 */
	public List<SIIBouquet> getSIIBouquets(int networkID,int originalNetworkID, int transportStreamID, int serviceID) {
		
		List<MySIIBouquet> bouquets = filterBat();
		
		Log.d(TAG, "getSIIBouquets in nid="+networkID+", onid="+originalNetworkID+", tsid="+transportStreamID+", sid="+serviceID+", bit.size="+bats.size());
		
		List<SIIBouquet> bat = new ArrayList<SIIBouquet>();
		int onid = -1;
		int tsid = -1;
		int sid = -1;
		int i,j,k;
		

				for (i = 0; i < bouquets.size(); i++) {

					// Reset for each bouquet so that a match in one bouquet does not carry over to
					// the next.
					boolean flag = false;
					Log.d(TAG, "getSIIBouquets 1-1 i="+i+", ts size="+bouquets.get(i).tss.size());

					loop2:

						for (j = 0; j < bouquets.get(i).tss.size(); j++) {

							BatTS ts = bouquets.get(i).tss.get(j);

							onid = ts.originalNetworkID;

							tsid = ts.transportStreamID;

							Log.d(TAG, "getSIIBouquets 1-2 i="+i+", j="+j+", onid="+onid+", tsid="+tsid);

							if ((onid == originalNetworkID || originalNetworkID == -1) &&
									(tsid == transportStreamID || transportStreamID == -1)) {
								Log.d(TAG, "getSIIBouquets 1-3 i="+i+", j="+j+" 1-2 serviceID="+serviceID);

								// With a wildcard service id, the first transport stream that
								// matches is enough to select the bouquet.
								if (serviceID == 65535 || serviceID == -1) {
									flag = true;

								}

								else {

									// Otherwise the service id has to appear in this transport
									// stream's list, which parse fills only from tag 65
									// descriptors.
									loop3:

										for (k = 0; k < ts.serviceIDs.size(); k++) {

											sid = ts.serviceIDs.get(k);

											if (sid == serviceID) {

												flag = true;

												break loop3;
											}

										}

								}


								if (flag) {

									bat.add(bouquets.get(i));
									// bats and bouquets are the same list, so index i names the
									// bouquet just added.
									Log.d(TAG, "getSIIBouquets 1-4 i="+i+", j="+j+" add xxx bid="+bats.get(i).bouquetID);
									
									// Leaves the transport-stream loop so that the bouquet is not
									// added again for a later matching stream.
									break loop2;
								}
							

							}


						}
				}

	
		
		Log.d(TAG, "getSIIBouquets out size="+bat.size());

		return bat;
	}

	class BatFilter {
		private SectionFilterGroup group;
		private TableSectionFilter tableFilter = null;
		
		BatFilter() {
			// A group with room for one filter, the table filter made on the next line.
			group = new SectionFilterGroup(1);
			tableFilter = group.newTableSectionFilter(4096);
			tableFilter.addSectionFilterListener(ILSIBat.this);
			NetworkInterfaceManager nim = NetworkInterfaceManager.getInstance();
			// Always the first interface that the manager reports.
			NetworkInterface ni = (nim.getNetworkInterfaces())[0];

			Log.d(TAG, "filter 1-1");
			TransportStream stream = ni.getCurrentTransportStream();

			Log.d(TAG, "filter 1-2  stream = " + stream);

			try {
				group.attach(stream, null, null);
				// The timeout is set before startFiltering; its expiry arrives as TimeOutEventImpl
				// and also leads to parse().
				tableFilter.setTimeOut(10000L);
				// BAT: PID 0x11, table_id 0x4A
				tableFilter.startFiltering(Integer.valueOf(1),
						17,
						74);

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d(TAG, "filter 1-3");

		}
	}
	/**
	 * The work runs on a new thread so that the filter callback returns at once; the thread copies
	 * the sections, asks the native proxy for the actual network id, and merges every section into
	 * bats.
	 */
	private void parse() {
		
		
		Log.d(TAG, "parse in size="+sections.size());
		
		(new Thread(new Runnable() {

			public void run() {
				Log.d(TAG, "parse run in size="+sections.size());
				try {
					
					// Cleared before the copy so that a repeated event does not duplicate
					// sections.
					if ( sections.size() > 0)
						sections.clear();
					Section[] ss = batFilter.tableFilter.getSections();
					for(int n = 0;n < ss.length;n++){
						sections.add(ss[n]);
					}
					Log.d(TAG, "parse run 1-0 size="+sections.size());
					int i;
					// Used as each bouquet's network id whenever the native lookup returns null.
					int networkId = 2184;
					
					SIINetwork mSIINetwork = SIDatabase.getSIDataProxy(0).native_retrieveActualNetwork();
					if(mSIINetwork != null){
						networkId = mSIINetwork.getNetworkID();
						Log.d(TAG, "parse run networkId="+networkId);
					}
					
						for (i = 0; i < sections.size(); i++) {

							MySIIBouquet bouquet = null;
							
							Section section = sections.get(i);

							// This header is read only for printing.
							byte head[] = section.getData(1,
									12);
							
							System.out.print("\nparse run head:");
							
							for(int j = 0;j < head.length;j++){
							System.out.print(" ,"+head[j]);
							}
							
							Log.d(TAG, "parse run head voer ... section.length="+section.section_length());

							// Bouquet id from bytes 4 and 5, high byte first; bytes 0x12 and 0x34
							// give 0x1234 = 4660.
							int bid = (section.getByteAt(4) & 0xFF);
							bid = bid << 8;
							bid += section.getByteAt(5) & 0xFF;
														
							Log.d(TAG, "parse run 1-1 bid="+bid);
							Log.d(TAG, "parse run 1-2 networkId="+networkId);

						
							// A section whose id is already cached adds its descriptors and
							// transport streams to that bouquet.
							for (int j = 0; j < bats.size(); j++) {
								if ((bid == bats.get(j).getBouquetID())) {
									bouquet = bats.get(j);
									break;
								}
							}

								if(bouquet == null ){

									bouquet = new MySIIBouquet();
									bouquet.setBouquetID(bid & 0xFFFF);
									
									bouquet.setNetworkId(networkId);
									bouquet.descriptors = new ArrayList<SIIDescriptor>();
									bouquet.tss = new ArrayList<BatTS>();
									bouquet.sectionNum = 0;
									
									bats.add(bouquet);
									
									
									Log.d(TAG, "parse run 1-3 add bit bid="+bid+", networkId="+networkId+", size="+bats.size());
								}					
		
							
								// Counts the sections merged into this bouquet; the count is
								// logged next to last_section_number but never compared with it.
								bouquet.sectionNum++;
								Log.d(TAG, "parse run 1-3 add bit bid="+bid+", networkId="+networkId+", sectionNum="+bouquet.sectionNum+", lastNum="+section.last_section_number());

							
							// A 12-bit length taken from bytes 9 and 10: bytes 0xF0 and 0x05 give
							// 0xF005 & 0xFFF = 5.
							int descripLength = (section.getByteAt(9) & 0xFF);
							descripLength = descripLength << 8;
							descripLength += (section.getByteAt(10) & 0xFF);
							descripLength =(descripLength) & 0xFFF;
							
							// MPEG section_length counts only the bytes after the length field, so
							// adding 3 gives the full section size that the bounds checks below
							// use.
							int sectionLen = section.section_length() + 3;
							// The section is skipped when its descriptor loop runs past the end,
							// but the bouquet created for it stays cached with its count raised.
							if (12 + descripLength > sectionLen) {
								Log.d(TAG, "parse run descriptor loop exceeds section, descripLength="+descripLength+", sectionLen="+sectionLen);
								continue;
							}
							
							Log.d(TAG, "parse run 1-4 descripLength="+descripLength+", sLen="+section.section_length()+", bouquet.descriptors="+bouquet.descriptors);
								byte[] data = section.getData(11,
										descripLength);
								// The return value is always 0 and is only logged.
								int ret = parseDescriptors(data,
										descripLength, bouquet.descriptors);
								
								
								Log.d(TAG, "parse run ret="+ret+", bouquet.descriptors="+bouquet.descriptors);
								

								// The name is set only once per bouquet, from the first tag 71
								// descriptor in its merged list; later sections never change it.
								if(bouquet.bouquetName == null){
									SIIDescriptor tmpDesc = null;
								for (int k = 0; k < bouquet.descriptors.size(); k ++) {
									
									tmpDesc = bouquet.descriptors.get(k);
									
									if (tmpDesc.tag == 71) {
										byte[] name = tmpDesc.getContent();
										byte[] tmpName = new byte[name != null ? name.length : 0];
										int ii = 0;
										int ij = 0;
										if(name != null){
											int iLen = name.length;
										for (; ii < iLen;ii++) {
												
											// bytes with value 0x13 are dropped from the name
											if (name[ii] == 19) {
												Log.d(TAG, "parse bouquet.bouquetName ii="+ii+", ij="+ij);
												
											}else{										
											tmpName[ij] = name[ii];
											ij++;
											}
										}
										}
										byte[] batName = new byte[ij];
										
										for(int iii = 0;iii < batName.length;iii++){
										batName[iii] = tmpName[iii];
										Log.d(TAG, "parse run parse bouquet.bouquetName xxx iii="+iii+", ch="+(char)batName[iii]);
										}
										Log.d(TAG, "parse run parse bouquet.bouquetName xxx ii="+ii+", ij="+ij);
										bouquet.bouquetName = new String(batName,"utf-8");
										
										Log.d(TAG, "parse run 1-5 bouquet.bouquetName="+bouquet.bouquetName);

										break;
									}
								}
								
							}
								
							// Worked example: with descripLength 5, the descriptors fill bytes
							// 11..15 and the loop length sits in bytes 16..17. The first TS
							// entry's tsid is then read at bytes 18..19 (loop = 17).
							int ts_loop_length =  ((section.getByteAt(11+descripLength) & 0xFF)<<8) + (0xFF & section.getByteAt(12+descripLength));
							ts_loop_length = ts_loop_length & 0xFFF;
							Log.d(TAG, "parse run  1-7 ts_loop_length="+ts_loop_length+", byte_count="+(10+descripLength));
						
							// loop is the offset just before each entry, so an entry's tsid sits
							// at loop+1..2, its onid at loop+3..4, its length at loop+5..6, and
							// its descriptors start at loop+7.
							int loop = (12+descripLength);
							
								for(int ts_byte_cnt = 0;ts_byte_cnt < ts_loop_length;)
							{
									 // Stops when the 6-byte entry header would pass the end of
									 // the section.
									 if (6 + loop > sectionLen) {
										 break;
									 }
									 BatTS batTs = new BatTS();
									 batTs.networkID = bouquet.networkID;
									 
									 int tsid = ((section.getByteAt(1+loop) & 0xFF)<<8) + (0xFF & section.getByteAt(2+loop));
									 int onid = ((section.getByteAt(3+loop) & 0xFF)<<8) + (0xFF & section.getByteAt(4+loop));
									 
									 int ts_desc_length = ((section.getByteAt(5+loop) & 0xFF)<<8) + (0xFF & section.getByteAt(6+loop));
									 ts_desc_length = ts_desc_length & 0xFFF;
									 // Stops before adding an entry whose descriptors would run
									 // past the section end.
									 if (6 + loop + ts_desc_length > sectionLen) {
										 break;
									 }
									 
									 Log.d(TAG, "parse run 1-8 add tsid ="+tsid+", onid="+onid+", ts_desc_length="+ts_desc_length);
	                                batTs.originalNetworkID = onid;
	       	                          batTs.transportStreamID = tsid;
	       	                      bouquet.tss.add(batTs);
									
									List<SIIDescriptor> ts_desc = new ArrayList<SIIDescriptor>();
									
									byte[] tsDescDatas = section.getData(loop + 7, ts_desc_length);
			                        parseDescriptors(tsDescDatas,ts_desc_length,ts_desc);
			                        if(ts_desc.size() > 0){
			                        	 SIIDescriptor tmpDesc = null;
			                        for(int m = 0;m < ts_desc.size();m++){
			                        	tmpDesc = ts_desc.get(m);
			                        	Log.d(TAG, "parse run 1-9 tag="+tmpDesc.tag+", length="+tmpDesc.contentLength);
			                        	// Tag 65 (0x41) is the service_list_descriptor; only it
			                        	// adds service ids to batTs.serviceIDs.
			                        	if(tmpDesc.tag == 65){
			                        
			                        	byte[] ts_s_start = tmpDesc.content;
			                        	int serviceid = 0;
			                        	
			                        	// entries of 3 bytes: service_id (2) + service_type (1)
			                        	int ts_s_byte_count = 0;
			                        	// Each step needs two bytes for a service id and then
			                        	// moves 3 bytes on; for contentLength 6, ids are read at
			                        	// bytes 0..1 and 3..4.
			                        	while(ts_s_byte_count + 1 < tmpDesc.contentLength && ts_s_byte_count + 1 < ts_s_start.length){
			                        		
			                        		serviceid = ((ts_s_start[ts_s_byte_count]&0xFF)<<8) + (0xFF & (ts_s_start[ts_s_byte_count+1]));
			                        		batTs.serviceIDs.add(serviceid);
			                        		ts_s_byte_count += 3;
			                        		
			                        		Log.d(TAG, "parse run 1-10 add tsid="+tsid+", serviceid="+serviceid+", size="+batTs.serviceIDs.size()+", ts_s_byte_count="+ts_s_byte_count);
			                        	}
			                        	
			                       }
			                        	
			                        	
			                           }
			                        } 
			                
									// Both counters move by the 6-byte header plus the
									// descriptors, and the loop ends once the loop length has been
									// used.
									ts_byte_cnt = ts_byte_cnt + 6 + ts_desc_length;
									loop = loop + 6 + ts_desc_length;
							}
							
							
						
						}
				} catch (Exception e) {
					// An exception ends parsing of the remaining sections, yet control still
					// reaches the notify below, so a waiting caller is released with what was
					// cached so far.
					e.printStackTrace();
				}

				
				Log.d(TAG, "parse run out bats.size="+bats.size());
				
				
				// Set under the lock that filterBat waits on, so the waiter sees the flag when it
				// wakes.
				synchronized (mutex) {
					isParseOk = true;
					mutex.notifyAll();
				}
				
				Log.d(TAG, "parse run notifyAll bats.size="+bats.size());

			}
		})).start();
		
		
		Log.d(TAG, "parse notifyAll bats.size="+bats.size());


	}

	/**
	 * Splits the data into tag, length and value descriptors and appends each one to descs.
	 * Parsing stops at the first descriptor that would pass min(descripLength, array length).
	 * Example: data [71,2,a,b,65,3,c] of length 7 gives one descriptor of tag 71 and length 2; the
	 * next needs 4+2+3 = 9 > 7 bytes, so it stops. It always returns 0.
	 */
	int parseDescriptors(byte[] descripData,
			int descripLength, List<SIIDescriptor> descs) {
		
		SIIDescriptor newDesc = null;
		int iNumByteParsed = 0;
		int iDescriptorLength = 0;
		 int num = 0;
		if (descripData != null) {

			int end = Math.min(descripLength, descripData.length);
			while (iNumByteParsed + 1 < end) {
				iDescriptorLength = 0xff & descripData[iNumByteParsed + 1];
				if (iNumByteParsed + 2 + iDescriptorLength > end) {
					break;
				}
				newDesc = new SIIDescriptor();
				newDesc.tag = (short)(0xFF & descripData[iNumByteParsed]);
				newDesc.contentLength = (short)iDescriptorLength;

				newDesc.content = new byte[iDescriptorLength];
				Log.d(TAG, "xxx num="+num+", tag="+newDesc.tag+", len="+iDescriptorLength+", iNumByteParsed="+iNumByteParsed);
				System.arraycopy(descripData, iNumByteParsed + 2, newDesc.content, 0,iDescriptorLength);
				descs.add(newDesc);
				
				iNumByteParsed += iDescriptorLength + 2;
				num++;
			}
		}
		 Log.d(TAG, "xxx num="+num+", iNumByteParsed="+iNumByteParsed+", "+descripLength);
		return 0;
	}
	/**
	 * Both end of filtering and timeout start a parse; after a timeout the filter may hold some
	 * sections or none.
	 */
	@Override
	public void sectionFilterUpdate(SectionFilterEvent evt) {
		Log.d(TAG, "sectionFilterUpdate in event="+evt);
		
		if (evt instanceof EndOfFilteringEventImpl) {
			Log.d(TAG, "sectionFilterUpdate over");
			// Set before parse() so that a caller past its timed wait keeps waiting for the parse
			// to finish.
			isReceiveOk = true;
			parse();
		} else if (evt instanceof SectionAvailableEventImpl) {
			Log.d(TAG, "sectionFilterUpdate SectionAvailableEventImpl");
		} else if (evt instanceof VersionChangeDetectedEvent) {
			// ignored
		} else if (evt instanceof TimeOutEventImpl) {
			Log.d(TAG, "sectionFilterUpdate TimeOutEventImpl");
			isReceiveOk = true;
			parse();

		} else {
			Log.d(TAG, "sectionFilterUpdate xxx");
		}
		
		Log.d(TAG, "sectionFilterUpdate out");
	}

	}
