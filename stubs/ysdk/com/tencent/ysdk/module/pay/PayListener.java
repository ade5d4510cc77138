/* Stand-in for Tencent YSDK (no registry serves it): only the members this app calls. */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
