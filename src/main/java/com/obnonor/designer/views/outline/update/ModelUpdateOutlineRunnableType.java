/*
 * A fixed set of five named change kinds that tells the outline runnable which update to run. With
 * no `equals` override and a private constructor, instances compare by identity and only these
 * constants exist.
 */
package com.obnonor.designer.views.outline.update;

public class ModelUpdateOutlineRunnableType{
	private String _type;
	
	public final static ModelUpdateOutlineRunnableType ELEMENT_ADDED          = new ModelUpdateOutlineRunnableType("ElementAdded");
	public final static ModelUpdateOutlineRunnableType ELEMENT_REMOVED        = new ModelUpdateOutlineRunnableType("ElementRemoved");
	public final static ModelUpdateOutlineRunnableType ELEMENT_SELECTED       = new ModelUpdateOutlineRunnableType("ElementSelected");
	public final static ModelUpdateOutlineRunnableType ELEMENT_RENAMED        = new ModelUpdateOutlineRunnableType("ElementRenamed");
	public final static ModelUpdateOutlineRunnableType ELEMENTS_REMOVED       = new ModelUpdateOutlineRunnableType("ElementsRemoved");
	
	/**
	 * Private, so no kinds beyond the constants can be created; the label is used only by
	 * `toString`.
	 */
	private ModelUpdateOutlineRunnableType(String type) {
        _type = type;
    }

    public String toString() {
        return _type;
    }
}
