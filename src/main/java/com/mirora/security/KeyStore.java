package com.mirora.security;

/**
 * The encoding of the app's small marker files: each byte is XORed with a repeating key, in place.
 * This is a file format, not protection; applying it twice gives the original bytes back.
 */
public class KeyStore {
    private static final byte[] KEY = {0x5a, 0x13, 0x77, 0x2c};
    private static final KeyStore instance = new KeyStore();

    public static KeyStore getInstance() {
        return instance;
    }

    /** Decodes data read from a file. */
    public void load(byte[] data) {
        transform(data);
    }

    /** Encodes data before it is written. */
    public void save(byte[] data) {
        transform(data);
    }

    private static void transform(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= KEY[i % KEY.length];
        }
    }
}
