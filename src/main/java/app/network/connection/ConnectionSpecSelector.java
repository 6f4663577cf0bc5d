/*
 * Picks the first connection spec in list order that an SSL socket is compatible with, starting
 * after the spec chosen on the previous call, so repeated calls walk the list as fallbacks. It
 * records whether a later compatible spec exists. It then narrows the chosen spec's cipher suites
 * and TLS versions to those the socket has enabled, optionally appends the fallback signalling
 * suite, and sets the result on the socket.
 */
package app.network.connection;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;
import okhttp3.internal.Util;

/**
 * Selects a {@link ConnectionSpec} for an SSL connection and applies it to the socket
 * that is to be connected, also recording {@link #fallbackSupported}.
 */
public final class ConnectionSpecSelector {
   /**
    * Tried in list order; this class never modifies the list.
    */
   public final List<ConnectionSpec> connectionSpecs;

   /** The index of the next {@link ConnectionSpec} to try. */
   public int nextSpecIndex = 0;

   /**
    * Only read here; when true and the socket supports TLS_FALLBACK_SCSV, that suite is appended
    * to the enabled cipher suites.
    */
   public boolean isFallback;

   /** Whether another compatible spec remains after the selected one. */
   public boolean fallbackSupported;

   public ConnectionSpecSelector(final List<ConnectionSpec> connectionSpecs) {
      this.connectionSpecs = connectionSpecs;
   }

   public ConnectionSpec selectConnectionSpec(final SSLSocket socket) throws UnknownServiceException {
      ConnectionSpec spec = null;
      // Example: with specs [A, B, C], nextSpecIndex 0 and only B and C compatible, B is chosen
      // and nextSpecIndex becomes 2, so the next call starts at C.
      for (int i = nextSpecIndex, size = connectionSpecs.size(); i < size; ++i) {
         ConnectionSpec current = connectionSpecs.get(i);
         if (current.isCompatible(socket)) {
            spec = current;
            nextSpecIndex = i + 1;
            break;
         }
      }

      // When no spec at or after nextSpecIndex is compatible, including when the list is empty or
      // exhausted, selection ends with UnknownServiceException.
      if (spec == null) {
         throw new UnknownServiceException(
               "Unable to find acceptable protocols. isFallback=" + this.isFallback
                     + ", modes=" + this.connectionSpecs
                     + ", supported protocols=" + Arrays.toString(socket.getEnabledProtocols()));
      }

      int nextSpecIndex = this.nextSpecIndex;
      int size = this.connectionSpecs.size();
      boolean fallbackSupported = false;
      // The scan starts from the updated index; in the example above C is compatible, so
      // fallbackSupported becomes true.
      for (int i = nextSpecIndex; i < size; ++i) {
         ConnectionSpec candidate = this.connectionSpecs.get(i);
         if (candidate.isCompatible(socket)) {
            fallbackSupported = true;
            break;
         }
      }
      this.fallbackSupported = fallbackSupported;

      Internal helper = Internal.instance;
      boolean isFallback = this.isFallback;

      helper.getClass();
      String[] cipherSuites = spec.cipherSuites;
      // A null list in the spec means no restriction, so the socket's enabled suites are kept as
      // they are; TLS versions on the next lines follow the same rule.
      cipherSuites = cipherSuites != null ? Util.intersect(CipherSuite.ORDER_BY_NAME, socket.getEnabledCipherSuites(), cipherSuites) : socket.getEnabledCipherSuites();
      String[] tlsVersions = spec.tlsVersions;
      String[] enabledTlsVersions = tlsVersions != null ? Util.intersect(Util.NATURAL_ORDER, socket.getEnabledProtocols(), tlsVersions) : socket.getEnabledProtocols();
      String[] supportedCipherSuites = socket.getSupportedCipherSuites();
      Comparator<String> orderBy = CipherSuite.ORDER_BY_NAME;
      int length = supportedCipherSuites.length;
      int index = 0;
      // Linear search of the socket's supported suites, not just its enabled ones, for
      // TLS_FALLBACK_SCSV; index ends as -1 when the suite is absent.
      while (true) {
         if (index >= length) {
            index = -1;
            break;
         }
         if (orderBy.compare(supportedCipherSuites[index], "TLS_FALLBACK_SCSV") == 0) {
            break;
         }
         index++;
      }

      if (isFallback && index != -1) {
         String fallbackScsv = supportedCipherSuites[index];
         int suiteCount = cipherSuites.length;
         // Copying into an array one element longer puts the signalling suite last, after every
         // negotiated suite.
         String[] extended = new String[suiteCount + 1];
         System.arraycopy(cipherSuites, 0, extended, 0, suiteCount);
         extended[suiteCount] = fallbackScsv;
         cipherSuites = extended;
      }

      // A new spec is built from the narrowed lists and the socket is configured from it, while
      // the caller gets back the original, unnarrowed spec.
      ConnectionSpec.Builder builder = new ConnectionSpec.Builder(spec);
      builder.cipherSuites(cipherSuites);
      builder.tlsVersions(enabledTlsVersions);
      ConnectionSpec applied = new ConnectionSpec(builder);
      String[] enabledProtocols = applied.tlsVersions;
      if (enabledProtocols != null) {
         socket.setEnabledProtocols(enabledProtocols);
      }
      String[] enabledCipherSuites = applied.cipherSuites;
      if (enabledCipherSuites != null) {
         socket.setEnabledCipherSuites(enabledCipherSuites);
      }

      return spec;
   }
}
