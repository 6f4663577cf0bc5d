package kr.co.sysavan.exoplayer_npk

import android.net.Uri

import e6.f_2
import e6.m_2

import f6.o0_2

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
    f_2(false) {
    /**
     * close() resets all of these; opened makes sure q() runs only after s() has run in d().
     */
    private var entity: NpkEntity? = null
    private var entityStream: NpkEntityInputStream? = null
    private var uri: Uri? = null
    private var bytesRemaining: Long = 0
    private var opened = false

    @Throws(NpkDataSourceException::class)
    override fun d(dataSpec: m_2): Long {
        val offset = dataSpec.f
        uri = dataSpec.a
        // r() runs before anything can fail; s() runs only after a successful open.
        r(dataSpec)

        // SecurityException extends RuntimeException, so its catch must stay above the
        // RuntimeException catch or it would get 2000 instead of 2006.
        entity = try {
            val uri = uri!!
            val entityParam = uri.getQueryParameter("entity")
                ?: throw RuntimeException("entity name is missing.")

            // Keys come from k1..k4 and missing ones are skipped, e.g. k1=5&k3=9 gives [5, 9]. A
            // non-numeric value throws NumberFormatException and maps to 2000.
            val skeyParams = (1..4).map { "k$it" }
            val skeys = skeyParams.map { uri.getQueryParameter(it) }
            val skey = skeys.filterNotNull().map { it.toInt() }.toTypedArray()

            val npkPath = uri.path!!
            NpkPackage.openEntity(
                File(npkPath),
                entityParam,
                skey
            )
                ?: throw FileNotFoundException("npk: ${uri.path}  entity: $entityParam not found")
        } catch (e: FileNotFoundException) {
            // Uses 2006 when o0_2.a is at least 21 and the cause is an EACCES ErrnoException;
            // otherwise 2005.
            val errorCode: Int =
                if (o0_2.a >= 21 && ErrnoPermissionChecker.isPermissionDenied(e.cause)) {
                    2006
                } else {
                    2005
                }
            throw NpkDataSourceException(errorCode, e)
        } catch (e: SecurityException) {
            throw NpkDataSourceException(2006, e)
        } catch (e: RuntimeException) {
            throw NpkDataSourceException(2000, e)
        }

        try {
            entityStream = NpkEntityInputStream(entity!!)
            entityStream!!.skip(offset)

            val entitySize = entity!!.getSize()

            if (entitySize < 0) {
                throw IOException("getSize() failed")
            }
            // A g of -1 reads to the entity end, e.g. size 1000 and offset 200 give 800.
            bytesRemaining = if (dataSpec.g == -1L) {
                entitySize - offset
            } else {
                dataSpec.g
            }
            LOG.debug("open. entitySize:$entitySize bytesRemaining:$bytesRemaining")
        } catch (e: IOException) {
            throw NpkDataSourceException(2000, e)
        }

        // An offset past the entity end gives a negative count, which fails with the no-argument
        // code 2008.
        if (bytesRemaining < 0) {
            throw NpkDataSourceException()
        }

        opened = true
        s(dataSpec)
        return bytesRemaining
    }

    @Throws(NpkDataSourceException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        val result = runCatching {
            when {
                // A readLength of 0 returns 0 even at the end; -1 is returned once bytesRemaining
                // reaches 0.
                readLength == 0 -> 0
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
                            throw NpkDataSourceException(2000, e)
                        }

                    // Only positive reads are counted; a -1 from the stream is passed back
                    // unchanged.
                    if (read > 0) {
                        bytesRemaining -= read.toLong()
                        p(read)
                    }
                    read
                }
            }
        }

        result.onSuccess { read ->
            LOG.debug("read succ. offset:$offset length:$readLength read:$read bytesRemaining:$bytesRemaining")
        }
        // LOG is disabled, but the failure is still rethrown by getOrThrow.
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
        // If closing throws, entity and entityStream keep their references and q() is not called.
        uri = null

        val result = runCatching {
            entityStream?.close()
            entity?.close()
        }
        result.onFailure {
            throw NpkDataSourceException(2000, it)
        }

        entity = null
        entityStream = null

        if (opened) {
            opened = false
            q()
        }
    }

    override fun o(): Uri? {
        return uri
    }

    companion object {
        private val LOG = SSLogger.getLogger(NpkLoggerConfig)
            .also { it.enabled = false }
    }
}
