/*
 * Named group with an int type and a list of MissionChildVo entries.
 */
package com.syvaren.vo;

import java.util.List;

public class MissionVo {

    public String name;
    public List<MissionChildVo> missionChildVos;
    public int type;
}
