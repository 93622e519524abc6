/*
 * Supplies no database sources: it declares no tags to collect and no namespaces for any tag, and
 * getSources returns a new empty list on each call, so callers may add to it.
 */
package com.obnonor.designer.wizards.data.database;

import com.obnonor.designer.wizards.data.BasicSourceCollector;
import com.obnonor.designer.wizards.data.SourceModel;

import java.util.LinkedList;
import java.util.List;

public class DatabaseSourceCollector extends BasicSourceCollector {

    @Override
    protected String[] getCollectTags() {
        return new String[] {};
    }

    @Override
    protected String[] getNamespacesForTag(String tagName) {
        return new String[] {};
    }

    @Override
    public List<SourceModel> getSources() {
        return new LinkedList<>();
    }

}
