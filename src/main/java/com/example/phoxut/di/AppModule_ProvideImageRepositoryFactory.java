/*
 * Supplies an ImageRepository by taking a Context from its provider and passing it to
 * AppModule.INSTANCE.provideImageRepository. The constructor and create only store the provider,
 * so no Context is requested until get runs.
 */
package com.example.phoxut.di;

import android.content.Context;

import com.example.phoxut.data.repository.ImageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideImageRepositoryFactory implements Factory<ImageRepository> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideImageRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageRepository get() {
    return provideImageRepository(contextProvider.get());
  }

  public static AppModule_ProvideImageRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideImageRepositoryFactory(contextProvider);
  }

  public static ImageRepository provideImageRepository(Context context) {
    // A null from the module method becomes an exception here instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideImageRepository(context));
  }
}
