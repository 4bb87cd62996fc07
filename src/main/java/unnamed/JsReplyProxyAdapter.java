/*
 * Wraps a Chromium support-library JsReplyProxy boundary object in a peer adapter. wrap casts the
 * raw InvocationHandler to the boundary interface and asks that object for its peer. It passes a
 * Callable that builds a new adapter around the same boundary object when one has to be created.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public class JsReplyProxyAdapter extends PeerBase {

    public JsReplyProxyBoundaryInterface boundaryInterface;

    public JsReplyProxyAdapter(JsReplyProxyBoundaryInterface replyProxy) {
        boundaryInterface = replyProxy;
    }

    public static JsReplyProxyAdapter wrap(InvocationHandler handler) {
        JsReplyProxyBoundaryInterface boundaryInterface = BoundaryInterfaceReflectionUtil.castToSuppLibClass(JsReplyProxyBoundaryInterface.class
                , handler);
        return (JsReplyProxyAdapter) boundaryInterface.getOrCreatePeer(new Callable() {

            @Override
            public Object call() {
                return new JsReplyProxyAdapter(boundaryInterface);
            }
        });
    }
}
