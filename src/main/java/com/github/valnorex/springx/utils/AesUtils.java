/*
 * Turns strings into Base64 cipher text and back using AES/ECB/PKCS5Padding over UTF-8 bytes. Each
 * call hashes the key text again and builds a fresh Cipher, so calls share no mutable state. A
 * null input returns null in both directions, and checked crypto failures are rethrown unchecked
 * through ExceptionUtils.
 */
package com.github.valnorex.springx.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密，密文为 Base64 文本。同一明文总是得到同一密文，数据库中的密文列因此仍可按值查询。
 * 密钥为 KEY 文本的 SHA-256 的前 16 字节。
 */
public class AesUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String KEY = "springx-mybatisplus-secret";

    public static String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        byte[] encrypted = doFinal(Cipher.ENCRYPT_MODE, plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    public static String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        // Text that is not valid Base64 makes the decoder throw IllegalArgumentException before
        // any decryption. Bad padding after decryption arrives as a GeneralSecurityException and
        // is rethrown unchecked.
        byte[] decrypted = doFinal(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(cipherText));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static byte[] doFinal(int mode, byte[] input) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A 16-byte key selects AES-128.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(keyBytes, 16), "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw ExceptionUtils.unchecked(e);
        }
    }
}
