/*
 * Serves one entity stored inside an npk package file as an ExoPlayer data source. open takes the
 * package path from the URI path, the entity name from the entity query parameter and up to four
 * integer key parts from k1 to k4. It then opens the entity, skips to the requested position and
 * works out how many bytes remain. read streams from that entity while counting bytesRemaining
 * down, and close releases the stream and the entity and reports the transfer end only if open
 * finished. Failures become NpkDataSourceException with a PlaybackException error code.
 */
package kr.co.sysavan.exoplayer_npk

import android.net.Uri
import android.os.Build

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.util.Util

import kr.co.sysavan.sscore.SSLogger

import npk.NpkEntity
import npk.NpkEntityInputStream
import npk.NpkPackage

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * npk 안에 들어 있는 entity 를 읽어들일 수 있게 한다
 *
 * @suppress
 */
internal class NpkDataSource :
    BaseDataSource(false) {
    /**
     * close() resets all of these; opened makes sure transferEnded() runs only after
     * transferStarted() has run in open().
     */
    private var entity: NpkEntity? = null
    /**
     * Set by open and used by read with a non-null assertion, so read must only follow a
     * successful open.
     */
    private var entityStream: NpkEntityInputStream? = null
    private var uri: Uri? = null
    /**
     * Bytes still to deliver; once it reaches zero, read returns -1.
     */
    private var bytesRemaining: Long = 0
    private var opened = false

    @Throws(NpkDataSourceException::class)
    override fun open(dataSpec: DataSpec): Long {
        // The position is a byte offset inside the entity, since it is skipped on the entity
        // stream.
        val offset = dataSpec.position
        uri = dataSpec.uri
        // transferInitializing() runs before anything can fail; transferStarted() runs only after
        // a successful open.
        transferInitializing(dataSpec)

        entity = try {
            val uri = uri!!
            val entityParam = uri.getQueryParameter("entity")
                ?: throw RuntimeException("entity name is missing.")

            // Reads k1 to k4 and drops the missing ones, so the key array holds zero to four ints;
            // for example, k1=3&k3=7 gives [3, 7].
            val skeyParams = (1..4).map { "k$it" }
            val skeys = skeyParams.map { uri.getQueryParameter(it) }
            // A non-numeric value throws NumberFormatException, which the RuntimeException branch
            // maps to ERROR_CODE_IO_UNSPECIFIED.
            val skey = skeys.filterNotNull().map { it.toInt() }.toTypedArray()

            val npkPath = uri.path!!
            // A null result, meaning no such entity in the package, is reported as not found.
            NpkPackage.openEntity(
                File(npkPath),
                entityParam,
                skey
            )
                ?: throw FileNotFoundException("npk: ${uri.path}  entity: $entityParam not found")
        } catch (e: FileNotFoundException) {
            // Uses 2006 when Util.SDK_INT is at least 21 and the cause is an EACCES ErrnoException;
            // otherwise 2005.
            val errorCode: Int =
                if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ErrnoPermissionChecker.isPermissionDenied(e.cause)) {
                    PlaybackException.ERROR_CODE_IO_NO_PERMISSION
                } else {
                    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND
                }
            throw NpkDataSourceException(errorCode, e)
        } catch (e: SecurityException) {
            // SecurityException is a RuntimeException, so this branch must come before the general
            // one to keep the permission code.
            throw NpkDataSourceException(PlaybackException.ERROR_CODE_IO_NO_PERMISSION, e)
        } catch (e: RuntimeException) {
            // Covers a missing entity parameter, a null URI path and bad key values.
            throw NpkDataSourceException(PlaybackException.ERROR_CODE_IO_UNSPECIFIED, e)
        }

        try {
            entityStream = NpkEntityInputStream(entity!!)
            entityStream!!.skip(offset)

            val entitySize = entity!!.getSize()

            // A negative size is treated as a failed lookup and reported as an I/O error.
            if (entitySize < 0) {
                throw IOException("getSize() failed")
            }
            // A length of -1 reads to the entity end, e.g. size 1000 and offset 200 give 800.
            bytesRemaining = if (dataSpec.length == C.LENGTH_UNSET.toLong()) {
                entitySize - offset
            } else {
                dataSpec.length
            }
            LOG.debug("open. entitySize:$entitySize bytesRemaining:$bytesRemaining")
        } catch (e: IOException) {
            throw NpkDataSourceException(PlaybackException.ERROR_CODE_IO_UNSPECIFIED, e)
        }

        // An offset past the entity end gives a negative count and fails with the out-of-range
        // code; for example, size 1000 with offset 1200 gives -200.
        if (bytesRemaining < 0) {
            throw NpkDataSourceException()
        }

        // Set right before transferStarted so that close pairs it with exactly one transferEnded.
        opened = true
        transferStarted(dataSpec)
        return bytesRemaining
    }

    @Throws(NpkDataSourceException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        // runCatching lets read log either outcome before getOrThrow returns the count or rethrows
        // the same exception.
        val result = runCatching {
            when {
                readLength == 0 -> 0
                // A zero-length request returns 0 even at the end; -1 comes only when nothing
                // remains and readLength is positive.
                bytesRemaining == 0L -> -1
                else -> {
                    val read =
                        try {
                            entityStream!!.read(
                                buffer,
                                offset,
                                readLength
                            )
                        } catch (e: IOException) {
                            throw NpkDataSourceException(PlaybackException.ERROR_CODE_IO_UNSPECIFIED, e)
                        }

                    // Only positive counts reduce bytesRemaining and are reported, so a -1 from
                    // the stream is passed straight through.
                    if (read > 0) {
                        bytesRemaining -= read.toLong()
                        bytesTransferred(read)
                    }
                    read
                }
            }
        }

        result.onSuccess { read ->
            LOG.debug("read succ. offset:$offset length:$readLength read:$read bytesRemaining:$bytesRemaining")
        }
        result.onFailure {
            LOG.error(
                "read failed. offset:$offset length:$readLength",
                null
            )
        }

        return result.getOrThrow()
    }

    @Throws(NpkDataSourceException::class)
    override fun close() {
        // If closing throws, entity and entityStream keep their references and transferEnded() is
        // not called.
        uri = null

        val result = runCatching {
            // The stream is closed before the entity it reads from.
            entityStream?.close()
            entity?.close()
        }
        result.onFailure {
            throw NpkDataSourceException(PlaybackException.ERROR_CODE_IO_UNSPECIFIED, it)
        }

        entity = null
        entityStream = null

        // Checking opened means a close after a failed open, or a second close, does not report
        // transferEnded again.
        if (opened) {
            opened = false
            transferEnded()
        }
    }

    /**
     * Returns null before the first open and after close.
     */
    override fun getUri(): Uri? {
        return uri
    }

    companion object {
        val LOG = SSLogger.getLogger(NpkLoggerConfig)
            .also { it.enabled = false }
    }
}
