// Stand-in for the Kingdee platform class kd.bos.fileservice.FileItem: a file to upload (name, path, content).
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {

    private final String fileName;
    private final String path;
    private final InputStream inputStream;
    private String appId;
    private String fId;

    public FileItem(String fileName, String path, InputStream inputStream) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }
}
