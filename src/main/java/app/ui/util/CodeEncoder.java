package app.ui.util;

import android.util.Base64;

import app.text.DesCipher;

/**
 * DES encryption of access codes, the cipher text written in Base64.
 */
public class CodeEncoder extends DesCipher {

    public CodeEncoder(String key) {
        super(key);
    }

    /**
     * Encrypts the text.
     */
    public String c(String text) {
        return encrypt(text);
    }

    @Override
    protected String bytesToString(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Override
    protected byte[] stringToBytes(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
