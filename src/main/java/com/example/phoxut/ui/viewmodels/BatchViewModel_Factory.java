/*
 * Creates a BatchViewModel by asking its provider for a BatchProcessingManager and calling the
 * BatchViewModel constructor directly. No module method or null check sits in between.
 */
package com.example.phoxut.ui.viewmodels;

import com.example.phoxut.utils.BatchProcessingManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BatchViewModel_Factory implements Factory<BatchViewModel> {
  private final Provider<BatchProcessingManager> batchManagerProvider;

  public BatchViewModel_Factory(Provider<BatchProcessingManager> batchManagerProvider) {
    this.batchManagerProvider = batchManagerProvider;
  }

  @Override
  public BatchViewModel get() {
    // Each get call builds a fresh BatchViewModel, though the manager it receives may be shared if
    // its provider is scoped.
    return newInstance(batchManagerProvider.get());
  }

  public static BatchViewModel_Factory create(
      Provider<BatchProcessingManager> batchManagerProvider) {
    return new BatchViewModel_Factory(batchManagerProvider);
  }

  public static BatchViewModel newInstance(BatchProcessingManager batchManager) {
    return new BatchViewModel(batchManager);
  }
}
