package app.text;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES cipher
 *
 */
public abstract class DesCipher {

    /** Password */
    private String password;
    /** Encoding */
    private String encoding = "UTF8";
    /** Algorithm */
    private String algorithm = "DES";

    /** Secret key */
    private SecretKey key = null;

    /**
     * Create a DES Cipher
     * @param password Password
     */
    public DesCipher(final String password) {
        this.password = password;
    }

    /**
     * Gets secret key
     * @return secret key
     */
    private SecretKey getKey() {
        // The key is derived once and cached. After a failure it stays null and derivation runs
        // again on the next call.
        if (key == null) {
            try {
                // DESKeySpec takes only the first 8 password bytes and throws when there are
                // fewer. Extra bytes have no effect.
                final DESKeySpec dks = new DESKeySpec(password.getBytes(encoding));
                final SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
                key = skf.generateSecret(dks);
            } catch (Exception e) {
                key = null;
            }
        }
        return key;
    }

    /**
     * Convert bytes to string
     * @param bytes Bytes to convert
     * @return a string representing the bytes
     */
    protected abstract String bytesToString(final byte[] bytes);

    /**
     * Convert string representing bytes to that representation
     * @param text text
     * @return bytes representing the text
     */
    protected abstract byte[] stringToBytes(final String text);

    /**
     * Decrypts text using current password.
     * @param text encrypted text.
     * @return The text decrypted using the current password.
     */
    public String decrypt(final String text) {
        if (text == null) {
            return null;
        } else {
            try {
                final byte[] bytes = stringToBytes(text);
                // Both directions use the bare "DES" name, so the provider's default mode and
                // padding match.
                final Cipher cipher = Cipher.getInstance(algorithm);
                // A null key makes init throw, and the catch turns that into a null result.
                cipher.init(Cipher.DECRYPT_MODE, getKey());
                final byte[] decrypted = cipher.doFinal(bytes);
                return new String(decrypted, encoding);
            } catch (final Exception e) {
                // A wrong password or malformed input gives the same null as null input.
                return null;
            }
        }
    }

    /**
     * Encrypts a text using current password.
	 * @param text text to encrypt.
	 * @return The text encrypted using the current password.
	 */
    public String encrypt(final String text)  {
		if (text == null) {
            return null;
        } else {
            try {
                final byte[] bytes = text.getBytes(encoding);
                final Cipher cipher = Cipher.getInstance(algorithm);
                cipher.init(Cipher.ENCRYPT_MODE, getKey());
                final byte[] encrypted = cipher.doFinal(bytes);
                // stringToBytes must reverse bytesToString exactly, or decrypt fails.
                return bytesToString(encrypted);
            } catch (final Exception e) {
                return null;
            }
        }
	}

}
