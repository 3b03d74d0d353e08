// Stand-in for the Kingdee platform class kd.bos.util.FileNameUtils: the file service path of a bill's attachment.
package kd.bos.util;

public class FileNameUtils {

    /** "/tenant/account/app/form/pk/attachments/name", leaving out the parts not given. */
    public static String getAttachmentFileName(String tenantId, String accountId, Object appId, Object formId,
            Object pkId, String fileName) {
        StringBuilder path = new StringBuilder();
        for (Object part : new Object[] {tenantId, accountId, appId, formId, pkId, "attachments", fileName}) {
            if (part != null && !"".equals(part)) {
                path.append('/').append(part);
            }
        }
        return path.toString();
    }
}
