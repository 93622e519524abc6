/*
 * Models one row of the property table and the tree behind it. A root entry's values are the
 * selected objects. Its children are built lazily from the descriptors shared by those objects'
 * property sources, and each child reads its own values from the parent's sources by its
 * descriptor id, index for index. Edits flow the other way: applyEditorValue sets a child's
 * values, then valueChanged climbs the parent chain, each level writing the values below it into
 * its own sources. Listeners are told of value, error and child changes.
 */
package com.obnonor.designer.properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetEntryListener;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertySheetEntry;

/**
 * An entry of the designer's property table. The root entry holds the selected objects and one
 * child entry per property descriptor their property sources share; a child holds the values of
 * its property and writes an edited value back to every source through its parent. Unlike the
 * workbench entry, an entry can also be built by hand (setDescriptor, setParent), as the Add
 * Attribute action does for a new custom attribute.
 */
public class NxPropertySheetEntry extends PropertySheetEntry {

	/**
	 * One value per parent value, in the same order; for the root these are the selected objects
	 * themselves.
	 */
	private Object[] values = new Object[0];

	/**
	 * Cache of the adapted source for each value, null included for values that have none;
	 * replaced whenever setValues installs new values.
	 */
	private Map<Object, IPropertySource> sources = new HashMap<Object, IPropertySource>(0);

	/**
	 * The value shown and edited: the first value, or that value's editable value when it is a
	 * property source.
	 */
	private Object editValue;

	private NxPropertySheetEntry parent;

	private IPropertyDescriptor descriptor;

	private CellEditor editor;

	private String errorText;

	/**
	 * Null until the children are first asked for or a root is given values; an empty array means
	 * they were built and there are none.
	 */
	private NxPropertySheetEntry[] childEntries = null;

	/**
	 * Keeps the entry's error text in step with the editor and applies the value when the editor
	 * commits it.
	 */
	private ICellEditorListener cellEditorListener = new ICellEditorListener() {
		public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			if (!newValidState) {
				// currently not valid so show an error message
				setErrorText(editor.getErrorMessage());
			} else {
				// currently valid
				setErrorText(null);
			}
		}

		public void cancelEditor() {
			setErrorText(null);
		}

