/*
 * Base for composite-value handlers, combining shared binding with DBDValueHandlerComposite.
 */
package com.renritor.db.cassandra.data.handlers;

import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;

public abstract class CasComplexValueHandler extends CasBaseValueHandler implements DBDValueHandlerComposite {

}
