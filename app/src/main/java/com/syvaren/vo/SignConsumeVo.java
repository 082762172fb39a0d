/*
 * Holds only a consume id string, with no other fields or behavior.
 */
package com.syvaren.vo;

public class SignConsumeVo {
    public String consumeid;
}
