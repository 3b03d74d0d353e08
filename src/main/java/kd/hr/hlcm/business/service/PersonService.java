/*
 * Person-related lookups and updates on a single shared instance. Employment files decide which
 * employees are on the job and map a user's number to a person. updateLaborRelRecord turns
 * archived in-effect labor contracts into labor-relation records. It sends them to the hrpi person
 * service in one remote call.
 */
package kd.hr.hlcm.business.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 人员：任职经历（hspm_ermanfile）、平台用户（bos_user，编码即工号）、劳动关系
 */
public class PersonService {

    private static final Log LOGGER = LogFactory.getLog(PersonService.class);

    private static final PersonService PERSON_SERVICE = new PersonService();

    /**
     * Employment-file helper reused by the lookups in this instance.
     */
    private final HRBaseServiceHelper erManFileHelper = new HRBaseServiceHelper("hspm_ermanfile");

    private PersonService() {
    }

    public static PersonService getInstance() {
        return PERSON_SERVICE;
    }

    /**
     * 在职的员工：有未结束（无结束日期或结束日期不早于今天）的任职经历
     */
    public Long[] getOnJobEmployeeIds(List<Long> employeeIds) {
        // Today has its time part removed, so a file ending today still counts as on the job.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        // An employee is kept if any one of its files is open. For example, one file that ended
        // yesterday plus one with no end date still counts. Duplicates are removed.
        return Arrays.stream(erManFileHelper.query("employee,enddate",
                new QFilter[] {new QFilter("employee", "in", employeeIds)}))
            .filter(file -> file.getDate("enddate") == null || !file.getDate("enddate").before(today))
            .map(file -> file.getLong("employee_id")).distinct().toArray(Long[]::new);
    }

    /**
     * 用户对应的人员：用户编码（工号）对应任职经历的人员，无则为 0
     */
    public Long getPersonIdByUserId(Long userId) {
        // Reads only the user's number, which is matched against the employment file number below.
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne("number", userId);
        // A missing user or an empty number gives 0 instead of null.
        if (user == null || HRStringUtils.isEmpty(user.getString("number"))) {
            return 0L;
        }
        DynamicObject erManFile = erManFileHelper.queryOne("person",
            new QFilter[] {new QFilter("number", "=", user.getString("number"))});
        // With no matching employment file the result is also 0, so callers can test for 0 in
        // every failure case.
        return erManFile == null ? 0L : erManFile.getLong("person_id");
    }

    /**
     * 合同归档后更新人员的劳动关系记录：生效中的劳动合同确定人员与法律实体的劳动关系
     */
    public void updateLaborRelRecord(DynamicObject[] contracts) {
        List<Map<String, Object>> laborRelRecords = new ArrayList<>(contracts.length);
        for (DynamicObject contract : contracts) {
            // Only contracts of protocol type CON that are in effect produce a record; all others
            // are skipped.
            if (!HRStringUtils.equals(contract.getString("protocoltype"), ProtocolTypeEnum.CON.getCombKey())
                || !HRStringUtils.equals(contract.getString("contractstatus"),
                    ContractStatusEnum.STATUS_IN_EFFECT.getCode())) {
                continue;
            }
            // Each record carries person, organization, the legal entity of the signing company
            // version recorded on the contract, and the start date.
            Map<String, Object> record = new HashMap<>(4);
            record.put("person_id", contract.getLong("person.id"));
            record.put("org_id", contract.getLong("ermanorg.id"));
            record.put("lawentity_id", contract.getLong("actualsigncompanyhis.lawentity.id"));
            record.put("startdate", contract.getDate("startdate"));
            laborRelRecords.add(record);
        }
        // When no contract qualifies, the remote service is not called at all.
        if (laborRelRecords.isEmpty()) {
            return;
        }
        LOGGER.info("updateLaborRelRecord size|{}", laborRelRecords.size());
        // All records are sent in one call, passed as the single argument of updateLaborRelRecord.
        HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "updateLaborRelRecord",
            new Object[] {laborRelRecords});
    }
}
