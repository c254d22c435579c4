package com.fentedex.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import stubserver.StubServer;

/**
 * Hosts the app for the tests: keeps httpclient 4.5 off android-all's old org.apache.http classes,
 * lets HttpURLConnection send PATCH as Android's does (the JDK's refuses it), and starts the stub
 * back-end in this JVM, one copy of it (and of gson, its data's type) for the tests and the server.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        try {
            Field field = HttpURLConnection.class.getDeclaredField("methods");
            field.setAccessible(true);
            String[] methods = (String[]) field.get(null);
            int trace = Arrays.asList(methods).indexOf("TRACE");
            if (trace >= 0) {
                methods[trace] = "PATCH";
            }
            // The JDK's TLS sets itself up now, before Robolectric puts Conscrypt first among the
            // security providers (the stub back-end's HTTPS side runs on the JDK's TLS).
            SSLContext.getDefault().createSSLEngine();
        } catch (ReflectiveOperationException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        StubServer.start();
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubserver.")
                .doNotAcquirePackage("com.google.gson.")
                .build();
    }
}
