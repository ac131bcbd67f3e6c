// Stand-in for androidx.lifecycle:lifecycle-reactivestreams-ktx (the toLiveData / toPublisher extensions), which no
// registry serves here. Written from the app's calls (Flowable.toLiveData() in project/, o/cache/).
@file:JvmName("LiveDataReactiveSteamsKt")

package androidx.lifecycle

import org.reactivestreams.Publisher

/** Creates an observable [LiveData] stream from a ReactiveStreams [Publisher]. */
fun <T> Publisher<T>.toLiveData(): LiveData<T> = LiveDataReactiveStreams.fromPublisher(this)

/** Adapts the given [LiveData] stream to a ReactiveStreams [Publisher]. */
fun <T> LiveData<T>.toPublisher(lifecycle: LifecycleOwner): Publisher<T> =
    LiveDataReactiveStreams.toPublisher(lifecycle, this)
