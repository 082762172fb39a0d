package com.syvaren.constant;

/**
 * Commands of the synchronous readers (reader/appoint). UploadCodeReader sends 208 directly, so
 * these stay clear of it.
 */
public class ReaderCommands {

	/** 预约操作 */
	public static final int APPOINT_OPERATORE_COMM = 201;
	/** 美容师预约人数 */
	public static final int BEAUTY_APPOINT_COUNT_COMM = 202;
	/** 美容师当日预约 */
	public static final int BEAUTY_APPOINT_DAY_COMM = 203;
	/** 美容师一周预约 */
	public static final int BEAUTY_APPOINT_WEEK_COMM = 204;
	/** 项目分类 */
	public static final int ITEM_CLASS_COMM = 205;
	/** 门店预约统计 */
	public static final int ORG_APPOINT_COMM = 206;
}
