// Stand-in for the Kingdee platform interface kd.bos.workflow.api.IWorkflowService: the workflow service's public face.
package kd.bos.workflow.api;

public interface IWorkflowService {
}
