/*
 * Keeps a credit balance in private shared preferences and lists fixed credit prices, keyed either
 * by operation class or by string code. consume deducts a cost only when the balance covers it and
 * reports whether it did.
 */
package com.example.phoxut.utils

import android.content.Context
import android.content.SharedPreferences

import com.example.phoxut.data.models.ImageOperation

class CreditSystem(private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("phoxut_credits", Context.MODE_PRIVATE)

    val processingCosts: Map<Class<out ImageOperation>, Credits> = mapOf(
        ImageOperation.RemoveBackground::class.java to Credits(1),
        ImageOperation.AutoEnhance::class.java to Credits(5),
        ImageOperation.SmartResize::class.java to Credits(2)
    )

    val operationCosts: Map<String, Credits> = mapOf(
        "BG_REMOVAL" to Credits(1),
        "HD_PROCESSING" to Credits(3),
        "AI_ENHANCEMENT" to Credits(5),
        "BATCH_PROCESSING" to Credits(10)
    )

    /**
     * Reads return 10 until a value is first stored; writes go through apply, so they are saved to
     * disk asynchronously.
     */
    var availableCredits: Credits
        get() = Credits(prefs.getInt("remaining_credits", 10)) // Default 10 credits
        set(credits) = prefs.edit().putInt("remaining_credits", credits.value).apply()

    /**
     * Returns false and leaves the balance untouched when credits are short; otherwise it stores
     * the reduced balance.
     */
    fun consume(cost: Credits): Boolean {
        return if (availableCredits.hasEnough(cost)) {
            availableCredits = availableCredits - cost
            true
        } else {
            false
        }
    }
}
