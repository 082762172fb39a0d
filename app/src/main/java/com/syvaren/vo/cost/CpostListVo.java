package com.syvaren.vo.cost;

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
            // The objects are equal when approver or cc is the same reference, or both are null.
            // Matching text in separate String objects does not count.
            if (this.approver == o.approver || this.cc == o.cc) {
                bres = true;
            } else {
                bres = false;
            }
        }
        return bres;
    }
}
