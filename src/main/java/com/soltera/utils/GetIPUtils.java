/*
 * Resolves one fixed host name to an IP address with happydns, passing the device's default
 * resolver and then a backup resolver whose address and port come from the soltera.dns and
 * soltera.dns.port system properties, and returns the first address.
 */
package com.soltera.utils;

import java.net.InetAddress;

import qiniu.happydns.DnsManager;
import qiniu.happydns.IResolver;
import qiniu.happydns.NetworkInfo;
import qiniu.happydns.local.AndroidDnsServer;
import qiniu.happydns.local.Resolver;

public class GetIPUtils {

	public static String getIP() throws Exception {
		
		Resolver bkResolver = new Resolver(InetAddress.getByName(System.getProperty("soltera.dns", "223.5.5.5")), Integer.getInteger("soltera.dns.port", 53));
		
		IResolver[] resolvers=new IResolver[2];
		resolvers[0]= AndroidDnsServer.defaultResolver();
		resolvers[1]=bkResolver;
		
		
        DnsManager dns = new DnsManager(NetworkInfo.normal, resolvers);
        String[] ips = dns.query("api.example");

        return ips[0];

    }

}
