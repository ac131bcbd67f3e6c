/*
 * Supplies PlayheadAnimator from AudioEngineModule.providePlayheadAutoAdvancer, which takes no
 * inputs, so one shared factory instance with no fields serves all callers.
 */
package com.brirevik.spire.app.di.providers;

import com.brirevik.spire.playback.PlayheadAnimator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StateFactory implements Factory<PlayheadAnimator> {
    /**
     * The JVM initialises Holder once, on the first getInstance call, so every caller gets the
     * same instance.
     */
    private static final class Holder {
        private static final StateFactory instance = new StateFactory();
    }

    public static StateFactory getInstance() {
        return Holder.instance;
    }

    @Override
    public PlayheadAnimator get() {
        return provide();
    }

    public static PlayheadAnimator provide() {
        return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.providePlayheadAutoAdvancer(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
