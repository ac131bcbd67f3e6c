package com.brirevik.spire.di.session.factory;

import android.app.Application;

import com.brirevik.spire.project.model.ViewStateSubjects;

import f.a.d_2;

/**
 * Builds a Session from an Application and ViewStateSubjects; each get() creates a new Session,
 * and nothing here keeps or reuses it.
 */
public final class SessionFactory implements d_2<Session> {
  private final h.a.a<Application> applicationProvider;

  private final h.a.a<ViewStateSubjects> prefsProvider;

  public SessionFactory(
      h.a.a<Application> applicationProvider,
      h.a.a<ViewStateSubjects> prefsProvider) {
    this.applicationProvider = applicationProvider;
    this.prefsProvider = prefsProvider;
  }

  public static SessionFactory create(h.a.a<Application> applicationProvider,
      h.a.a<ViewStateSubjects> prefsProvider) {
    return new SessionFactory(applicationProvider, prefsProvider);
  }

  public static Session newInstance(Application application, ViewStateSubjects prefs) {
    return new Session(application, prefs);
  }

  @Override 
  public Session get() {
    // Application is fetched before ViewStateSubjects, matching the constructor's order.
    return  newInstance(applicationProvider.get(), prefsProvider.get());
  }
}
