// Stand-in for androidx.lifecycle:lifecycle-reactivestreams (LiveDataReactiveStreams), which no registry serves here.
// Written from the app's calls (LiveDataReactiveStreams.fromPublisher on RxJava Flowables); follows the library's
// behaviour: the LiveData subscribes while it is active and cancels when it becomes inactive; an error from the
// publisher is rethrown on the main thread. toPublisher is the library's other half.
package androidx.lifecycle;

import androidx.annotation.NonNull;
import androidx.arch.core.executor.ArchTaskExecutor;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicReference;

public final class LiveDataReactiveStreams {

    private LiveDataReactiveStreams() {
    }

    /** Adapts the given LiveData stream to a ReactiveStreams Publisher (observed on the main thread while subscribed). */
    @NonNull
    public static <T> Publisher<T> toPublisher(@NonNull LifecycleOwner lifecycle, @NonNull LiveData<T> liveData) {
        return new LiveDataPublisher<>(lifecycle, liveData);
    }

    /** Creates an observable LiveData stream from a ReactiveStreams Publisher. */
    @NonNull
    public static <T> LiveData<T> fromPublisher(@NonNull Publisher<T> publisher) {
        return new PublisherLiveData<>(publisher);
    }

    private static final class LiveDataPublisher<T> implements Publisher<T> {
        final LifecycleOwner lifecycle;
        final LiveData<T> liveData;

        LiveDataPublisher(LifecycleOwner lifecycle, LiveData<T> liveData) {
            this.lifecycle = lifecycle;
            this.liveData = liveData;
        }

        @Override
        public void subscribe(Subscriber<? super T> subscriber) {
            subscriber.onSubscribe(new LiveDataSubscription<T>(subscriber, lifecycle, liveData));
        }

        static final class LiveDataSubscription<T> implements Subscription, Observer<T> {
            final Subscriber<? super T> subscriber;
            final LifecycleOwner lifecycle;
            final LiveData<T> liveData;
            volatile boolean canceled;
            boolean observing;
            long requested;
            T latest;

            LiveDataSubscription(Subscriber<? super T> subscriber, LifecycleOwner lifecycle, LiveData<T> liveData) {
                this.subscriber = subscriber;
                this.lifecycle = lifecycle;
                this.liveData = liveData;
            }

            @Override
            public void onChanged(T t) {
                if (canceled) return;
                if (requested > 0) {
                    latest = null;
                    subscriber.onNext(t);
                    if (requested != Long.MAX_VALUE) requested--;
                } else {
                    latest = t;
                }
            }

            @Override
            public void request(final long n) {
                if (canceled) return;
                ArchTaskExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (canceled) return;
                        if (n <= 0L) {
                            canceled = true;
                            if (observing) {
                                liveData.removeObserver(LiveDataSubscription.this);
                                observing = false;
                            }
                            latest = null;
                            subscriber.onError(new IllegalArgumentException("Non-positive request"));
                            return;
                        }
                        // Prevent overflowage.
                        requested = requested + n >= requested ? requested + n : Long.MAX_VALUE;
                        if (!observing) {
                            observing = true;
                            liveData.observe(lifecycle, LiveDataSubscription.this);
                        } else if (latest != null) {
                            onChanged(latest);
                            latest = null;
                        }
                    }
                });
            }

            @Override
            public void cancel() {
                if (canceled) return;
                canceled = true;
                ArchTaskExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (observing) {
                            liveData.removeObserver(LiveDataSubscription.this);
                            observing = false;
                        }
                        latest = null;
                    }
                });
            }
        }
    }

    private static class PublisherLiveData<T> extends LiveData<T> {
        private final Publisher<T> publisher;
        final AtomicReference<LiveDataSubscriber> subscriber = new AtomicReference<>();

        PublisherLiveData(@NonNull Publisher<T> publisher) {
            this.publisher = publisher;
        }

        @Override
        protected void onActive() {
            super.onActive();
            LiveDataSubscriber s = new LiveDataSubscriber();
            subscriber.set(s);
            publisher.subscribe(s);
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            LiveDataSubscriber s = subscriber.getAndSet(null);
            if (s != null) {
                s.cancelSubscription();
            }
        }

        final class LiveDataSubscriber extends AtomicReference<Subscription> implements Subscriber<T> {

            @Override
            public void onSubscribe(Subscription s) {
                if (compareAndSet(null, s)) {
                    s.request(Long.MAX_VALUE);
                } else {
                    s.cancel();
                }
            }

            @Override
            public void onNext(T item) {
                postValue(item);
            }

            @Override
            public void onError(final Throwable ex) {
                subscriber.compareAndSet(this, null);
                ArchTaskExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errors should be handled upstream, so propagate as a crash.
                        throw new RuntimeException("LiveData does not handle errors. Errors from "
                                + "publishers should be handled upstream and propagated as "
                                + "state", ex);
                    }
                });
            }

            @Override
            public void onComplete() {
                subscriber.compareAndSet(this, null);
            }

            public void cancelSubscription() {
                Subscription s = get();
                if (s != null) {
                    s.cancel();
                }
            }
        }
    }
}
