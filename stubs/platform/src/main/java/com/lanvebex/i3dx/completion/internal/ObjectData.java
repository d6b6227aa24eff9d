// Stand-in for the completion engine's data of a loaded object; the extensions only pass it on (stubs/: not the platform's own code).
package com.lanvebex.i3dx.completion.internal;

/**
 * Stand-in for the completion engine's data of a loaded object; the extensions only pass it on.
 */
public class ObjectData {
}
