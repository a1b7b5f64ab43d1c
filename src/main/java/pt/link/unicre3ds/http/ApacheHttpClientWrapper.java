/*
 * Sends a set of form elements as an HTTP POST with Commons HttpClient and returns the response
 * body. getInstance lazily builds one shared instance. Only on that first creation, it copies key
 * store and trust store settings from 3DS.properties into the JVM-wide javax.net.ssl system
 * properties. Callers set url and parameters on the shared object and then call post, which sends
 * whatever was last set. post builds a new HttpClient on each call, applies optional proxy
 * settings from proxy.properties, and ends any exception, including a status other than 200, in
 * HttpWrapperException.
 */
package pt.link.unicre3ds.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pt.link.unicre3ds.messages.FormElement;
import pt.link.utils.UtilProperties;

/**
 * wraps apache-http-client
 */
public class ApacheHttpClientWrapper {

    private static final String PROPERTIES_3DS_FILE = "3DS.properties";
    /**
     * Raw set expected to hold FormElement objects; post sends each one as a parameter named by
     * its label, in the set's iteration order.
     */
    private Set parameters;
    private String url;


    public Set getParameters() {
        return parameters;
    }

    public void setParameters(Set parameters) {
        this.parameters = parameters;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    Log log = LogFactory.getLog(ApacheHttpClientWrapper.class);

    private static ApacheHttpClientWrapper instance = null;

    private ApacheHttpClientWrapper() {
    }

    public static ApacheHttpClientWrapper getInstance() {
        if (instance == null) {
            instance = new ApacheHttpClientWrapper();
            // The JSSE setup sits inside the null check, so the system properties are written
            // once, when the first instance is made.
            instance.setJSSEConfiguration();
        }
        return instance;
    }

    /**
     * Looks for proxy.properties at the classpath root; if it is absent, this only logs a warning
     * and the client connects directly. The proxy is used only when http.proxySet reads as true,
     * and then http.proxyPort must parse as an integer, or the NumberFormatException reaches
     * post's catch block.
     */
    private void setProxyConfiguration(HttpClient httpClient) throws IOException {

        String proxyPPfile = "proxy.properties";

        InputStream is = ApacheHttpClientWrapper.class.getResourceAsStream("/" + proxyPPfile);

        if (is == null) {
            log.warn(proxyPPfile + " not found");
            return;
        }
        // The stream is opened only to test that the file exists; the values themselves are read
        // through UtilProperties.
        is.close();

        String proxyConfigurationSetStr = UtilProperties.getPropertyValue(proxyPPfile, "http.proxySet", ApacheHttpClientWrapper.class);
        String proxyHostStr = UtilProperties.getPropertyValue(proxyPPfile, "http.proxyHost", ApacheHttpClientWrapper.class);
        String proxyPortStr = UtilProperties.getPropertyValue(proxyPPfile, "http.proxyPort", ApacheHttpClientWrapper.class);
        String proxyUserNameStr = UtilProperties.getPropertyValue(proxyPPfile, "http.proxyUser", ApacheHttpClientWrapper.class);
        String proxyPasswordStr = UtilProperties.getPropertyValue(proxyPPfile, "http.proxyPassword", ApacheHttpClientWrapper.class);

        // Boolean's string constructor yields true only for "true" in any letter case, so a
        // missing key or any other text leaves the proxy off.
        boolean proxyConfigurationSet = (new Boolean(proxyConfigurationSetStr)).booleanValue();

        if (proxyConfigurationSet) {
            String proxyHost = (proxyHostStr != null) ? proxyHostStr : "";
            int proxyPort = Integer.parseInt(proxyPortStr);
            String username = (proxyUserNameStr != null) ? proxyUserNameStr : "";
            String password = (proxyPasswordStr != null) ? proxyPasswordStr : "";
            httpClient.getHostConfiguration().setProxy(proxyHost, proxyPort);
            Credentials credentials = new UsernamePasswordCredentials(username, password);
            // The credentials apply to any host and port, and preemptive mode sends them with the
            // first request instead of waiting for a challenge.
            httpClient.getState().setProxyCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), credentials);
            httpClient.getParams().setAuthenticationPreemptive(true);
        } else {
            log.info("proxy settings not set");
        }
    }

    private void setJSSEConfiguration() {

        String keyStorePath = UtilProperties.getPropertyValue(PROPERTIES_3DS_FILE, "keystore.path", getClass());
        String keyStorePassword = UtilProperties.getPropertyValue(PROPERTIES_3DS_FILE, "keystore.password", getClass());
        String keyStoreType = UtilProperties.getPropertyValue(PROPERTIES_3DS_FILE, "keystore.type", getClass());
        
        // When a path is set, its type and password must be set too, because System.setProperty
        // throws NullPointerException for a null value.
        if (keyStorePath != null) {

            // These are JVM-wide system properties, so they reach any code in the process that
            // reads them, not just this class.
            System.setProperty("javax.net.ssl.keyStore", keyStorePath);
            System.setProperty("javax.net.ssl.keyStoreType", keyStoreType);
            System.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);
        }
        
        String trustStorePath = UtilProperties.getPropertyValue(PROPERTIES_3DS_FILE, "truststore.path", getClass());
        String trustStorePassword = UtilProperties.getPropertyValue(PROPERTIES_3DS_FILE, "truststore.password", getClass());
        String trustStoreType = UtilProperties.getPropertyValue(PROPERTIES_3DS_FILE, "truststore.type", getClass());
        
        if (trustStorePath != null) {

            System.setProperty("javax.net.ssl.trustStore", trustStorePath);
            System.setProperty("javax.net.ssl.trustStoreType", trustStoreType);
            System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
        }

    }

    /**
     * Requires url and parameters to be set first; a null parameters set or a null element value
     * fails inside the try and comes out as HttpWrapperException.
     */
    public String post() throws HttpWrapperException {
        PostMethod post = null;
        try {
            post = new PostMethod(url);
            for (Iterator it = parameters.iterator(); it.hasNext(); ) {
                FormElement formElement = (FormElement)it.next();
                String label = formElement.label;
                post.addParameter(label,formElement.value.toString());   
            }

            HttpClient httpclient = new HttpClient();
            setProxyConfiguration(httpclient);

            // Any status other than 200, for example 302 or 500, raises an exception.
            int result = httpclient.executeMethod(post);
            log.info("Response status code: " + result);
            if (result != HttpStatus.SC_OK) {
                String messageError = "Response received was not Ok (200). It was " + result;
                log.error(messageError);
                throw new HttpWrapperException(messageError);
            }
            // The body is read here, before the finally block hands the connection back.
            return post.getResponseBodyAsString();
        } catch (Exception e) {
            String messageError = "Exception caughth while doing post";
            log.error(messageError, e);
            throw new HttpWrapperException(e);
        } finally {
            // Runs on success and on failure alike, so the connection is released even when the
            // status check throws.
            if (post != null)
                post.releaseConnection();
        }
    }
}
