/*
 * Supplies a Subscriber from SpireRemoteModule.provideSubscriber with no inputs. create() hands
 * out one lazily built shared factory, and get() calls the module every time.
 */
package com.brirevik.spire.remote.di;

import com.brirevik.spire.remote.nativewrapper.Subscriber;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SubscriberFactory implements Factory<Subscriber> {
  @Override
  public Subscriber get() {
    return provideSubscriber();
  }

  public static SubscriberFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Subscriber provideSubscriber() {
    // Rejects a null Subscriber with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.provideSubscriber(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final SubscriberFactory INSTANCE = new SubscriberFactory();
  }
}
