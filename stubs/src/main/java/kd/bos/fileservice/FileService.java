// Stand-in for the Kingdee platform type kd.bos.fileservice.FileService: the file service, files kept in memory (path -> bytes).
package kd.bos.fileservice;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileService {

    private final Map<String, byte[]> files = new LinkedHashMap<>();
    /** paths uploaded since the host last asked to forget them (the host runner prints them) */
    private final List<String> uploaded = new ArrayList<>();

    FileService() {
    }

    /** Keeps the item's content under its path and returns the path. */
    public synchronized String upload(FileItem item) {
        try {
            files.put(item.getPath(), ByteStreams.toByteArray(item.getInputStream()));
            uploaded.add(item.getPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return item.getPath();
    }

    /** For the host runner: the paths uploaded since the last call, which it then forgets; all files too when asked. */
    public synchronized List<String> takeUploaded(boolean clearFiles) {
        List<String> paths = new ArrayList<>(uploaded);
        uploaded.clear();
        if (clearFiles) {
            files.clear();
        }
        return paths;
    }

    public synchronized boolean exists(String path) {
        return files.containsKey(path);
    }

    public synchronized void delete(String path) {
        files.remove(path);
    }

    /** The size in bytes, 0 when there is no such file. */
    public synchronized long getFileSize(String path) {
        byte[] content = files.get(path);
        return content == null ? 0L : content.length;
    }

    /** The content of a file; null when there is no such file. */
    public synchronized InputStream getInputStream(String path) {
        byte[] content = files.get(path);
        return content == null ? null : new ByteArrayInputStream(content);
    }
}
