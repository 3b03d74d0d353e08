// Part of the stand-in host (not a platform class): the hpfs app's IHPFSDevParamConfigService, reading the
// parameter rows (hpfs_devparamconfig: businesskey, businessvalue) in the store.
package kd.host.apps.hpfs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.host.Store;

public class HPFSDevParamConfigService {

    /** The value set for a key, or null when none is set. */
    public String queryBusinessValueByBusinessKey(String key) {
        List<DynamicObject> rows = Store.query("hpfs_devparamconfig", new QFilter("businesskey", "=", key));
        return rows.isEmpty() ? null : rows.get(0).getString("businessvalue");
    }
}
