/*
 * Computes MD5 digests of a string or of a file's bytes and renders them as 32 lowercase hex
 * characters. Either method returns null if anything throws.
 */
package com.tv189.edu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Helper {
	
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',  
	        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	public static String encode(String text){
		String result = null;
		try {
			// Uses the platform default charset, so the digest of non-ASCII text depends on it.
			byte[] binary = text.getBytes();
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(binary);
			result = toHexString(digester.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String encode(File file) {
		String result = null;
		byte[] buffer = new byte[1024];
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream fis = new FileInputStream(file);

			int len = -1;
			while ((len = fis.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}

			fis.close();

			byte[] digestion = digest.digest();

			result = toHexString(digestion);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	private static String toHexString(byte[] b) {  
        int len = b.length;  
        int size = len * 2;  
        char str[] = new char[size];  
        int i = 0;  
        for (int j = 0; j < len; j++) {  
            byte byte0 = b[j];  
            // Each byte gives two characters, high nibble first. Byte 0xA7 is promoted to int
            // 0xFFFFFFA7, shifts to 0x0FFFFFFA and masks to 10, giving 'a'; the low nibble then
            // gives '7'.
            str[i++] = HEX_DIGITS[byte0 >>> 4 & 0xf];  
            str[i++] = HEX_DIGITS[byte0 & 0xf];  
        }  
  
        return new String(str);  
    }  
}
