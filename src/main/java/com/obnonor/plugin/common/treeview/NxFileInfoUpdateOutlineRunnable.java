package com.obnonor.plugin.common.treeview;

import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.common.projectinfo.ObnonorFileInfoChangeData;
import com.obnonor.designer.views.outline.update.BaseFileInfoUpdateOutlineRunnable;
import com.obnonor.designer.views.outline.update.FileInfoUpdateOutlineRunnableType;

/**
 * NxFileInfoUpdateOutlineRunnable.
 * Extends {@link BaseFileInfoUpdateOutlineRunnable} to update the NxTreeView of a
 * contributor when global components of a file change.
 */
public class NxFileInfoUpdateOutlineRunnable extends BaseFileInfoUpdateOutlineRunnable {

    NxTreeViewContributor contributor;

    /**
     * @param contributor
     * @param fileInfo
     * @param runnableType 
     */
    public NxFileInfoUpdateOutlineRunnable(NxTreeViewContributor contributor, ObnonorFileInfo fileInfo, FileInfoUpdateOutlineRunnableType runnableType) {
        super(fileInfo, runnableType);
        this.contributor = contributor;
    }

    public NxFileInfoUpdateOutlineRunnable(NxTreeViewContributor contributor, ObnonorFileInfo fileInfo, ObnonorFileInfoChangeData changedComponentsFileInfoData,
            FileInfoUpdateOutlineRunnableType runnableType) {
        super(fileInfo, changedComponentsFileInfoData, runnableType);
        this.contributor = contributor;
    }

    /**
    *  {@inheritDoc}
    */
    public void createSecondaryTreeGlobalComponentsForFileInfo(ObnonorFileInfo fileInfo) {
        contributor.createGlobalNxElementTreeObjectsForFileInfo(fileInfo);
    }

    /**
    *  {@inheritDoc}
    */
    public void removeSecondaryTreeGlobalComponentsForFileInfo(ObnonorFileInfo fileInfo) {
        // Removal is not applied piece by piece; the whole tree is reloaded.
        contributor.getNxTreeView().loadComponents();
    }

    /**
    *  {@inheritDoc}
    */
    public void updateSecondaryTreeGlobalComponentsForFileInfo(ObnonorFileInfo fileInfo, ObnonorFileInfoChangeData changedComponentsFileInfoData) {
        // Synchronize on the NxTreeViewContributor instance.
        synchronized (contributor) {
            // Locks on the contributor, so other code that also synchronizes on it cannot run
            // while this check and reload are in progress.
            if (contributor.getTreeViewer() == null)
                return;

            // currentComp can be null
            String currentComp = contributor.getEditorFile() != null ? contributor.getEditorFile().getFullPath().toString() : null;

            // Do not refresh the treeview if the changed file is the same as the current editor.
            if (fileInfo.filePath().equals(currentComp))
                return;

            // Check if the file we changed contained changed components from contributed tags for the current contributor.
            boolean contributedTagComponentsChanged = false;
            for (int i = 0; i < contributor.getContributedTags().length; i++) {
                // Reloads only if at least one of this contributor's tags has changed components
                // in the file.
                if (changedComponentsFileInfoData.getChangedComponents(contributor.getContributedTags()[i]) != null) {
                    contributedTagComponentsChanged = true;
                    break;
                }
            }

            // For this one we just reload the whole view.
            if (contributedTagComponentsChanged) {
                contributor.getNxTreeView().loadComponents();
            }
        }
    }
}
