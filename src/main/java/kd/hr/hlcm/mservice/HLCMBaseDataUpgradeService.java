/*
 * Upgrade hook for preset base data that runs after the upgrade SQL executes. The four descriptive
 * overrides return null or false, and all the work happens in afterExecuteSqlWithResult. That
 * method calls the inherited five-argument overload three times, in a fixed order: termination
 * reasons, contract reasons, then contract types. Each call gets a map from preset record ids to
 * the value 100000L. The first step that does not succeed returns its result at once, so the later
 * tables are not processed.
 */
package kd.hr.hlcm.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bd.upgrade.AbstractBaseDataUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class HLCMBaseDataUpgradeService extends AbstractBaseDataUpgradeService {
    @Override
    public String getEntityName(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }

    @Override
    public String getBaseDataTableName(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }

    @Override
    public Map<Long, Long> getPresetOrgUseRangData() {
        return null;
    }

    @Override
    public boolean isTreeType() {
        return false;
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        //终止原因
        String terminatercauseEntityName = "hlcm_terminatercause";
        String terminatercauseTableName = "t_hlcm_terminatereason";

        // The keys are the preset record ids 1010 and 1020; each maps to the same value, 100000L.
        Map<Long,Long> terminatercauseMap = new HashMap<>();
        terminatercauseMap.put(1010L,100000L);
        terminatercauseMap.put(1020L,100000L);
        // This step uses the dbKey supplied by the upgrade framework.
        UpgradeResult terminatercauseResult = afterExecuteSqlWithResult(dbKey,terminatercauseEntityName,terminatercauseTableName,terminatercauseMap,false);
        // Returning here skips the contract reason and contract type steps, so a failure leaves
        // them untouched.
        if(!terminatercauseResult.isSuccess()){
            return terminatercauseResult;
        }
        //原因
        String contractreasonEntityName = "hlcm_contractreason";
        String contractreasonTableName = "t_hlcm_contractreason";

        // Ten preset ids, from 1010 to 1100 in steps of 10, all map to 100000L.
        Map<Long,Long> contractreasonMap = new HashMap<>();
        contractreasonMap.put(1010L,100000L);
        contractreasonMap.put(1020L,100000L);
        contractreasonMap.put(1030L,100000L);
        contractreasonMap.put(1040L,100000L);
        contractreasonMap.put(1050L,100000L);
        contractreasonMap.put(1060L,100000L);
        contractreasonMap.put(1070L,100000L);
        contractreasonMap.put(1080L,100000L);
        contractreasonMap.put(1090L,100000L);
        contractreasonMap.put(1100L,100000L);
        UpgradeResult contractreasonResult = afterExecuteSqlWithResult(dbKey,contractreasonEntityName,contractreasonTableName,contractreasonMap,false);
        if(!contractreasonResult.isSuccess()){
            return contractreasonResult;
        }

        //人事合同类型
        String contracttypeEntityName = "hbss_contracttypes";
        String contracttypeTableName = "t_hbss_contracttypes";
        Map<Long,Long> contracttypesMap = new HashMap<>();
        contracttypesMap.put(1406559486235128832L,100000L);
        contracttypesMap.put(1406559629453833216L,100000L);
        contracttypesMap.put(1406559744344208384L,100000L);
        // Unlike the two earlier calls, this one passes the fixed db key "hmp" instead of dbKey.
        // Its result is returned directly, so once the first two steps succeed, the overall
        // outcome is this step's outcome.
        return afterExecuteSqlWithResult("hmp",contracttypeEntityName,contracttypeTableName,contracttypesMap,false);
    }
}
