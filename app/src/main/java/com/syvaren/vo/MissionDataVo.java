/*
 * Empty class that declares no fields or methods of its own.
 */
package com.syvaren.vo;

public class MissionDataVo {
}
