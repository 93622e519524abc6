// Stand-in for the platform's data request plugin (com.obnonor.plugin.datarequest, not served by
//  any registry): only what this project names; the statement handlers run in the Obnonor server.
package com.obnonor.plugin.datarequest.sql;

/**
 * The interface of the SQL statement handlers that the statement handler wizard generates
 * (request.properties, statement_handler_interface).
 */
public interface StatementHandler
{
}
