/*
 * Downloads content files into the app's external Downloads directory, or internal files directory
 * when that is unavailable, and reports progress to native code. `download` reuses a finished file
 * or launches a coroutine that runs `downloadAsync`, which resumes partial files with an HTTP
 * Range request. The file's expected total length and its MD5 go into shared preferences keyed by
 * the file's absolute path. Running jobs are kept in `mapJobs` by file name and always accessed
 * under its lock. Every state change goes through `notifyState`, which queues the native callback
 * on `SharedGLQueue`.
 */
package kr.co.sysavan

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import androidx.core.content.edit
import coroutine.FileMd5
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.DisplayUtils
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.sscore.SSNetworkState
import kr.co.sysavan.ssgamelib.SharedGLQueue
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection

@Keep
object SSGameContentProxy {
    @Keep
    enum class DownloadState {
        DownloadStateNone,
        DownloadStateDownloading,
        DownloadStateFinished,
        DownloadStateAlreadyFinished,
        DownloadStateCanceled,
        DownloadStateError,
        DownloadStateFinishedButInvalidChecksum,
    }

    external fun onSSGameContentProxyDownloadState(url: String, downloadedSize: Long, contentSize: Long, stateCode: Int)

    private val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * Keyed by the URL's last path segment and guarded by synchronizing on the map itself; entries
     * are removed when a job ends or is canceled.
     */
    private val mapJobs: MutableMap<String, Job> = LinkedHashMap()
    /**
     * Divisor of the total size giving the byte step between progress callbacks; 100 means roughly
     * every 1% of the total.
     */
    private var callbackFrequency: Int = 100 // 100: 1%

