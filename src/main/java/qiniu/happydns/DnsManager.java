package qiniu.happydns;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Asks the resolvers in the order given (null entries are skipped) and answers with the addresses of
 * the first one that finds any.
 */
public final class DnsManager {
    private final NetworkInfo info;
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        this.info = info;
        this.resolvers = resolvers;
    }

    /**
     * Throws the last resolver's error, or UnknownHostException when none found an address.
     */
    public String[] query(String domain) throws IOException {
        IOException last = null;
        for (IResolver resolver : resolvers) {
            if (resolver == null) {
                continue;
            }
            try {
                Record[] records = resolver.resolve(new Domain(domain), info);
                if (records != null && records.length > 0) {
                    String[] ips = new String[records.length];
                    for (int i = 0; i < records.length; i++) {
                        ips[i] = records[i].value;
                    }
                    return ips;
                }
            } catch (IOException e) {
                last = e;
            }
        }
        throw last != null ? last : new UnknownHostException(domain);
    }
}
