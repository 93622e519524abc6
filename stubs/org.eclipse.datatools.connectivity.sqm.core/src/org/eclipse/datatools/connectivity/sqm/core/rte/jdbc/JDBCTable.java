// Stand-in for org.eclipse.datatools.connectivity.sqm.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.core.rte.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.datatools.connectivity.internal.ConnectivityLog;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * A table or view of a JDBC schema; its columns are read on first use, in their table order.
 */
public class JDBCTable implements Table, ICatalogObject {

	private final JDBCSchema schema;
	private final String name;
	private EList<Column> columns;

	JDBCTable(JDBCSchema schema, String name) {
		this.schema = schema;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Schema getSchema() {
		return schema;
	}

	public Database getCatalogDatabase() {
		return schema.getDatabase();
	}

	public synchronized EList<Column> getColumns() {
		if (columns == null) {
			columns = new BasicEList<Column>();
			try (ResultSet rs = schema.getJDBCDatabase().getMetaData().getColumns(schema.getCatalogName(),
					schema.getSchemaName(), name, "%")) { //$NON-NLS-1$
				while (rs.next())
					columns.add(new JDBCColumn(this, rs.getString("COLUMN_NAME"))); //$NON-NLS-1$
			} catch (SQLException e) {
				ConnectivityLog.log(e);
			}
		}
		return columns;
	}

	public String toString() {
		return name;
	}
}
