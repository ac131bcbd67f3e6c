/*
 * Stateless factory whose get() creates a new EncryptionUtils on each call via newInstance, while
 * getInstance returns one shared factory.
 */
package com.brirevik.spire.project.nativewrapper;

import dagger.internal.Factory;

public final class EncryptionUtilsFactory implements Factory<EncryptionUtils> {
    @Override
    public EncryptionUtils get() {
        return newInstance();
    }

    /**
     * Returns the shared {@link EncryptionUtilsFactory} instance
     */
    public static EncryptionUtilsFactory getInstance() {
        return Holder.instance;
    }

    /**
     * Proxies {@link EncryptionUtils#EncryptionUtils EncryptionUtils()} to factory method.
     */
    public static EncryptionUtils newInstance() {
        return new EncryptionUtils();
    }

    /**
     * The JVM initialises Holder, and so creates the shared factory, only on the first getInstance
     * call.
     */
    private static final class Holder { 
        private static final EncryptionUtilsFactory instance = new EncryptionUtilsFactory();
    }
}
