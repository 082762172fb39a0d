package com.syvaren.vo.cost;

import java.util.Objects;

/**
 * 申请单
 */
public class CpostListVo {
    public String approver; //;' varchar(30) not null comment '人名',
    public String listorder; // '	number',
    public String name;
    public String cc;
    public String ccname;

    @Override
    public String toString() {
        // Prints every field. String values appear in quotes.
        return "CpostListVo{" +
                "approver='" + approver + '\'' +
                ", listorder='" + listorder + '\'' +
                ", name='" + name + '\'' +
                ", cc='" + cc + '\'' +
                ", ccname='" + ccname + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a CpostListVo, including null, compares unequal.
        boolean bres = false;
        if (obj instanceof CpostListVo) {
            CpostListVo o = (CpostListVo) obj;
            // The objects are equal when approver and cc each hold the same text, or are both null.
            // Matching text in separate String objects counts as the same.
            if (Objects.equals(this.approver, o.approver) && Objects.equals(this.cc, o.cc)) {
                bres = true;
            } else {
                bres = false;
            }
        }
        return bres;
    }
}
