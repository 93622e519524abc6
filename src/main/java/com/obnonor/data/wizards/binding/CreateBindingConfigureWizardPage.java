/*
 * Wizard page where the user configures a data binding for the selected designer element: the
 * bound attribute, whether the binding is written inline (shortcut or full syntax) or as a
 * separate element with its own id, the one-time or one-way type, and the select statement. Every
 * widget listener writes its value into the shared BindingModel and then calls updatePreview,
 * which copies the statement text into the model and renders the tag preview, and usually
 * validatePage, which sets the error message and page completion. Each time the page is shown,
 * setVisible picks up a data source created on an earlier wizard page, fills defaults once, and
 * calls the static updateStatementControl to load the XML root element or JSON item behind the
 * data source. That root feeds the XPath or JSON builder dialog opened from the statement's "..."
 * button.
 */
package com.obnonor.data.wizards.binding;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.utils.DataSourceHelper;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.designer.dialogs.AttributeChooserDialog;
import com.obnonor.designer.json.JSONBuilderDialog;
import com.obnonor.designer.json.JSONItem;
import com.obnonor.designer.json.JSONModel;
import com.obnonor.designer.xpath.w3c.XPathBuilderDialog;
import com.obnonor.designer.xpath.w3c.XPathHelper;
import com.obnonor.designer.xpath.w3c.XPathModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Properties;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreateBindingConfigureWizardPage extends WizardPage {
	public static final String PAGE_NAME = "CreateBindingConfigureWizardPage"; //$NON-NLS-1$

	private static final String DEFAULT_ATTRIBUTE = "text";

	private BindingModel model;

	private Text preview;

	private Text id;

	/**
	 * Becomes true after the first showing, so the default id and attribute are filled in only
	 * once and later user edits survive going back and forward.
	 */
	private boolean setDefault = false;

	/**
	 * The designer's file document; setDefaultId and validatePage search it so a new binding id
	 * does not clash with an existing element id.
	 */
	private Document designerDocument;

	private SourceViewer xpathSourceViewer;

	private Button time;

	private Button way;

	/**
	 * Path of a template file taken from the data source wizard; reset to null on every showing,
	 * so it only applies when the previous page is not the data source selection page.
	 */
	private String templateFilePath;

	/**
	 * Root element of the XML data for a document data source; handed to XPathBuilderDialog as the
	 * tree the user picks from.
	 */
	private Element fDocumentElement;

	private Button xpath;

	private Button inline;

	private Text attributeText;

	private Button shortcut;

	private ElementModel fCachedDataSource;

	private XPathHelper fXPathHelper;

	/**
	 * Root of the JSON data for a non-document data source; handed to JSONBuilderDialog as the
	 * tree the user picks from.
	 */
	private JSONItem fJSONItem;

	/**
	 * Constructor for CreateBindingConfigureWizardPage.
	 * 
	 * @param model
	 */
	public CreateBindingConfigureWizardPage(BindingModel model) {
		super(PAGE_NAME);
		setTitle("Select the type of data binding");
		setDescription("Select the type of binding you want to create and fill select statement.");
		this.model = model;
		// The helper is bound to the selected element's project and later validates XPath
		// statements; the model must already hold a selected element with a designer.
		this.fXPathHelper = new XPathHelper(model
				.getSelectedElement().getDesigner().getProject());
		this.designerDocument = model.getSelectedElement()
				.getDesigner().getFileDocument();
	}

	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// Sections are built in this order because listeners in earlier sections reach widgets
		// built later (the shortcut radio sets the type radios, and text listeners call
		// updatePreview, which needs the statement viewer and preview text). So none of those
		// listeners may fire before this method returns.
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(gd);
		createAttributeControl(container);
		createFormatControl(container);
		createTypeControl(container);
		createStatementControl(container);
		createTagControl(container);
		setControl(container);
	}

	protected void createAttributeControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(container, SWT.LEFT);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setText("Select the attribute to bind to");
		SWTUtil.setBold(label);
		label.setLayoutData(gd);

		this.attributeText = new Text(container, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.attributeText.setLayoutData(gd);
		// Every edit is pushed straight into the model, so the preview and validation always
		// reflect the attribute as typed, including when setVisible fills in the default.
		this.attributeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Text text = (Text) e.widget;
				String attribute = text.getText();
				CreateBindingConfigureWizardPage.this.model
						.setBindingAttribute(attribute);
				CreateBindingConfigureWizardPage.this.updatePreview();
				CreateBindingConfigureWizardPage.this.validatePage();
			}
		});
		Button xpath = new Button(container, SWT.PUSH);
		xpath.setText("...");
		xpath.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The chooser dialog reads and writes this Properties object: "name" goes in as
				// the current attribute and comes back as the chosen one.
				Properties prop = new Properties();
				prop.put("name",
						CreateBindingConfigureWizardPage.this.attributeText
								.getText());
				prop.put("model",
						CreateBindingConfigureWizardPage.this.model
								.getSelectedElement());
				prop.put("text", new Boolean(true));
				AttributeChooserDialog dialog = new AttributeChooserDialog(
						CreateBindingConfigureWizardPage.this.getShell(), prop);
				if (dialog.open() == Window.OK) {
					String value = prop.getProperty("name");
					// Setting the text fires the modify listener above, so the model, preview and
					// validation update without further calls here.
					CreateBindingConfigureWizardPage.this.attributeText
							.setText(value == null ? "" : value);
				}
			}
		});
	}

	protected void createFormatControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);
		Label label = new Label(container, SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setText("Select the binding syntax to use");
		SWTUtil.setBold(label);
		label.setLayoutData(gd);

		this.shortcut = new Button(container, SWT.RADIO);
		this.shortcut.setText("Inline (shortcut bind syntax)");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		this.shortcut.setLayoutData(gd);
		this.shortcut.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Shortcut syntax supports only a one-time binding, so this branch forces the One Time
			// radio on, clears One Way and sets the model type to ONE_TIME. The id field is
			// disabled because no separate binding element is created.
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.widget;
				if (button.getSelection()) {
					CreateBindingConfigureWizardPage.this.id.setEnabled(false);

					CreateBindingConfigureWizardPage.this.time.setSelection(true);
					CreateBindingConfigureWizardPage.this.way.setSelection(false);

					CreateBindingConfigureWizardPage.this.model.setInline(true);
					CreateBindingConfigureWizardPage.this.model
							.setShortcut(true);
					CreateBindingConfigureWizardPage.this.model
							.setType("ONE_TIME");

					CreateBindingConfigureWizardPage.this.updatePreview();
					CreateBindingConfigureWizardPage.this.validatePage();
				}
			}
		});
		this.inline = new Button(container, SWT.RADIO);
		this.inline.setText("Inline (full bind syntax and formatter support)");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		this.inline.setLayoutData(gd);
		this.inline.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.widget;
				if (button.getSelection()) {
					// Full inline syntax keeps the currently chosen binding type and, like the
					// shortcut, needs no binding id.
					CreateBindingConfigureWizardPage.this.id.setEnabled(false);

					CreateBindingConfigureWizardPage.this.model.setInline(true);
					CreateBindingConfigureWizardPage.this.model
							.setShortcut(false);

					CreateBindingConfigureWizardPage.this.updatePreview();
					CreateBindingConfigureWizardPage.this.validatePage();
				}
			}
		});

		Button button = new Button(container, SWT.RADIO);
		button.setText("Create separate binding element");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		button.setLayoutData(gd);
		button.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.widget;
				if (btn.getSelection()) {
					// Only this mode creates a separate element, so it alone enables the id field,
					// which validatePage then checks for being non-blank, well-formed and unused.
					CreateBindingConfigureWizardPage.this.id.setEnabled(true);

					CreateBindingConfigureWizardPage.this.model
							.setShortcut(false);
					CreateBindingConfigureWizardPage.this.model.setInline(false);

					CreateBindingConfigureWizardPage.this.updatePreview();
					CreateBindingConfigureWizardPage.this.validatePage();
				}
			}
		});

		Label label1 = new Label(container, SWT.LEFT);
		GridData gd2 = new GridData();
		gd2.horizontalIndent = 15;
		label1.setLayoutData(gd2);
		label1.setText("Binding id");

		this.id = new Text(container, SWT.BORDER);
		GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
		this.id.setLayoutData(data3);
		this.id.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The id is stored trimmed, while validatePage's whitespace check runs on the
				// untrimmed field text.
				CreateBindingConfigureWizardPage.this.model
						.setId(CreateBindingConfigureWizardPage.this.id
								.getText().trim());
				CreateBindingConfigureWizardPage.this.updatePreview();
				CreateBindingConfigureWizardPage.this.validatePage();
			}
		});
		// Initial state matches the Inline shortcut radio chosen below; setSelection does not send
		// a selection event, so the shortcut listener does not run here.
		this.id.setEnabled(false);
		this.shortcut.setSelection(true);
	}

	protected void createTypeControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);
		Label label = new Label(container, SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		label.setText("Select the binding type");
		SWTUtil.setBold(label);
		label.setLayoutData(gd);

		this.time = new Button(container, SWT.RADIO);
		this.time
				.setText("One Time - data will be bound only once and the binding discarded (Default)");
		this.time.setLayoutData(gd);
		this.time.setData("ONE_TIME");
		this.time.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.widget;
				if (button.getSelection()) {
					// The type string comes from the button's data, ONE_TIME here, set just above.
					CreateBindingConfigureWizardPage.this.model.setType(button
							.getData().toString());
					CreateBindingConfigureWizardPage.this.updatePreview();
				}
			}
		});
		this.way = new Button(container, SWT.RADIO);
		this.way
				.setText("One Way - data will be automatically updated whenever the data source changes");
		this.way.setData("ONE_WAY");
		this.way.setLayoutData(gd);
		this.way.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.widget;
				if (button.getSelection()) {
					// One-way binding is not allowed with shortcut syntax, so the format choice is
					// moved to full inline. setSelection does not notify listeners, so the inline
					// listener is fired by hand to update the model and the id field.
					if (CreateBindingConfigureWizardPage.this.shortcut
							.getSelection()) {
						CreateBindingConfigureWizardPage.this.shortcut
								.setSelection(false);
						CreateBindingConfigureWizardPage.this.inline
								.setSelection(true);
						Event ev = new Event();
						CreateBindingConfigureWizardPage.this.inline
								.notifyListeners(SWT.Selection, ev);
					}

					// Runs after the format switch, so the model ends up with ONE_WAY and inline
					// full syntax.
					CreateBindingConfigureWizardPage.this.model.setType(button
							.getData().toString());
					CreateBindingConfigureWizardPage.this.updatePreview();
				}
			}
		});
		this.time.setSelection(true);
	}

	protected void createStatementControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);

		Label label = new Label(container, SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setText("Create the select statement");
		SWTUtil.setBold(label);
		label.setLayoutData(gd);

		Label label1 = new Label(container, SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label1
				.setText("The select statement is the query into the data that will be used to populate the bind target");
		label1.setLayoutData(gd);

		this.xpathSourceViewer = new SourceViewer(container, null, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		this.xpathSourceViewer.getTextWidget().setLayoutData(data);
		// The viewer starts with whatever select statement the model already holds.
		this.xpathSourceViewer.setDocument(new org.eclipse.jface.text.Document(this.model
				.getSelect()));
		this.xpathSourceViewer.getTextWidget().setLineSpacing(2);
		this.xpathSourceViewer.getTextWidget().setIndent(1);
		this.xpathSourceViewer.getDocument().addDocumentListener(
				new IDocumentListener() {
					public void documentAboutToBeChanged(DocumentEvent event) {
					}

					public void documentChanged(DocumentEvent event) {
						// tabs are stripped and focus moves on to the button
						if (event.fText.indexOf("\t") > -1) {
							// Setting the document fires this listener again with text that has no
							// tab, and that nested call does the preview update and validation, so
							// this call returns at once.
							CreateBindingConfigureWizardPage.this.xpathSourceViewer
									.getDocument().set(
											CreateBindingConfigureWizardPage.this.xpathSourceViewer
													.getDocument().get()
													.replaceAll("\t", ""));
							CreateBindingConfigureWizardPage.this.xpath
									.setFocus();
							return;
						}
						CreateBindingConfigureWizardPage.this.updatePreview();
						CreateBindingConfigureWizardPage.this.validatePage();
					}
				});
		this.xpath = new Button(container, SWT.PUSH);
		this.xpath.setText("...");
		// Stays disabled until updateStatementControl finds a root element or JSON item for the
		// current data source.
		this.xpath.setEnabled(false);
		this.xpath.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String value = CreateBindingConfigureWizardPage.this.xpathSourceViewer
						.getDocument().get();
				// With no data source the button does nothing; a documentDataSource opens the
				// XPath builder and any other kind opens the JSON builder, each seeded with the
				// current statement.
				ElementModel model = CreateBindingConfigureWizardPage.this.model
						.getDataSource();
				if (model != null) {
					if (model.getLocalName().equals("documentDataSource")) {
						XPathModel xpath = new XPathModel(
								CreateBindingConfigureWizardPage.this.fDocumentElement,
								value);
						XPathBuilderDialog dialog = new XPathBuilderDialog(
								CreateBindingConfigureWizardPage.this.xpath
										.getShell(), xpath);
						if (dialog.open() == Window.OK) {
							// Writing the expression into the document fires the document
							// listener, which refreshes the preview and revalidates.
							CreateBindingConfigureWizardPage.this.xpathSourceViewer
									.getDocument().set(xpath.getExpression());
						}
					} else {
						JSONModel json = new JSONModel(
								CreateBindingConfigureWizardPage.this.fJSONItem,
								value);
						JSONBuilderDialog dialog = new JSONBuilderDialog(
								CreateBindingConfigureWizardPage.this.xpath
										.getShell(), json);
						if (dialog.open() == Window.OK) {
							CreateBindingConfigureWizardPage.this.xpathSourceViewer
									.getDocument().set(json.getExpression());
						}
					}
				}
			}
		});
	}

	protected void createTagControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);
		Label label = new Label(container, SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		label.setText("Bind Tag");
		SWTUtil.setBold(label);
		label.setLayoutData(gd);

		this.preview = new Text(container, 587);
		GridData data = new GridData(GridData.FILL_BOTH);

		data.heightHint = 80;
		this.preview.setLayoutData(data);
		SWTUtil.autoHideVerticalScrollBar(this.preview);
	}

	protected void updatePreview() {
		// The statement is copied into the model first so that the previews below are built from
		// the current text.
		this.model.setSelect(this.xpathSourceViewer.getDocument().get());

		boolean inline = this.model.isInline();
		// For an inline binding the preview is a newline followed by the binding text. For a
		// separate element it is a newline, the binding tag, a blank line, then the binding text.
		this.preview.setText("\n" + (inline ? "" : new StringBuilder(
				String.valueOf(this.model.getBindingTagPreview())).append("\n\n")
				.toString()) + this.model.getBindingPreview());
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: attribute, then (only when the id
	 * field is enabled) the id, then the statement. Only when all pass is the error cleared and
	 * the page marked complete.
	 */
	protected void validatePage() {
		if ((this.model.getBindingAttribute() == null)
				|| (this.model.getBindingAttribute().trim().length() == 0)) {
			setErrorMessage("Please type a valid attribute or click [...] button to select an  attribute.");
			setPageComplete(false);
			return;
		}

		if (this.id.getEnabled()) {
			if ((this.id.getText() == null)
					|| (this.id.getText().trim().length() == 0)) {
				setErrorMessage("Please specify a valid id.");
				setPageComplete(false);
				return;
			}

			// The whitespace check runs on the raw text, so leading or trailing spaces can fail
			// here even though the model stores the trimmed id.
			if (!IDGenerator.isValidStringValue(this.id.getText())) {
				setErrorMessage("ID '" + this.id.getText() + "' is not a valid string, contains invalid white space.");
				setPageComplete(false);
				return;
			}
			if (!IDGenerator.isValidID(this.id.getText().trim(),
					this.designerDocument)) {
				setErrorMessage("ID '" + this.id.getText().trim() + "' is already defined, please specify different ID.");
				setPageComplete(false);
				return;
			}

		}

		String validateMessage = null;
		String statementtext = this.xpathSourceViewer.getDocument().get();
		ElementModel dataSource = this.model.getDataSource();
		// The statement is checked by data source kind: XPath for a documentDataSource,
		// validateOGNLExpression for an objectDataSource, and no check for any other kind or when
		// no data source is set.
		if (dataSource != null) {
			if (dataSource.getLocalName().equals("documentDataSource")) {
				validateMessage = this.fXPathHelper
						.validateMultiXPathExpression(statementtext);
			} else if (dataSource.getLocalName().equals("objectDataSource")) {
				validateMessage = validateOGNLExpression(statementtext);
			}
		}
		if (validateMessage != null) {
			setErrorMessage(validateMessage);
			setPageComplete(false);
			return;
		}

		setErrorMessage(null);
		setPageComplete(true);
	}

	private String validateOGNLExpression(String statementtext) {
		return null;
	}

	protected void setDefaultId() {
		// Builds a unique id from the data source id. Example: for data source id "ds" it tries
		// "ds_bind", then "ds_bind1", "ds_bind2" and so on until no element in the designer
		// document has that id.
		String id = this.model.getDataSourceId() + "_bind";

		int index = 1;
		String temp = id;
		while (NodeUtil.getElementById(this.designerDocument, temp) != null) {
			temp = id + index;
			++index;
		}
		// Setting the text fires the id modify listener, which updates the preview and validates;
		// the model is also set directly.
		this.id.setText(temp);
		this.model.setId(temp);
	}

	public String getStatementText() {
		return this.xpathSourceViewer.getDocument().get();
	}

	public Text getId() {
		return this.id;
	}

	public String getPreview() {
		return this.preview.getText();
	}

	public void setVisible(boolean visible) {
		if (visible) {
			IWizardPage previousPage = getPreviousPage();
			this.templateFilePath = null;
			// If the previous page is not the data source selection page, it is taken to belong to
			// a CreateDataSourceWizard, and the data source just created there, its id and its
			// template path are copied into the model and this page.
			if ((previousPage != null)
					&& (!(previousPage instanceof CreateBindingSelectDataSourceWizardPage))) {
				ElementModel dataSource = ((CreateDataSourceWizard) previousPage
						.getWizard()).getCreatedDataSource();
				this.model.setDataSource(dataSource);
				this.model.setDataSourceId(dataSource.getAttribute("id"));
				this.templateFilePath = ((CreateDataSourceWizard) previousPage
						.getWizard()).getTemplateFilePath();
			}
			if (!this.setDefault) {
				setDefaultId();

				// The default attribute is "text" when the element's schema declares a "text"
				// attribute, or when containsDefaultAttribute has flagged a textArea without one
				// as having text content; otherwise the field is left empty.
				if (containsDefaultAttribute(this.model.getSelectedElement()
						.getLocalName()))
					this.attributeText.setText("text");
				else if (this.model.isHasTextContent())
					this.attributeText.setText("text");

				this.setDefault = true;
			}

			// Passes in the current roots and gets back a new root only when one is loaded. A null
			// result (no data source, or the same one as cached) leaves the current root element
			// or JSON item in place.
			Object t = updateStatementControl(this.model,
					this.fCachedDataSource, this.fDocumentElement,
					this.templateFilePath, this.xpath, this.fJSONItem);
			if (t instanceof Element)
				this.fDocumentElement = ((Element) t);
			else if (t instanceof JSONItem) {
				this.fJSONItem = ((JSONItem) t);
			}
			// Refreshes the preview and validation on every showing, because the data source, and
			// so the statement check, may have changed on an earlier page.
			updatePreview();
			validatePage();
		}

		super.setVisible(visible);
	}

	/**
	 * Loads the data tree behind the model's data source so the statement builder has something to
	 * show. It returns an XML Element for a documentDataSource and a JSONItem for any other kind,
	 * or null when there is no data source or it is the cached one. When a button is given, it is
	 * enabled only if a tree was found.
	 */
	public static Object updateStatementControl(BindingModel model,
			ElementModel fCachedDataSource, Element fDocumentElement,
			String templateFilePath, Button xpath, JSONItem fJSONItem) {
		if (model.getDataSource() == null) {
			return null;
		}
		if (model.getDataSource() == fCachedDataSource) {
			return null;
		}
		ElementModel dataSource = model.getDataSource();

		Object newRootElement = null;
		if (dataSource.getLocalName().equals("documentDataSource")) {
			newRootElement = null;
			Element documentRootElement = null;
			// A non-blank template file path takes priority over the data source's own contents as
			// the source of the XML.
			if ((templateFilePath != null)
					&& (templateFilePath.trim().length() > 0)) {
				documentRootElement = DataSourceHelper
						.getDocumentDataSourceElement(templateFilePath);
			} else {
				documentRootElement = DataSourceHelper
						.getDocumentDataSourceElement(dataSource);
			}

			// The loaded root is passed through recreateElement, and that result is what the page
			// keeps and what decides the button state.
			newRootElement = XPathHelper.recreateElement(documentRootElement);

			if (xpath != null) {
				xpath.setEnabled(newRootElement != null);
			}
			return newRootElement;
		} else {
			JSONItem newjsonItem = null;
			if ((templateFilePath != null)
					&& (templateFilePath.trim().length() > 0)) {
				newjsonItem = DataSourceHelper
						.getJSONItemFromSystemFile(templateFilePath);
			} else {
				// Without a template path the data source's object is used only if it is a
				// JSONItem; anything else gives null and leaves the button disabled.
				Object o = DataSourceHelper
						.getObjectDataSourceElement(dataSource);
				if (o instanceof JSONItem)
					newjsonItem = (JSONItem) o;
				else {
					newjsonItem = null;
				}
			}

			if (xpath != null)
				xpath.setEnabled(newjsonItem != null);
			return newjsonItem;
		}
	}

	/**
	 * Loads the data tree for an element without any page state: a binding model is built from the
	 * element, and there is no cached source, template path or button to update.
	 */
	public static Object updateStatementControl(ElementModel model) {
		BindingModel bindModel = DataUtil.createBindingModel(model);

		return updateStatementControl(bindModel, null, null, null, null, null);
	}

	private boolean containsDefaultAttribute(String localName) {
		SchemaParser parser = getSchemaParser(this.model.getSelectedElement());
		// Besides its result, this records on the model whether the element has text content. That
		// flag is true only for a textArea whose schema lacks a "text" attribute, and it is reset
		// to false in every other case.
		boolean result = parser.containsAttribute(localName, "text");

		if ((!result) && (localName.equals("textArea")))
			this.model.setHasTextContent(true);
		else {
			this.model.setHasTextContent(false);
		}
		return result;
	}

	private SchemaParser getSchemaParser(ElementModel selectedElement) {
		String namespace = selectedElement.getNamespaceUri();

		// Elements with a non-blank namespace use that namespace's parser from the project schema
		// repository; elements without one use the designer's UI schema parser.
		if ((namespace != null) && (namespace.trim().length() > 0)) {
			return SchemaManager.getSchemaRepository(
					selectedElement.getDesigner().getProject())
					.getSchemaParser(namespace);
		}
		return selectedElement.getDesigner().getUiSchemaParser();
	}
}