		public void applyEditorValue() {
			NxPropertySheetEntry.this.applyEditorValue();
		}
	};

	public NxPropertySheetEntry() {
		super();
	}

	public void applyEditorValue() {
		if (editor == null) {
			return;
		}
		if (!editor.isValueValid()) {
			setErrorText(editor.getErrorMessage());
			return;
		}
		setErrorText(null);

		Object newValue = editor.getValue();
		boolean changed = false;
		// With several values the write always happens, because editValue reflects only the first;
		// for example, with values "a" and "b", entering "a" must still set the second to "a".
		// Otherwise the write happens only when the new value differs from editValue, with null
		// taken into account.
		if (values.length > 1) {
			changed = true;
		} else if (editValue == null) {
			changed = newValue != null;
		} else if (!editValue.equals(newValue)) {
			changed = true;
		}
		if (changed) {
			setValue(newValue);
		}
	}

	/**
	 * The descriptors that all property sources of the values have, in the order of the first.
	 */
	private List<IPropertyDescriptor> computeMergedPropertyDescriptors() {
		List<IPropertyDescriptor> result = new ArrayList<IPropertyDescriptor>();
		// With no values, or no source for the first value, there are no shared properties.
		if (values.length == 0) {
			return result;
		}
		IPropertySource firstSource = getPropertySource(values[0]);
		if (firstSource == null) {
			return result;
		}
		IPropertyDescriptor[] first = firstSource.getPropertyDescriptors();
		if (first == null) {
			return result;
		}
		for (IPropertyDescriptor d : first) {
			// A descriptor of the first source is kept only if every other value's source has a
			// non-null descriptor with the same id that it is compatible with. For example,
			// sources with {name, type} and {name} share [name], while a single value keeps every
			// non-null descriptor of its source.
			boolean shared = d != null;
			for (int i = 1; i < values.length && shared; i++) {
				IPropertySource source = getPropertySource(values[i]);
				shared = false;
				IPropertyDescriptor[] others = source == null ? null : source.getPropertyDescriptors();
				if (others != null) {
					for (IPropertyDescriptor o : others) {
						if (o != null && o.getId().equals(d.getId()) && d.isCompatibleWith(o)) {
							shared = true;
							break;
						}
					}
				}
			}
			if (shared) {
				result.add(d);
			}
		}
		return result;
	}

	protected PropertySheetEntry createChildEntry() {
		return new NxPropertySheetEntry();
	}

	/**
	 * Rebuilds the child entries, keeping those whose descriptor is still there.
	 */
	private void refreshChildEntries() {
		if (childEntries == null) {
			childEntries = new NxPropertySheetEntry[0];
		}
		List<IPropertyDescriptor> descriptors = computeMergedPropertyDescriptors();
		// Old children are indexed by descriptor id, so an entry and its editor survive a rebuild
		// when its id is still shared.
		Map<Object, NxPropertySheetEntry> entryCache = new HashMap<Object, NxPropertySheetEntry>(childEntries.length * 2 + 1);
		for (NxPropertySheetEntry child : childEntries) {
			if (child != null) {
				entryCache.put(child.getDescriptor().getId(), child);
			}
		}
		// Starts as every old child; the loop removes each one it reuses and leaves those to
		// dispose. For example, old ids a and b with new descriptors b and c keep b, create c and
		// dispose a.
		List<NxPropertySheetEntry> entriesToDispose = new ArrayList<NxPropertySheetEntry>(entryCache.values());
		NxPropertySheetEntry[] newEntries = new NxPropertySheetEntry[descriptors.size()];
		for (int i = 0; i < descriptors.size(); i++) {
			IPropertyDescriptor d = descriptors.get(i);
			NxPropertySheetEntry entry = entryCache.get(d.getId());
			if (entry != null) {
				entry.setDescriptor(d);
				entriesToDispose.remove(entry);
			} else {
				entry = (NxPropertySheetEntry) createChildEntry();
				entry.setDescriptor(d);
				// A new child needs its parent before refreshValues, which reads from the parent.
				entry.setParent(this);
			}
			// Reused children read their values again too, since this entry's values may have
			// changed.
			entry.refreshValues();
			newEntries[i] = entry;
		}
		// The new array is installed before old entries are disposed and listeners are told, so
		// listeners see the final children.
		childEntries = newEntries;
		for (NxPropertySheetEntry old : entriesToDispose) {
			old.dispose();
		}
		for (Object listener : getListeners()) {
			((IPropertySheetEntryListener) listener).childEntriesChanged(this);
		}
	}

	/**
	 * Reads the values of this entry's property again from the parent's property sources.
	 */
	private void refreshValues() {
		// Needs a parent: value i is read from the source of the parent's value i, and is null
		// when that value has no source.
		Object[] currentSources = parent.getValues();
		Object[] newValues = new Object[currentSources.length];
		for (int i = 0; i < currentSources.length; i++) {
			IPropertySource source = parent.getPropertySource(currentSources[i]);
			newValues[i] = source == null ? null : source.getPropertyValue(descriptor.getId());
		}
		setValues(newValues);
	}

	protected void refreshFromRoot() {
		// Only the root rebuilds its children, and each child below it reads its values again
		// through refreshValues and setValues.
		if (parent == null) {
			refreshChildEntries();
		} else {
			parent.refreshFromRoot();
		}
	}

	public void dispose() {
		// Disposes the editor and, recursively, the children; getEditor(Composite) builds a new
		// editor when one is next needed.
		if (editor != null) {
			editor.dispose();
			editor = null;
		}
		if (childEntries != null) {
			for (NxPropertySheetEntry child : childEntries) {
				if (child != null) {
					child.dispose();
				}
			}
		}
	}

	public String getCategory() {
		return descriptor.getCategory();
	}

	public IPropertySheetEntry[] getChildEntries() {
		// Built on first request only.
		if (childEntries == null) {
			refreshChildEntries();
		}
		return childEntries;
	}

	public String getDescription() {
		return descriptor.getDescription();
	}

	public IPropertyDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(IPropertyDescriptor descriptor) {
		// the cell editor belongs to the old descriptor
		if (this.descriptor != descriptor && editor != null) {
			editor.dispose();
			editor = null;
		}
		this.descriptor = descriptor;
	}

	public void setParent(NxPropertySheetEntry parent) {
		this.parent = parent;
	}

	public String getDisplayName() {
		return descriptor.getDisplayName();
	}

	public CellEditor getEditor(Composite parent) {
		// Created once per descriptor and listened to once, while each call loads the current
		// editValue and sets the error text to the editor's message for that value.
		if (editor == null) {
			editor = descriptor.createPropertyEditor(parent);
			if (editor != null) {
				editor.addListener(cellEditorListener);
			}
		}
		if (editor != null) {
			editor.setValue(editValue);
			setErrorText(editor.getErrorMessage());
		}
		return editor;
	}

	/**
	 * The cell editor made by the last getEditor(Composite), or null.
	 */
	public CellEditor getEditor() {
		return editor;
	}

	protected Object getEditValue(int index) {
		Object value = values[index];
		IPropertySource source = getPropertySource(value);
		// A value that is itself a property source is edited through its editable value.
		if (source != null) {
			value = source.getEditableValue();
		}
		return value;
	}

	public String getErrorText() {
		return errorText;
	}

	public String[] getFilters() {
		return descriptor.getFilterFlags();
	}

	public Object getHelpContextIds() {
		return descriptor.getHelpContextIds();
	}

	public Image getImage() {
		ILabelProvider provider = descriptor.getLabelProvider();
		if (provider == null) {
			return null;
		}
		return provider.getImage(editValue);
	}

	protected IPropertySource getPropertySource(Object object) {
		// containsKey is used rather than get, so a cached null answer also skips a new adapter
		// lookup.
		if (sources.containsKey(object)) {
			return sources.get(object);
		}
		IPropertySource result = null;
		if (object instanceof IPropertySource) {
			result = (IPropertySource) object;
		} else if (object != null) {
			result = Adapters.adapt(object, IPropertySource.class);
		}
		sources.put(object, result);
		return result;
	}

	public String getValueAsString() {
		if (editValue == null) {
			return "";
		}
		ILabelProvider provider = descriptor.getLabelProvider();
		if (provider == null) {
			return editValue.toString();
		}
		String text = provider.getText(editValue);
		return text == null ? "" : text;
	}

	public Object[] getValues() {
		return values;
	}

	public boolean hasChildEntries() {
		// Answers without building the children when they have not been built yet.
		return childEntries != null ? childEntries.length > 0 : !computeMergedPropertyDescriptors().isEmpty();
	}

	public void resetPropertyValue() {
		if (parent == null) {
			// root does not have a default value
			return;
		}
		boolean change = false;
		Object[] objects = parent.getValues();
		for (Object object : objects) {
			IPropertySource source = parent.getPropertySource(object);
			// Only sources where the property is set are reset; if any was, the whole tree reads
			// its values again from the root so every row shows them.
			if (source != null && source.isPropertySet(descriptor.getId())) {
				source.resetPropertyValue(descriptor.getId());
				change = true;
			}
		}
		if (change) {
			refreshFromRoot();
		}
	}

	private void setErrorText(String newErrorText) {
		// Listeners are told even when the text has not changed.
		errorText = newErrorText;
		for (Object listener : getListeners()) {
			((IPropertySheetEntryListener) listener).errorMessageChanged(this);
		}
	}

	/**
	 * Sets every value of this entry to the new value and writes it to the property sources of the
	 * parent.
	 */
	private void setValue(Object newValue) {
		// All values become the new one, so every source of the parent receives the same value in
		// valueChanged.
		for (int i = 0; i < values.length; i++) {
			values[i] = newValue;
		}
		editValue = newValue;
		if (parent != null) {
			parent.valueChanged(this);
		}
		fireValueChanged();
	}

	public void setValues(Object[] objects) {
		values = objects;
		// New values make the cached sources stale.
		sources = new HashMap<Object, IPropertySource>(values.length * 2 + 1);
		if (values.length == 0) {
			editValue = null;
		} else {
			editValue = getEditValue(0);
		}
		// children of a property value (a nested property source) are read again
		if (childEntries != null || parent == null) {
			// A root always rebuilds, but a child only rebuilds when its children were already
			// built; unbuilt ones stay lazy.
			refreshChildEntries();
		}
		fireValueChanged();
	}

	protected void valueChanged(PropertySheetEntry child) {
		NxPropertySheetEntry entry = (NxPropertySheetEntry) child;
		// The child's values line up index for index with this entry's values, as refreshValues
		// read them, so the child's value i goes to source i.
		for (int i = 0; i < values.length; i++) {
			IPropertySource source = getPropertySource(values[i]);
			if (source != null) {
				source.setPropertyValue(entry.getDescriptor().getId(), entry.getEditValue(i));
			}
		}
		// When this entry's values are nested property sources, the level above writes this
		// entry's edit values into its own sources, and so on up to the root.
		if (parent != null) {
			parent.valueChanged(this);
		}
	}

	private void fireValueChanged() {
		for (Object listener : getListeners()) {
			((IPropertySheetEntryListener) listener).valueChanged(this);
		}
	}
}
