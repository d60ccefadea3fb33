/* Stand-in for the host's API: only what the plug-in calls. */
package org.eclipse.core.runtime;

public class Platform {
}
