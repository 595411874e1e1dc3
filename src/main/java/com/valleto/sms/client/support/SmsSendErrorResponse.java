/*
 * Holds the JSON body of a failed send. SmsClient copies code and message into SmsClientException
 * for 400 replies. logRef is only kept and shown by toString. Setters return this for chaining,
 * and the package-private constructor leaves every field null until set.
 */
package com.valleto.sms.client.support;

/**
 * 返回的错误信息对象
 */
public class SmsSendErrorResponse {
    private String code;
    private String logRef;
    private String message;

    SmsSendErrorResponse() {
    }

    public String getCode() {
        return code;
    }

    public SmsSendErrorResponse setCode(String code) {
        this.code = code;
        return this;
    }

    public String getLogRef() {
        return logRef;
    }

    public SmsSendErrorResponse setLogRef(String logRef) {
        this.logRef = logRef;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public SmsSendErrorResponse setMessage(String message) {
        this.message = message;
        return this;
    }


    @Override
    public String toString() {
        return "SmsSendErrorResponse{" +
                "code='" + code + '\'' +
                ", logRef='" + logRef + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
