package com.miremex.database;

import com.miremex.objectmodel.elements.OMModel;

import java.sql.Connection;

/**
 * Gives access to the databases of the models; SQL errors are thrown unchecked
 */
public interface IDatabaseManager {

    /**
     * @param model the model which database is connected to
     * @param ignoreTimeout whether to try to connect even after the connection to this database has timed out
     * @return open connection to the database of the model
     */
    Connection getConnection(OMModel model, boolean ignoreTimeout);

    /**
     * @return open connection to the database of the model, unless the connection to it has timed out
     */
    Connection getConnection(OMModel model);
}
