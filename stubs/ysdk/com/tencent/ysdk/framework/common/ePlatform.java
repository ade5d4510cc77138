/* Stand-in for Tencent YSDK (no registry serves it): only the members this app calls. */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ(1), WX(2);

    public final int val;

    ePlatform(int val) {
        this.val = val;
    }

    /** The platform for its number, or null for none. */
    public static ePlatform getEnum(int val) {
        for (ePlatform platform : values()) {
            if (platform.val == val) {
                return platform;
            }
        }
        return null;
    }
}
