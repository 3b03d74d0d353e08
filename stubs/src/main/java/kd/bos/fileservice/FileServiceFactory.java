// Stand-in for the Kingdee platform class kd.bos.fileservice.FileServiceFactory: the one in-memory attachment file service.
package kd.bos.fileservice;

public class FileServiceFactory {

    private static final FileService ATTACHMENTS = new FileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENTS;
    }
}
