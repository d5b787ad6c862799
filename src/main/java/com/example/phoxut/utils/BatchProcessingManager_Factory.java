/*
 * Constructs a BatchProcessingManager by calling its constructor with a BackgroundRemoverSDK and
 * an ImageRepository drawn from providers. Unlike AppModule_ProvideBatchProcessingManagerFactory,
 * it bypasses AppModule and applies no null check to the result.
 */
package com.example.phoxut.utils;

import com.example.phoxut.data.repository.ImageRepository;
import com.example.phoxut.ml.bgremover.BackgroundRemoverSDK;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BatchProcessingManager_Factory implements Factory<BatchProcessingManager> {
  private final Provider<BackgroundRemoverSDK> backgroundRemoverProvider;

  private final Provider<ImageRepository> imageRepositoryProvider;

  public BatchProcessingManager_Factory(Provider<BackgroundRemoverSDK> backgroundRemoverProvider,
      Provider<ImageRepository> imageRepositoryProvider) {
    this.backgroundRemoverProvider = backgroundRemoverProvider;
    this.imageRepositoryProvider = imageRepositoryProvider;
  }

  @Override
  public BatchProcessingManager get() {
    // The remover provider is resolved before the repository provider, and both are asked again on
    // every call. Because newInstance always calls the constructor, each get yields a new manager.
    return newInstance(backgroundRemoverProvider.get(), imageRepositoryProvider.get());
  }

  public static BatchProcessingManager_Factory create(
      Provider<BackgroundRemoverSDK> backgroundRemoverProvider,
      Provider<ImageRepository> imageRepositoryProvider) {
    return new BatchProcessingManager_Factory(backgroundRemoverProvider, imageRepositoryProvider);
  }

  public static BatchProcessingManager newInstance(BackgroundRemoverSDK backgroundRemover,
      ImageRepository imageRepository) {
    return new BatchProcessingManager(backgroundRemover, imageRepository);
  }
}
