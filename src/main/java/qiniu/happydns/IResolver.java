/*
 * Contract for resolving a domain, given network info, into DNS records.
 */
package qiniu.happydns;

import java.io.IOException;

public interface IResolver {

    static final int DNS_DEFAULT_TIMEOUT = 10;

    Record[] resolve(Domain domain, NetworkInfo netInfo) throws IOException;
}
