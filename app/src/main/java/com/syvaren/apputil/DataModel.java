/*
 * Holds only constant key names; nothing here reads or writes data.
 */
package com.syvaren.apputil;

/**
 * Key names of the data exchanged with the server.
 */
public class DataModel {

	/**
	 * Keys of the userInfo object and of the login datamap; getId() is the key itself.
	 */
	public static enum UserInfoModel {
		LoginName("loginname"),// 登录名
		Password("password"),// 密码
		UserType("type");// 人员类型，AppConst.UserType
		private final String id;
		private UserInfoModel(String id) {
			this.id = id;
		}
		/**
		 * The key as it appears in the JSON. name() would instead give the Java name, such as
		 * "LoginName".
		 */
		public String getId() {
			return this.id;
		}
	}
}
