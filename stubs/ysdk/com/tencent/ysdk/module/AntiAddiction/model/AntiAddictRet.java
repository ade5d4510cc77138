/* Stand-in for Tencent YSDK (no registry serves it): only the members this app calls. */
package com.tencent.ysdk.module.AntiAddiction.model;

public class AntiAddictRet {
}
