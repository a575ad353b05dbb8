package com.bit.mizzimadailynews;

import javax.net.ssl.SSLContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The Robolectric runner of every test and of the start. It touches the JDK's own TLS (SunJSSE) before
 * Robolectric puts Conscrypt first, starts the news-server stand-in (stubs/newsserver) once, and leaves
 * the package newsserver to the JVM's class loader so that the tests and the server share one instance.
 */
public class HostRunner extends RobolectricTestRunner {

    static {
        try {
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(null, null, null);
            tls.createSSLEngine();
            newsserver.NewsServer.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("newsserver.")
                .build();
    }
}
