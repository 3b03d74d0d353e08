// Stand-in for the Kingdee platform class kd.bos.util.HttpClientUtils: a client that never reaches the network; it answers
// GETs of file: urls from the local file, and of the site's attachment downloads from its file service, and refuses
// every other address.
package kd.bos.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.io.InputStream;
import java.net.URI;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.url.UrlService;

import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

public class HttpClientUtils {

    public static HttpClient wrapperHttpClient(int connectTimeout, int socketTimeout) {
        return (HttpClient) Proxy.newProxyInstance(HttpClient.class.getClassLoader(), new Class<?>[] {HttpClient.class},
            (proxy, method, args) -> {
                // Every call on the proxy comes through this handler, toString, equals and
                // hashCode included, so those throw UnsupportedOperationException as well, unlike
                // a real Apache HttpClient; execute is answered with any mix of arguments, since
                // the loop below picks out only the request and the response handler.
                if (!"execute".equals(method.getName())) {
                    throw new UnsupportedOperationException(method.getName());
                }
                HttpRequest request = null;
                ResponseHandler<?> handler = null;
                for (Object arg : args) {
                    if (arg instanceof HttpRequest) {
                        request = (HttpRequest) arg;
                    } else if (arg instanceof ResponseHandler) {
                        handler = (ResponseHandler<?>) arg;
                    }
                }
                URI uri = request instanceof HttpUriRequest ? ((HttpUriRequest) request).getURI() : null;
                String url = uri == null ? "" : uri.toString();
                if (url.startsWith(UrlService.getDomainContextUrl() + "/attachment/download.do?")
                        && "GET".equals(request.getRequestLine().getMethod())) {
                    // the platform's own attachment download: served from its file service
                    InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(
                        FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url));
                    if (in == null) {
                        throw new IOException("no such attachment: " + url);
                    }
                    BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
                    response.setEntity(new InputStreamEntity(in));
                    return handler == null ? response : handler.handleResponse(response);
                }
                if (uri == null || !"file".equals(uri.getScheme()) || !"GET".equals(request.getRequestLine().getMethod())) {
                    throw new IOException("the stand-in host makes no network calls: " + request.getRequestLine());
                }
                File file = new File(uri);
                if (!file.isFile()) {
                    throw new IOException("no such file: " + file);
                }
                BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
                response.setEntity(new FileEntity(file));
                return handler == null ? response : handler.handleResponse(response);
            });
    }
}
