/*
 * Makes the signature string for an Alipay order. The merchant key is decoded from Base64 into an
 * RSA key, and the UTF-8 bytes of the content are signed with it. The result is Base64 without
 * line breaks.
 */
package com.wx.one.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs Alipay order info on the device: SHA1withRSA with the merchant's PKCS#8 private key (Base64),
 * giving the Base64 signature.
 */
public class AlipaySigner {

    /** The signature, or "" when privateKey is no usable key (such as a placeholder). */
    public static String sign(String content, String privateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
