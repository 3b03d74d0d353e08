// Stand-in for the Kingdee platform interface kd.bos.workflow.engine.ManagementService: process instance management.
package kd.bos.workflow.engine;

public interface ManagementService {

    void abandonProInstance(Long processInstanceId);
}
