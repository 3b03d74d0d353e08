// Stand-in for the Kingdee platform interface kd.bos.workflow.engine.rule.ext.IExtExpressionParse: a custom expression the workflow engine asks to parse.
package kd.bos.workflow.engine.rule.ext;

import kd.bos.workflow.api.AgentExecution;

public interface IExtExpressionParse {

    Object parseExpression(AgentExecution execution, Object param);
}
