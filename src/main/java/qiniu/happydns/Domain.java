package qiniu.happydns;

/**
 * The host name being looked up.
 */
public final class Domain {
    public final String domain;

    public Domain(String domain) {
        this.domain = domain;
    }
}
