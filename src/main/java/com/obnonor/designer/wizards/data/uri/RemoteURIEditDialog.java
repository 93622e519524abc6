/*
 * Resizable status dialog that splits a URI into scheme, authority, path, fragment and query
 * parameters, lets the user edit each part, and rebuilds the URI on every change. createDialogArea
 * seeds the fields from the URI passed in, using http and localhost when parts are missing, and
 * decodes its query into a parameter list shown in a ChangeParametersControl. Every text or
 * parameter edit calls updateFullURI, which reassembles fullURI, sets the dialog status and
 * refreshes the read-only preview. Callers read the result with getFullURI once the dialog closes.
 */
package com.obnonor.designer.wizards.data.uri;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.controls.ChangeParametersControl;
import com.obnonor.designer.controls.IParameterObject;
import com.obnonor.designer.controls.IParametersChangeListener;
import com.obnonor.designer.controls.ParameterObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * RemoteURIEditDialog is a dialog to edit the components of a URI.
 * 
 */
public class RemoteURIEditDialog extends StatusDialog {
	
	/**
	 * Starts as the caller's URI, which may be null; replaced on each successful rebuild and kept
	 * when a rebuild fails.
	 */
	private URI fullURI;
	private ChangeParametersControl parameterViewer;
	/**
	 * Filled by getURIParameters, given to the parameter viewer as its input, and read by
	 * updateFullURI to build the query.
	 */
	private List<IParameterObject> parameterObjects;
	
	private Text schemeText;
	private Text authorityText;
	private Text pathText;
	private Text fragmentText;
	private Text fullURIText;

