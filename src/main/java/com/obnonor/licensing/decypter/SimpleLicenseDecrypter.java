/*
 * Decodes a Base64 key, inverts every bit of each decoded byte and reads the result as UTF-8 text.
 * A null key is rejected with an IllegalArgumentException that carries a localized message.
 */
package com.obnonor.licensing.decypter;

import com.obnonor.licensing.Messages;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class SimpleLicenseDecrypter implements LicenseDecrypter {

	private static final String NULL_ENCRYPTED_KEY = Messages
			.getLocalString("nullEncrypedKey");

	public String decrypt(String encryptedKey)
			throws UnsupportedEncodingException {
		String lisenseKey = null;
		if (encryptedKey != null) {
			byte[] keyArray = Base64
					.decodeBase64(encryptedKey.getBytes(UTF_8));
			for (int i = 0; i < keyArray.length; i++) {
				// XOR with an all-ones mask flips all eight bits of the byte, so 0x0F becomes
				// 0xF0.
				keyArray[i] ^= 0xFFFFFFFF;
			}
			lisenseKey = new String(keyArray, UTF_8);
		} else {
			throw new IllegalArgumentException(NULL_ENCRYPTED_KEY);
		}
		return lisenseKey;
	}

}
