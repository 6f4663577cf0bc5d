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

/**
 * Checks a host against the certificate's subject alternative names only. The subject common name
 * is never consulted.
 */
public final class HostnameChecker implements HostnameVerifier {
   public static final HostnameChecker INSTANCE = new HostnameChecker();

   public static boolean verifyHostname(String host, X509Certificate cert) {
      boolean b;
      // Hosts matching oe.c_2.q are compared case-insensitively with iPAddress (type 7) entries,
      // all others with dNSName (type 2) entries.
      if (oe.c_2.q.matcher(host).matches()) {
         final Iterator<String> iterator = getSubjectNamesOfType(cert, 7).iterator();
         do {
            if (!iterator.hasNext()) {
               return false;
            }
            b = host.equalsIgnoreCase(iterator.next());
         }
         while (!b);
      }
      else {
         final String lowerCase = host.toLowerCase(Locale.US);
         final Iterator<String> iterator2 = getSubjectNamesOfType(cert, 2).iterator();
         do {
            b = false;
            if (!iterator2.hasNext()) {
               return false;
            }
            final String pattern = iterator2.next();

            // An empty name, a leading dot or a trailing ".." never matches, and such a pattern is
            // skipped.
            if (lowerCase == null || lowerCase.length() == 0 || lowerCase.startsWith(".") || lowerCase.endsWith("..")
                  || pattern == null || pattern.length() == 0 || pattern.startsWith(".")
                  || pattern.endsWith("..")) {
               continue;
            }
            // Both sides get a trailing dot, so "a.com" and "a.com." compare equal.
            String s = lowerCase;
            if (!lowerCase.endsWith(".")) {
               s = lowerCase + ".";
            }
            String s2 = pattern;
            if (!pattern.endsWith(".")) {
               s2 += ".";
            }
            String s3 = s2.toLowerCase(Locale.US);
            if (!s3.contains("*")) {
               b = s.equals(s3);
            }
            else if (!s3.startsWith("*.") || s3.indexOf('*', 1) != -1 || s.length() < s3.length() || "*.".equals(s3)) {
               continue;
            }
            else {
               s3 = s3.substring(1);
               if (s.endsWith(s3)) {
                  // the wildcard may only stand for a single label
                  final int length = s.length() - s3.length();
                  // For example, "x.a.com." against ".a.com." leaves "x", which has no dot, so it
                  // matches. "y.x.a.com." leaves "y.x", which has a dot, so it doesn't.
                  b = length <= 0 || s.lastIndexOf('.', length - 1) == -1;
               }
            }
         }
         while (!b);
      }
      return true;
   }

   /**
    * IP entries come first, then DNS names. The result is a new list, so callers may change it.
    */
   public static ArrayList allSubjectNames(X509Certificate certificate) {
      final List<String> subjectNamesOfType = getSubjectNamesOfType(certificate, 7);
      final List<String> subjectNamesOfType2 = getSubjectNamesOfType(certificate, 2);
      final ArrayList list = new ArrayList(subjectNamesOfType.size() + subjectNamesOfType2.size());
      list.addAll(subjectNamesOfType);
      list.addAll(subjectNamesOfType2);
      return list;
   }

   /**
    * Returns entries of the given SAN type. A missing extension or a parse error gives an
    * unmodifiable empty list, and malformed or null entries are skipped.
    */
   public static List<String> getSubjectNamesOfType(X509Certificate certificate, int type) {
      final ArrayList<String> list = new ArrayList<String>();
      try {
         final Collection subjectAlternativeNames = certificate.getSubjectAlternativeNames();
         if (subjectAlternativeNames == null) {
            return Collections.emptyList();
         }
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
         // Only the first peer certificate, the leaf, is checked. An SSLException, including an
         // unverified peer, counts as no match.
         final Certificate certificate = session.getPeerCertificates()[0];
         return verifyHostname(host, (X509Certificate) certificate);
      } catch (SSLException ex) {
         return false;
      }
   }
}
