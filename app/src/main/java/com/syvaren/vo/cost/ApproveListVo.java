/*
 * One approver entry of a request; listorder and opinion are ints.
 */
package com.syvaren.vo.cost;

public class ApproveListVo {
    public String approver;
    public String aid;
    public int listorder;//	number(',
    public String approvername;
    public String approvedate;
    public String remark;
    public int opinion;//;number',
}
