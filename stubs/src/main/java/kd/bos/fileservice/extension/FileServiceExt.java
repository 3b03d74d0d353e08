// Stand-in for the Kingdee platform type kd.bos.fileservice.extension.FileServiceExt: turns a download url into the file's path.
package kd.bos.fileservice.extension;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FileServiceExt {

    FileServiceExt() {
    }

    /** The path a url's "path" parameter names (decoded); a url without one is already a path. */
    public String getRealPath(String url) {
        int at = url == null ? -1 : url.indexOf("path=");
        if (at < 0) {
            return url;
        }
        String path = url.substring(at + "path=".length());
        int end = path.indexOf('&');
        try {
            return URLDecoder.decode(end < 0 ? path : path.substring(0, end), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
