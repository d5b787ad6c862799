/*
 * Builds a BatchProcessingManager through AppModule.INSTANCE.provideBatchProcessingManager,
 * resolving its two inputs from providers only when an instance is requested. get obtains the SDK
 * first, then the image repository, and passes both to the static method. That method can also be
 * called directly with instances already in hand, and it rejects a null result from the module.
 */
package com.example.phoxut.di;

import com.example.phoxut.data.repository.ImageRepository;
import com.example.phoxut.ml.bgremover.BackgroundRemoverSDK;
import com.example.phoxut.utils.BatchProcessingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideBatchProcessingManagerFactory implements Factory<BatchProcessingManager> {
  private final Provider<BackgroundRemoverSDK> sdkProvider;

  private final Provider<ImageRepository> imageRepoProvider;

  public AppModule_ProvideBatchProcessingManagerFactory(Provider<BackgroundRemoverSDK> sdkProvider,
      Provider<ImageRepository> imageRepoProvider) {
    this.sdkProvider = sdkProvider;
    this.imageRepoProvider = imageRepoProvider;
  }

  @Override
  public BatchProcessingManager get() {
    // Both providers are asked again on every get call, in SDK-then-repository order, so their own
    // scoping decides whether the inputs are shared between managers.
    return provideBatchProcessingManager(sdkProvider.get(), imageRepoProvider.get());
  }

  public static AppModule_ProvideBatchProcessingManagerFactory create(
      Provider<BackgroundRemoverSDK> sdkProvider, Provider<ImageRepository> imageRepoProvider) {
    return new AppModule_ProvideBatchProcessingManagerFactory(sdkProvider, imageRepoProvider);
  }

  public static BatchProcessingManager provideBatchProcessingManager(BackgroundRemoverSDK sdk,
      ImageRepository imageRepo) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBatchProcessingManager(sdk, imageRepo));
  }
}
