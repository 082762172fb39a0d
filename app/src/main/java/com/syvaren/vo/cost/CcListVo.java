package com.syvaren.vo.cost;

public class CcListVo {
    /**
     * The cc recipient's id and the cc record id.
     */
    public String cc;//VARCHAR(32) NOT NULL COMMENT 'ID，品种级随机码    抄送人',
    public String cid;//VARCHAR(32) NOT NULL COMMENT 'ID，品种级随机码    抄送ID',
    public int listorder;//排序',
    public String ccname;//' VARCHAR(30) NOT NULL COMMENT '抄送人名字',
}
