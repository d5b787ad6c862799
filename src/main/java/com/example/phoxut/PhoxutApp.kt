package com.example.phoxut

import android.app.Application
import android.content.Context
import com.example.phoxut.di.AppModule_ProvideBackgroundRemoverFactory
import com.example.phoxut.di.AppModule_ProvideBatchProcessingManagerFactory
import com.example.phoxut.di.AppModule_ProvideImageRepositoryFactory
import dagger.hilt.android.HiltAndroidApp
import dagger.internal.DoubleCheck
import javax.inject.Provider

/**
 * Hilt builds its app-level component here; entry-point activities depend on it.
 */
@HiltAndroidApp
class PhoxutApp : Application() {
    // No Hilt processor runs, so the app holds what its singleton component would: AppModule's
    // @Singleton bindings, each built once through the committed dagger factories.
    private val context = Provider<Context> { this }
    val batchProcessingManager = DoubleCheck.provider(
        AppModule_ProvideBatchProcessingManagerFactory.create(
            DoubleCheck.provider(AppModule_ProvideBackgroundRemoverFactory.create(context)),
            DoubleCheck.provider(AppModule_ProvideImageRepositoryFactory.create(context))
        )
    )
}
