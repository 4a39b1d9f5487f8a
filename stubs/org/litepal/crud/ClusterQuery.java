// Stand-in for LitePal's org.litepal.crud.ClusterQuery (LitePal is not served by Maven Central): the
// query DataSupport.where(...) returns, with the members the app calls.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String where;
    private final String[] args;

    ClusterQuery(String[] conditions) {
        where = DataSupport.clause(conditions);
        args = DataSupport.args(conditions);
    }

    public int count(Class<?> modelClass) {
        return DataSupport.count(modelClass, where, args);
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.find(modelClass, where, args);
    }
}
