/*
 * Declares an empty storage class with no fields, constructors beyond the default, or methods.
 */
package com.valrorel.sdk.overseassdk.storage;

public class StorageManager {
}
