/*
 * Carries existing contract data forward by delegating to InheritDataServiceImpl. Full inheritance
 * runs in a new transaction. On any exception, that transaction is marked for rollback and an
 * empty map is returned instead of an exception, and the handle is closed in finally either way.
 * inheritJustContract calls doInheritForSX with no transaction handling of its own and lets
 * exceptions propagate.
 */
package kd.hr.hlcm.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.service.inherit.InheritDataService;
import kd.hr.hlcm.business.domian.service.inherit.impl.InheritDataServiceImpl;
import kd.hr.hlcm.mservice.api.IHLCMInheritService;

public class HLCMInheritService implements IHLCMInheritService {

  private static final Log LOGGER = LogFactory.getLog(HLCMInheritService.class);

  @Override
  public Map<String, Object> inheritAllContractFile(List<Map<String, Object>> paramList,
      String type) {
    LOGGER.info("HLCMInheritService.inheritAllContractFile.inheriting..");
    Map<String, Object> resultMap = new HashMap<>();
    // A requires-new transaction is separate from any transaction the caller holds, so rolling it
    // back does not undo the caller's work.
    TXHandle txHandle = TX.requiresNew();
    try {
      InheritDataService inheritDataService = new InheritDataServiceImpl();
      resultMap = inheritDataService.doInherit(paramList, type);
    } catch (Exception exe) {
      LOGGER.error("InheritDataServiceImpl.inheritAllContractFile.error", exe);
      // The rollback mark must be set before the finally block closes the handle, so the close
      // ends the transaction without committing it.
      txHandle.markRollback();
      // An empty map is the only failure signal callers receive; details are only in the log.
      return new HashMap<>();
    } finally {
      txHandle.close();
    }
    return resultMap;
  }

  @Override
  public Map<String, Object> inheritJustContract(List<Map<String, Object>> paramList) {
    LOGGER.info("HLCMInheritService.inheritJustContract.inheriting..");
    InheritDataService inheritDataService = new InheritDataServiceImpl();
    return inheritDataService.doInheritForSX(paramList);
  }
}
