/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a getter that lists an object's children. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Association {
}
