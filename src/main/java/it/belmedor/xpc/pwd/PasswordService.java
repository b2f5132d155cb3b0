package it.belmedor.xpc.pwd;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Return encrypted passwords (Hex String of SHA-1 Digest).
 */
public final class PasswordService {
    private static PasswordService instance;
    private static MessageDigest messageDigest;
    static final byte[] HEX_CHAR_TABLE = {
        (byte) '0', (byte) '1', (byte) '2', (byte) '3',
        (byte) '4', (byte) '5', (byte) '6', (byte) '7',
        (byte) '8', (byte) '9', (byte) 'a', (byte) 'b',
        (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'
    };

    private PasswordService() {
    }

    /**
     * Get instance (singleton)
     * @return an instance of PasswordService
     */
    public static synchronized PasswordService getInstance() {
        if (instance == null) {
            instance = new PasswordService();
            try {
                messageDigest = MessageDigest.getInstance("SHA");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }
        return instance;
    }

    /**
     * Encrypt plaintext
     */
    public synchronized String encrypt(String plaintext) {
        try {
            messageDigest.update(plaintext.getBytes("UTF-8"));
            return getHexString(messageDigest.digest());
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    /**
     * Get Hex String version of byte array
     * @param raw digest byte array
     */
    public static String getHexString(byte[] raw) {
        byte[] hex = new byte[2 * raw.length];
        int index = 0;

        for (byte b : raw) {
            int v = b & 0xFF;
            hex[index++] = HEX_CHAR_TABLE[v >>> 4];
            hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }

        try {
            return new String(hex, "ASCII");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Get an almost unique random string for use as password or other
     * @return an (hopefully) unique random string
     */
    public static String almostUniqueAndRandomString() {
        // Two random longs written in base 36 (0-9a-z)
        Random wheel = new SecureRandom();
        long next = Math.abs(wheel.nextLong());
        String s1 = Long.toString(next, 36);
        next = Math.abs(wheel.nextLong());
        return s1 + Long.toString(next, 36);
    }
}
