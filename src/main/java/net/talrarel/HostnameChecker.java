/*
 * Checks whether a host name is covered by the subject alternative names of a peer's X.509
 * certificate. verify passes the session's first peer certificate to verifyHostname. That method
 * reads IP-address entries (GeneralName type 7) or DNS-name entries (type 2) through
 * getSubjectNamesOfType. DNS matching ignores case, adds a trailing dot to both names, and allows
 * a single leading wildcard label.
 */
package net.talrarel;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class HostnameChecker implements HostnameVerifier {
   public static final HostnameChecker INSTANCE = new HostnameChecker();

   public static boolean verifyHostname(String host, X509Certificate cert) {
      boolean matched;
      // Hosts matching oe.c_2.q are compared only against type 7 entries; all others take the DNS
      // path.
      if (oe.c_2.q.matcher(host).matches()) {
         final Iterator<String> ipAddresses = getSubjectNamesOfType(cert, 7).iterator();
         do {
            if (!ipAddresses.hasNext()) {
               return false;
            }
            matched = host.equalsIgnoreCase(ipAddresses.next());
         }
         while (!matched);
      }
      else {
         final String lowerCase = host.toLowerCase(Locale.US);
         final Iterator<String> dnsNames = getSubjectNamesOfType(cert, 2).iterator();
         do {
            matched = false;
            if (!dnsNames.hasNext()) {
               return false;
            }
            final String pattern = dnsNames.next();

            // A malformed name skips to the next entry: continue in a do-while jumps to the
            // condition, where matched is still false.
            if (lowerCase == null || lowerCase.length() == 0 || lowerCase.startsWith(".") || lowerCase.endsWith("..")
                  || pattern == null || pattern.length() == 0 || pattern.startsWith(".")
                  || pattern.endsWith("..")) {
               continue;
            }
            String absoluteHost = lowerCase;
            if (!lowerCase.endsWith(".")) {
               absoluteHost = lowerCase + ".";
            }
            String dottedPattern = pattern;
            if (!pattern.endsWith(".")) {
               dottedPattern += ".";
            }
            String absolutePattern = dottedPattern.toLowerCase(Locale.US);
            // Only a single leading "*." label is accepted, not a bare "*.", and the pattern must
            // be no longer than the host.
            if (!absolutePattern.contains("*")) {
               matched = absoluteHost.equals(absolutePattern);
            }
            else if (!absolutePattern.startsWith("*.") || absolutePattern.indexOf('*', 1) != -1 || absoluteHost.length() < absolutePattern.length() || "*.".equals(absolutePattern)) {
               continue;
            }
            else {
               // For example, host a.example.com. against suffix .example.com. (13 characters)
               // leaves "a", which has no dot, so it matches; b.a.example.com. leaves "b.a", which
               // fails.
               absolutePattern = absolutePattern.substring(1);
               if (absoluteHost.endsWith(absolutePattern)) {
                  // the wildcard may only stand for a single label
                  final int length = absoluteHost.length() - absolutePattern.length();
                  matched = length <= 0 || absoluteHost.lastIndexOf('.', length - 1) == -1;
               }
            }
         }
         while (!matched);
      }
      return true;
   }

   public static ArrayList allSubjectNames(X509Certificate certificate) {
      final List<String> ipAddresses = getSubjectNamesOfType(certificate, 7);
      final List<String> dnsNames = getSubjectNamesOfType(certificate, 2);
      final ArrayList list = new ArrayList(ipAddresses.size() + dnsNames.size());
      list.addAll(ipAddresses);
      list.addAll(dnsNames);
      return list;
   }

   public static List<String> getSubjectNamesOfType(X509Certificate certificate, int type) {
      final ArrayList<String> list = new ArrayList<String>();
      try {
         // Absent or unparsable alternative names yield an immutable empty list.
         final Collection subjectAlternativeNames = certificate.getSubjectAlternativeNames();
         if (subjectAlternativeNames == null) {
            return Collections.emptyList();
         }
         // Entries that are short, of another type, or without a name are skipped.
         for (final List next : (Collection<List>) subjectAlternativeNames) {
            if (next != null && next.size() >= 2) {
               final Integer value = (Integer) next.get(0);
               if (value != null && value == type) {
                  final String name = (String) next.get(1);
                  if (name != null) {
                     list.add(name);
                  }
               }
            }
         }
         return list;
      } catch (CertificateParsingException ex) {
         return Collections.emptyList();
      }
   }

   @Override
   public boolean verify(String host, SSLSession session) {
      try {
         // An SSLException while fetching peer certificates counts as no match.
         final Certificate certificate = session.getPeerCertificates()[0];
         return verifyHostname(host, (X509Certificate) certificate);
      } catch (SSLException ex) {
         return false;
      }
   }
}
