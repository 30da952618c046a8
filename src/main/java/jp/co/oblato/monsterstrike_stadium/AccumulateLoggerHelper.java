/*
 * Declares one static native entry point, setupSingleton, implemented in native code through JNI.
 */
package jp.co.oblato.monsterstrike_stadium;

public class AccumulateLoggerHelper {

    public static native void setupSingleton();
}
