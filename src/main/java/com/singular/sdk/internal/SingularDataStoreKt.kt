/*
 * Shared logger for the SDK's internal classes, tagged with Singular's simple class name.
 */
@file:JvmName("SingularDataStoreKt")

package com.singular.sdk.internal

import com.singular.sdk.Singular

internal val logger = SingularLog.getLogger(Singular::class.java.simpleName)
