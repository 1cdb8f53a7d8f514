package com.lorretec.cloudacademy.Encryption;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of the exchange with the web API: every value sent and every reply is AES/CBC
 * with PKCS5 padding under one fixed key and IV, carried as Base64 text.
 */
public class EncryptDecrypt {
    private static final String KEY = "CloudAcademyKey1";
    private static final String IV = "CloudAcademyIv01";

    /**
     * Gives "" when the text can't be encrypted, e.g. when it is null.
     */
    public static String aesEnc_CBC(String text) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Gives "" when the text is not a cipher text of this key.
     */
    public static String aesDec_CBC(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher;
    }
}
