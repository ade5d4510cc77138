package com.jallafen.ysdkh5.entity;

/**
 * 支付参数，由页面传入的 data 对象解析而来
 */
public class PayEntity {

    private String serverName;      //区服名称
    /**
     * 600 here is 6 yuan, which YsdkCore turns into 60 game coins.
     */
    private int money;              //支付金额，单位：分
    private String gorder;          //cp方订单号
    private String roleName;        //角色名称
    private String productDesc;     //商品描述
    private String notifyUrl;       //发货地址
    private String extension;       //扩展字段

    public String getServerName() {
        return serverName;
    }

    public int getMoney() {
        return money;
    }

    public String getGorder() {
        return gorder;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getExtension() {
        return extension;
    }
}
