package com.obnonor.common.utils;

import java.util.Vector;

import org.eclipse.core.resources.IFile;

/**
 * <p>Title: PluginResourceManager</p>
 * <p>Description:保存产生多个过程文件的相关信息类。</p>
 */

public class PluginResourceManager {
    private static PluginResourceManager resourceManager = null;

    private boolean isMultiFile = false;

    private boolean isShowing = false;
    
    private int fileNum = 0;      //生成的过程文件的个数。
    /**
     * 子类对应的文件夹里的非生成过程文件是否隐藏。
     */
    private boolean isHideSavedByprettyPrint = false;  
    
    /**
     * Vector keeps duplicates: adding the same file twice stores it twice. Removing it once leaves
     * one copy, and the count includes both.
     */
    private Vector<IFile> savedFiles = new Vector<IFile>(); //被隐藏的保存的文件
    private PluginResourceManager() {

    }
    
    /**
     * getInstance(对于这个类的访问将通过这个方法)
     *
     * @return PluginResourceManager
     */
    public static PluginResourceManager getInstance() {
        if (resourceManager == null) {
            resourceManager = new PluginResourceManager();
        }
        return resourceManager;
    }
    
    /**
     * @param isMultiFile The isMultiFile to set.
     */
    public void setMultiFile(boolean isMultiFile) {
        this.isMultiFile = isMultiFile;
    }
    /**
     * @return Returns the isMultiFile.
     */
    public boolean isMultiFile() {
        return this.isMultiFile;
    }
    
    /**
     * @param isShowing The isShowing to set.
     */
    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }
    /**
     * @return Returns the isShowing.
     */
    public boolean isShowing() {
        return isShowing;
    }
    
    /**
     * @param fileNum The fileNum to set.
     */
    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }
    /**
     * @return Returns the fileNum.
     */
    public int getFileNum() {
        return fileNum;
    }
   
    /**
     * @return Returns the isHideSaved.
     */
    public boolean isHideSaved() {
        return isHideSavedByprettyPrint;
    }
    /**
     * @param isHideSaved The isHideSaved to set.
     */
    public void setHideSaved(boolean isHideSaved) {
        this.isHideSavedByprettyPrint = isHideSaved;
    }
    
    /**
     * No duplicate check is made, so re-adding an already hidden file raises hideSavedFileNum.
     */
    public void addHideFile(IFile ifile) {
        savedFiles.add(ifile);
    }
    
    /**
     * Removes only the first equal entry. Removing a file that was never added does nothing.
     */
    public void removeHideFile(IFile ifile) {
        savedFiles.remove(ifile);
    }
    
    public boolean containsFile(IFile ifile) {
        return savedFiles.contains(ifile);
    }
   
    /**
     * Counts entries in the hidden list, independent of fileNum.
     */
    public int hideSavedFileNum() {
        return savedFiles.size();
    }
}
