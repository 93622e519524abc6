/*
 * Carries one file-info event (added, changed or removed) as a Runnable. When run, it routes the
 * event to the matching abstract outline update that a subclass supplies. The info object and the
 * state are fixed at construction, and only the change-set constructor fills _data.
 */
package com.obnonor.designer.views.outline.update;

import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.common.projectinfo.ObnonorFileInfoChangeData;

public abstract class BaseFileInfoUpdateOutlineRunnable implements Runnable {
    
    protected ObnonorFileInfo                 _info;
    /**
     * Null when the two-argument constructor was used; run passes it only for FILEINFO_CHANGED, so
     * changed events need the three-argument constructor.
     */
    protected ObnonorFileInfoChangeData       _data;
    protected FileInfoUpdateOutlineRunnableType _state;

    /** Creates a new instance. */
    public BaseFileInfoUpdateOutlineRunnable(ObnonorFileInfo elem, FileInfoUpdateOutlineRunnableType state) {
        _info = elem;
        _state = state;
    }
    
    /** Creates a new instance. */
    public BaseFileInfoUpdateOutlineRunnable(ObnonorFileInfo elem, ObnonorFileInfoChangeData data, FileInfoUpdateOutlineRunnableType state) {
    	this(elem, state);
        _data = data;
    }
    
    /** Dispatches to the update matching the state. */
    public void run() {
        // States are compared by identity, and a null or unknown state runs nothing.
        if (_state == FileInfoUpdateOutlineRunnableType.FILEINFO_ADDED) {
            createSecondaryTreeGlobalComponentsForFileInfo(_info);
        } else if (_state == FileInfoUpdateOutlineRunnableType.FILEINFO_CHANGED) {
            updateSecondaryTreeGlobalComponentsForFileInfo(_info, _data);
        } else if (_state == FileInfoUpdateOutlineRunnableType.FILEINFO_REMOVED) {
            removeSecondaryTreeGlobalComponentsForFileInfo(_info);
        }
    }
    
    public abstract void createSecondaryTreeGlobalComponentsForFileInfo( ObnonorFileInfo info );
    public abstract void updateSecondaryTreeGlobalComponentsForFileInfo( ObnonorFileInfo info, ObnonorFileInfoChangeData dataChange );
    public abstract void removeSecondaryTreeGlobalComponentsForFileInfo( ObnonorFileInfo info );
}
