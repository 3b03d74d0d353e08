/*
 * Base for validators that judge a bill against the employee's apply bills, current contracts,
 * labor file and file card info. The four values arrive once, at construction, and are kept in
 * final fields. Several validators can therefore share the result of one lookup instead of each
 * querying again.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 基于员工已有申请单、合同档案及劳动者档案信息的校验（信息由ContractSignApplyRepository.getInfoByEmp一次查出）
 */
public abstract class AbstractEmpInfoValidator implements IBillValidator {

    /** 员工的签约申请单 */
    protected final List<DynamicObject> applyObjects;

    /** 员工当前版本的合同档案 */
    protected final List<DynamicObject> contractObjects;

    /** 劳动者档案 */
    protected final DynamicObject erManFile;

    /** 劳动者档案卡片信息 */
    protected final Map<String, Object> erManFileInfo;

    /**
     * Stores the references as given, without copying or null checks. Subclasses read the fields
     * directly in validate.
     */
    protected AbstractEmpInfoValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
            DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        this.applyObjects = applyObjects;
        this.contractObjects = contractObjects;
        this.erManFile = erManFile;
        this.erManFileInfo = erManFileInfo;
    }
}
