/*
 * Empty class with no fields or methods; MissionVo holds a list of it.
 */
package com.syvaren.vo;

public class MissionChildVo {
}
