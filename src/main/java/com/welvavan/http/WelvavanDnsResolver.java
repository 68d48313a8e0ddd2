/*
 * Provides an okhttp3.Dns that resolves a host in three stages. First comes an override from the
 * developer "dns_settings" preference, a JSON list of host and ip pairs. Next is the
 * semicolon-separated answer from MSDKDnsResolver, and the system resolver is the fallback when
 * that answer yields no usable address. clearCache empties the static dnsCache map.
 */
package com.welvavan.http;

import android.support.annotation.NonNull;

import com.welvavan.framework.DeveloperPref;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.tencent.msdk.dns.MSDKDnsResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

public class WelvavanDnsResolver {

  private static final String TAG = "WelvavanDns";

  private static Map<String, List<InetAddress>> dnsCache = new HashMap<>();

  /**
   * returns the ip configured for the host in the dns settings, or null
   */
  static String getIpForHost(String host) {
    // The setting is re-read and re-parsed on every lookup, so changes take effect on the next
    // lookup.
    DeveloperPref pref = DeveloperPref.getInstance();
    String dns_settings = pref.getString("dns_settings");

    if (StringUtils.isNotEmpty(dns_settings)) {
      try {
        List<DnsEntry> dns = JsonUtils.fromJsonList(dns_settings, DnsEntry.class);
        for (DnsEntry item : dns) {
          // Host matching is exact and case-sensitive, and the first matching entry wins. An entry
          // with a null host throws inside the try, so the search ends and null is returned.
          if (item.host.equals(host))
            return item.ip;
        }
      } catch (Exception e) {
        Logger.d(TAG, "get ip parse failed", e);
      }
    }

    return null;
  }

  public static void clearCache() {
    dnsCache.clear();
  }

  public static Dns createDnsResolver() {
    return new Dns() {

      @Override
      @NonNull
      public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Preconditions.checkNotNull(hostname, "hostname can not be null");

        // An address set for the host in the developer DNS settings wins over the resolver.
        String overrideIp = getIpForHost(hostname);
        if (overrideIp != null) {
          // A literal IP returns without a network lookup; an unknown override host throws
          // UnknownHostException to the caller.
          return Collections.singletonList(InetAddress.getByName(overrideIp));
        }

        MSDKDnsResolver resolver = MSDKDnsResolver.getInstance();
        String addrs = resolver.getAddrByName(hostname);
        String[] addrArr = addrs.split(";");

        List<InetAddress> addressList = null;
        if (addrArr.length == 0) {
          addressList = Dns.SYSTEM.lookup(hostname);
        } else {
          // Sized to the entry count, though skipped or unparsable entries make the final list
          // shorter.
          addressList = new ArrayList<>(addrArr.length);
          for (String item : addrArr) {
            // "0" entries are skipped and unparsable ones are dropped; if none remain, system DNS
            // is used.
            if (!"0".equals(item)) {
              try {
                InetAddress inetAddres = InetAddress.getByName(item);
                addressList.add(inetAddres);
              } catch (UnknownHostException exp) {
                // ignore
              }
            }
          }
          if (addressList.isEmpty()) {
            addressList = Dns.SYSTEM.lookup(hostname);
          }
        }

        return addressList;
      }
    };
  }

  /**
   * A host and ip pair read from the dns_settings JSON.
   */
  public static class DnsEntry {

    public String host;

    public String ip;

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;

      DnsEntry dns = (DnsEntry) o;

      // Equality and hashCode use host only, so two entries with the same host but different ips
      // are equal.
      return host != null ? host.equals(dns.host) : dns.host == null;

    }

    @Override
    public int hashCode() {
      return host != null ? host.hashCode() : 0;
    }
  }

}
