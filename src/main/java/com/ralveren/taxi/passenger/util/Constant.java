/*
 * Shared constants that classes get by implementing this interface. They are the contact_user
 * column names used by DatabaseHelper, and two enums that turn server result codes such as SM0002
 * or US0017 into integer message codes and then into display text.
 */
package com.ralveren.taxi.passenger.util;

/**
 * 公共常量: 本地联系人表的列名, 短信接口(SM)与用户接口(US)的结果码
 */
public interface Constant {

	/** 本地表 contact_user 的列名 */
	interface TABLE_USER_COL {
		String USER_ID = "user_id";
		String NICKNAME = "nickname";
		String USER_GENDER = "user_gender";
		String USER_TYPE = "user_type";
		String USER_PHONE_NUM = "user_phone_num";
		String USER_IMAGE_TYPE = "user_image_type";
	}

	/** 短信/公共接口结果码: SM00xx → 100xx */
	enum SMresultEnum {
		SM0000(10000, "网络或服务器异常"), SM0002(10002, "验证码已发送"),
		SM0009(10009, "验证码验证成功");

		private final int codeInt;
		private final String msg;

		SMresultEnum(int codeInt, String msg) {
			this.codeInt = codeInt;
			this.msg = msg;
		}

		public static int getCodeIntByCode(String resultCode) {
			return codeInt(resultCode, 10000);
		}

		public static String getMsg(int what) {
			for (SMresultEnum e : values()) {
				if (e.codeInt == what) {
					return e.msg;
				}
			}
			return "请求失败";
		}
	}

	/** 用户接口结果码: US00xx → 300xx */
	enum USresultEnum {
		US0003(30003, "手机号已注册"), US0006(30006, "资料已更新"),
		US0010(30010, "密码已重置"), US0017(30017, "手机号可用"),
		LOGIN_ERROR(20010, "登录失败");

		private final int codeInt;
		private final String msg;

		USresultEnum(int codeInt, String msg) {
			this.codeInt = codeInt;
			this.msg = msg;
		}

		public static int getCodeIntByCode(String resultCode) {
			return codeInt(resultCode, 30000);
		}

		/**
		 * The fallback 10000 from codeInt has no entry here, so it shows the generic failure text.
		 * LOGIN_ERROR's 20010 lies outside the 300xx range that getCodeIntByCode gives for US00nn
		 * codes.
		 */
		public static String getMsg(int what) {
			for (USresultEnum e : values()) {
				if (e.codeInt == what) {
					return e.msg;
				}
			}
			return "请求失败";
		}
	}

	/** "XX00nn" → base + nn; 不合格式的码 → 10000(错误) */
	private static int codeInt(String resultCode, int base) {
		try {
			// The first two characters are dropped without being checked: SM0002 gives 10000 + 2 =
			// 10002. A null, too short or non-numeric code throws and falls back to 10000,
			// whichever enum asked.
			return base + Integer.parseInt(resultCode.substring(2));
		} catch (RuntimeException e) {
			return 10000;
		}
	}
}
