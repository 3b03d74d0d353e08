// Stand-in for the Kingdee platform class kd.bos.url.UrlService: the site's address (system property "domain.contextUrl", else a local one) and urls under it.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost/ierp");
    }

    public static String getAttachmentFullUrl(String path) {
        return getDomainContextUrl() + "/attachment/download.do?path=" + path;
    }
}
