package org.welronia.net.cas.module;

import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.ixnelix.dcas.services.CASModuleInfoService;
import org.ixnelix.dcas.services.CASModuleServerProxy;
import org.ixnelix.dcas.services.CASModulelistenService;
import org.ixnelix.dcas.services.ICASEventListenerInfo;
import org.ixnelix.dcas.services.ICASModuleManagerService;
import org.ixnelix.dcas.services.IChipController;
import org.ixnelix.dcas.services.impl.CASModuleInfo;
import org.ixnelix.dcas.services.impl.CATNotifierImpl;
import org.ixnelix.dcas.services.impl.ChipControllerImpl;
import org.welronia.net.cas.controller.ChipController;
import org.welronia.net.cas.controller.Msgdata;
import org.welronia.net.cas.detachable.DetachableSecurityDevice;
import org.welronia.net.cas.detachable.DetachableSecurityDeviceManager;
import org.welronia.net.cas.event.CASEventManager;

/**
 * <p>
 * This class provides methods for CA modules.
 * </p><p><i>
 * 此类为CA模块提供方法。
 * </i></p>
 *
 */
public class CASModuleManager {
    private static String TAG     = "CASModuleManager";
    private static CASModuleManager manager = null;

    private ArrayList<CASModuleInfo> infos = new ArrayList<CASModuleInfo>();
    private ICASModuleManagerService casModuleproxy;
    /**
     * Holds the caSystemId of the most recent registerCASModule call. Only that method writes it,
     * and getDetachableSecurityDevice sends the card ATR under this id. It is 0 until a module
     * registers.
     */
    private static int casid;
    /**
     * <p>
     * Gets an instance of a CASModuleManager<br>
     * </p><p><i>
     * 返回CASModuleManager的 实例
     * </i></p>
     *
     * @return CASModuleManager
     * @throws SecurityException
     */
    public static CASModuleManager getInstance() throws SecurityException {
        if (manager == null) {
            manager = new CASModuleManager();
        }
        return manager;
    }

