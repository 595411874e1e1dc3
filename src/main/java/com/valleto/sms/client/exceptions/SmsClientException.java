/*
 * An unchecked exception that carries a string failure code beside its message. The tests show
 * codes such as response.temper, sms.send.error, or one taken from the server's error body.
 */
package com.valleto.sms.client.exceptions;

/**
 * 短信客户端异常 code用于区分失败原因
 */
public class SmsClientException extends RuntimeException {

    private final String code;

    public SmsClientException(String code, String message) {
        super(message);
        this.code = code;
    }

    public SmsClientException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
