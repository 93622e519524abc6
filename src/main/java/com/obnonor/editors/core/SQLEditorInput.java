/*
 * Wraps an in-memory byte stream as a storage editor input, named buffer unless renamed. save
 * pushes edited text back into a Text widget.
 */
package com.obnonor.editors.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

public class SQLEditorInput implements IStorageEditorInput {
	private String _name = "buffer";
	private SQLStorage _storage = null;
	private ByteArrayInputStream _byteArrayInputStream = null;
	private Text _display = null;

	public SQLEditorInput(ByteArrayInputStream byteStream, Text display) {
		super();
		_byteArrayInputStream = byteStream;
		_storage = new SQLStorage(_byteArrayInputStream, display);
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return "Execute SQL";
	}

	public Object getAdapter(Class adapter) {
		System.out.println(adapter);
		return null;
	}

	public IStorage getStorage() throws CoreException {
		return _storage;
	}

	/**
	 * _display is assigned only by the SQLStorage constructor, which this class's constructor
	 * calls. Writing is skipped once the widget is disposed.
	 */
	public void save(String text) {
		if (!_display.isDisposed())
			_display.setText(text);
	}

	class SQLStorage implements IStorage {
		private ByteArrayInputStream _byteArrayInputStream = null;

		public SQLStorage(ByteArrayInputStream byteStream, Text display) {
			_byteArrayInputStream = byteStream;
			_display = display;
		}

		/**
		 * Returns the same stream object on every call, so a later reader starts where an earlier
		 * one stopped.
		 */
		public InputStream getContents() throws CoreException {
			return _byteArrayInputStream;
		}

		public IPath getFullPath() {
			return null;
		}

		/**
		 * Shares the input's name, so setName changes both.
		 */
		public String getName() {
			return _name;
		}

		public boolean isReadOnly() {
			return false;
		}

		public Object getAdapter(Class adapter) {
			System.out.println(adapter);
			return null;
		}
	}

}
