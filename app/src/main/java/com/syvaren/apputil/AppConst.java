/*
 * Gathers the string and int constants shared across the app: file names and keys for locally
 * saved contexts, request form field names, remote error codes and screen ids. Each enum pairs a
 * constant with the string code that is sent or stored, read through getId(). For most of them the
 * enum name differs from that code, so callers comparing against remote or stored values must use
 * getId() and not name().
 */
package com.syvaren.apputil;

public class AppConst {
	// 本地持久化ContextFileName注意：ContextFileName不要轻易修改否则升级后数据会丢失!!!
	public static final String kLogonContextFileName = "logonContext";
	/**
	 * Like kLogonContextFileName, these name separate local stores, so renaming one leaves data
	 * under the old name unread.
	 */
	public static final String kADContextFileName = "adContext";
	public static final String kBossGuideContextFileName = "bossGuide";
	public static final String kChannelIDFileName = "channelId";
	public static final String kLunarContextFileName = "lunar";
	public static final String kLogonContextForSessionId = "sessionId";//用户的Session
	public static final String kLogonContextForHasLogon = "hasLogon";// 是否已经登录过了
	public static final String kLogonContextForUserInfo = "userInfo";//用户的信息
	public static final String kLogonContextForIsTry = "isTry";//是否为试用版
	public static final String kLogonContextForIsPush = "isPush";//是否打开push
	public static final String kLogonContextForVerson = "verson";//版本信息
	//手机app的应用秘钥
	public static final String kLogonContextForAppKey = "appprivatekey";
	//app的应用序列号
	public static final String kLogonContextForAppSerialNumber = "appserialnumber";
	/**
	 * These four keys hold app identity values in the same local store style as the logon keys
	 * above.
	 */
	public static final String kAppfirst = "first";
	public static final String kAppseq = "appseq";
	public static final String kAppID = "appid";
	public static final String kAppversion = "appversion";
	//app的默认操作模式
	public static final String kOperationMode = "OperationMode";
	//手机app的类型 0：android
	public final static String kApptype="apptype";
	public final static String kApptype_android="0";
	public static final String kADContextForID = "adID";
	public static final String kTryContextFileName = "tryContext";
	public static final String kTryContextForHadTry = "hadTry";//登录时是否有弹出用户提示过

	// BOSS的引导数据配置对象
	public final static String kBossGuideContextForHadFirst = "hadBossFirst";
	
	//当前的用户名
	public final static String kUsercode="usercode";
	//当前的系统码
	public final static String kPhonecode="phonecode";
	/**
	 * Key names used when building request parameters.
	 */
	public final static String kUrlToken="utoken";
	public final static String kUrlSN="appsn";
	
	/**
	 * Here each id equals the constant's name.
	 */
	public static enum urlToken{
		loginname("loginname"),
		password("password"),
		time("time");
		private final String id; 
		private urlToken(String id) {
			this.id = id;
		}
		public String getId(){
			return this.id;
		}
	} 
	/**
	 * Maps a yes or no flag to the single-letter codes "Y" and "N".
	 */
	public static enum booleanString{
		Yes("Y"),
		No("N");
		private final String id; 
		private booleanString(String id) {
			this.id = id;
		}
		public String getId(){
			return this.id;
		}
	}
	/**
	 * Ids match names here too, so the stored hasLogon value is the text "YES" or "NO".
	 */
	public static enum HasLogonStatus{
		YES("YES"),// 已经登录
		NO("NO");// 未登录
		private final String id; 
		private HasLogonStatus(String id) {
			this.id = id;
		}
		public String getId(){
			return this.id;
		}
	}
	
	
	
	/**
	 * 人员类型
	 */
	public static enum UserType{
		Master("S1204"),// 老板 
		Manager("S1205"),// 店长
		Consultant("S1206"),// 导购员
		Beautician("S1207"),// 美容师
		Amaldar("S1215"),// 经理
		Reception("S1209");// 服务员
		private final String id; 
		private UserType(String id) {
			this.id = id;
		}
		public String getId(){
			return this.id;
		}
	}
	
	/**
	 * Error codes are strings, so responses must be compared with equals against these, not parsed
	 * as numbers.
	 */
	public static final String kRemoteErrorForHasError = "-2";//-2代表系统错误于服务器的返回	
	//-1代表无效化的sessionId，应该强制要求用户从新登录
	public static final String kRemoteErrorForInvalidSession = "-1";
	//0代表服务器数据正常
	public static final String kRemoteErrorForNoError = "0";
	//-6011代表企业号已经被绑定起来了，无法进行下一个步骤操作
	public static final String kRemoteErrorForHasBind = "-6011";
	
	/**
	 * Int ids telling the login screen from the SMS screen.
	 */
	public static final int CurrentView_Login=1;
	public static final int CurrentView_Sms=2;
	
	
	/**
	 * Field names of a remote request form: the command code, its data map and the token.
	 */
	public final static String kRemoteFormCommand="command";
	public final static String kRemoteFormData="datamap";
	public final static String kRemoteFormToken="token";
	
	/**
	 * Each command's getId() is the numeric code placed in the command field, for example LOGON
	 * sends "103".
	 */
	public static enum RemoteCommands{
		APPLOGINBINDCHECK("100"),// 用户是否已经完成绑定过了
		APPBIND("101"),//完成初次登录绑定
		KEYSMS("102"),
		LOGON("103"),//登录操作
		LOGOUT("104"),//注销操作
		REBINDAPP("105"),//完成覆盖绑定
		DISBINDAPP("106"),//撤销绑定
		ChangePassword("135");//修改密码

		private final String id; 
		private RemoteCommands(String id) {
			this.id = id;
		}
		public String getId(){
			return this.id;
		}
	}
	/**
	 * Keys read from a response's data map.
	 */
	public static enum RemoteDataMapKeys{
		LogonContext("logonContext"),
		ErrMsg("errorMsg"),
		ErrCode("errCode"),
		Message("msg"),
		OldAppSn("existappsn"),
		ResponseType("responseType");
		private final String id; 
		private RemoteDataMapKeys(String id) {
			this.id = id;
		}
		public String getId(){
			return this.id;
		}
	}
	//服务层业务接口的统一返回处理方式
	public static enum ResponseType{
		object("0"),//传送真正实体的object content
		message("1"),//传送业务操作异常
		error("2"),
		mix("3");//不单纯只有object content
		private final String id; 
		private ResponseType(String id) {
			this.id = id;
		}
		public String getId(){
			return this.id;
		}
	}
	
	//定义Activity中Intent参数传递key
	public static final String kIntentParam_Action = "action";
	public static final String kIntentPassUrl = "passurl";
	
	//自定义等级
	public static enum CustomLevel{
		Normal("CLV02"),// 普通会员 
		Silver("CLV03"),// 白银 VIP
		Golden("CLV04"),// 黄金 VIP  
		Diamond("CLV05");// 钻石 VIP
		
		private final String id; 
		private CustomLevel(String id) {
			this.id = id;
		}
		public String getId(){
			return this.id;
		}
	}
	
	//农历状态数据配置对象
	public static final String kLunarContextForYear = "year";
	public static final String kLunarContextForDateList = "date";
}
