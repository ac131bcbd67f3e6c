/*
 * Supplies the MutableLiveData<Integer> binding from
 * FirmwareModule.createDownloadProgressLiveData. It has no dependencies, so one shared factory
 * instance serves every caller of create().
 */
package com.brirevik.spire.firmware.di;

import androidx.lifecycle.MutableLiveData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IntegerLiveDataFactory implements Factory<MutableLiveData<Integer>> {

    @Override
    public MutableLiveData<Integer> get() {
        return provideIntegerLiveData();
    }

    public static IntegerLiveDataFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static MutableLiveData<Integer> provideIntegerLiveData() {
        MutableLiveData<Integer> result = FirmwareModule.INSTANCE.createDownloadProgressLiveData();
        return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Holder idiom: the JVM initializes INSTANCE lazily and thread-safely on the first create()
     * call.
     */
    private static final class InstanceHolder {
        private static final IntegerLiveDataFactory INSTANCE = new IntegerLiveDataFactory();
    }
}
