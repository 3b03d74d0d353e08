/*
 * A scheduled task that repairs hired-person and contract-signing records in two passes, then,
 * only if both passes report success, updates the status of one schedule record. The first pass
 * fills empty organisation fields on hired persons from their employee file cards. The second pass
 * generates missing pre-signed document URLs on sign bills. It then copies those URLs onto the
 * matching contract files of archived paper bills. Each pass works in batches of 1000, catches its
 * own exceptions, logs them and returns false, so a failure in one pass does not stop the other
 * from running.
 */
package kd.hr.hlcm.business.task;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * 修复起草环节数据
 */
public class RepairBeginSignedContractDataTask extends AbstractTask {
    /**
     * Key for reading the referenced employee file's id straight from a hired-person object,
     * without loading the referenced object.
     */
    private static final String ERMAN_FILE_ID = "ermanfile_id";

    private static final Log LOGGER =
        LogFactory.getLog(RepairBeginSignedContractDataTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The organisation sync runs before the contract repair, and both results are kept so the
        // schedule update below can require both.
        boolean syncOrgResult = syncOrg();
        LOGGER.info("syncOrgResult result:{}", syncOrgResult);
        boolean repairBeginSignedContractResult = repairBeginSignedContract();
        LOGGER.info("repairBeginSignedContractResult result:{}", repairBeginSignedContractResult);
        if (syncOrgResult && repairBeginSignedContractResult) {
            HRBaseServiceHelper schServiceHelper = new HRBaseServiceHelper("sch_schedule");
            // Loads only the status field of the schedule record with this fixed id and sets it to
            // "0", which happens only when both passes returned true.
            DynamicObject schDy = schServiceHelper.queryOne("status", "2U0YWB5F0EE2");
            schDy.set("status", "0");
            schServiceHelper.updateOne(schDy);
        }
    }

