/*
 * Declares one method, injectARPreviewActivity, for filling an ARPreviewActivity's injected
 * members.
 */
package com.example.phoxut.ui.activities;

public interface ARPreviewActivity_GeneratedInjector {
  void injectARPreviewActivity(ARPreviewActivity arPreviewActivity);
}
