/*
 * Builds one process-wide Elasticsearch RestClient and hands it to every caller. getClient creates
 * it lazily, using double-checked locking on the class. The client gets basic credentials for any
 * scope, an SSL context from a trust store file, and connect, socket and connection-request
 * timeouts. closeClient closes the client and clears the shared field, so the next getClient
 * builds a new one. healthCheck sends a cluster health request through getClient and logs the
 * answer. The private setup methods and the inner callback class are other ways to fill the same
 * static field.
 */
package com.zalrolia.elasticSearch;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;

public class ElasticsearchConnection {
    /** Logger */
    private static Logger logger = LogManager.getLogger(ElasticsearchConnection.class);
    
    /**
     * volatile so that a thread which sees a non-null value in the unlocked first check also sees
     * a fully built client; without it the double-checked locking in getClient could expose a
     * partly built object.
     */
    private static volatile RestClient client;

    public enum Protocol {
        HTTP,
        HTTPS
    }

    @SuppressWarnings("deprecation")
    
    public static RestClient getClient() {
       // The first check runs without the lock, so calls made after the client exists return at
       // once. The second check inside the lock stops two threads that both saw null from each
       // building a client.
       if (client == null) {
            synchronized (ElasticsearchConnection.class) {
                if (client == null) {
                    // The elasticsearch.url system property (scheme://host:port) overrides the address.
                    client = RestClient.builder(
                           HttpHost.create(System.getProperty("elasticsearch.url", "https://203.0.113.10:9200")))
                            .setHttpClientConfigCallback(new RestClientBuilder.HttpClientConfigCallback() {
                                @Override
                                public HttpAsyncClientBuilder customizeHttpClient(HttpAsyncClientBuilder httpClientBuilder) {
                                    // A new credentials provider is made each time the callback
                                    // runs. AuthScope.ANY offers the same credentials to any host
                                    // and realm that asks for them.
                                    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                                    
                                    credentialsProvider.setCredentials(
                                            AuthScope.ANY,
                                            new UsernamePasswordCredentials("elastic", "<ELASTIC_PASSWORD>"));

                                    // If loading the trust store fails, the error is logged and
                                    // the builder keeps its default SSL context, so the client is
                                    // still built and still gets credentials.
                                    try {
                                 
                                        // Load the truststore (CA certificate)
                                        File trustStoreFile = new File("/etc/elasticsearch/certs/transport.p12");
                                        // Builds an SSL context that trusts the certificates in
                                        // the store file, which is opened with the given char
                                        // array.
                                        SSLContext sslContext = SSLContexts.custom()
                                                                   .loadTrustMaterial(trustStoreFile, "password".toCharArray())
                                                                   .build();
                                        
                                        httpClientBuilder.setSSLContext(sslContext);
                                    } catch (Exception e) {
                                        logger.error("Error configuring SSL context", e);
                                    }

                                    // Credentials are attached here, outside the try, so they are
                                    // set whether or not the SSL step succeeded.
                                    return httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                                }
                            })
                            .setRequestConfigCallback(requestConfigBuilder -> 
                                requestConfigBuilder.setConnectTimeout(10000) // Connection timeout
                                                    .setSocketTimeout(60000)  // Read timeout
                                                    .setConnectionRequestTimeout(15000)
                            )
                            .build();
                }
            }
        }
        // Every caller gets the same instance until closeClient clears the field.
        return client;
    }

    /**
     * Replaces the shared client with one for the given host that has no credentials, no SSL
     * context and no timeouts.
     */
    private void setupHttpConnection(HttpHost httpHost) {
        client = RestClient.builder(httpHost).build();
        logger.info("Elasticsearch client initialized with HTTP protocol");
    }

    /**
     * Builds a client whose HTTP setup comes from HttpClientConfigCallbackImpl and stores it in
     * the shared field. Unlike getClient, it sets no request timeouts.
     */
    private void setupHttpsConnection(HttpHost httpHost) {
        try {
            // Creating the inner class needs an enclosing ElasticsearchConnection instance,
            // because HttpClientConfigCallbackImpl is not static.
            RestClientBuilder.HttpClientConfigCallback configCallback = new HttpClientConfigCallbackImpl();

            RestClientBuilder builder = RestClient.builder(httpHost)
                                                  .setHttpClientConfigCallback(configCallback);
            client = builder.build();
            logger.info("Elasticsearch client initialized with HTTPS protocol and SSL");
        } catch (Exception e) {
            // The callback catches its own failures, so this catch only sees errors raised by the
            // builder itself.
            logger.error("Error initializing SSL context for HTTPS", e);
        }
    }

    /**
     * Clearing the field lets the next getClient call pass the null check and build a fresh
     * client. A second call to this method finds null and does nothing.
     */
    public void closeClient() throws IOException {
        if (client != null) {
            client.close();
            client = null;
            logger.info("Elasticsearch client closed");
        }
    }

    /**
     * Goes through getClient rather than the field, so it builds the client if none exists yet.
     * Only IOException is caught, and the returned status line is logged whatever its code.
     */
    public void healthCheck() {
        try {
            // The _cluster/health endpoint provides detailed health information about the cluster
            Response response = getClient().performRequest(new Request("GET", "/_cluster/health"));
            logger.info("Health check response: " + response.getStatusLine());
        } catch (IOException e) {
            logger.error("Error during health check: " + e.getMessage(), e);
        }
    }
    

    /**
     * Configures the async HTTP client with basic credentials for any scope and an SSL context
     * from the trust store file. Credentials are attached before the trust store loads, so a trust
     * store failure still leaves authentication in place. A failure while setting credentials
     * skips the SSL step as well. The builder is returned even after a caught error, so the client
     * is built with whatever settings succeeded.
     */
    class HttpClientConfigCallbackImpl implements RestClientBuilder.HttpClientConfigCallback {

        @Override
        public HttpAsyncClientBuilder customizeHttpClient(HttpAsyncClientBuilder httpClientBuilder) {

            try {
                // Create a credentials provider and configure it with username and password
                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                UsernamePasswordCredentials usernamePasswordCredentials = new UsernamePasswordCredentials("elastic", "<ELASTIC_PASSWORD>");
                credentialsProvider.setCredentials(AuthScope.ANY, usernamePasswordCredentials);

                // Set the credentials provider to the HTTP client builder
                httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);

                logger.info("Credentials set for Elasticsearch authentication");

                // Load the truststore (CA certificate)
                String trustStoreLocation = "/etc/elasticsearch/certs/transport.p12";
                File trustStoreLocationFile = new File(trustStoreLocation);
                SSLContext sslContext = SSLContexts.custom()
                    .loadTrustMaterial(trustStoreLocationFile, "password".toCharArray())
                    .build();

                httpClientBuilder.setSSLContext(sslContext);

                logger.info("SSL context configured with truststore");

            } catch (Exception e) {
                logger.error("Error during SSL or credentials configuration", e);
            }

            return httpClientBuilder;
        }
    }

}
