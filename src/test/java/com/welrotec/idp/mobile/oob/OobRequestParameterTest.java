/*
 * Checks that OobRequestParameter.Builder.setCustomHeader keeps a valid header map as the very
 * instance that getHeaders later returns. It also checks that the builder throws
 * IllegalArgumentException at once, before build, for a map with a null value or an empty header
 * name. Header values are a dynamic proxy of SecureString whose handler returns null for every
 * call.
 */
package com.welrotec.idp.mobile.oob;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OobRequestParameterTest {

    // an opaque header value; the SDK's own SecureString needs the emptied string tables
    private static final SecureString VALUE = (SecureString) Proxy.newProxyInstance(
            SecureString.class.getClassLoader(), new Class<?>[] {SecureString.class}, (proxy, method, args) -> null);

    @Test
    public void customHeadersAreCheckedBeforeTheyAreTaken() {
        Map<String, SecureString> headers = new HashMap<String, SecureString>();
        headers.put("X-Tenant", VALUE);
        // assertSame rather than assertEquals: the builder must keep the caller's map itself, not
        // a copy of it.
        assertSame(headers, new OobRequestParameter.Builder().setCustomHeader(headers).build().getHeaders());

        Map<String, SecureString> nullValue = new HashMap<String, SecureString>();
        nullValue.put("X-Tenant", null);
        Map<String, SecureString> emptyName = new HashMap<String, SecureString>();
        emptyName.put("", VALUE);
        // Each bad map is set on a fresh builder, so one rejection cannot affect the next.
        for (Map<String, SecureString> bad : new Map[] {nullValue, emptyName}) {
            try {
                new OobRequestParameter.Builder().setCustomHeader(bad);
                fail("expected IllegalArgumentException for " + bad.keySet());
            } catch (IllegalArgumentException expected) {
                // rejected before it reaches a request
            }
        }
    }
}
