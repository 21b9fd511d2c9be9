package com.veldatro.plugins.utilities;

/**
 * Marks the plug-in classes that write debug logs.
 */
public interface RGDebugTags {
}
