/* Stand-in for the host's API: only what the plug-in calls. */
package org.eclipse.core.runtime;

/* Own stand-in: the real equinox.common jar is signed, so its package cannot also hold the Platform stand-in. */
public interface IAdaptable {
    <T> T getAdapter(Class<T> adapter);
}
