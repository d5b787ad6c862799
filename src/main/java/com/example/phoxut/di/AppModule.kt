/*
 * Supplies app-wide singletons through Hilt: the background remover and the image repository are
 * each built once from the application context, and the batch manager is then assembled from those
 * same two instances.
 */
package com.example.phoxut.di

import android.content.Context
import com.example.phoxut.data.repository.ImageRepository
import com.example.phoxut.ml.bgremover.BackgroundRemoverSDK
import com.example.phoxut.utils.BatchProcessingManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideBackgroundRemover(
        @ApplicationContext context: Context
    ): BackgroundRemoverSDK {
        return BackgroundRemoverSDK(context)
    }

    @Provides
    @Singleton
    fun provideImageRepository(
        @ApplicationContext context: Context
    ): ImageRepository {
        return ImageRepository(context)
    }

    /**
     * Hilt fills both parameters from the providers above, so the batch manager shares the single
     * remover and repository held by the singleton component.
     */
    @Provides
    @Singleton
    fun provideBatchProcessingManager(
        sdk: BackgroundRemoverSDK,
        imageRepo: ImageRepository
    ): BatchProcessingManager {
        return BatchProcessingManager(sdk, imageRepo)
    }
}
