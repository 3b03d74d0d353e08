/*
 * Seeds one system-preset contract template under a fixed primary key, attaches a bundled .docx to
 * its attachment panel and rebuilds its keyword mapping, as a scheduled task that disables itself
 * once done. execute first looks the template up by id and by number. If the number is held by a
 * record without the preset id, it only disables the task. Otherwise it creates the template when
 * it is absent, in one transaction with its use-org row, and then runs synFileToPanelAttch and
 * preDataToKeywordMap in that order. A rerun therefore uploads the file only when it is missing,
 * but always replaces the mapping.
 */
package kd.hr.hlcm.business.task;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.task.service.TaskService;

/**
 * @Description: 如果数据库中没有，则自动生成合同模板预置数据.
 *
 */
public class ContractTplPreDataTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(ContractTplPreDataTask.class);

    /**
     * Panel key used both as the attachment's fattachmentpanel value and as the key of the map
     * given to saveTempAttachments, so the two stay in step.
     */
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";

    /**
     * Target field names for one keyword-mapping row, in the order createEntityRow reads its input
     * strings: index 0 takes the dotted entity field path, 1 its display name, 2 the ${...}
     * placeholder text.
     */
    private static final List<String> entities = new ArrayList(4);

    /**
     * Entity number of the keyword mapping form that preDataToKeywordMap deletes from and saves
     * to.
     */
    private static final String HRCS_KEYWORDMAPPING = "hrcs_keywordmapping";

    static {

        // Order matters: createEntityRow pairs the i-th name here with strs[i].
        entities.add("entityfield");
        entities.add("entityfieldname");
        entities.add("wordfield");

    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> taskMap) throws KDException {

        HRBaseServiceHelper templateServiceHelper = new HRBaseServiceHelper("hlcm_contracttemplate");
        // The same fixed id is used as id and vid here, as billPkId and finterid for the
        // attachment, and as contempid in the keyword mapping, so all three seed steps point at
        // one template.
        DynamicObject dy = CommonRepository.queryDynamicObjectByPk("hlcm_contracttemplate", "id", 1555680070209637376L);
        DynamicObject numDy = CommonRepository.queryDynamicObjectByNumber("hlcm_contracttemplate", "number", "EG21991231_S");
        // A record holds the preset number but not the preset id, so creating the template would
        // clash on the number; the task only turns itself off and skips the attachment and mapping
        // steps.
        if (numDy != null && dy == null) {
            TaskService.disableTask("sch_schedule", "2W35PMN0+B1S");
            return;
        }
        // 有别人创建了，则只做同步操作。
        boolean isException = false;
        // Both lookups empty means nothing exists yet. When the id already exists this block is
        // skipped and only the sync steps below run.
        if (numDy == null && dy == null) {
            // Joins or opens a transaction so the template save and the raw use-range insert
            // commit or roll back together.
            TXHandle txHandle = TX.required();
            try {
                DynamicObject template = templateServiceHelper.generateEmptyDynamicObject();
                template.set("id", 1555680070209637376L);
                template.set("masterid", 1556635494702448640L);
                template.set("vid", 1555680070209637376L);
                template.set("issyspreset", "1");
                template.set("createorg", 100000L);
                template.set("useorg", 100000L);
                template.set("org", 100000L);
                template.set("number", "EG21991231_S");
                // Multilingual field: one value per locale key, loaded through ResManager so the
                // text comes from the resource bundle.
                Map<String, String> nameMap = new HashMap<>(2);
                nameMap.put("zh_CN", ResManager.loadKDString("电子劳动合同模板示例", "ContractTplPreDataTask_0", "hr-hlcm-business", new Object[]{}));
                nameMap.put("zh_TW", ResManager.loadKDString("電子勞動合同模板示例", "ContractTplPreDataTask_1", "hr-hlcm-business", new Object[]{}));
                template.set("name", nameMap);
                template.set("contracttype", 1406559486235128832L);
                template.set("region", 1000001L);
                // Sign ways are stored as a comma-delimited list that also has leading and
                // trailing commas.
                template.set("signway", ",2,1,");
                template.set("enable", "1");
                template.set("status", "A");
                template.set("ctrlstrategy", "5");
                Map<String, String> descMap = new HashMap<>(2);
                descMap.put("zh_CN", ResManager.loadKDString("电子合同模板示例", "ContractTplPreDataTask_3", "hr-hlcm-business", new Object[]{}));
                descMap.put("zh_TW", ResManager.loadKDString("電子合同模板示例", "ContractTplPreDataTask_4", "hr-hlcm-business", new Object[]{}));
                template.set("description", descMap);
                // The use-org range is written by the direct SQL insert below, not through this
                // save.
                templateServiceHelper.saveOne(template);

                // 更新复合属性，使用组织范围
                String insertUseRangeSQL = " insert into  t_hlcm_contracttemp_u (FDataID, FUseOrgID) values(?, ?)";
                // Inserts the template id with its use org through the hrb.hlcm route; if this
                // fails, the catch rolls back the saved template too.
                DB.execute(DBRoute.of("hrb.hlcm"), insertUseRangeSQL, new Object[]{1555680070209637376L, 100000L});

            } catch (Exception e) {
                LOGGER.error("===ContractTplDataTask===", e);
                // Keeps the task enabled so it runs again on the next schedule. The sync steps
                // below still run after a failed creation.
                isException = true;
                txHandle.markRollback(); // 事务回滚
            } finally {
                // Ends the transaction, which commits unless markRollback was called.
                txHandle.close();
            }
        }

        // Runs on every pass that gets here, including when the template already existed. An
        // exception from it propagates out of execute, so the mapping step and the disabling are
        // both skipped.
        synFileToPanelAttch();
        preDataToKeywordMap();

        // Disables only when creation succeeded or was not needed.
        if (!isException){
            // 执行后，自动禁用此任务。
            TaskService.disableTask("sch_schedule", "2W35PMN0+B1S");
        }
    }

    /**
     * 预制数据到关键字映射.
     */
    private void preDataToKeywordMap() {
        HRBaseServiceHelper keyWorkService = new HRBaseServiceHelper(HRCS_KEYWORDMAPPING);
        // Delete-then-insert under a fixed id leaves a single mapping record with this id, however
        // often the task runs. The delete is skipped when no record exists yet.
        DynamicObject keyMapDy = keyWorkService.queryOne("id", 1556393427149645824L);
        if (keyMapDy != null) {
            keyWorkService.deleteOne(keyMapDy.getLong("id"));
        }
        saveKeyWord(keyWorkService);
    }

    private void saveKeyWord(HRBaseServiceHelper keyWorkService){

        // Builds a fresh mapping that binds the preset template of form hlcm_contracttemplate to
        // 17 rows. Each row pairs a field of hlcm_contractapplybase with a display name and a
        // ${...} placeholder.
        DynamicObject keyDy = keyWorkService.generateEmptyDynamicObject();
        // Rows go into keyDy's own entry collection, so the single saveOne at the end persists the
        // header and all rows together.
        DynamicObjectCollection rows = keyDy.getDynamicObjectCollection("entryentity");
        keyDy.set("contempid", 1555680070209637376L);
        keyDy.set("formnumber", "hlcm_contracttemplate");
        // Set explicitly to the id that preDataToKeywordMap deletes, so the replace targets the
        // same record.
        keyDy.set("id",1556393427149645824L);

        // The row type is read from the entity metadata; createEntityRow needs it to build rows of
        // the right shape.
        EntryProp entryProp = (EntryProp) keyDy.getDataEntityType().getProperties().get("entryentity");
        EntryType entryType = (EntryType) entryProp.getItemType();

        // Each array holds the field path, display name and placeholder in that order; an array
        // shorter than entities would throw an index error in createEntityRow.
        createEntityRow(rows, entryType, new String[]{
                "actualsigncompanyhis.name",
                ResManager.loadKDString("实签单位历史.名称", "ContractTplPreDataTask_41", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${聘用单位}", "ContractTplPreDataTask_7", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "actualsigncompanyhis.unifiedcode",
                ResManager.loadKDString("实签单位历史.统一社会信用代码", "ContractTplPreDataTask_8", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${统一社会信用代码}", "ContractTplPreDataTask_9", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "actualsigncompanyhis.representative",
                ResManager.loadKDString("实签单位历史.法定代表人/主要负责人", "ContractTplPreDataTask_42", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${法定代表人/主要负责人}", "ContractTplPreDataTask_11", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "actualsigncompanyhis.address",
                ResManager.loadKDString("实签单位历史.地址", "ContractTplPreDataTask_43", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${地址}", "ContractTplPreDataTask_13", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "actualsigncompanyhis.contactnumber",
                ResManager.loadKDString("实签单位历史.联系电话", "ContractTplPreDataTask_44", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${联系电话}", "ContractTplPreDataTask_15", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "ermanfile.name",
                ResManager.loadKDString("员工.姓名", "ContractTplPreDataTask_16", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${员工姓名}", "ContractTplPreDataTask_17", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "cardnumber",
                ResManager.loadKDString("证件号码", "ContractTplPreDataTask_18", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${身份证件号码}", "ContractTplPreDataTask_19", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "householdregister",
                ResManager.loadKDString("户籍地址", "ContractTplPreDataTask_20", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${户籍地址}", "ContractTplPreDataTask_21", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "residentialaddress",
                ResManager.loadKDString("居住地址", "ContractTplPreDataTask_22", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${居住地址}", "ContractTplPreDataTask_23", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "maincontract.periodtype",
                ResManager.loadKDString("主合同.合同期限类型", "ContractTplPreDataTask_24", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${合同期限类型}", "ContractTplPreDataTask_25", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "startdate",
                ResManager.loadKDString("合同开始日期", "ContractTplPreDataTask_26", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${合同开始日期}", "ContractTplPreDataTask_27", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "enddate",
                ResManager.loadKDString("合同结束日期", "ContractTplPreDataTask_28", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${合同结束日期}", "ContractTplPreDataTask_29", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "maincontract.probationperiod",
                ResManager.loadKDString("主合同.试用期限", "ContractTplPreDataTask_30", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${试用期}", "ContractTplPreDataTask_31", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "probationstartdate",
                ResManager.loadKDString("试用期开始日期", "ContractTplPreDataTask_32", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${试用期开始日期}", "ContractTplPreDataTask_33", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "probationenddate",
                ResManager.loadKDString("试用期结束日期", "ContractTplPreDataTask_34", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${试用期结束日期}", "ContractTplPreDataTask_35", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "stdpostionhis.name",
                ResManager.loadKDString("标准岗位历史.标准岗位名称", "ContractTplPreDataTask_36", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${岗位}", "ContractTplPreDataTask_37", "hr-hlcm-business", new Object[]{})});

        createEntityRow(rows, entryType, new String[]{
                "actualsigndate",
                ResManager.loadKDString("实际签订日期", "ContractTplPreDataTask_38", "hr-hlcm-business", new Object[]{}),
                ResManager.loadKDString("${签订日期}", "ContractTplPreDataTask_39", "hr-hlcm-business", new Object[]{})});

        // One save writes the header and its rows.
        keyWorkService.saveOne(keyDy);

    }

    /**
     * 同步一个默认的文件到附件面板
     */
    private void synFileToPanelAttch(){

        // 查询默认模板的附件信息
        QFilter attFilter = new QFilter("finterid","=",String.valueOf(1555680070209637376L)).and("FNUMBER","=","rc-upload-1669283307152-9");
        // The lookup matches finterid against the template id as a string and FNUMBER against the
        // same value that is passed below as uid.
        DynamicObject[] attdys = CommonRepository.query("bos_attachment", "id", new QFilter[]{attFilter});

        // Uploads only when no matching attachment is found; a null result and an empty one are
        // treated alike.
        if (attdys == null || attdys.length == 0){

            InputStream resourceAsStream = null;
            try {

                // Loads the bundled sample from the classpath. If it is missing, the stream is
                // null, the next line throws, and the catch turns that into a KDBizException.
                resourceAsStream = this.getClass().getResourceAsStream("/resources/standardtemplate.docx");
                // The byte count from available() is stored below as the attachment size.
                int len = resourceAsStream.available();
                TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                String contentUrl = UrlService.getDomainContextUrl();

                // Stores the stream in the temp file cache and gets back a URL for it; an empty
                // URL aborts with an exception.
                String url = tempFileCache.saveAsUrl(ResManager.loadKDString("电子合同模板参考示例.docx", "ContractTplPreDataTask_5", "hr-hlcm-business", new Object[]{}), resourceAsStream, 10000);
                if (HRStringUtils.isEmpty(url)){
                    throw new KDBizException("===ContractTplPreDataTask URL is null===");
                }
                // Adds a slash only when neither side supplies one: base "ctx" with "tmp/a" gives
                // "ctx/tmp/a", and base "ctx/" with "tmp/a" goes to the else branch and also gives
                // "ctx/tmp/a".
                if (!contentUrl.endsWith("/") && !url.startsWith("/")) {
                    url = contentUrl + "/" + url;
                } else {
                    url = contentUrl + url;
                }

                // 准备数据
                List<Map<String, Object>> attachDataList = new ArrayList<>();
                // One attachment entry that describes the file and ties it to the template entity
                // and id.
                Map<String, Object> attachMap = new HashMap<>();
                attachMap.put("type", "docx");
                attachMap.put("url", url);
                attachMap.put("uid", "rc-upload-1669283307152-9");
                attachMap.put("name", ResManager.loadKDString("电子合同模板参考示例.docx", "ContractTplPreDataTask_5", "hr-hlcm-business", new Object[]{}));
                attachMap.put("size", len);
                attachMap.put("fattachmentpanel", ATTACHMENTPANELAP);
                attachMap.put("entityNum", "hlcm_contracttemplate");
                attachMap.put("billPkId", 1555680070209637376L);
                // Current time in milliseconds.
                attachMap.put("lastModified", new Date().getTime());
                attachMap.put("status", "success");
                attachMap.put("client", null);
                attachDataList.add(attachMap);

                Map<String, Object> panelAttachMap = new HashMap<>(2);
                // saveTempAttachments takes this shape: panel key mapped to a list of attachment
                // maps.
                panelAttachMap.put(ATTACHMENTPANELAP, attachDataList);

                // Saves the cached file as an attachment of the same entity number and id given as
                // billPkId.
                AttachmentServiceHelper.saveTempAttachments("hlcm_contracttemplate", 1555680070209637376L, "hlcm", panelAttachMap);
            } catch (Exception e) {
                LOGGER.error("==synFileToPanelAttch exp==", e);
                // Any failure is logged and rethrown with a fixed message, so execute stops before
                // the mapping step.
                throw new KDBizException("===synFileToPanelAttch exp===");
            }finally {
                try {
                    // Close errors are only logged, so they neither mask the result nor trigger a
                    // second exception.
                    if (resourceAsStream != null){
                        resourceAsStream.close();
                    }
                }catch (Exception e){
                    LOGGER.error("==ContractTplPreDataTask upLoadattachment==", e);
                }
            }
        }
    }

    /**
     * 创建行数据，并添加至集合.
     */
    private void createEntityRow(DynamicObjectCollection rows, EntryType entryType, String[] strs){

        // Copies strs into the fields listed in entities by index. For example, strs
        // {"cardnumber", name, placeholder} sets entityfield to "cardnumber". The row is then
        // appended to rows.
        DynamicObject row = new DynamicObject(entryType);
        // Every row gets the same source form name and number.
        row.set("entityname", ResManager.loadKDString("签署申请单", "ContractTplPreDataTask_40", "hr-hlcm-business", new Object[]{}));
        row.set("entitynumber", "hlcm_contractapplybase");
        for (int i = 0; i < entities.size(); i++) {
            row.set(entities.get(i), strs[i]);
        }
        rows.add(row);
    }
}
