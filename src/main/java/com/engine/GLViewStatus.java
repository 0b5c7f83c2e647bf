package com.engine;

// filled by the native engine through JNI (nativeGetStatus)
public class GLViewStatus {
}
