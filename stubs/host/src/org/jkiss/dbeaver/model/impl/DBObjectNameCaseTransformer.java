/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

/** Named by editable name properties; the stand-in has no property editor that applies it. */
public class DBObjectNameCaseTransformer {
}
