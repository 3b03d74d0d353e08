/*
 * Exercises the contract-template page in three recorded runs and checks the notifications,
 * operation results and rows each one writes. The upload run lists the ${...} variables into
 * varmap_entryentity and saves only once every variable has an entityfield. The change run renames
 * an e-sign template, and the replace run uploads a new file whose text is checked for sign
 * keywords. Variants swap the upload steps to cover a malformed variable and a file that holds all
 * the keywords.
 */
package kd.hr.hlcm.formplugin.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * F13: an uploaded template's ${...} variables are listed and matched to fields; a paper template with a variable
 * left unmapped is not saved until it is mapped; an e-sign template's file replaced on its change page must hold the
 * sign keywords.
 */
public class TemplateFormPluginTest {

    @Test
    public void uploadListsVariablesAndSaveWaitsForEveryOneToBeMapped() throws Exception {
        JSONObject out = RunFiles.run("runs/F13-template.json");

        JSONObject view = out.getJSONObject("view");
        // The first save is cancelled because ${合同期限} has no field, and the second save succeeds
        // once it is mapped to contractperiod.
        assertEquals("检测到模板变量${合同期限}未配置对应字段，请先配置模板字段。",
                view.getJSONArray("notifications").getJSONObject(0).getString("message"));
        assertTrue(view.getJSONArray("operations").getJSONObject(0).getBooleanValue("cancelled"));
        assertTrue(view.getJSONArray("operations").getJSONObject(1).getBooleanValue("success"));
        JSONArray vars = out.getJSONObject("changed").getJSONArray("hlcm_contracttemplate").getJSONObject(0)
                .getJSONArray("varmap_entryentity");
        // varflag keeps the full ${...} text, and entityfield holds the mapped field name.
        assertEquals("${员工姓名}", vars.getJSONObject(0).getString("varflag"));
        assertEquals("empname", vars.getJSONObject(0).getString("entityfield"));
        assertEquals("${合同期限}", vars.getJSONObject(1).getString("varflag"));
        assertEquals("contractperiod", vars.getJSONObject(1).getString("entityfield"));
        JSONObject file = out.getJSONObject("changed").getJSONArray("bos_attachment").getJSONObject(0);
        assertEquals("the uploaded file kept on save", "劳动合同", file.getString("fattachmentname"));
        // finterid ties the kept attachment to the saved template's id.
        assertEquals(out.getJSONObject("changed").getJSONArray("hlcm_contracttemplate").getJSONObject(0).getString("id"),
                file.getString("finterid"));
    }

    @Test
    public void renamingAnESignTemplateOnItsChangePageKeepsItsFileAndCopiesTheVersion() throws Exception {
        JSONObject out = RunFiles.run("runs/F13-template-change.json");
        // The change page runs as a child view, so it is read from children rather than from view.
        JSONObject change = out.getJSONArray("children").getJSONObject(0).getJSONObject("view");
        assertTrue(change.getJSONArray("notifications").isEmpty());
        // The existing file stays attached on the change page, and no notification is raised.
        assertEquals("e-contract.docx", change.getJSONObject("controls").getJSONObject("attachmentpanelap")
                .getJSONArray("attachments").getJSONObject(0).getString("name"));
        JSONObject template = out.getJSONObject("changed").getJSONArray("hlcm_contracttemplate").getJSONObject(0);
        assertEquals("电子劳动合同（2027版）", template.getString("name"));
        // The saved template carries the new name and copy set to true.
        assertEquals(true, template.get("copy"));
    }

    @Test
    public void replacingAnESignTemplatesFileChecksTheNewFileForTheSignKeywordsAndKeepsOnlyIt() throws Exception {
        JSONObject out = RunFiles.run("runs/F13-template-replace.json");
        JSONObject view = out.getJSONObject("view");
        // The message lists the configured sign keywords, and nothing is written while the file
        // lacks one of them.
        assertEquals("检测到附件合同模板中未包含电子签署配置中的签署关键字：甲方签章处、乙方签字处，请修改后重新上传。",
                view.getJSONArray("notifications").getJSONObject(0).getString("message"));
        assertTrue(out.getJSONObject("changed").isEmpty());

        // the run's ids count from 1000001, so the version the save checks (futurevid) is the same each run
        out = RunFiles.run("runs/F13-template-replace.json", run -> run.getJSONObject("call").getJSONArray("steps")
                .getJSONObject(1).getJSONArray("text").add("乙方签字处"));
        view = out.getJSONObject("view");
        // 1000003 is the third id issued in the run.
        assertEquals(1000003L, view.getJSONObject("data").getLongValue("futurevid"));
        assertTrue(view.getJSONArray("operations").getJSONObject(0).getBooleanValue("success"));
        JSONArray files = out.getJSONObject("changed").getJSONArray("bos_attachment");
        // Only the new file remains as a written attachment, and the old attachment 958 is listed
        // under deleted.
        assertEquals(1, files.size());
        assertEquals("new", files.getJSONObject(0).getString("fattachmentname"));
        assertEquals("[\"958\"]", out.getJSONObject("deleted").getString("bos_attachment"));
    }

    @Test
    public void malformedVariableIsShownAndCancellingRemovesTheFile() throws Exception {
        // The steps are replaced by an upload whose only text has a space inside the braces and a
        // Cancel answer to the callback_errorWords box; fastjson accepts the single-quoted keys.
        JSONObject out = RunFiles.run("runs/F13-template.json", run -> run.getJSONObject("call").put("steps",
                JSONArray.parse("[{'upload':'attachmentpanelap','name':'a.docx','text':['${员工 姓名}']},"
                        + "{'answer':'callback_errorWords','result':'Cancel'}]")));

        JSONObject view = out.getJSONObject("view");
        // The box message ends with ${员工, the text before the space, which shows where the
        // malformed fragment is cut.
        assertTrue(view.getJSONArray("messageBoxes").getJSONObject(0).getString("message").endsWith("${员工"));
        // Cancel removes the uploaded file from the panel, and nothing is written.
        assertTrue(view.getJSONObject("controls").getJSONObject("attachmentpanelap").getJSONArray("attachments").isEmpty());
        assertTrue(out.getJSONObject("changed").isEmpty());
    }
}
