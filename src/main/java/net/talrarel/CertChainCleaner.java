/*
 * Rebuilds a presented certificate chain into a path that runs from the first certificate up to a
 * trusted one. Each step asks trustRootFinder for a trusted issuer of the last certificate in the
 * path. If none is found, it searches the remaining presented certificates for one whose subject
 * matches the issuer and whose key verifies the signature. Presented certificates that sign
 * nothing in the path are dropped.
 */
package net.talrarel;

import androidx.datastore.preferences.protobuf.g_2;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertChainCleaner extends g_2 {
   public final TrustRootFinder trustRootFinder;

   public CertChainCleaner(TrustRootFinder trustRootFinder) {
      this.trustRootFinder = trustRootFinder;
   }

   @Override
   public List b(String hostname, List chain) throws SSLPeerUnverifiedException {
      // Work on a copy so that certificates used in the path can be removed without altering the
      // caller's list.
      ArrayDeque<X509Certificate> queue = new ArrayDeque<X509Certificate>(chain);

      final ArrayList<X509Certificate> result = new ArrayList<X509Certificate>();
      // The first certificate always starts the path; an empty chain makes removeFirst throw
      // NoSuchElementException.
      result.add(queue.removeFirst());
      boolean foundTrustedCertificate = false;

      // The path is extended at most nine times before the method gives up.
      for (int j = 0 ; j < 9 ; ++j) {
         final X509Certificate toVerify = result.get(result.size() - 1);
         final X509Certificate trustedCert = this.trustRootFinder.findIssuer(toVerify);
         if (trustedCert != null) {
            // When the first certificate is itself the trusted one, it is not added a second time.
            if (result.size() > 1 || !toVerify.equals(trustedCert)) {
               result.add(trustedCert);
            }
            boolean selfSigned;
            if (trustedCert.getIssuerDN().equals(trustedCert.getSubjectDN())) {
               try {
                  trustedCert.verify(trustedCert.getPublicKey());
                  selfSigned = true;
               } catch (GeneralSecurityException ex) {
                  selfSigned = false;
               }
            } else {
               selfSigned = false;
            }
            // a self-signed trusted root ends the chain
            if (selfSigned) {
               return result;
            }
            // A trusted certificate that is not self-signed can still be extended, by another
            // trusted issuer or by a presented certificate.
            foundTrustedCertificate = true;
         } else {
            final Iterator<X509Certificate> iterator = queue.iterator();
            X509Certificate signingCert;
            boolean signed;
            do {
               if (!iterator.hasNext()) {
                  // Running out of signers ends the path successfully only if a trusted
                  // certificate is already in it.
                  if (!foundTrustedCertificate) {
                     throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed "
                           + toVerify);
                  }
                  return result;
               }
               signingCert = iterator.next();
               signed = false;
               if (toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
                  try {
                     toVerify.verify(signingCert.getPublicKey());
                     signed = true;
                  } catch (GeneralSecurityException ex) {
                     signed = false;
                  }
               }
            }
            while (!signed);
            // Removing the signer stops it from being matched again on a later step.
            iterator.remove();
            result.add(signingCert);
         }
      }
      throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
   }

   @Override
   public boolean equals(Object other) {
      return other == this || (other instanceof CertChainCleaner && ((CertChainCleaner) other).trustRootFinder.equals(this.trustRootFinder));
   }

   @Override
   public int hashCode() {
      return this.trustRootFinder.hashCode();
   }
}
