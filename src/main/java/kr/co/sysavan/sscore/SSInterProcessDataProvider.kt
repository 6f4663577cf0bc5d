/*
 * Shares string values between apps. Each app keeps its own values in a private preferences file
 * and serves them through this provider, and it reads the other apps' values by finding every
 * provider that answers ACTION. putString and getString touch only this app's file. query visits
 * the other apps one at a time and emits one QueryResult per app, and the two helpers stop at the
 * first useful answer.
 */
package kr.co.sysavan.sscore

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Values this app shares with the maker's other apps (same signing key, see the manifest's
 * permission): each app serves its own values through this provider, and reads the others' by
 * querying every provider that answers the INTER_PROCESS_DATA action.
 */
class SSInterProcessDataProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    /** One row with the value of the key named by the last path segment, or no row. */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf("value"))
        prefs(context!!).getString(uri.lastPathSegment, null)?.let { cursor.addRow(arrayOf(it)) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null

    /**
     * Read-only: every write entry point does nothing and reports no change.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    /** [resultCode] 0: the app has the value, 1: it has none, -1: the query failed. */
    class QueryResult(val resultCode: Int, val resultValue: String?)

    companion object {
        const val ACTION = "kr.co.sysavan.sscore.INTER_PROCESS_DATA"

        private fun prefs(context: Context) =
            context.getSharedPreferences("ssinterprocessdata", Context.MODE_PRIVATE)

        suspend fun getString(key: String, defaultValue: String?): String? = withContext(Dispatchers.IO) {
            prefs(ApplicationHolder.sharedApplication).getString(key, defaultValue)
        }

        suspend fun putString(key: String, value: String?) = withContext(Dispatchers.IO) {
            // commit writes to disk before returning, which is why it runs on the IO dispatcher.
            prefs(ApplicationHolder.sharedApplication).edit(commit = true) { putString(key, value) }
        }

        /** The value of [key] in each of the other apps, one result per app. */
        fun query(key: String): Flow<QueryResult> = flow {
            val app = ApplicationHolder.sharedApplication
            val providers = app.packageManager.queryIntentContentProviders(Intent(ACTION), 0)
                .map { it.providerInfo }
                .filter { it.packageName != app.packageName }
            for (provider in providers) {
                // A row gives code 0 with its value, a null or empty cursor gives 1, and any
                // exception, such as a missing permission, gives -1.
                val result = runCatching {
                    app.contentResolver.query(Uri.parse("content://${provider.authority}/$key"), null, null, null, null)
                        ?.use { if (it.moveToFirst()) QueryResult(0, it.getString(0)) else null }
                        ?: QueryResult(1, null)
                }.getOrElse { QueryResult(-1, null) }
                emit(result)
            }
        }.flowOn(Dispatchers.IO)

        /**
         * The first non-empty value among the other apps, or "" when none has one; collection
         * stops at that app.
         */
        suspend fun getUdidFromOtherApp(): String =
            query("SSUDID.ssudid").firstOrNull { !it.resultValue.isNullOrEmpty() }?.resultValue ?: ""

        /** True when one of the maker's apps (a test tool) shares "SSTestMode.activated" as "true". */
        suspend fun isTestModeActivated(): Boolean =
            query("SSTestMode.activated").firstOrNull { it.resultValue == "true" } != null
    }
}
