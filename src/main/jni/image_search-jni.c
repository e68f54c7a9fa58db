/*
 * The native library image_search-jni, which FileManager loads when its class is first used.
 * FileManager declares jniImageSearch but calls it nowhere, so this library defines nothing:
 * it only lets System.loadLibrary("image_search-jni") succeed.
 */
typedef int image_search_jni_unused;
