// Stand-in for the SwiftPass pay SDK (com.switfpass.pay), written from its caller (fragment/RechargeMethodFragment):
// the order token and trade type that an H5 payment is started with.
package com.switfpass.pay.bean;

public class RequestMsg {

    private String tokenId;
    private String tradeType;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
