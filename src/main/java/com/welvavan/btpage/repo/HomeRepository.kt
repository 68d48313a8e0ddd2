package com.welvavan.btpage.repo

import com.welvavan.btpage.model.BtGameData
import com.welvavan.btpage.model.BusinessAdvGameData
import com.welvavan.btpage.model.HomeContent
import com.welvavan.framework.base.datasource.DataSource
import com.welvavan.framework.base.datasource.DataSourceSubscriber
import com.welvavan.http.CommonParams
import com.welvavan.http.RequestFactory
import com.welvavan.http.request.HttpRequest
import com.welvavan.image.core.common.executors.DataExecutors
import com.welvavan.module.ApiEndpoints
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Requests of the BT channel's home for HomeViewModel. Each one suspends until its reply arrives
 * (the request runs in the background) and throws when the request fails or the reply is empty.
 */
class HomeRepository {

    /** The home's head carousel (main part) with the first page of games (extra part). */
    suspend fun requestHomeContent(): HomeContent {
        val mainInfo = fetch(
            CommonParams.buildCommonParams().url(ApiEndpoints.gameHost + "/game/bt/home/ANDROID/1.0").build(),
            HomeContent.MainInfo::class.java
        )
        return HomeContent(mainInfo, requestGameList(0))
    }

    /** The page of games from start on. */
    suspend fun requestGameList(start: Int): BtGameData = fetch(gameListRequest(start), BtGameData::class.java)

    /** Games a business partner (businessType, id) advertises. */
    suspend fun requestBusinessAdvGame(businessType: Int, id: Int): BusinessAdvGameData = fetch(
        CommonParams.buildCommonParams().url(ApiEndpoints.gameHost + "/game/bt/business/adv/game/ANDROID/1.0")
            .param("business_type", businessType.toString()).param("id", id.toString()).build(),
        BusinessAdvGameData::class.java
    )

    private fun gameListRequest(start: Int): HttpRequest = CommonParams.buildCommonParams()
        .url(ApiEndpoints.gameHost + "/game/bt/game/list/ANDROID/1.0")
        .param("start", start.toString()).param("count", PAGE_SIZE.toString()).build()

    private suspend fun <T> fetch(request: HttpRequest, type: Class<T>): T =
        suspendCancellableCoroutine { continuation ->
            val source = RequestFactory.newJsonRequest(request, type)
            continuation.invokeOnCancellation { source.cancel() }
            source.subscribe(object : DataSourceSubscriber<T>() {
                override fun onNewResult(dataSource: DataSource<T>) {
                    val result = dataSource.getResult()
                    if (result != null) {
                        continuation.resume(result)
                    } else {
                        continuation.resumeWithException(IllegalStateException("empty reply"))
                    }
                }

                override fun onFailure(dataSource: DataSource<T>) {
                    continuation.resumeWithException(dataSource.getFailureCause() ?: IllegalStateException("request failed"))
                }
            }, DataExecutors.getInstance())
        }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
