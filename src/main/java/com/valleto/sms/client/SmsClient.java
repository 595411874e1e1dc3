/*
 * Sends one SMS through a remote HTTP service and checks that the reply was signed as expected.
 * sendSms reads its credentials and URL from the Spring Environment and concatenates them with the
 * call's values. It POSTs the SHA-256 digest of that string as the request signature. It then
 * compares the reply's signature with a digest of the reply's own mobile and random fields.
 * Failures inside the request become SmsClientException, and a 400 reply carries the server's own
 * code and message, parsed from its body.
 */
package com.valleto.sms.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valleto.sms.client.exceptions.SmsClientException;
import com.valleto.sms.client.support.SmsSendErrorResponse;
import com.valleto.sms.client.support.SmsSendSuccess;
import com.valleto.sms.client.utils.ClientUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Component
public class SmsClient {

    @Autowired
    Environment environment;

    @Autowired
    RestTemplate smsClientTemplate;

    /**
     * 短信发送
     *
     * @param random     随机字符串
     * @param mobile     接受人手机号
     * @param templateId 短信模板ID
     * @param args       传入参数
     * @return 随机字符串
     */
    public String sendSms(String random, String mobile, Long templateId, String... args) {
        // 初始化用户与应用秘钥等数据
        final Long userId = Long.valueOf(getProp("lyun.sms.server.user.id"));
        final String appKey = getProp("lyun.sms.server.app.key");
        final String securityKey = getProp("lyun.sms.server.app.security.key");
        final String smsRequestUrl = getProp("lyun.sms.server.url");

        // 所有的参数拼接在一起 构成一个待计算签名的原始字符串
        StringBuilder sb = new StringBuilder();
        // The signed string is appKey, templateId, userId, mobile, random, securityKey, then the
        // args, with no separators, and the server must rebuild the same order. Example: "k", 7,
        // 3, "138", "r", "s", args ["a","b"] give "k73138rsab". The security key is never sent
        // itself, only inside the digest.
        sb.append(appKey);
        sb.append(templateId);
        sb.append(userId);
        sb.append(mobile);
        sb.append(random);
        sb.append(securityKey);

        // 如果有传入参数 则拼接在原始字符串
        if (args != null) {
            // Null args are skipped. Elements are joined with no separator, so ["ab"] and
            // ["a","b"] produce the same signed string.
            Arrays.stream(args).forEach(sb::append);
        }

        //发送短信请求 同时也验证相应的签名
        try {
            // The anonymous HashMap is written as JSON by the Jackson converter set up in
            // SmsClientConfig. args goes out as a JSON array, or null.
            SmsSendSuccess smsSendSuccess = smsClientTemplate.postForObject(smsRequestUrl, new HashMap<String, Object>() {{
                put("mobile", mobile);
                put("userId", userId);
                put("templateId", templateId); // 短信模板ID
                put("appKey", appKey);
                put("random", random);
                put("args", args);
                put("signature", ClientUtil.sha256(sb.toString().getBytes()));
            }}, SmsSendSuccess.class);

            // 验证服务端返回的签名是否有效
            if (smsSendSuccess == null || smsSendSuccess.getSignature() == null || !smsSendSuccess.getSignature().equals(ClientUtil.sha256((smsSendSuccess.getMobile() + smsSendSuccess.getRandom()).getBytes()))) {
                // Thrown when the body is empty, carries no signature, or its signature differs
                // from sha256 of mobile followed by random as echoed in the reply.
                throw new SmsClientException("response.temper", "服务返回消息被篡改");
            }
            // Returns the random value echoed by the server, not the argument.
            return smsSendSuccess.getRandom();
        } catch (Exception e) {
            // Rethrown as is, so the tamper error is not rewrapped by the catch-all at the end.
            if (e instanceof SmsClientException) {
                throw (SmsClientException) e;
            }
            if (e instanceof HttpClientErrorException) {
                HttpClientErrorException ex = (HttpClientErrorException) e;

                SmsSendErrorResponse response = null;
                try {
                    // A 4xx body that is not valid error JSON ends as a generic send failure.
                    response = new ObjectMapper().readValue(ex.getResponseBodyAsByteArray(), SmsSendErrorResponse.class);
                } catch (IOException e1) {
                    throw new SmsClientException("sms.send.error", "短信发送失败", e);
                }
                // Only 400 forwards the server's code and message. Other 4xx statuses, such as 401
                // or 404, get the platform-error message.
                if (ex.getStatusCode() == HttpStatus.BAD_REQUEST) {
                    throw new SmsClientException(response.getCode(), response.getMessage(), e);
                } else {
                    throw new SmsClientException("sms.send.error", "短信发送失败平台系统错误", e);
                }
            }
            // Reached for anything else, for example 5xx replies or connection failures.
            throw new SmsClientException("sms.send.error", "短信发送失败未知系统错误", e);
        }
    }

    /**
     * getRequiredProperty throws IllegalStateException for a missing key, and these reads happen
     * before the try, so that error leaves sendSms unwrapped.
     */
    private String getProp(String key) {
        return environment.getRequiredProperty(key);
    }
}
