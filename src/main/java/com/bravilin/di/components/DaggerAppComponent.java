/*
 * Wires the application's object graph. The builder takes the BaseApplication instance, build
 * creates fresh AppModule and NetModule objects, and initialize links their factories into
 * providers. Inject then reads those providers to fill the application's fields. The application,
 * interceptor, OkHttpClient and LocationManager providers are wrapped so the first get is cached
 * for the life of the component. The context and verifier providers reach their factories on every
 * get, and the Android injector and initializers are built anew at each injection.
 */
package com.bravilin.di.components;

import android.app.Application;
import android.content.Context;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import com.bravilin.BaseApplication;
import com.bravilin.BaseApplication_MembersInjector;
import com.bravilin.appinitializers.AppInitializer;
import com.bravilin.appinitializers.AppInitializers;
import com.bravilin.appinitializers.QliqSignInitializer;
import com.bravilin.appinitializers.SmileyParserInitializer;
import com.bravilin.di.modules.AppModule;
import com.bravilin.di.modules.AppModule_ProvideApplicationFactory;
import com.bravilin.di.modules.AppModule_ProvideContextFactory;
import com.bravilin.di.modules.NetModule;
import com.bravilin.di.modules.NetModule_ProvideInterceptorFactory;
import com.bravilin.di.modules.NetModule_ProvideOkHttpClientFactory;
import com.bravilin.domain.location.LocationManager;
import com.bravilin.domain.location.LocationManager_Factory;
import com.bravilin.network.NetworkActivityInterceptor;
import com.bravilin.network.QliqHostnameVerifier;
import com.bravilin.network.QliqHostnameVerifier_Factory;

import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import java.util.Set;

/**
 * Generated code
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Cached after the first get, and LocationManager instances are built from it.
   */
  private Provider<Application> provideApplicationProvider;

  /**
   * Feeds the hostname verifier factory; it is not cached, though the module returns the seed
   * application each time.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Always yields the seed object passed to the builder, and every other provider here is built on
   * top of it.
   */
  private Provider<BaseApplication> seedInstanceProvider;

  /**
   * Read only by the OkHttpClient provider, which caches its client, so in practice it is asked
   * once per component.
   */
  private Provider<QliqHostnameVerifier> qliqHostnameVerifierProvider;

  /**
   * Cached, so the single interceptor ends up in the single cached client.
   */
  private Provider<NetworkActivityInterceptor> provideInterceptorProvider;

  /**
   * Cached, so repeated injections hand out the same client.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<LocationManager> locationManagerProvider;

  /**
   * Private, so components come only from Builder.build, which supplies the modules.
   */
  private DaggerAppComponent(
      AppModule appModuleParam,
      NetModule netModuleParam,
      BaseApplication seedInstanceParam) {

    initialize(appModuleParam, netModuleParam, seedInstanceParam);
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  private AppInitializers getAppInitializers() {
    return new AppInitializers(getSetOfAppInitializer());
  }

  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    // Both maps are empty, so no type has an injector registered here; a new instance is made on
    // each call.
    return DispatchingAndroidInjector_Factory.newInstance(ImmutableMap.of(), ImmutableMap.of());
  }

  private Set<AppInitializer> getSetOfAppInitializer() {
    // Makes new initializer objects on each call; ImmutableSet keeps this insertion order when
    // iterated.
    return ImmutableSet.of(new SmileyParserInitializer(), new QliqSignInitializer());
  }

  @SuppressWarnings("unchecked")
  private void initialize(
      final AppModule appModuleParam,
      final NetModule netModuleParam,
      final BaseApplication seedInstanceParam) {

    // Assignments run in dependency order, because each factory receives provider fields set above
    // it and would capture a field that is still null.
    this.seedInstanceProvider = dagger.internal.InstanceFactory.create(seedInstanceParam);
    this.provideApplicationProvider =
        dagger.internal.DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(appModuleParam, seedInstanceProvider));
    // Unlike the providers around them, the context and hostname-verifier factories are kept as
    // returned, without the DoubleCheck.provider wrapping.
    this.provideContextProvider =
        AppModule_ProvideContextFactory.create(
            appModuleParam, seedInstanceProvider);
    this.qliqHostnameVerifierProvider =
        QliqHostnameVerifier_Factory.create(
            provideContextProvider);
    this.provideInterceptorProvider =
        dagger.internal.DoubleCheck.provider(NetModule_ProvideInterceptorFactory.create(netModuleParam));
    this.provideOkHttpClientProvider =
        dagger.internal.DoubleCheck.provider(
            NetModule_ProvideOkHttpClientFactory.create(
                netModuleParam, provideInterceptorProvider, qliqHostnameVerifierProvider));
    // The location manager is built from the cached application provider, so it gets the seed
    // application.
    this.locationManagerProvider = dagger.internal.DoubleCheck.provider(LocationManager_Factory.create(provideApplicationProvider));
  }

  @Override
  public void inject(BaseApplication arg0) {
    // The returned instance is ignored, because the argument is filled in place.
    injectBaseApplication(arg0);
  }

  /**
   * Each injection calls get on the providers and builds new initializers, in this order:
   * injector, OkHttpClient, initializers, location manager.
   */
  private BaseApplication injectBaseApplication(BaseApplication instance) {
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, getDispatchingAndroidInjectorOfObject());
    // Calling inject twice yields the same client and location manager but a new injector and new
    // initializers.
    BaseApplication_MembersInjector.injectMOkHttpClient(instance, provideOkHttpClientProvider.get());
    BaseApplication_MembersInjector.injectInitializers(instance, getAppInitializers());
    BaseApplication_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    return instance;
  }

  private static final class Builder extends AppComponent.Builder {
    private BaseApplication seedInstance;

    @Override
    public AppComponent build() {
      // Fails if seedInstance was never called, so no component is built without an application.
      dagger.internal.Preconditions.checkBuilderRequirement(seedInstance, BaseApplication.class);
      // Each build makes new modules, so two components share no cached objects.
      return new DaggerAppComponent(new AppModule(), new NetModule(), seedInstance);
    }

    /**
     * A null argument throws NullPointerException here at once, rather than later in build.
     */
    @Override
    public void seedInstance(BaseApplication instance) {
      // The result of Preconditions.checkNotNull is stored, not the raw argument.
      this.seedInstance = dagger.internal.Preconditions.checkNotNull(instance);
    }
  }
}
