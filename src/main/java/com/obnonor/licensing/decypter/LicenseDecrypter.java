/*
 * Contract for turning an encrypted license key into plain text.
 */
package com.obnonor.licensing.decypter;

import java.io.UnsupportedEncodingException;

public interface LicenseDecrypter {

	String UTF_8 = "UTF-8";

	String decrypt(String encryptedKey) throws UnsupportedEncodingException;

}
