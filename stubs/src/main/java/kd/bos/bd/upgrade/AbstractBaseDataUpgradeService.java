// Stand-in for the Kingdee platform class kd.bos.bd.upgrade.AbstractBaseDataUpgradeService: presets which org uses preset base data rows.
package kd.bos.bd.upgrade;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.host.Store;

public abstract class AbstractBaseDataUpgradeService implements IUpgradeService {

    public abstract String getEntityName(String ver, String iteration, String dbKey, String sqlFileName);

    public abstract String getBaseDataTableName(String ver, String iteration, String dbKey, String sqlFileName);

    public abstract Map<Long, Long> getPresetOrgUseRangData();

    public abstract boolean isTreeType();

    /**
     * Sets the use org of each preset row (data id -> org id) that is in the store; rows not there are left out and
     * counted in the log.
     */
    protected UpgradeResult afterExecuteSqlWithResult(String dbKey, String entityName, String tableName,
            Map<Long, Long> dataOrgMap, boolean isTree) {
        int done = 0;
        for (Map.Entry<Long, Long> entry : dataOrgMap.entrySet()) {
            DynamicObject row = Store.get(entityName, entry.getKey());
            if (row != null) {
                DynamicObject org = new DynamicObject(new DynamicObjectType("bos_org"));
                org.set("id", entry.getValue());
                row.set("useorg", org);
                Store.save(row);
                done++;
            }
        }
        UpgradeResult result = new UpgradeResult();
        result.setLog(entityName + ": " + done + " of " + dataOrgMap.size() + " preset rows given their use org");
        Store.recordCall("bos", "BaseDataUpgradeService", "presetUseOrg",
                new Object[] {dbKey, entityName, tableName, dataOrgMap}, result.getLog());
        return result;
    }
}
