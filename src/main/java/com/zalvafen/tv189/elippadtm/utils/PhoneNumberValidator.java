package com.zalvafen.tv189.elippadtm.utils;

/**
 * 手机号校验
 */
public class PhoneNumberValidator {

	public static boolean isValid(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
