// Stand-in for the Kingdee platform class kd.bos.servicehelper.AttachmentServiceHelper: a bill's attachments are rows of
// "bos_attachment" in the store (bill form, bill id, attachment panel), their files are in the file service.
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.FileNameUtils;
import kd.host.Store;

public class AttachmentServiceHelper {

    private static final String ENTITY = "bos_attachment";
    private static final AtomicLong UIDS = new AtomicLong();

    public static String generateUid() {
        return "rc-upload-" + System.currentTimeMillis() + "-" + UIDS.incrementAndGet();
    }

    /** The attachments of a bill's panel, as the attachment panel shows them. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachmentKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : Store.query(ENTITY, filter(formId, pkId, attachmentKey))) {
            String ext = row.getString("fextname");
            Date modified = row.getDate("fmodifytime");
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("pkid", row.getPkValue());
            attachment.put("uid", row.getString("FNUMBER"));
            attachment.put("name", row.getString("fattachmentname") + (ext == null ? "" : "." + ext));
            attachment.put("url", row.getString("ffileid"));
            attachment.put("type", ext);
            attachment.put("size", row.getLong("fattachmentsize"));
            attachment.put("lastModified", modified == null ? null : modified.getTime());
            attachment.put("status", "success");
            result.add(attachment);
        }
        return result;
    }

    /**
     * Saves the attachments uploaded to a bill's panels (panel key -> list of {uid, name, url, size}): a file still in the
     * temporary file cache moves to the file service; an attachment with the same uid on the panel is replaced.
     */
    public static void saveTempAttachments(String formId, Object pkId, String appId, Map<String, Object> attachments) {
        RequestContext context = RequestContext.get();
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        for (Map.Entry<String, Object> panel : attachments.entrySet()) {
            for (Object item : (List<?>) panel.getValue()) {
                Map<?, ?> attachment = (Map<?, ?>) item;
                String uid = (String) attachment.get("uid");
                String name = (String) attachment.get("name");
                String url = (String) attachment.get("url");
                Object size = attachment.get("size");
                InputStream content = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
                if (content != null) {
                    url = fileService.upload(new FileItem(name, FileNameUtils.getAttachmentFileName(
                            context.getTenantId(), context.getAccountId(), appId, formId, pkId, name), content));
                    size = fileService.getFileSize(url);
                }
                List<DynamicObject> same = Store.query(ENTITY, filter(formId, pkId, panel.getKey()).and("FNUMBER", "=", uid));
                DynamicObject row = same.isEmpty() ? new DynamicObject(new DynamicObjectType(ENTITY)) : same.get(0);
                int dot = name.lastIndexOf('.');
                row.set("fbilltype", formId);
                row.set("finterid", String.valueOf(pkId));
                row.set("fattachmentpanel", panel.getKey());
                row.set("FNUMBER", uid);
                row.set("ffileid", url);
                row.set("fattachmentname", dot < 0 ? name : name.substring(0, dot));
                row.set("faliasfilename", dot < 0 ? name : name.substring(0, dot));
                row.set("fextname", dot < 0 ? null : name.substring(dot + 1));
                row.set("fattachmentsize", size);
                row.set("fcreatetime", new Date());
                row.set("fmodifytime", new Date());
                row.set("fcreatemen", context.getCurrUserId());
                row.set("fmodifymen", context.getCurrUserId());
                Store.save(row);
            }
        }
    }

    /** Removes every attachment of a bill, with its file. */
    public static void remove(String formId, Object pkId) {
        QFilter filter = new QFilter("fbilltype", "=", formId).and("finterid", "=", String.valueOf(pkId));
        for (DynamicObject row : Store.query(ENTITY, filter)) {
            FileServiceFactory.getAttachmentFileService().delete(row.getString("ffileid"));
            Store.delete(ENTITY, row.getPkValue());
        }
    }

    private static QFilter filter(String formId, Object pkId, String attachmentKey) {
        return new QFilter("fbilltype", "=", formId).and("finterid", "=", String.valueOf(pkId))
                .and("fattachmentpanel", "=", attachmentKey);
    }
}
