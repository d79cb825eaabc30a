/*
 * Turns a password into Base64 text and back, building a new DES cipher on every call from the key
 * string's UTF-8 bytes. Any failure, such as a short key or text that is not valid Base64 or
 * ciphertext, prints the stack trace and returns null, so callers cannot tell a failure from a
 * null argument.
 */
package com.calvodex.admp.adusermgmt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/*
 * Encrypts the saved password with DES under the first eight bytes of the key (callers pad the
 * user name to at least eight characters) and stores it as Base64. Null gives null back.
 */
public class Encryption {

	private Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec throws when the key has fewer than eight bytes, which ends in a null result.
		SecretKey secret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, secret);
		return cipher;
	}

	public String encrypt(String key, String text) {
		if (key == null || text == null)
			return null;
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String decrypt(String key, String text) {
		if (key == null || text == null)
			return null;
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
