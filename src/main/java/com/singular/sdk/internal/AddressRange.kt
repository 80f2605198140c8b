/*
 * Pairs a prefix byte array with an integer prefix length, with no checks.
 */
package com.singular.sdk.internal

internal class AddressRange(val prefix: ByteArray, val prefixLength: Int)
