package org.welronia.net.cas.module;

/**
 * <p>
 * This interface defines methods which are needed by CA modules to initialize
 * CA operations. CA modules are used and controled by the CA system through this interface.
 * </p><p><i>
 * CA身份认证模块（CA身份认证验证模块）。<br>
 * 此接口定义了CA模块需要用来初始化CA操作的方法。 CAS模块由CA服务器来控制和管理。
 * </i></p>
 *
 */
public interface CASModule {

    /**
     * <p>
     * Initialize descrambling operation for the input of Service component merging tables.
     * This method allows to start descrambling process for a list of matching Service Components.
     * This method is called when TunerManager.startDescrambling method is invoked by applications or OSM modules.
     * </p>
     * <p>
     * The Descrambler will take this input [or part] of this information and setup the descrambling
     * process (in either Software or Hardware).
     * </p><p><i>
     * 为服务组件合并表初始化解扰操作。<br>
     * 此方法允许为一系列相互匹配的服务组件启动解扰操作。<br>
     * 此方法会被应用程序或OSM模块调用，由TunerManager.startDescrambling方法发出。<br>
     * 解扰器需要将这些信息中的一部分导入并且设置解扰操作（可以是软件也可以是硬件）。
     * </i></p>
     * 
     * @param casSession
     *            The Service Component session
     *            <br><i>服务组件会话 org.welronia.net.cas.module.CASSession</i>
     * @param serviceComponents
     *            The array of Service Components information there are to be decrypted.
     *            <br><i>将会被解扰的服务组件信息数组 org.welronia.net.cas.module.CAServiceComponentInfo[]</i>
     * @return void
     * @throws IllegalArgumentException
     *             All parameters of the input are required fields and none of
     *             them can be null.
     * @see #updateDescrambling(CASSession, CAServiceComponentInfo[])
     * @see #stopDescrambling(CASSession, CAServiceComponentInfo[])
     */
    public void startDescrambling(CASSession casSession, CAServiceComponentInfo[] serviceComponents);

    /**
     * <p>
     * Update the descrambling operation of a data stream.
     * This method is called when TunerManager.setStreamDescramblingPacketType or setStreamDescramblingPacketRange
     * are invoked by an application or OSM modules to change the packet range or packet type of a data stream.
     * </p>
     * <p>
     * The parameter may allow the CASModule to reset the descrambler. This method is not
     * necessary in that if the parameters of TunerManager.setStreamDescramblingPacketType or setStreamDescramblingPacketRange
     * are turned into a new list of Service Components, updateServiceDescrambling
     * could be called too.
     * </p><p><i>
     * 为数据流的解扰操作进行更新。<br>
     * 此方法会被TunerManager.setStreamDescramblingPacketType或setStreamDescramblingPacketRange
     * 调用以改变应用程序或OSM模块的数据流包范围或者包类型。<br>
     * 此参数将允许CASModule重设解扰器。这一方法不大需要在TunerManager.setStreamDescramblingPacketType
     * 或setStreamDescramblingPacketRange的参数在转变为一组新的服务组件的时候使用。
     * </i></p>
     * 
     * @param casSession
     *            The Service Component session
     *            <br><i>服务组件会话 org.welronia.net.cas.module.CASSession</i>
     * @param serviceComponents
     *            The array of Service Components information there are to be decrypted.
     *            This is an array of Service Components which needs to be descrambled
     *            after the update.
     *            <br><i>将会被解扰的服务组件信息数组 org.welronia.net.cas.module.CAServiceComponentInfo[]
     *            这是一个在更新完成后需要被解扰的服务组件数组。</i>
     * @return void
     * @throws IllegalArgumentException
     *             All parameters of the input are required fields and none of
     *             them can be null.
     * @see #startDescrambling(CASSession, CAServiceComponentInfo[])
     * @see #stopDescrambling(CASSession, CAServiceComponentInfo[])
     */
    public void updateDescrambling(CASSession casSession,
            CAServiceComponentInfo[] serviceComponents);

    /**
     * <p>
     * Stop the descrambling process of a list of matching Service Components.
     * This method is not necessary for all [software and hardware] implementations.
     * This method is called when TunerManager.stopDescrambling is invoked by an
     * application or OSM modules to stop the descrambling operations of the provided
     * service information.
     * </p><p><i>
     * 停止对一组相互匹配的服务组件的解扰操作。<br>
     * 此方法对于所有（包括软件和硬件）的解扰器都是没有必要的。<br>
     * 此方法会被应用程序或OSM模块调用以停止对所提供的服务信息的解扰操作。
     * </i></p>
     * 
     * @param casSession
     *            The Service Component session
     *            <br><i>服务组件会话 org.welronia.net.cas.module.CASSession</i>
     * @param serviceComponents
     *            The array of Service Components information there are to be decrypted.
     *            This is just a hint and the same information should also be provided when invoking the
     *            startDescrambling method.
     *            <br><i>将会被解扰的服务组件信息数组 org.welronia.net.cas.module.CAServiceComponentInfo[]
     *            这里只是一个提示并且同样的信息应该在调用<code>startDescrambling</code>方法的时候被提供。</i>
     * @return void
     * @throws IllegalArgumentException
     *             All parameters of the input are required fields and none of
     *             them can be null.
     * @see #startDescrambling(CASSession, CAServiceComponentInfo[])
     * @see #updateDescrambling(CASSession, CAServiceComponentInfo[])
     */
    public void stopDescrambling(CASSession casSession,
            CAServiceComponentInfo[] serviceComponents);

    /**
     * <p>
     * Get operators ID
     * </p>
     *
     * @return int
     */
    public int getOperatorId();

    /**
     * <p>
     * Returns the entitled products of the corresponding service.
     * The format is CA specific.
     * </p>
     *
     * @param casId the CA system ID
     * @return Entitled payment products
     */
    public byte[] getServiceEntitles(int casId);

    /**
     * <p>
     * Returns the CA client ACs.
     * </p>
     *
     * @param casId the CA system ID
     * @return ACs of CA client
     */
    public int[] getACList(int casId);

    /**
     * <p>
     * Get security chip ID.
     * </p>
     *
     * @return byte[]
     */
    public byte[] getChipID();

    /**
     * <p>
     * Get terminal security id
     * </p>
     *
     * @return byte[]
     */
    public byte[] getSTBID();

    /**
     * Return CA version information.
     *
     * @return String
     */
    public String getCAVersion();

    /**
     * <p>
     * Query information from CA module.
     * </p><p><i>
     * 从CA模块查询信息。
     * </i></p>
     *
     * @param casId CA系统ID
     * @param data 供不同查询使用的长度可变的额外数据。
     * @return 查询返回的数据
     */
    public String getCAInfo(int casId, String data);

    /**
     * <p>
     * Set CA information by CA specific command.<br>
     * e.g. Setting CA parental rating, setting CA default PIN.
     * </p><p><i>
     * 通过CA模块独有的状态设置CA信息。<br>
     * 例如，设置CA分级，设置CA默认的PIN。
     * </i></p>
     *
     * @param casId CA system ID
     * @param cmd CA specific command data
     * @return the result code of the CA module
     */
    public int setCAInfo(int casId, byte[] cmd);
}
