// Stand-in for the Kingdee platform class kd.bos.fileservice.extension.FileServiceExtFactory.
package kd.bos.fileservice.extension;

public class FileServiceExtFactory {

    private static final FileServiceExt ATTACH = new FileServiceExt();

    public static FileServiceExt getAttachFileServiceExt() {
        return ATTACH;
    }
}
