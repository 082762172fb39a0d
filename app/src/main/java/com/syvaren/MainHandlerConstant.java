/*
 * Declares int code constants for shared use, with values 0, 1 and 2.
 */
package com.syvaren;

public interface MainHandlerConstant {
    public static final int PRINT = 0;
    public static final int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    public static final int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    /** 初始化成功 */
    public static final int INIT_SUCCESS = 2;
}
