package com.obnonor.designer.views.outline.update;

import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.common.projectinfo.ObnonorFileInfoChangeData;
import com.obnonor.common.projectinfo.ObnonorFileInfoChangeType;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.RootContentOutlineObject;
import com.obnonor.designer.outline.SourcedGlobalComponentContentOutlineObject;
import com.obnonor.designer.views.ObnonorContentOutline;

import java.util.Enumeration;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.w3c.dom.Element;

/**
 * Applies file info events to the global MCO and macro branches of the outline tree by changing
 * the outline's shared maps and root objects.
 */
public class FileInfoUpdateOutlineRunnable extends BaseFileInfoUpdateOutlineRunnable {
	
    protected final ObnonorContentOutline _outline;
    
    /** Creates a new instance. */
    public FileInfoUpdateOutlineRunnable(ObnonorContentOutline outline, ObnonorFileInfo elem, FileInfoUpdateOutlineRunnableType state) {
        super(elem, state);
        _outline = outline;
    }
    
    /** Creates a new instance. */
    public FileInfoUpdateOutlineRunnable(ObnonorContentOutline outline, ObnonorFileInfo elem, ObnonorFileInfoChangeData data, FileInfoUpdateOutlineRunnableType state) {
    	super(elem, data, state);
    	_outline = outline;
    }
    
    public void createSecondaryTreeGlobalComponentsForFileInfo( ObnonorFileInfo info ) {
    	_outline.createSecondaryTreeGlobalComponentsForFileInfo(info);
    }
    /**
     * Both per-file lists are looked up by file name and changed in place, so the outline's map
     * stays in step without being put again.
     */
    public void updateSecondaryTreeGlobalComponentsForFileInfo( ObnonorFileInfo info, ObnonorFileInfoChangeData dataChange ) {
        TreeViewer treeViewer = _outline.getTreeViewer();
    	List mcos = _outline._globalFile2McoList.get(info.fileName());
    	List macros = _outline._globalFile2MacroList.get(info.fileName());

        // Look at changed mcos.
        Enumeration changedMcos = dataChange.getChangedMcos();
        while (changedMcos.hasMoreElements()) {
            Element mco = (Element) changedMcos.nextElement();
            // A new entry is recorded in three places, the object map, the file list and the root
            // node, and then added to the viewer so it shows at once.
            if (dataChange.getMcoChange(mco) == ObnonorFileInfoChangeType.ADDED) {
               String mcoLabel = NodeUtil.getElementLabel(mco);
               SourcedGlobalComponentContentOutlineObject mcoObject = new SourcedGlobalComponentContentOutlineObject(
                  _outline._mcosGlobalRootObject, mcoLabel, info.fileName(), info.filePath(), "sourced.global.mco");
               _outline._mcoGlobalObjects.put(mco,mcoObject);
               mcos.add(mco);
               ((RootContentOutlineObject)_outline._mcosGlobalRootObject).addChild(mcoObject);
               treeViewer.add(_outline._mcosGlobalRootObject, mcoObject);
            } else if (dataChange.getMcoChange(mco) == ObnonorFileInfoChangeType.CHANGED) {
                // Since nothing else but the MCO label can change, and the label for MCOs
                // isn't how we store the MCO list, we have nothing to do here. By the way
                // we should always ask for the label at time we want to get it, because it may
                // have changed since the last time we treated the MCO element.
            } else if (dataChange.getMcoChange(mco) == ObnonorFileInfoChangeType.REMOVED) {
                // Find the corresponding MCO element that we have in memory, matched by id or name.
                for (Element currentMco : (List<Element>) mcos) {
                	if (NodeUtil.nodesEqualIdOrName(currentMco, mco)) {
                  	    ContentOutlineObject mcoObject = _outline._mcoGlobalObjects.get(currentMco);
                        ((RootContentOutlineObject)_outline._mcosGlobalRootObject).removeChild(mcoObject);
                        mcos.remove(currentMco);
                        // Only the first match is removed.
                        break;
                    }
                }
            }
        }
        // Refreshing the whole branch after the loop covers the removals, which were not pushed to
        // the viewer one by one.
        treeViewer.refresh(_outline._mcosGlobalRootObject);
        // Look at changed macros.
        Enumeration changedMacros = dataChange.getChangedMacros();
        while (changedMacros.hasMoreElements()) {
            Element macro = (Element) changedMacros.nextElement();
            if (dataChange.getMacroChange(macro) == ObnonorFileInfoChangeType.ADDED) {
               String macroLabel = NodeUtil.getElementLabel(macro);
               SourcedGlobalComponentContentOutlineObject macroObject = new SourcedGlobalComponentContentOutlineObject(
                  _outline._macrosGlobalRootObject, macroLabel, info.fileName(), info.filePath(), "sourced.global.macro");
               _outline._macroGlobalObjects.put(macro, macroObject);
               macros.add(macro);
               ((RootContentOutlineObject)(_outline._macrosGlobalRootObject)).addChild(macroObject);
               treeViewer.add(_outline._macrosGlobalRootObject, macroObject);
            } else if (dataChange.getMacroChange(macro) == ObnonorFileInfoChangeType.CHANGED) {
                // Since nothing else but the macro label can change, and the label for macros
                // isn't how we store the macro list, we have nothing to do here. By the way
                // we should always ask for the label at time we want to get it, because it may
                // have changed since the last time we treated the macro element.
            } else if (dataChange.getMacroChange(macro) == ObnonorFileInfoChangeType.REMOVED) {
                // Find the corresponding macro element that we have in memory.
                for (Element currentMacro : (List<Element>) macros) {
                	if (NodeUtil.nodesEqualIdOrName(currentMacro, macro)) {
                        ContentOutlineObject macroObject = _outline._macroGlobalObjects.get(currentMacro);
                        ((RootContentOutlineObject)(_outline._macrosGlobalRootObject)).removeChild(macroObject);
                        macros.remove(currentMacro);
                        break;
                    }
                }
            }
        }
        treeViewer.refresh(_outline._macrosGlobalRootObject);
    }

    /**
     * Takes the file's MCOs and macros off their root nodes, then drops the file's entries from
     * both maps.
     */
    public void removeSecondaryTreeGlobalComponentsForFileInfo( ObnonorFileInfo info ) {
        TreeViewer treeViewer = _outline.getTreeViewer();
        List mcos = _outline._globalFile2McoList.get(info.fileName());
        // A file with no recorded list is skipped, and its branch is not refreshed.
        if (mcos != null) {
            for (com.obnonor.xml.Element mco : (List<com.obnonor.xml.Element>) mcos) {
                ContentOutlineObject mcoObject = _outline._mcoGlobalObjects.get(mco);
                ((RootContentOutlineObject)_outline._mcosGlobalRootObject).removeChild(mcoObject);
            }
            treeViewer.refresh(_outline._mcosGlobalRootObject);
        }
        List macros = _outline._globalFile2MacroList.get(info.fileName());
        if (macros != null) {
            for (com.obnonor.xml.Element macro : (List<com.obnonor.xml.Element>) macros) {
                ContentOutlineObject macroObject = _outline._macroGlobalObjects.get(macro);
                ((RootContentOutlineObject)_outline._macrosGlobalRootObject).removeChild(macroObject);
            }
            treeViewer.refresh(_outline._macrosGlobalRootObject);
        }
        // Map entries are removed only after the nodes are gone, since the loops above read these
        // lists.
        _outline._globalFile2McoList.remove(info.fileName());
        _outline._globalFile2MacroList.remove(info.fileName());
    }
}
