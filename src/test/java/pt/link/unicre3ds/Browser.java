/*
 * postForm sends the elements in the set's iteration order. It then returns the processor's
 * redirect as a MockHttpServletRequest carrying the callback's path, host, port and decoded query
 * parameters.
 */
package pt.link.unicre3ds;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import org.springframework.mock.web.MockHttpServletRequest;

import pt.link.unicre3ds.messages.FormElement;

/**
 * Does the shopper's browser's part: posts the authentication form to the processor and follows
 * the processor's redirect back to the shop's callback.
 */
public class Browser {

    public static MockHttpServletRequest postForm(String url, Set elements) throws Exception {
        StringBuffer body = new StringBuffer();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            FormElement element = (FormElement) it.next();
            // Labels are sent as given and only values are URL-encoded; an & goes only between
            // pairs.
            body.append(body.length() == 0 ? "" : "&").append(element.label).append("=")
                    .append(URLEncoder.encode(element.value.toString(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Without this the connection would follow the 302 itself, and the Location header could
        // not be read.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // Any other status, a 200 included, ends the call with an exception.
        if (connection.getResponseCode() != 302) {
            throw new IllegalStateException("No redirect: " + connection.getResponseCode());
        }
        // Location must be an absolute URL, because a relative one makes new URL throw.
        URL callBack = new URL(connection.getHeaderField("Location"));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", callBack.getPath());
        request.setServerName(callBack.getHost());
        // A URL without an explicit port gives -1 here.
        request.setServerPort(callBack.getPort());
        // Splitting at the first = keeps any = inside a value. A redirect without a query gives
        // null, and the call fails here.
        String[] pairs = callBack.getQuery().split("&");
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i].split("=", 2);
            request.addParameter(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
        }
        return request;
    }
}
