/*
 * Keeps the contributor's tree objects in step with the element model. An addition registers a
 * tree object for the added element and then, recursively, for each descendant, parents before
 * children. A removal handles the descendants first, then takes every tree object mapped to the
 * element out of its parent and out of the viewer, and drops the mapping. Selection and rename
 * events change nothing here.
 */
package com.obnonor.plugin.common.treeview;

import com.obnonor.designer.views.outline.update.BaseModelUpdateOutlineRunnable;
import com.obnonor.designer.views.outline.update.ModelUpdateOutlineRunnableType;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * NxModelUpdateRunnable.
 * Extends {@link BaseModelUpdateOutlineRunnable} to keep the NxTreeView of a
 * contributor in sync with added and removed components.
 */
public class NxModelUpdateRunnable extends BaseModelUpdateOutlineRunnable {

    /**
     * Only the four-argument constructor sets this; the add and remove handlers dereference it, so
     * a runnable built with the three-argument constructor must not reach them.
     */
    NxTreeViewContributor contributor;

    /**
     * @param rootElementModel
     * @param selectedElementModel
     * @param runnableType
     */
    public NxModelUpdateRunnable(ElementModel rootElementModel, ElementModel selectedElementModel, ModelUpdateOutlineRunnableType runnableType) {
        super(rootElementModel, selectedElementModel, runnableType);
    }

    /**
     * @param contributor 
     * @param rootElementModel
     * @param selectedElementModel
     * @param runnableType
     */
    public NxModelUpdateRunnable(NxTreeViewContributor contributor, ElementModel rootElementModel, ElementModel selectedElementModel, ModelUpdateOutlineRunnableType runnableType) {
        super(rootElementModel, selectedElementModel, runnableType);
        this.contributor = contributor;
    }

    /**
    *  {@inheritDoc}
    */
    public void componentAddedInner(ElementModel childElementModel, ElementModel parentElementModel) {
        if (childElementModel != null) {
            // Each element is registered with its own model parent before its children are; for A
            // containing B containing C, the calls are (parent, A), then (A, B), then (B, C).
            contributor.addNxElementTreeObject(parentElementModel, childElementModel);

            Iterator iter = childElementModel.getChildren().iterator();
            while (iter.hasNext()) {
                ElementModel curElm = (ElementModel) iter.next();

                componentAddedInner(curElm, childElementModel);
            }
        }
    }

    /**
    *  {@inheritDoc}
    */
    public void componentRemovedInner(ElementModel childElementModel, ElementModel parentElementModel) {
        // Without a viewer there is nothing to update, and the viewer cannot be synchronized on.
        TreeViewer curTreeViewer = contributor.getTreeViewer();
        if (curTreeViewer == null) {
            return;
        }
        // The viewer acts as the lock for the whole removal, including the recursive calls.
        synchronized (curTreeViewer) {
            if (childElementModel != null && curTreeViewer != null) {
                // Descendants are removed before the element itself, so for A containing B
                // containing C the order is C, B, then A.
                Iterator iter = childElementModel.getChildren().iterator();
                while (iter.hasNext()) {
                    ElementModel curElm = (ElementModel) iter.next();

                    componentRemovedInner(curElm, childElementModel);
                }
            }

            // One element can map to several tree objects; with no entry, the element was never
            // shown, so nothing is removed.
            List nxTreeViewObjectsList = contributor.elementModelToNxTreeViewObjectsList.get(childElementModel);

            if (nxTreeViewObjectsList != null) {
                //remove object from children vector
                for (Iterator iterator = nxTreeViewObjectsList.iterator(); iterator.hasNext();) {
                    AbstractNxTreeViewObject curNxTreeViewObject = (AbstractNxTreeViewObject) iterator.next();
                    AbstractNxTreeViewObject parentNxTreeViewObject = (AbstractNxTreeViewObject) curNxTreeViewObject.getParent();

                    if (parentNxTreeViewObject != null) {
                        // The node is taken out of the parent's child vector so that later
                        // getChildren calls no longer return it, and it is also removed from the
                        // viewer.
                        parentNxTreeViewObject.removeChild(curNxTreeViewObject);
                    }

                    if (curNxTreeViewObject != null) {
                        curTreeViewer.remove(curNxTreeViewObject);
                    }
                }
                //remove nxTreeViewObjectsList from the map of nxTreeViewObjectsLists
                contributor.removeFromElementModelToNxTreeViewObjectTable(childElementModel);
            }
        }
    }

    /**
    *  {@inheritDoc}
    */
    public void componentSelectedInner(Vector<ElementModel> newSelectedElements) {
    }

    /**
    *  {@inheritDoc}
    */
    public void componentRenamedInner(ElementModel element) {
    }
}
