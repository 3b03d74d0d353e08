// Stand-in for the Kingdee platform interface kd.bos.workflow.service.WorkflowService: the workflow service (ServiceFactory gives an in-process one).
package kd.bos.workflow.service;

import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.ManagementService;

public interface WorkflowService extends IWorkflowService {

    ManagementService getManagementService();

    Long getProcessInstanceIdByBusinessKey(String businessKey);
}
