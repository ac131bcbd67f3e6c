/*
 * Builds Session objects. get() takes an Application and a ViewStateSubjects value from its two
 * providers and passes them in that order to newInstance. newInstance calls the Session
 * constructor with new, so each get() yields a distinct Session.
 */
package com.brirevik.spire.di.session.factory;

import android.app.Application;

import com.brirevik.spire.project.model.ViewStateSubjects;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionFactory implements Factory<Session> {
  private final Provider<Application> applicationProvider;

  private final Provider<ViewStateSubjects> prefsProvider;

  public SessionFactory(
      Provider<Application> applicationProvider,
      Provider<ViewStateSubjects> prefsProvider) {
    this.applicationProvider = applicationProvider;
    this.prefsProvider = prefsProvider;
  }

  public static SessionFactory create(Provider<Application> applicationProvider,
      Provider<ViewStateSubjects> prefsProvider) {
    return new SessionFactory(applicationProvider, prefsProvider);
  }

  /**
   * Usable without a factory when both arguments are already at hand; no null checks are made
   * here.
   */
  public static Session newInstance(Application application, ViewStateSubjects prefs) {
    return new Session(application, prefs);
  }

  @Override 
  public Session get() {
    return  newInstance(applicationProvider.get(), prefsProvider.get());
  }
}
