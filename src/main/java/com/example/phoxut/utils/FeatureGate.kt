/*
 * Decides feature access from subscription flags and a usage counter kept in private
 * SharedPreferences. FREE features are always open. PRO features open for subscribers, or while
 * the counter is below the daily limit. ENTERPRISE features need the enterprise flag, and that
 * flag alone does not unlock PRO features.
 */
package com.example.phoxut.utils

import android.content.Context
import android.content.SharedPreferences

class FeatureGate(private val context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("phoxut_user_prefs", Context.MODE_PRIVATE)

    // Enforce Daily Usage Limits for Free Users
    private val DAILY_FREE_LIMIT = 5

    // Subscription flags stored in preferences
    var isSubscribed: Boolean
        get() = prefs.getBoolean("is_pro", false)
        set(value) = prefs.edit().putBoolean("is_pro", value).apply()

    var isEnterprise: Boolean
        get() = prefs.getBoolean("is_enterprise", false)
        set(value) = prefs.edit().putBoolean("is_enterprise", value).apply()

    var usageCount: Int
        get() = prefs.getInt("daily_usage_count", 0)
        set(value) = prefs.edit().putInt("daily_usage_count", value).apply()

    fun isFeatureAvailable(feature: Feature): Boolean {
        return when (feature.tier) {
            FeatureTier.FREE -> true
            // With a limit of 5, counts 0 to 4 allow access, and the fifth recorded use blocks it.
            FeatureTier.PRO -> isSubscribed || usageCount < DAILY_FREE_LIMIT
            FeatureTier.ENTERPRISE -> isEnterprise
        }
    }

    fun incrementUsage() {
        // Subscribers never advance the counter, and it returns to zero only through
        // resetDailyUsage.
        if (!isSubscribed) {
            usageCount += 1
        }
    }

    fun resetDailyUsage() {
        usageCount = 0
    }
}
