/*
 * Supplies a BackgroundRemoverSDK to Dagger by taking a Context from its provider and handing it
 * to AppModule.INSTANCE.provideBackgroundRemover. Each get call runs the module method again, so
 * whether instances are reused depends on how a component wraps this factory.
 */
package com.example.phoxut.di;

import android.content.Context;

import com.example.phoxut.ml.bgremover.BackgroundRemoverSDK;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideBackgroundRemoverFactory implements Factory<BackgroundRemoverSDK> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideBackgroundRemoverFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BackgroundRemoverSDK get() {
    return provideBackgroundRemover(contextProvider.get());
  }

  public static AppModule_ProvideBackgroundRemoverFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideBackgroundRemoverFactory(contextProvider);
  }

  public static BackgroundRemoverSDK provideBackgroundRemover(Context context) {
    // If the module method returns null, checkNotNullFromProvides throws instead of passing null
    // on to the caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBackgroundRemover(context));
  }
}