    public CASModuleManager() {
        Log.d(TAG,"Get Binder service from Systemservice in contruct function.");
        casModuleproxy = CASModuleServerProxy.getInstance();
    }
    /**
     * <p>
     * Register a CAModule with the CA server. After
     * it has  been registered, the CA module will be stored inside
     * a list.<br>
     * One module can only be registered for one time.
     * </p><p><i>
     * 注册CAModules。<br>
     * 加密模块会注册自身于CA服务器。<br>
     * 当注册完成后，加密模块将会被存储在
     * 一个列表当中。
     * 每个模块只能被注册一次。
     * </i></p>
     *
     * @param aModule
     *            The module which wants to register
     *            <br><i>注册的模块 org.welronia.net.cas.module.CASModule</i>
     * @param caSystemId
     *            Unique ID to identify a specific CA system
     *            <br><i>用来区分某些CA系统的唯一ID </i>
     * @param networkCAPriority
     *            The priority of NetworkCA.
     *            <br><i>NetworkCA的优先级。</i>
     * @param xc
     *            Application context
     *            <br><i>应用程序上下文</i>
     * @return void
     * @throws IllegalArgumentException
     *             If the module has already been registered.
     *             <br><i>模块已经注册过。</i>
     * @see #updateCASystemId(CASModule, int)
     * @see #unregisterCASModule(CASModule)
     */
    public void registerCASModule(CASModule aModule, int caSystemId,int networkCAPriority,Object xc)
        throws IllegalArgumentException {
        // All changes to infos happen under this lock. getCASModuleInfos hands out the same list
        // without it.
        synchronized (infos) {
            
            for (int i = 0; i < infos.size(); i++) {
                CASModuleInfo info = infos.get(i);
                // Modules are matched by reference identity throughout this class.
                if (info.getCASModule() == aModule) {

                    throw new IllegalArgumentException("This CASModule has already registered!");
                }
            }

            Log.d(TAG,"create CASModuleInfo before register: CASystemID = "+caSystemId);
            // The controller starts as null. setCurrentController later replaces the entry with
            // one that carries a controller.
            CASModuleInfo newInfo = new CASModuleInfo(aModule, caSystemId, networkCAPriority, xc, null);
            CASModuleInfoService infoService = new CASModuleInfoService();
            infoService.setCASModule(newInfo);
            // The module is kept locally even if the remote registration below fails.
            infos.add(newInfo);

            CASModulelistenService listenService = new CASModulelistenService(infoService);
            casid = caSystemId; //assign to global variable casid
            try {
                casModuleproxy.registerCASModule(caSystemId, networkCAPriority, listenService);
                Log.d(TAG,"registerCASModule as CASModuleInfoService");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * Update the CA system ID. If CA does not provide the system ID
     * when registering the module, it can set the system ID by
     * using this method after it receives the system ID. If the system
     * ID has changed, CA module can also use this method to
     * update the system ID.
     * </p><p><i>
     * 更新CA系统的ID。
     * 如果CA在注册模块时没有提供系统ID，那么它可以在得到系统ID后，
     * 利用此方法设置系统ID。<br>
     * 如果系统ID被更改，CA模块同样可以使用此方法
     * 来更新系统ID。
     * </i></p>
     *
     * @param aModule
     *            Module to be updated
     *            <br><i>需要更新的模块 org.welronia.net.cas.module.CASModule</i>
     * @param caSystemId
     *            The new unique ID
     *            <br><i>新的唯一ID </i>
     * @return void
     * @throws IllegalArgumentException
     *             If the module has not been registered.
     * @see #registerCASModule(CASModule, int, int, Object)
     * @see #unregisterCASModule(CASModule)
     */
    public void updateCASystemId(CASModule aModule, int caSystemId)
        throws IllegalArgumentException {
        synchronized (infos) {
            
            for (int i = 0; i < infos.size(); i++) {
                CASModuleInfo info = infos.get(i);
                if (info.getCASModule() == aModule) {
                    // Entries are rebuilt rather than changed in place. Priority, context and
                    // controller carry over, and only the id changes.
                    CASModuleInfo newInfo = new CASModuleInfo(aModule, caSystemId, info.getPriority(), info.getContext(), info.getController());
                    int oldcasid        = info.getCasId();
                    if (casid == oldcasid) casid = caSystemId; //the global casid follows the update
                    CASModuleInfoService infoService = new CASModuleInfoService();
                    infoService.setCASModule(newInfo);
                    // Removing and then adding moves the entry to the end of the list, so list
                    // order follows the latest change, not registration order.
                    infos.remove(i);
                    infos.add(newInfo);

                    CASModulelistenService listenService = new CASModulelistenService(infoService);
                    
                    try {
                        // The old id lets the service find the previous registration.
                        casModuleproxy.updateCASystemId(oldcasid, caSystemId, listenService);
                        Log.d(TAG,"updateCASystemId success, CASystemID = "+caSystemId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            throw new IllegalArgumentException("This CASModule has not registered yet !!!!");
        }
    }

    /**
     * <p>
     * Unregister a registered CASModule.
     * </p><p><i>
     * 注销已注册的CASModule。
     * </i></p>
     *
     * @param aModule
     *            Module to be unregistered
     *            <br><i>需要注销的模块 org.welronia.net.cas.module.CASModule</i>
     * @return void
     * @throws IllegalArgumentException
     *             If the module has not been registered.
     *             <br><i>模块尚未注册。</i>
     * @see #registerCASModule(CASModule, int, int, Object)
     * @see #updateCASystemId(CASModule, int)
     */
    public void unregisterCASModule(CASModule aModule)
        throws IllegalArgumentException {
        synchronized (infos) {

            for (int i = 0; i < infos.size(); i++) {
                CASModuleInfo info = infos.get(i);
                if (info.getCASModule() == aModule) {
                    // The entry is removed locally first, and a remote failure does not restore
                    // it.
                    infos.remove(i);
                    int casid = info.getCasId();

                    try {
                        casModuleproxy.unregisterCASModule(casid);
                        Log.d(TAG,"unregisterCASModule......SUCCESS");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    return;
                }
            }
            throw new IllegalArgumentException("This CASModule has not registered yet !!!!!!!");
        }
    }

    /**
     * This implementation does nothing.
     */
    public void setCCIBits(CASModule aModule, Object serviceContext, int cciBits) {
       
    }

    /**
     * <p>
     * Send descrambling event to the application.
     * </p><p><i>
     * 将解扰事件发送给应用程序。
     * </i></p>
     *
     * @param casSession CAS session object
     * @param aCAStatus CAStatus object which contains the descrambling status information
     * @return void
     * @see #receiveOsdMsg(CASModule, byte[], int[])
     */
    public void sendDescramblingEvent(CASModule aModule, CASSession casSession, CAStatus aCAStatus)
        throws IllegalArgumentException {

        // The application and organisation ids passed to listeners are always 0.
        int appid    = 0;
        int OrgID    = 0;
        // This is read before the listener lookup, so a null aCAStatus fails before any listener
        // is notified.
        boolean ssuccess = aCAStatus.isSuccess();
        int tk       = aCAStatus.getCAToken();
        // Null means the query to the service failed. An empty list simply skips the loop.
        List<IBinder> listeners = CASEventManager.getInstance().getCASEventListeners();
        if(listeners ==null){
            Log.d(TAG, "no CASEventListener found!");
            return;
        }
        Log.d(TAG, "sendDescramblingEvent, size="+listeners.size());
        for(int i=0; i<listeners.size(); i++) {
            // Each listener is called in its own try, so a dead or failing listener does not stop
            // delivery to the rest.
            try {
                ICASEventListenerInfo info =
                    ICASEventListenerInfo.Stub.asInterface(listeners.get(i));
                Log.d(TAG, "info.receiveCASEvent, i="+i);
                info.receiveCASEvent(appid, OrgID, ssuccess, tk);
            } catch (DeadObjectException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * Receive a OSD message from the CA module
     * and send it to the application.
     * </p><p><i>
     * 接收来自CA模块的OSD消息并且将它发送给应用程序。
     * </i></p>
     *
     * @param msg OSD message
     * @param flags display flags passed along with the message
     * @return void
     * @see #sendDescramblingEvent(CASModule, CASSession, CAStatus)
     */
    public void receiveOsdMsg(CASModule aModule, byte[] msg, int[] flags)
        throws IllegalArgumentException {

        int appid    = 0;
        int OrgID    = 0;
        byte[] tmsg=msg;
        int[] tflags=flags;
        List<IBinder> listeners = CASEventManager.getInstance().getCASEventListeners();
        if(listeners ==null){
            Log.d(TAG, "no CASEventListener found!");
            return;
        }
        Log.d(TAG, "receiveOsdMsg, size="+listeners.size());
        for(int i=0; i<listeners.size(); i++) {
            try {
                ICASEventListenerInfo info =
                    ICASEventListenerInfo.Stub.asInterface(listeners.get(i));
                Log.d(TAG, "info.receiveCASEvent, i="+i);
                // msg and flags are passed through unchanged.
                info.receiveCASOSDEvent(appid, OrgID, msg, flags);
            } catch (DeadObjectException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * Send a fingerprint/watermark message to the application to display on the TV screen.
     * </p><p><i>
     * 发送指纹/水印消息以显示在电视屏幕上。
     * </i></p>
     *
     * @param casSession CAS session object
     * @param msg watermark message
     * @return void
     * @see #receiveOsdMsg(CASModule, byte[], int[])
     */
    public void ShowFingerMsg(CASModule aModule, CASSession casSession, byte[] msg)
        throws IllegalArgumentException {

        int appid    = 0;
        int OrgID    = 0;
        byte[] tmsg  =msg;
        List<IBinder> listeners = CASEventManager.getInstance().getCASEventListeners();
        if(listeners ==null){
            Log.d(TAG, "no CASEventListener found!");
            return;
        }
        Log.d(TAG, "ShowFingerMsg, size="+listeners.size());
        for(int i=0; i<listeners.size(); i++) {
            try {
                ICASEventListenerInfo info =
                    ICASEventListenerInfo.Stub.asInterface(listeners.get(i));
                Log.d(TAG, "info.receiveCASEvent, i="+i);
                info.receiveCASFingerEvent(appid, OrgID, msg);
            } catch (DeadObjectException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
       }
    }

    /**
     * <p>
     * Return chip controller objects which can be used by the CA system.
     * Only the first chip controller reported by the service is wrapped and returned.
     * </p><p><i>
     * 返回可以被CA系统使用的控制器对象。
     * </i></p>
     *
     * @return the controllers 控制器
     * @see #setCurrentController(CASModule, ChipController)
     */
    public ChipController[] getChipControllers() {
        ChipController[] controllers = null;
        try {
            Log.d(TAG,"^^^^getChipControllers");
            // Only the first binder is wrapped. An empty list throws IndexOutOfBoundsException,
            // which is not caught here, while a remote error returns null.
            List<IBinder> chips = casModuleproxy.getChipControllers();
            ChipControllerImpl chip = new ChipControllerImpl();
            chip.setIchipcontroller(IChipController.Stub.asInterface(chips.get(0)));
            controllers = new ChipControllerImpl[]{chip};
            Log.d(TAG,"getChipControllers from Service......SUCCESS");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return controllers;
    }

    /**
     * <p>
     * Set the chip controller used by this CAS module
     * and register the updated module with the service again.
     * </p><p><i>
     * 设置此项CAS模块调用的控制对象。
     * </i></p>
     *
     * @param aModule the CASModule to be set 需要设置的CASModule
     * @param aChipController the controller to be set 需要设置的控制器
     * @throws IllegalArgumentException if the module has not been registered
     * @see #getChipControllers()
     */
    public void setCurrentController(CASModule aModule, ChipController aChipController)
        throws IllegalArgumentException {
        synchronized (infos) {

            for (int i = 0; i < infos.size(); i++) {
                CASModuleInfo info = infos.get(i);
                if (info.getCASModule() == aModule) {
                    // This is the same rebuild as updateCASystemId, but only the controller
                    // changes.
                    CASModuleInfo newInfo = new CASModuleInfo(aModule, info.getCasId(), info.getPriority(), info.getContext(), aChipController);
                    CASModuleInfoService infoService = new CASModuleInfoService();
                    infoService.setCASModule(newInfo);
                    infos.remove(i);
                    infos.add(newInfo);
                    CASModulelistenService listenService = new CASModulelistenService(infoService);
                    try {
                        // The service is registered again under the stored id and priority.
                        casModuleproxy.registerCASModule(info.getCasId(), info.getPriority(), listenService);
                        Log.d(TAG,"setCurrentController......SUCCESS");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    return;
                }
            }
            throw new IllegalArgumentException("This CASModule has not registered !!!!!!!!!");
        }
    }

    /**
     * <p>
     * Set the services list filter to the CA system.
     * This implementation does nothing.
     * </p><p><i>
     * 设置服务列表过滤条件为CA系统。
     * </i></p>
     *
     * @param filterData the filter data, it depends on the tuning type
     * @return void
     * @see #registerCASPacketListener(int, CASPacketListener)
     * @see #unregisterCASPacketListener(CASPacketListener)
     */
    public void setServiceListFilter(int filterData) {
        
    }

    /**
     * <p>
     * Register Packet stream Listener.
     * This implementation does nothing.
     * </p><p><i>
     * 注册包流侦听器。
     * </i></p>
     *
     * @param casId the CA system ID CA系统ID
     * @param casPacketListener the packet listener 包监听器
     * @return void
     * @see #setServiceListFilter(int)
     * @see #unregisterCASPacketListener(CASPacketListener)
     */
    public void registerCASPacketListener(int casId, CASPacketListener casPacketListener)
        throws IllegalArgumentException {
    }
    
    /**
     * <p>
     * Unregister Packet stream Listener. 
     * This implementation does nothing.
     * </p><p><i>
     * 注销包流侦听器
     * </i></p>
     *
     * @param casPacketListener the packet listener 包监听器
     * @return void
     * @see #setServiceListFilter(int)
     * @see #registerCASPacketListener(int, CASPacketListener)
     */
    public void unregisterCASPacketListener(CASPacketListener casPacketListener)
        throws IllegalArgumentException {
    }

    /**
     * <p>
     * Get security device instance.
     * Resets the first detachable security device and passes its ATR to the service.
     * </p><p><i>
     * 获取安全设备的实例。
     * </i></p>
     *
     * @return the instance of security device or null 安全设备的实例或空
     */
    public DetachableSecurityDevice getDetachableSecurityDevice() {
        DetachableSecurityDeviceManager dManager = DetachableSecurityDeviceManager.getInstance();
        DetachableSecurityDevice[] devices = dManager.getDetachableSecurityDevice();
        byte[] buf =null;
                // Only the first device is used, and an empty array throws
                // ArrayIndexOutOfBoundsException.
                if(devices!=null) {
                    try {
                        // If reset fails, buf stays null, the String constructor below throws, and
                        // the ATR is not sent. The device is still returned.
                        buf = devices[0].reset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // ISO-8859-1 maps each byte to one char, so the ATR passes unchanged.
                        String atrbuf = new String(buf, StandardCharsets.ISO_8859_1);
                        casModuleproxy.SetCardAtrInfo(casid,atrbuf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return devices[0];
                }
        return null;
    }

    /**
     * <p>
     * Returns the CATNotifier instance for notifying CAT(Conditional Access Table) to MW.
     * </p><p><i>
     * 返回CATNotifier通知CAT实例(MW条件访问表)
     * </i></p>
     *
     * @return The CATNotifier instance CATNotifier实例
     */
    public CATNotifier getCATNotifier() {
        return CATNotifierImpl.getInstance();
    }

    /**
     * <p>
     * Get the CASModuleInfo list.
     * </p><p><i>
     * 获取CASModuleInfo列表。
     * </i></p>
     *
     * @return ArrayList<CASModuleInfo> the CASModuleInfo list CASModuleInfo列表
     * @see #getCASModuleInfoServices()
     */
    public ArrayList<CASModuleInfo> getCASModuleInfos(){
        // Returns the live list, not a copy, so changes made through it alter registrations
        // directly.
        return infos;
    }

    /**
     * <p>
     * Get the CASModuleInfoService list. This implementation always returns null.
     * </p><p><i>
     * 获得CASModuleInfoService列表。
     * </i></p>
     *
     * @return List<IBinder> always null
     * @see #getCASModuleInfos()
     */
    public List<IBinder> getCASModuleInfoServices(){
        List<IBinder> moduleInfos = null;
        return moduleInfos;
    }
    
    /**
     * Remote errors are swallowed and null is returned instead.
     */
    public byte[] GetCAInfo(int casid, int querytype, int externparams) throws RemoteException{
        Msgdata msg  = null;
        byte[]  data = null;
        try {
                Log.d(TAG,"QueryCAInfo enter");
                System.out.println("QueryCAInfo enter");
                msg = casModuleproxy.GetCAInfo(casid, querytype, externparams);
                data = msg.getMsgdataValue();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return data;
    }
    
    public int[]   GetCasidList() throws RemoteException{
        Log.d(TAG,"GetCasidList enter");
        System.out.println("GetCasidList enter");
        int[] casidlist = null;
        try {
                casidlist = casModuleproxy.GetCasidList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return casidlist;
    }
    public byte[] GetData(int casId,int cmdId,int type) throws RemoteException {
        byte[]   data = null;
        Msgdata  msg  = null;
        try {
            Log.d(TAG,"GetData enter");
            System.out.println("GetData enter");
            msg = casModuleproxy.GetData(casId,cmdId,type);
            data = msg.getMsgdataValue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return data;
    }
    public int     SetData(int casId,int cmdId,int type,String data) throws RemoteException {
        int ret = 0;
        // Returns -1 for a null payload, without a remote call.
        if (data == null  )
            return -1;
        byte[] bytearry = data.getBytes();
        Msgdata msg = new Msgdata(bytearry);
        try {
            Log.d(TAG,"SetData enter");
            System.out.println("SetData enter");
            ret = casModuleproxy.SetData(casId,cmdId,type,msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }
    public String  GetCAInfo(int casId, int cmdId, String data) throws RemoteException{
        String msg  = null;
        try {
            Log.d(TAG,"GetData enter");
            System.out.println("GetData enter");
            msg = casModuleproxy.GetCAInfo(casId,cmdId,data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return msg;
    }
    public int     SetCAInfo(int casId,int cmdId, String data) throws RemoteException{
        // A remote failure gives -1.
        int ret = 0;
        try {
            Log.d(TAG,"SetData enter");
            System.out.println("SetData enter");
            ret = casModuleproxy.SetCAInfo(casId,cmdId,data);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }
    public byte[]  GetCAInfo(int casId, int cmdId, byte[] data) throws RemoteException{
        String msg  = null;
        byte[] outdata=null;
        try {
            Log.d(TAG,"QueryCAInfo enter");
            System.out.println("QueryCAInfo enter");
            // The byte array becomes a String with the default charset, and the reply is turned
            // back the same way. A null data throws NullPointerException, which is not caught.
            String dataIn = new String(data);
            msg = casModuleproxy.GetCAInfo(casId,cmdId,dataIn);
            outdata = msg.getBytes();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return outdata;
    }
    public int     SetCAInfo(int casId,int cmdId, byte[] data) throws RemoteException{
        int ret = 0;
        try {
            Log.d(TAG,"SetData enter");
            System.out.println("SetData enter");
            // Same conversion as above, and a null data throws NullPointerException.
            String dataIn = new String(data);
            ret = casModuleproxy.SetCAInfo(casId,cmdId,dataIn);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }
}