    /**
     * Returns true after every batch is saved. Any exception, including one from a later batch, is
     * logged and gives false, while batches saved before it stay saved.
     */
    private boolean syncOrg() {
        try {
        // Only hired persons whose ermanorg is 0 are selected, so records already filled are not
        // touched again.
        DynamicObject[] hiredPersons = HLCMCommonRepository.queryDynamicObjects("hlcm_hiredperson",
            "ermanorg,adminororg,ermanperorg,ermanfile",
            new QFilter("ermanorg", "=", 0L));
        // Batches of 1000 bound the number of ids sent per file-service call. For example, 2,500
        // persons give batches of 1000, 1000 and 500.
        List<List<DynamicObject>> partition = Lists.partition(Lists.newArrayList(hiredPersons), 1000);
            for (List<DynamicObject> dys : partition){
                // Empty file ids are left out of the service request. Persons with such ids then
                // find no map entry below and are skipped.
                List<Long> erManFileIds = dys.stream().map(dy -> dy.getLong(ERMAN_FILE_ID))
                    .filter(erManFileId->!HRObjectUtils.isEmpty(erManFileId)).collect(Collectors.toList());
                List<Map<String, Object>> erManFileInfos =
                    IHSPMFileService.getInstance().getAllCardFieldByErManFileIds(erManFileIds);

                Map<Long, Map<String, Object>> erManFileMap = new HashMap<>();
                erManFileInfos.forEach(info->{
                    // The card's id is converted to a long so it can match the long read from each
                    // person's ermanfile_id.
                    Long erManFileId = HRJSONUtils.getLongValOfCustomParam(info.get("id"));
                    erManFileMap.put(erManFileId, info);
                });
                dys.forEach(dy -> {
                    long erManFileId = dy.getLong(ERMAN_FILE_ID);
                    Map<String, Object> erManFileInfo = erManFileMap.get(erManFileId);
                    // 无对应档案信息的人员跳过
                    if (erManFileInfo == null) {
                        return;
                    }
                    // Copies the card's org, affiliate admin org and employee group ids into the
                    // person's three organisation fields.
                    dy.set("ermanorg",
                        HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("org_id")));
                    dy.set("adminororg",
                        HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("affiliateadminorg_id")));
                    dy.set("ermanperorg",
                        HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("empgroup_id")));
                });
                // The whole batch is saved, including persons skipped for lack of file data.
                HLCMCommonRepository.updateDynamicObjects("hlcm_hiredperson", dys.toArray(new DynamicObject[dys.size()]));
            }
            return true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return false;
    }

    public boolean repairBeginSignedContract() {
        LOGGER.info("RepairBeginSignedContractDataTask Begin");
        try {
            // A set, so that a bill found by both queries below is processed only once.
            Set<Long> signBillIds = new HashSet<>(8);

            // 获取所有处于【起草】环节并且状态是【已处理】的签约单据id
            DynamicObject[] activities =
                CommonRepository.query("hlcm_activity", "signapply.id",
                    new QFilter[] {new QFilter("activity.id", "=", SignTabEnum.P_BEGIN.getActivityId()),
                        new QFilter("processstatus", "=", ProcessStatusEnum.PROCESSED.getValue())});
            // Bills whose draft activity has been processed.
            if (activities.length != 0) {
                signBillIds.addAll(Arrays.stream(activities).map(activity -> activity.getLong("signapply.id"))
                    .collect(Collectors.toList()));
            }

            // 获取所有签约方式为【纸质合同】并且处理结果为【已归档】的合同单据id
            DynamicObject[] archiveSignBills = CommonRepository.query("hlcm_contractapplybase",
                "contractnumber",
                new QFilter[] {new QFilter("handlestatus", "=", HandleStatusEnum.ARCHIVE.getCombKey()),
                    new QFilter("signway", "=", SignWayEnum.PAPER.getCombKey())});
            // Archived paper-contract bills. These are also kept in archiveSignBills for the
            // contract-file step further down.
            if (archiveSignBills.length != 0) {
                signBillIds.addAll(Arrays.stream(archiveSignBills).map(signBill -> signBill.getLong("id"))
                    .collect(Collectors.toList()));
            }

            // With no bills there is nothing to generate or copy, which counts as success.
            if (signBillIds.size() == 0) {
                return true;
            }

            // Reloads the full bills, entries included, because URL generation needs the entry
            // rows.
            DynamicObject[] signBills =
                CommonRepository.queryByIds("hlcm_contractapplybase", null, new ArrayList<>(signBillIds));
            List<List<DynamicObject>> signBillPartitions = Lists.partition(Arrays.asList(signBills), 1000);
            // 起草环节生成合同文件并赋值
            for (List<DynamicObject> signBillPartition : signBillPartitions) {
                // Collects each bill at most once even when several of its entries get a URL, so
                // each bill is saved once per batch.
                Set<DynamicObject> modifiedSignBills = new HashSet<>(signBillPartition.size());
                signBillPartition.forEach(signBill -> signBill
                    .getDynamicObjectCollection("entryentity").forEach(entryEntity -> {
                        try {
                            // Entries that already have a URL are skipped, so running the task
                            // again does not regenerate documents.
                            if (!HRStringUtils.isEmpty(entryEntity.getString("presigndocurl"))) {
                                return;
                            }
                            // A failure here is caught per entry, so one bad entry does not stop
                            // the rest of the batch.
                            String signDocUrl = ISignManageService.getInstance()
                                .replaceKeywordGenContract(signBill, entryEntity, true, false);
                            if (!HRStringUtils.isEmpty(signDocUrl)) {
                                entryEntity.set("presigndocurl", signDocUrl);
                                modifiedSignBills.add(signBill);
                            }
                        } catch (Exception e) {
                            LOGGER.error(e.getMessage(), e);
                        }
                    }));
                // Only bills that received at least one new URL are saved.
                if (modifiedSignBills.size() != 0) {
                    CommonRepository.updateDynamicObject("hlcm_contractapplybase",
                        modifiedSignBills.toArray(new DynamicObject[0]));
                }
            }

            if (archiveSignBills.length != 0) {
                // Limits the copy step to archived paper bills, taken from the reloaded signBills
                // so that URLs generated above are included.
                Set<Long> archiveSignBillIds = Arrays.stream(archiveSignBills).map(signBill -> signBill.getLong("id"))
                    .collect(Collectors.toSet());
                List<List<DynamicObject>> archiveSignBillPartitions = Lists.partition(Arrays.stream(signBills)
                    .filter(signBill -> archiveSignBillIds.contains(signBill.getLong("id"))).collect(Collectors.toList()), 1000);
                for (List<DynamicObject> archiveSignBillPartition : archiveSignBillPartitions) {
                    // 按合同编号建立映射
                    Map<String, DynamicObject> archiveSignBillMap =
                        archiveSignBillPartition.stream()
                            .collect(Collectors.toMap(signBill -> signBill.getString("contractnumber"),
                                signBill -> signBill, (v1, v2) -> v1));
                    // Loads the contract files for this batch, and these are matched to bills by
                    // comparing the file number with the bill's contract number.
                    DynamicObject[] contractFiles =
                        ContractRepository.getInstance().loadBySignBills(archiveSignBillPartition.toArray(new DynamicObject[0]), null);
                    // 按合同编号建立映射
                    Map<String, DynamicObject> contractFileMap =
                        Arrays.stream(contractFiles).collect(
                            Collectors.toMap(contractFile -> contractFile.getString("number"),
                                contractFile -> contractFile, (v1, v2) -> v1));
                    Set<DynamicObject> modifiedContractFiles = new HashSet<>(contractFiles.length);
                    contractFileMap.forEach((contractNumber, contractFile) -> {
                        DynamicObject signBill = archiveSignBillMap.get(contractNumber);
                        DynamicObjectCollection signBillEntryEntity =
                            signBill.getDynamicObjectCollection("entryentity");
                        // Builds a map from each entry's text-history id to its URL. With
                        // duplicate ids, the first entry's URL wins.
                        Map<Long, String> signDocUrlMap = signBillEntryEntity.stream()
                            .collect(
                                Collectors.toMap(entryEntity -> entryEntity.getDynamicObject("texthis").getLong("id"),
                                    entryEntity -> entryEntity.getString("presigndocurl"),
                                    (v1, v2) -> v1));
                        DynamicObjectCollection contractFileEntryEntity =
                            contractFile.getDynamicObjectCollection("entryentity");
                        contractFileEntryEntity.forEach(entryEntity -> {
                            String signDocUrl =
                                signDocUrlMap.get(entryEntity.getDynamicObject("texthis").getLong("id"));
                            // A URL is copied only onto a contract entry that has none and only
                            // when the bill supplies a non-empty one, so existing contract URLs
                            // are never overwritten.
                            if (HRStringUtils.isEmpty(entryEntity.getString("presigndocurl"))
                                && !HRStringUtils.isEmpty(signDocUrl)) {
                                entryEntity.set("presigndocurl", signDocUrl);
                                modifiedContractFiles.add(contractFile);
                            }
                        });
                    });
                    // Only contract files that gained a URL are written back to hlcm_contract.
                    if (modifiedContractFiles.size() != 0) {
                        CommonRepository.updateDynamicObject("hlcm_contract",
                            modifiedContractFiles.toArray(new DynamicObject[0]));
                    }
                }
            }
            LOGGER.info("RepairBeginSignedContractDataTask End");
            // Success means every batch of both steps finished. A single entry that failed URL
            // generation, and was only logged, does not change this result.
            return true;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        // Reached only after an exception, and the work already saved by earlier batches is kept.
        return false;
    }
}
