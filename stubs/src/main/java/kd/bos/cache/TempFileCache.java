// Stand-in for the Kingdee platform type kd.bos.cache.TempFileCache: keeps uploaded temporary files in memory, by url.
package kd.bos.cache;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class TempFileCache {

    private static final String URL_HEAD = "tempfile/download.do?id=";

    /** id -> content */
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    TempFileCache() {
    }

    /** Keeps the content and returns the url to fetch it with (the timeout is not enforced). */
    public synchronized String saveAsUrl(String name, InputStream in, int timeout) {
        String id = "tempfile-" + UUID.randomUUID();
        try {
            files.put(id, ByteStreams.toByteArray(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return URL_HEAD + id;
    }

    /** The content behind a url (relative or full) that saveAsUrl gave; null when unknown. */
    public synchronized InputStream getInputStream(String url) {
        int at = url == null ? -1 : url.indexOf(URL_HEAD);
        byte[] content = at < 0 ? null : files.get(url.substring(at + URL_HEAD.length()));
        return content == null ? null : new ByteArrayInputStream(content);
    }
}
