package com.brirevik.spire.network.connection

import android.content.Context
import com.github.druk.rx2dnssd.BonjourService
import com.github.druk.rx2dnssd.Rx2DnssdBindable
import com.brirevik.spire.common.extensions.getOrNull
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.Optional
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.reactive.awaitFirst
import kotlinx.coroutines.withTimeout

class DnsServiceDiscoveryHandler(context: Context) {
    private val bonjourBrowser = Rx2DnssdBindable(context)


    /**
     * Returns null only when finalAttempt is true, so the Optional built from it can be empty.
     */
    private fun createResult(bonjourService: BonjourService, finalAttempt: Boolean, uniqueIdAttr: String): DiscoveryResult? {
        val uniqueId = getTxtRecord(bonjourService, uniqueIdAttr)
        val inet4Address = bonjourService.inet4Address

        return when {
            // An empty TXT value counts as missing, the same as null.
            uniqueId.isNullOrEmpty() || inet4Address == null -> {
                if (!finalAttempt) {
                    Timber.w("No unique ID or ipv4 address found for resolved service")
                    DiscoveryResult.Searching
                } else {
                    Timber.d("No unique ID of ipv4 address found for resolved service - ignoring, however")
                    null
                }
            }
            else -> DiscoveryResult.ServiceLocated(gamutAddress = inet4Address, uniqueId = uniqueId)
        }
    }

    private fun getTxtRecord(bonjourService: BonjourService, attr: String): String? {
        return bonjourService.txtRecords[attr]
    }

    /**
     * Browse for services on device's network
     *
     * @param registrationType type of service to query
     * @param applicationDomain searchable domain zone
     * @param uniqueId unique identifying attribute to be returned with query
     * @param finalAttempt whether or not this is the final attempt to communicate with service
     *
     * @return a stream of Optionals containing a result of either searching or a
     * service that has been discovered with its IP and unique identifier
     */
    fun browseForServices(registrationType: String, applicationDomain: String, uniqueId: String, finalAttempt: Boolean): Flowable<Optional<DiscoveryResult>> {
        // Browse, resolve and IP lookup run on the io scheduler, and results are mapped on the
        // main thread.
        return bonjourBrowser.browse(registrationType, applicationDomain)
            .compose(bonjourBrowser.resolve())
            .compose(bonjourBrowser.queryIPRecords())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { bonjourService -> Optional.ofNullable(createResult(bonjourService, finalAttempt, uniqueId)) }
            .onErrorReturn { Optional.of(DiscoveryResult.Searching) }
    }

    /**
     * Start service discovery: a short first attempt, then a longer second one
     *
     * @param type type of service to query
     * @param domain searchable domain zone
     * @param uniqueIdAttr unique identifying attribute to be returned with query
     *
     * @return the discovery result, either searching or a service that has been
     * discovered with its IP and unique identifier, or null if none was found
     */
    suspend fun startServiceDiscovery(type: String, domain: String, uniqueIdAttr: String): DiscoveryResult? {
        return try {
            // The short first attempt passes finalAttempt = true, so an incomplete service emits
            // an empty Optional. awaitFirst takes only the first emission.
            withTimeout(500) {
                browseForServices(type, domain, uniqueIdAttr, finalAttempt = true)
                    .awaitFirst()
                    .getOrNull()
            }
        } catch (e: TimeoutCancellationException) {
            // Only a timeout leads to this 10 s retry. With finalAttempt = false, an incomplete
            // service emits Searching instead of an empty Optional.
            try {
                withTimeout(10000) {
                    browseForServices(type, domain, uniqueIdAttr, finalAttempt = false)
                        .awaitFirst()
                        .getOrNull()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.w("Service discovery timed out")
                // When both attempts time out, the result is Searching rather than null.
                DiscoveryResult.Searching
            }
        }
    }
}
