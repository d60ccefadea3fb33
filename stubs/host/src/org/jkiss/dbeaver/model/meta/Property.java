/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    boolean viewable() default false;
    boolean editable() default false;
    int order() default Integer.MAX_VALUE;
    String category() default "";
    Class<?> valueTransformer() default Object.class;
}
