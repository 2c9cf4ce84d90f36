/*
 * Builds a resolver that finds the device's DNS server at each query and sends the query to it on
 * the standard DNS port through Resolver.
 */
package qiniu.happydns.local;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;

import qiniu.happydns.Domain;
import qiniu.happydns.IResolver;
import qiniu.happydns.NetworkInfo;
import qiniu.happydns.Record;

/**
 * The DNS server the device reports (system properties net.dns1, then net.dns2), read at each look-up.
 */
public final class AndroidDnsServer {

    public static IResolver defaultResolver() {
        return new IResolver() {
            @Override
            public Record[] resolve(Domain domain, NetworkInfo netInfo) throws IOException {
                // Reading the server at every query means a change of network is picked up on the
                // next look-up.
                InetAddress server = deviceServer();
                if (server == null) {
                    // Failing with an IOException lets DnsManager move on to its next resolver and
                    // keep this error as its last one.
                    throw new IOException("the device reports no DNS server");
                }
                return new Resolver(server, 53).resolve(domain, netInfo);
            }
        };
    }

    private static InetAddress deviceServer() {
        try {
            // SystemProperties is not part of the public SDK, so it is reached by reflection;
            // where the class is absent, the exception is caught below.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            for (String key : new String[]{"net.dns1", "net.dns2"}) {
                String value = (String) get.invoke(null, key);
                if (value != null && value.length() > 0) {
                    return InetAddress.getByName(value);
                }
            }
        } catch (Exception e) {
            // Any failure, including an unparsable net.dns1 value, returns null at once without
            // trying net.dns2.
            return null;
        }
        return null;
    }
}
