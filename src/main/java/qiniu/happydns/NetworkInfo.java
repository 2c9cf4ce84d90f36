package qiniu.happydns;

/**
 * The network a look-up runs on; the resolvers here treat every network alike.
 */
public final class NetworkInfo {
    public static final NetworkInfo normal = new NetworkInfo();

    private NetworkInfo() {
    }
}
