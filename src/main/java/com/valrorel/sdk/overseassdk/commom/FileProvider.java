/*
 * Adds nothing to the library FileProvider; it only gives the provider this package's name.
 */
package com.valrorel.sdk.overseassdk.commom;

public class FileProvider extends androidx.core.content.FileProvider {
    //简单来说FileProvider就是一个特殊的ContentProvider，它使用了和ContentProvider不太一样的机制来保护数据。
}
