/*
 * Tests SmsClient against a MockRestServiceServer bound to the context's smsClientTemplate
 * RestTemplate, so no real HTTP call is made. One test checks the exact signed JSON body posted to
 * the send URL and that a correctly signed reply yields the random value. Another checks how
 * tampered replies and HTTP errors become SmsClientException codes. The last pins
 * ClientUtil.sha256 to a known digest.
 */
package com.valleto.sms.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valleto.sms.client.config.SmsClientConfig;
import com.valleto.sms.client.exceptions.SmsClientException;
import com.valleto.sms.client.utils.ClientUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseCreator;
import org.springframework.web.client.RestTemplate;

class SmsClientTest {

    private static final String URL = "http://localhost/sms/send";
    private static final ObjectMapper JSON = new ObjectMapper();

    private SmsClient client;
    private MockRestServiceServer server;

    @BeforeEach
    void setUp() {
        // A new context per test gives a fresh client and template, so expectations do not carry
        // over. The expected URL, appKey, userId and security key below rely on what this
        // configuration supplies.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SmsClientConfig.class);
        client = context.getBean(SmsClient.class);
        // Binding swaps the template's request factory, so the client's requests reach this mock
        // only because they go through the bean named smsClientTemplate.
        server = MockRestServiceServer.bindTo(context.getBean("smsClientTemplate", RestTemplate.class)).build();
    }

    private static String reply(String mobile, String random, String signature) {
        return "{\"random\":\"" + random + "\",\"mobile\":\"" + mobile + "\",\"signature\":\"" + signature + "\"}";
    }

    @Test
    void sendsSignedRequestAndReturnsRandom() {
        // The request signature is sha256 of appKey, templateId, userId, mobile, random, the
        // security key and then each arg, joined with no separator: app-key + 7 + 42 + 1380000 +
        // r1 + secret + a + b.
        String signature = ClientUtil.sha256("app-key7421380000r1secretab".getBytes());
        server.expect(method(HttpMethod.POST))
                .andExpect(request -> assertEquals(URL, request.getURI().toString()))
                .andExpect(request -> assertEquals(JSON.readTree("{\"mobile\":\"1380000\",\"userId\":42,\"templateId\":7,"
                                + "\"appKey\":\"app-key\",\"random\":\"r1\",\"args\":[\"a\",\"b\"],\"signature\":\"" + signature + "\"}"),
                        JSON.readTree(((MockClientHttpRequest) request).getBodyAsString())))
                .andRespond(withSuccess(reply("1380000", "r1", ClientUtil.sha256("1380000r1".getBytes())), MediaType.APPLICATION_JSON));

        assertEquals("r1", client.sendSms("r1", "1380000", 7L, "a", "b"));
        server.verify();
    }

    /**
     * Clears earlier expectations and queues one POST answered by the given response. It returns
     * the exception that sendSms throws for a send with no template args.
     */
    private SmsClientException failure(ResponseCreator response) {
        server.reset();
        server.expect(method(HttpMethod.POST)).andRespond(response);
        return assertThrows(SmsClientException.class, () -> client.sendSms("r1", "1380000", 7L));
    }

    @Test
    void failuresComeOutWithTheirCodes() {
        String error = "{\"code\":\"mobile.empty\",\"logRef\":\"ref\",\"message\":\"no mobile\"}";

        // A 200 reply whose signature is not sha256(mobile + random) is rejected with
        // response.temper.
        assertEquals("response.temper", failure(withSuccess(reply("1380000", "r1", "forged"), MediaType.APPLICATION_JSON)).getCode());
        SmsClientException badRequest = failure(withStatus(HttpStatus.BAD_REQUEST).body(error));
        // For 400 the exception's code and message come from the error body's code and message
        // fields.
        assertEquals("mobile.empty", badRequest.getCode());
        assertEquals("no mobile", badRequest.getMessage());
        // Other error statuses map to sms.send.error even when the body carries a code, and a 500
        // with no body does too.
        assertEquals("sms.send.error", failure(withStatus(HttpStatus.NOT_FOUND).body(error)).getCode());
        assertEquals("sms.send.error", failure(withStatus(HttpStatus.INTERNAL_SERVER_ERROR)).getCode());
    }

    @Test
    void sha256IsUrlSafeBase64OfTheDigest() {
        // The expected value uses the URL-safe alphabet ('-' and '_') and keeps the '=' padding.
        assertEquals("ungWv48Bz-pBQUDeXa4iI7ADYaOWF3qctBD_YfIAFa0=", ClientUtil.sha256("abc".getBytes()));
    }
}
