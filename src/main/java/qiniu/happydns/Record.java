package qiniu.happydns;

/**
 * One address record (DNS type A) a resolver found; value is the IPv4 address as text.
 */
public final class Record {
    public static final int TYPE_A = 1;

    public final String value;

    public Record(String value) {
        this.value = value;
    }
}
