/*
 * Hash helper used both to sign requests and to check replies: it returns the SHA-256 digest in
 * URL-safe Base64 with padding. A 32-byte digest always yields 44 characters ending in "=".
 */
package com.valleto.sms.client.utils;

import com.valleto.sms.client.exceptions.SmsClientException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class ClientUtil {

    /**
     * SHA256签名
     */
    public static String sha256(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getUrlEncoder().encodeToString(digest.digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this unchecked wrapper is not expected
            // to run.
            throw new SmsClientException("error.client.sign", "签名错误", e);
        }
    }

}
