/*
 * Groups request parameter names and values into nested interfaces, so callers write names such as
 * HttpParams.KEY.SIGN. FUNC and AC each begin with their own parameter name ("f" and "ac") and
 * then list values sent under it. LoginType, BindType and queryType are int codes, while UserType
 * and padType hold their numeric codes as strings. KEY lists plain parameter names.
 */
package com.tv189.edu.netroid.ilip.http;

public interface HttpParams {
	/**
	 * The FUNC field is the parameter name "f"; the other three fields are values for it.
	 */
	public interface FUNC {
		public static final String FUNC = "f";
		public static final String TVLOGIN = "TVlogin";
		public static final String USERLOGIN = "userlogin";
		public static final String USERLOGOUT = "userlogout";
	}

	/**
	 * As in FUNC, the AC field is the parameter name and the rest are its values.
	 */
	public interface AC {
		public static final String AC = "ac";
		public static final String UPDATE = "update";
		public static final String HEART = "heart";
		public static final String LOGIN = "login";
	}

	/**
	 * LoginType and queryType both use 1 for SN, but they are separate code sets and are not
	 * interchangeable.
	 */
	public interface LoginType {
		public static final int SN = 1;
		public static final int USERNAME_PSWD = 2;
		public static final int THIRD_PLATFORM = 3;
	}

	public interface BindType {
		public static final int BIND = 1;
		public static final int UNBIND = 2;
	}

	public interface KEY {
		public static final String serial = "serial";
		public static final String devid = "devid";
		public static final String accountNo = "accountNo";
		public static final String SIGN = "sign";
		public static final String TIME = "time";
		public static final String loginType = "loginType";
		public static final String appId = "appId";
		public static final String password = "password";
		public static final String promotionChannel = "promotionChannel";
		public static final String platformType = "platformType";
		public static final String appnId = "appnId";
		public static final String roamSystemKey = "roamSystemKey";
	}

	public interface PATH {
	}

	/**
	 * The codes are strings, so comparing them needs equals rather than ==.
	 */
	public interface UserType {
		public static final String ALL = "0";
		public static final String STUDENT = "1";
		public static final String TEACHER = "2";
		public static final String PARENT = "3";
	}
	public interface queryType{
		public static final int SN = 1;
		public static final int USER_ACCOUNT = 2;
		public static final int USER_TYPE = 3;
		public static final int SCHOOL_GRADE_CLASS = 4;
	}
	public interface sendSMSType{
		public static final String register = "register";
		public static final String modifyPhone = "modifyPhone";
		public static final String getResetPwdCode ="getResetPwdCode";
	}
	/**
	 * These match STUDENT ("1") and TEACHER ("2") in UserType.
	 */
	public interface padType{
		public static final String student = "1";
		public static final String tearcher = "2";
	}

}
