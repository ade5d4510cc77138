/* Stand-in for Tencent YSDK (no registry serves it): only the members this app calls. */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public String msg;
    public int payState;
    public int provideState;
    public int realSaveNum;
    public int payChannel;
    public String extendInfo;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", payState=" + payState + ", provideState=" + provideState
                + ", realSaveNum=" + realSaveNum + ", payChannel=" + payChannel + ", extendInfo=" + extendInfo + "}";
    }
}
