/*
 * Encrypts and decrypts text with AES under a key built once from the given string; ciphertext
 * travels as Base64, written without line breaks and read back in the default mode, which also
 * accepts them.
 */
package jp.co.obraria.android.ls.round.id;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the shared key, its UTF-8 bytes being the key. Encrypted text is Base64.
 */
public class Encoder {
	private SecretKeySpec mKey;

	public Encoder(final String pKey) {
		mKey = new SecretKeySpec(pKey.getBytes(StandardCharsets.UTF_8), "AES");
	}

	public String encrypt(final String pText) throws Exception {
		// The bare "AES" transformation takes the provider's default mode and padding, so the
		// other end must use the same; the key's byte length must be 16, 24 or 32, or init throws
		// InvalidKeyException.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, mKey);
		return Base64.encodeToString(cipher.doFinal(pText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public String decrypt(final String pText) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, mKey);
		return new String(cipher.doFinal(Base64.decode(pText, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}

	/**
	 * A fresh random value each call, so that two equal queries never encrypt alike.
	 */
	public String getDummyRandom() {
		return UUID.randomUUID().toString();
	}
}
