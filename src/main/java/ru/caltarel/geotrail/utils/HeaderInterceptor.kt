/*
 * Adds fixed User-Agent and Referer headers to each outgoing OkHttp request before passing it on
 * down the chain.
 */
package ru.caltarel.geotrail.utils

import okhttp3.Interceptor
import okhttp3.Response

// Интерцептор для добавления header к сетевым запросам
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any existing value of these names.
        val request = chain.request().newBuilder()
            .header(
                "User-Agent",
                "GEOTRAIL-Mobile/1.3.408517 (support@vendor.example)"
            )
            .header("Referer", "https://vendor.example")
            .build()
        return chain.proceed(request)
    }
}
