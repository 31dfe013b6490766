package org.welronia.net.cas.module;

import org.welronia.net.cas.controller.DescramblerContext;

/**
 * <p>
 * Interface that identifies a service component.
 * </p><p><i>
 * 鉴定一个服务组件接口。
 * </i></p>
 * 
 * 
 */
public interface CAServiceComponentInfo {

    /**
     * <p>
     * The context contains information about this Service component
     * i.e an escrambler identifier, CA descriptors, etc.
     * The OSM may pass opaque data to this context but CAS Module implementations
     * knows or understands.
     * </p>
     * <p><i>
     * 内容包含有关服务组件的信息
     * 例如，作为描述标示符，等等加密器。
     * OSM可以传递内容到该模块，但CAS的实现模块知道或理解。
     * </i></p>
     *
     * @return the context of this service component 服务组件的有关内容
     */
    DescramblerContext getDescramblerContext();

    /**
     * @return the CA descriptor of this service component
     */
    CADescriptor getCADescriptor();

    /**
     * @return PIDs of the component streams
     */
    int[] getComponentStreamPIDs();

    /**
     * @return stream types of the component streams
     */
    int[] getComponentStreamTypes();

    /**
     * <p>
     * Retrieve service identifiers that are needed by the
     * descrambler to identify a specific service. e.g.
     * In DVB it is the service id and the original network id.
     * </p>
     * <p><i>
     * 通过解扰器检索服务识别出某项特殊服务。
     * 例如，在DVB中，它是服务ID和原网络ID。
     * </i></p>
     *
     * @return array of Service ID
     *        <br><i>服务ID数组 int[]</i>
     */
    int[] getServiceIdentifiers();

    /**
     * @return the stream path of this service component
     */
    int[] getStreamPath();

    /**
     * @return the ID of the tuner carrying this service component
     */
    int getTunerId();
}