    /**
     * Holds two entries per file: the absolute path maps to the expected total length, and "md5:"
     * plus the path maps to the last computed MD5.
     */
    internal val prefs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ApplicationHolder.sharedApplication.getSharedPreferences(
            "SSDownloadTaskFile",
            Context.MODE_PRIVATE
        )
    }
    internal val httpClient: OkHttpClient = ApplicationHolder.providers.httpClient
    internal val logger = SSLogger.getLogger {  }

    @WorkerThread
    suspend fun downloadAsync(
        url: String,
        checkSum: String,
        file: File,
        isFileIncluded: Boolean,
    ) {
        // Runs on IO even when called from another dispatcher, because every step below blocks.
        withContext(Dispatchers.IO) {

            var downloadSize: Long = 0
            // Starts at 1 so that a failure before the content length is known reports a nonzero
            // total.
            var totalSize: Long = 1
            val filePath = file.absolutePath

            runCatching {
                // Opening in "rw" mode keeps existing bytes, so the current length is how much an
                // earlier attempt already wrote.
                RandomAccessFile(file, "rw").use {
                    downloadSize = it.length()

                    val request =
                        Request.Builder()
                            .url(DisplayUtils.forceHttps(url))
                            .apply {
                            if (downloadSize > 0) {
                                it.seek(downloadSize)
                                addHeader("Range", "bytes=" + downloadSize + "-")
                            }
                        }

                    val response = httpClient.newCall(request.build()).execute()
                    if (!response.isSuccessful) {
                        response.close()
                        // Closing before throwing releases the connection; the status code is
                        // still readable afterwards.
                        throw IOException("'${url}' response code is ${response.code}")
                    }
                    if (downloadSize > 0 && response.code != HttpURLConnection.HTTP_PARTIAL) {
                        // The server ignored the range and sends the whole file, so it is written
                        // from the start.
                        it.setLength(0)
                        downloadSize = 0
                    }
                    // The content length covers only the bytes still to be sent, so a resumed
                    // download adds what is already on disk.
                    val contentSize = response.body!!.contentLength()
                    if (contentSize <= 0) {
                        throw IOException("'${url}' response content-length is $contentSize")
                    }
                    // Example: 400 bytes on disk and a 206 reply with 600 bytes give a total of
                    // 1000. The total is stored before streaming so `checkPrevDownloadedFile` can
                    // later compare it with the file length.
                    totalSize = contentSize + downloadSize

                    // update
                    prefs.edit { putLong(filePath, totalSize) }
                    notifyState(url, downloadSize, totalSize, DownloadState.DownloadStateDownloading)

                    // Only the remaining bytes are compared with free space, not the full total.
                    val usableSize = file.usableSpace
                    if (contentSize > usableSize) {
                        throw IOException("StorageFailed: UsableSize($usableSize) < ContentSize($contentSize)")
                    }

                    // ready to read & write
                    ensureActive()

                    var notifiedSize = downloadSize
                    response.body!!.byteStream().use { fi ->
                        var n: Int
                        val buf = ByteArray(4096)

                        while (fi.read(buf).also { n = it } > 0) {
                            ensureActive() // cancel 검사
                            it.write(buf, 0, n)
                            downloadSize += n

                            // Example: a total of 1,000,000 with a frequency of 100 notifies after
                            // more than 10,000 new bytes. A frequency of 0 makes this Long
                            // division throw ArithmeticException, which the Exception branch
                            // reports as an error.
                            if (downloadSize - notifiedSize > totalSize / callbackFrequency) {
                                notifiedSize = downloadSize
                                notifyState(url, downloadSize, totalSize, DownloadState.DownloadStateDownloading)
                            }
                        }
                    }
                }

                // When `FileMd5.md5` returns null, an empty string is used, so a nonblank checksum
                // then counts as a mismatch.
                val md5 = FileMd5.md5(file) ?: ""

                // update
                if (checkSum.isNotBlank() && checkSum != md5 && isFileIncluded) {
                    // 체크섬에 문제가 있는 경우
                    if (file.exists()) {
                        file.delete()
                    }
                    notifyState(url, 0L, totalSize, DownloadState.DownloadStateFinishedButInvalidChecksum)
                } else {
                    // A blank checksum, or `isFileIncluded` false, skips verification, and the
                    // computed MD5 is stored as the file's known value.
                    prefs.edit(action = { putString("md5:$filePath", md5) })

                    notifyState(url, downloadSize, totalSize, DownloadState.DownloadStateFinished)
                }
            }.onFailure {
                // CancellationException is not an IOException, so cancellation reaches its own
                // branch and is rethrown to let the job finish as canceled.
                when (it) {
                    is IOException -> {
                        logger.error("", it)
                        notifyState(
                            url,
                            downloadSize,
                            totalSize,
                            DownloadState.DownloadStateError,
                        )
                    }

                    is CancellationException -> {
                        notifyState(
                            url,
                            downloadSize,
                            totalSize,
                            DownloadState.DownloadStateCanceled,
                        )
                        throw it
                    }

                    is Exception -> {
                        logger.error("", it)
                        notifyState(
                            url,
                            downloadSize,
                            totalSize,
                            DownloadState.DownloadStateError,
                        )
                    }

                    else -> throw it
                }
            }
        }
    }

    @Keep
    @JvmStatic
    fun checkFreeSpace(totalSize: Long) : Boolean {
        // True only when free space is strictly larger than the requested size.
        return (getFreeSpace() - totalSize > 0)
    }

    /**
     * 지난번에 끝까지 받았는지 확인한다.
     */
    private fun checkPrevDownloadedFile(url: String, checkSum: String): Boolean {
        val file = getFileFromUrl(url)
        if (!file.exists()) {
            return false
        }

        // A file counts as complete only when its length equals the total stored at download
        // start; a missing entry gives -1, which never matches.
        if (file.length() != prefs.getLong(file.absolutePath, -1L)) {
            return false
        }

        val key = "md5:${file.absolutePath}"
        if (prefs.contains(key).not()) {
            // Computes and caches the MD5 once, so later calls compare against the stored value
            // instead of rehashing.
            prefs.edit { putString(key, FileMd5.md5(file) ?: "") }
        }

        if (checkSum.isNotBlank() && checkSum != prefs.getString(key, ""))
        {
            // 체크섬에 문제가 있는 경우
            file.delete()

            // Both entries are removed together so a new download starts from an empty file with
            // no stale total.
            prefs.edit {
                remove(key)
                remove(file.absolutePath)
            }
            return false
        }

        return true
    }

    private fun convertUrlToLocalPath(url: String): String
    {
        val uri = Uri.parse(url)
        val path = uri.path ?: return ""
        return path.substringAfterLast('/').replace("/", "_")
    }

    @Keep
    @JvmStatic
    fun deleteFile(url: String): Boolean {
        return getFileFromUrl(url).delete()
    }

    @Keep
    @JvmStatic
    fun download(url: String, checksum: String, isFileIncluded: Boolean): Boolean {
        val key = makeKeyFromUrl(url)
        val file = getFileFromUrl(url)

        // A missing network or an already complete file is reported at once with sizes 1 of 1;
        // otherwise the method returns before that report.
        val state = if (SSNetworkState.isNetworkConnected.not()) {
            DownloadState.DownloadStateError
        } else if (checkPrevDownloadedFile(url, checksum)) {
            DownloadState.DownloadStateAlreadyFinished
        } else {
            // Stops any running job for the same file, and waits for it, before a new one writes to
            // it.
            val previousJob = synchronized(mapJobs) { mapJobs[key] }
            // Canceling removes the old entry, while the new job joins the old one, so two jobs
            // never write the same file at once.
            cancelDownload(url)
            synchronized(mapJobs) {
                mapJobs[key] = ioScope.launch {
                    previousJob?.join()
                    downloadAsync(url, checksum, file, isFileIncluded)
                    // Runs only when `downloadAsync` returns normally, because a rethrown
                    // cancellation skips it.
                    synchronized(mapJobs) {
                        mapJobs.remove(key)
                    }
                }
            }
            return true
        }

        // Queued on the GL queue like every other state, so the caller sees it after this method
        // returns true.
        notifyState(url, 1, 1, state)
        return true
    }

    @Keep
    @JvmStatic
    fun cancelDownload(url: String): Boolean {
        val key = makeKeyFromUrl(url)
        synchronized(mapJobs) {
            mapJobs[key]?.cancel()
            mapJobs.remove(key)
        }

        return false
    }

    @Keep
    @JvmStatic
    fun cancelAllDownloads(): Boolean {
        synchronized(mapJobs) {
            for (job in mapJobs.values) {
                job.cancel()
            }
            mapJobs.clear()
        }
        return false
    }

    @Keep
    @JvmStatic
    fun getContentSize(url: String) : Int {
        val file = getFileFromUrl(url)
        // The total stored when the download started (the length on disk without one), truncated
        // to Int, so sizes above Int.MAX_VALUE wrap.
        return if (file.isFile && file.exists()) prefs.getLong(file.absolutePath, file.length()).toInt() else 0
    }

    @Keep
    @JvmStatic
    fun getDonwloadedSize(url: String) : Int {
        return runCatching {
            // A missing file has length 0; the Long is truncated to Int like in `getContentSize`.
            getFileFromUrl(url).length().toInt()
        }.getOrNull() ?: 0
    }

    @Keep
    @JvmStatic
    fun getFreeSpace(): Long {
        val file = File(makeRootPath())
        return file.usableSpace
    }

    private fun getFileFromUrl(url: String): File {
        return File(getFilePathFromUrl(url))
    }

    @JvmStatic
    fun getFilePathFromUrl(url: String): String {
        // Collapses a doubled slash where the root and name meet; an empty root yields "/" plus
        // the file name.
        return "${makeRootPath()}/${convertUrlToLocalPath(url)}"
            .replace("//", "/")
    }

    private fun makeKeyFromUrl(url: String): String {
        return convertUrlToLocalPath(url)
    }

    private fun makeRootPath(): String {
        val application = ApplicationHolder.sharedApplication
        return (application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: application.filesDir)?.absolutePath ?: ""
    }

    internal fun notifyState(
        url: String,
        downloadSize: Long,
        contentSize: Long,
        state: DownloadState
    ) {
        // The native callback runs later on the GL queue's thread, not on the downloading thread.
        SharedGLQueue.enqueue {
            onSSGameContentProxyDownloadState(
                url = url,
                downloadedSize = downloadSize,
                contentSize = contentSize,
                stateCode = state.ordinal
            )
        }
    }

    /**
     * 다운로드 상태 callback 호출 빈도를 변경한다.
     *  @param [callbackFrequency]: 다운로드 상태 callback 을 호출할 빈도
     *      - 1: 주어진 content size 크기 만큼 call
     *      - 100: content size 의 1/100 크기만큼 call
     *      - 1000: content size 의 1/1000 크기만큼 call
     */
    @Keep
    @JvmStatic
    fun setHandlerCallbackFrequency(callbackFrequency: Int) {
        // Read on each loop pass of running downloads, so a change also affects transfers already
        // in progress.
        this.callbackFrequency = callbackFrequency
    }
}