	public RemoteURIEditDialog(Shell parentShell, URI fullURI) {
		super(parentShell);
		// Adds resizing to the default dialog shell style.
		setShellStyle (getShellStyle() | SWT.RESIZE);
		this.fullURI = fullURI;
	} // constructor

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("URI Component");
	} // configureShell

	protected Control createDialogArea(Composite parent) {
		Composite rootPanel = (Composite)super.createDialogArea(parent);
		((GridLayout)rootPanel.getLayout()).numColumns = 2;
		
		Label schemeLabel = new Label(rootPanel, SWT.LEFT);
		schemeLabel.setText("Protocol:");
		
		schemeText = new Text(rootPanel, SWT.LEFT | SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		schemeText.setLayoutData(gridData);
		// The default "http" stays when there is no URI or the URI has no scheme.
		schemeText.setText("http");
		if (fullURI != null) {
			String scheme = fullURI.getScheme ();
			if (scheme != null && scheme.length () > 0) {
				schemeText.setText (scheme);
			}
		}
		// Each listener is added after its field is seeded, so seeding triggers no rebuild; the
		// fields created later would still be null if updateFullURI ran this early.
		schemeText.addModifyListener(new ModifyListener () {
			public void modifyText (ModifyEvent event) {
				updateFullURI ();
			}
		});
		
		Label authorityLabel = new Label(rootPanel, SWT.LEFT);
		authorityLabel.setText("Host:");
		
		authorityText = new Text(rootPanel, SWT.LEFT | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		authorityText.setLayoutData(gridData);
		// The default "localhost" stays when the URI has no authority.
		authorityText.setText("localhost");
		if (fullURI != null) {
			String authority = fullURI.getAuthority ();
			if (authority != null && authority.length () > 0) {
				authorityText.setText (authority);
			}
		}
		authorityText.addModifyListener(new ModifyListener () {
			public void modifyText (ModifyEvent event) {
				updateFullURI ();
			}
		});
		
		Label pathLabel = new Label(rootPanel, SWT.LEFT);
		pathLabel.setText("Path:");
		
		pathText = new Text(rootPanel, SWT.LEFT | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		pathText.setLayoutData(gridData);
		// getPath is null for an opaque URI, which leaves the field blank.
		if (fullURI != null) {
			String path = fullURI.getPath ();
			if (path != null) {
				pathText.setText (path);
			}
		}
		pathText.addModifyListener(new ModifyListener () {
			public void modifyText (ModifyEvent event) {
				updateFullURI ();
			}
		});
		
		Label anchorLabel = new Label(rootPanel, SWT.LEFT);
		anchorLabel.setText("Anchor:");
		
		fragmentText = new Text(rootPanel, SWT.LEFT | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		fragmentText.setLayoutData(gridData);
		if (fullURI != null) {
			String fragment = fullURI.getFragment ();
			if (fragment != null) {
				fragmentText.setText (fragment);
			}
		}
		fragmentText.addModifyListener(new ModifyListener () {
			public void modifyText (ModifyEvent event) {
				updateFullURI ();
			}
		});
		
		Label parameterViewTitle = new Label (rootPanel, SWT.LEFT);
		parameterViewTitle.setText("Configure the query for the URI:");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		parameterViewTitle.setLayoutData(gridData);

		IParametersChangeListener listener = new ParametersChangeListener ();
		EnumSet<ChangeParametersControl.Visible> visibleEnums = EnumSet.of ( 
				ChangeParametersControl.Visible.SHOW_VALUE, 
				ChangeParametersControl.Visible.SHOW_BUTTONS);
		parameterViewer = new ChangeParametersControl(rootPanel, listener, visibleEnums);
		EnumSet<ChangeParametersControl.Editing> editingEnums = EnumSet.allOf(ChangeParametersControl.Editing.class);
		// Every editing mode except editing the parameter type is allowed.
		editingEnums.remove (ChangeParametersControl.Editing.EDIT_TYPE);
		parameterViewer.setEditingMode (editingEnums);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gridData.widthHint = 400;
		parameterViewer.setLayoutData(gridData);
		
		parameterViewer.setColumnTitles("Parameter", "Value");
		// Decodes the query of the starting URI into the list before any edit happens.
		parameterViewer.setInput(getURIParameters (fullURI));
		
		Label fullURILabel = new Label(rootPanel, SWT.LEFT);
		fullURILabel.setText("Full URI:");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		fullURILabel.setLayoutData(gridData);

		fullURIText = new Text(rootPanel, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		SWTUtil.autoHideVerticalScrollBar(fullURIText);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		PixelConverter pixelConverter = new PixelConverter(fullURIText);
		// The preview is sized to three lines of text and 80 characters.
		gridData.heightHint= pixelConverter.convertHeightInCharsToPixels(3);
		gridData.widthHint = pixelConverter.convertWidthInCharsToPixels(80);
		fullURIText.setLayoutData(gridData);
		// Until the first edit the preview shows the caller's URI unchanged, and getFullURI
		// returns that same object.
		if (fullURI != null) {
			fullURIText.setText (fullURI.toString ());
		}

		return rootPanel;
	} // createDialogArea

	private void updateFullURI () {
		String scheme = schemeText.getText ();
		String authority = authorityText.getText ();
		String path = pathText.getText ();
		// An absolute path is needed once an authority is given, otherwise the URI constructor
		// rejects it; "data/x" becomes "/data/x", and an empty path becomes "/".
		if (!path.startsWith ("/")) {
			path = "/" + path;
		}
		String fragment = fragmentText.getText ();
		// An empty fragment becomes null so no trailing "#" is produced.
		if (fragment != null && fragment.length () == 0) {
			fragment = null;
		}
		String query = getURIQuery (parameterObjects);
		// An empty query becomes null so no bare "?" is appended.
		if (query != null && query.length () == 0) {
			query = null;
		}
		try {
			// These constructors quote illegal characters themselves, so values such as spaces in
			// the path are encoded and need not be escaped. The query comes quoted from
			// getURIQuery and is put in as it is, since a constructor would quote its "%" again.
			fullURI = new URI(new URI(scheme, authority, path, null, null)
					+ (query == null ? "" : "?" + query) + new URI(null, null, null, null, fragment));
			// An OK status with an empty message clears any error shown earlier.
			updateStatus (new Status(IStatus.OK, "com.obnonor.designer", IStatus.OK, "", null));
		} catch (URISyntaxException e) {
			// On failure fullURI keeps its last valid value, so the preview below still shows that
			// URI while the status reports the error.
			String errorMessage = "Invalid URI: " + e.getReason() + ".";
			updateStatus (new Status(IStatus.ERROR, "com.obnonor.designer", IStatus.ERROR, errorMessage, null));
		}
		// fullURI is null only when the dialog opened without a URI and no rebuild has succeeded
		// yet.
		if (fullURI == null) {
			fullURIText.setText ("");
		} else {
			fullURIText.setText (fullURI.toString ());
		}
	} // updateFullURI

	/**
	 * Joins parameters in list order, e.g. a=1 and b=2 give "a=1&b=2"; an empty or null list gives
	 * "". Names and values are quoted, so a value "x&y" gives "x%26y" and a name "k=v" "k%3Dv".
	 */
	private String getURIQuery (List<IParameterObject> parameterObjects) {
		StringBuilder sb = new StringBuilder ();
		if (parameterObjects != null && parameterObjects.size() > 0) {
			Iterator<IParameterObject> queryIt = parameterObjects.iterator(); 
			while (queryIt.hasNext ()) {
				IParameterObject parameterObject = queryIt.next ();
				// An "=" in a name is also quoted because getURIParameters splits each pair on the
				// first "="; an unquoted one would move the rest of the name into the value.
				sb.append(quoteQueryPart(parameterObject.getName()).replace("=", "%3D"));
				sb.append('=');
				// An "=" in a value needs no quoting, since everything after the first "=" is kept
				// as the value.
				sb.append(quoteQueryPart(parameterObject.getValue ()));
				if (queryIt.hasNext ()) {
					sb.append('&');
				}
			}
		}
		return sb.toString ();
	} // getURIQuery

	/**
	 * Quotes a parameter name or value for the query: illegal characters, "%", and the "&" that
	 * would otherwise end it.
	 */
	public static String quoteQueryPart (String part) {
		try {
			// The single-argument query constructor quotes spaces, other illegal characters and
			// "%", but "&" is legal in a query; so "a b&c" becomes "a%20b&c" and then "a%20b%26c".
			return new URI(null, null, null, part, null).getRawQuery().replace("&", "%26");
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	} // quoteQueryPart

	private List<IParameterObject> getURIParameters (URI fullURI) {
		// The list is created once, and decoded parameters are appended to it.
		if (parameterObjects == null) {
			parameterObjects = new ArrayList<IParameterObject>();
		}
		if (fullURI != null && fullURI.getQuery() != null && fullURI.getQuery().length () > 0) { 
			// Splits the raw query on "&" and the first "=" before decoding, so a quoted "%26" or
			// "%3D" stays in its value; in "k=a=b" the value becomes "a=b", and "k" alone gets an
			// empty value.
			String[] parameters = fullURI.getRawQuery().split("&");
			for (int i = 0; i < parameters.length; i++) {
				String[] nameAndValue = parameters[i].split("=", 2);
				// Prefixing "?" makes the pair parse as a query, so getQuery decodes its escapes:
				// "x%26y" gives "x&y"; a "+" is not turned into a space.
				String name = URI.create("?" + nameAndValue[0]).getQuery();
				String value = "";
				if (nameAndValue.length > 1) {
					value = URI.create("?" + nameAndValue[1]).getQuery();
				}
				IParameterObject parameterObject = new ParameterObject(name, value);
				parameterObjects.add(parameterObject);
			}
		}
		return parameterObjects;
	} // getURIParameters

	/**
	 * Returns the last valid rebuilt URI, or the caller's URI if nothing was edited.
	 */
	public URI getFullURI () {
		return fullURI;
	} // getFullURI

	/**
	 * Rebuilds the URI whenever a parameter is added, changed or the list changes.
	 */
	private class ParametersChangeListener implements IParametersChangeListener {
		
		public void parameterAdded(IParameterObject parameterObject) {
			updateFullURI ();
		} // parameterAdded

		public void parameterChanged(IParameterObject parameterObject) {
			updateFullURI ();
		} // parameterChanged

		public void parameterListChanged() {
			updateFullURI ();
		} // parameterListChanged

	} // ParametersChangeListener

} // RemoteURIEditDialog
