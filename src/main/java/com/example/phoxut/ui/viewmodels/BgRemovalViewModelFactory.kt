/*
 * Builds a BgRemovalViewModel by hand for ViewModelProvider and creates all six of its
 * collaborators from the given Context on every create call. Only the project repository is built
 * from the Room database; the other five take the Context directly. A request for any other class
 * throws IllegalArgumentException.
 */
package com.example.phoxut.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.phoxut.data.AppDatabase
import com.example.phoxut.data.repository.ImageRepository
import com.example.phoxut.data.repository.ProjectRepository
import com.example.phoxut.ml.bgremover.BackgroundRemoverSDK
import com.example.phoxut.utils.FeatureGate
import com.example.phoxut.utils.RealtimeProcessor
import com.example.phoxut.utils.SmartBackgroundGenerator

class BgRemovalViewModelFactory(
    private val context: Context
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is also true when the request names a supertype of BgRemovalViewModel,
        // such as ViewModel itself.
        if (modelClass.isAssignableFrom(BgRemovalViewModel::class.java)) {
            val db = AppDatabase.getDatabase(context)
            
            // Create all required dependencies
            val bgRemoverSDK = BackgroundRemoverSDK(context)
            val imageRepository = ImageRepository(context)
            val projectRepository = ProjectRepository(db.recentProjectDao())
            val smartBgGenerator = SmartBackgroundGenerator(context)
            val realtimeProcessor = RealtimeProcessor(context)
            val featureGate = FeatureGate(context)
            
            // T is erased at runtime, so the cast is unchecked; the isAssignableFrom test above is
            // what makes it hold.
            @Suppress("UNCHECKED_CAST")
            return BgRemovalViewModel(
                backgroundRemover = bgRemoverSDK,
                imageRepository = imageRepository,
                projectRepository = projectRepository,
                bgGenerator = smartBgGenerator,
                realtimeProcessor = realtimeProcessor,
                featureGate = featureGate
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
