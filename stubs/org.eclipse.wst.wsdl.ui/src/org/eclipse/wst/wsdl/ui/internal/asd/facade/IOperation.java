// Stand-in for org.eclipse.wst.wsdl.ui (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.wst.wsdl.ui.internal.asd.facade;

/**
 * An operation as the WSDL editor shows it.
 */
public interface IOperation {

	String getName();
}
