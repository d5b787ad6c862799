/*
 * Lists the states a batch job's status can take; a new job starts as PENDING.
 */
package com.example.phoxut.data.models

enum class BatchStatus { PENDING, PROCESSING, COMPLETED, FAILED }
