/*
 * Contract for reordering an array of IP address strings.
 */
package qiniu.happydns;

public interface IpSorter {
    String[] sort(String[] ips);
}
