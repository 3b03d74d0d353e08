// Stand-in for the Kingdee platform interface kd.bos.service.upgrade.IUpgradeService: the upgrade framework calls it after a SQL file ran.
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
