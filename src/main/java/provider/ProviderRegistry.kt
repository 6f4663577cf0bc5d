/*
 * The client is built on first read and then reused.
 */
package provider

import okhttp3.OkHttpClient

/**
 * Shared instances that ApplicationHolder.providers hands out: one HTTP client for the app.
 */
class ProviderRegistry {
    val httpClient: OkHttpClient by lazy { OkHttpClient() }
}
