// Stand-in for the Kingdee platform interface kd.bos.workflow.api.AgentExecution: the workflow execution an expression is parsed in.
package kd.bos.workflow.api;

public interface AgentExecution {
}
