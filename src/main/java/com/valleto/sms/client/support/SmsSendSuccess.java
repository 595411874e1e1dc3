/*
 * Holds the reply of a successful send. SmsClient accepts it only when signature equals the sha256
 * of mobile followed by random, and then returns random to its caller. Setters return this for
 * chaining, and fields absent from the JSON stay null.
 */
package com.valleto.sms.client.support;

/**
 * 返回的类
 */
public class SmsSendSuccess {

    private String random;
    private String mobile;
    private String signature;

    SmsSendSuccess() {
    }

    public String getRandom() {
        return random;
    }

    public SmsSendSuccess setRandom(String random) {
        this.random = random;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public SmsSendSuccess setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public SmsSendSuccess setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    @Override
    public String toString() {
        return "SmsSendSuccess{" +
                "random='" + random + '\'' +
                ", mobile='" + mobile + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
