/*
 * Request detail combining the ReportVo header with its approver, CC and image lists.
 */
package com.syvaren.vo.cost;

import com.syvaren.vo.baseinfo.ImageURLInfoVO;

import java.util.List;

/**
 * 申请单详情
 */
public class CpostDetailVo {

    public ReportVo report;
    public List<ApproveListVo> approveList;
    public List<CcListVo> ccList;
    public List<ImageURLInfoVO> imgList;

}
