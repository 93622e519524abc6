/*
 * Lets the user write the iterator's select statement, or build it in an XPath or JSON dialog, and
 * shows the fields the statement reaches. Showing the page loads the data source's data once per
 * data source, either an XML root element or a JSON item. Each edit of the statement stores it as
 * the iterator's select attribute, evaluates it against that data, and saves the first result's
 * fields as the model's source data. The page is complete once the statement is non-empty and, for
 * a documentDataSource, passes the helper's XPath check.
 */
package com.obnonor.data.wizards.iterator;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.data.wizards.binding.BindingModel;
import com.obnonor.data.wizards.binding.CreateBindingConfigureWizardPage;
import com.obnonor.designer.json.JSONBuilderDialog;
import com.obnonor.designer.json.JSONHelper;
import com.obnonor.designer.json.JSONItem;
import com.obnonor.designer.json.JSONModel;
import com.obnonor.designer.xpath.w3c.XPathBuilderDialog;
import com.obnonor.designer.xpath.w3c.XPathHelper;
import com.obnonor.designer.xpath.w3c.XPathModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.json.JSONArray;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wizard page for the select statement of the iterator: the query into the data source's data
 * whose result is repeated. The fields of the first item it selects (child elements and
 * attributes of XML data, members of JSON data) become the source data that the next pages bind.
 */
public class SelectDataToBindIteratorWizardPage extends WizardPage
{
	private final static String PAGE_NAME = "SelectDataToBindIteratorWizardPage";

	private IteratorModel iteratorModel;
	/**
	 * Built from the selected element's project, and used both to evaluate the statement and to
	 * validate it.
	 */
	private XPathHelper xpathHelper;
	private Text selectText;
	private Button builderButton;
	private org.eclipse.swt.widgets.List fieldList;

	// the data of the data source, loaded when the page is shown
	private ElementModel cachedDataSource;
	private Element documentElement;
	private JSONItem jsonItem;
	/**
	 * The stored select attribute is copied into the text only on the first showing, so later
	 * showings keep the user's text.
	 */
	private boolean isFirstVisible = true;

	public SelectDataToBindIteratorWizardPage(IteratorModel iteratorModel)
	{
		super(PAGE_NAME);
		setTitle("Select the data to iterate over");
		setDescription("Write or build the select statement of the data the iterator repeats over.");
		this.iteratorModel = iteratorModel;
		this.xpathHelper = new XPathHelper(iteratorModel.getSelectedElement().getDesigner().getProject());
	}

	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label label = new Label(container, SWT.LEFT);
		label.setText("Select statement");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		SWTUtil.setBold(label);

		selectText = new Text(container, SWT.BORDER);
		selectText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		selectText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e)
			{
				// Stored trimmed, so the model holds no leading or trailing blanks. The fields and
				// the error message follow on every keystroke.
				iteratorModel.setIteratorAttribute("select", selectText.getText().trim());
				updateFields();
				validatePage();
			}
		});

		builderButton = new Button(container, SWT.PUSH);
		builderButton.setText("...");
		// Disabled here, and loadData later hands the button to updateStatementControl along with
		// the data source.
		builderButton.setEnabled(false);
		builderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				openBuilder();
			}
		});

		label = new Label(container, SWT.LEFT);
		label.setText("Fields of the selected data");
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		layoutData.verticalIndent = 10;
		label.setLayoutData(layoutData);
		SWTUtil.setBold(label);

		fieldList = new org.eclipse.swt.widgets.List(container, SWT.BORDER | SWT.V_SCROLL);
		fieldList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		setControl(container);
	}

	public void setVisible(boolean visible)
	{
		if (visible)
		{
			// Data is loaded before the fields are computed, because updateFields evaluates the
			// statement against it.
			loadData();
			if (isFirstVisible)
			{
				// setText fires the modify listener, which stores, evaluates and validates at
				// once.
				selectText.setText(iteratorModel.getIteratorAttribute("select"));
				isFirstVisible = false;
			}
			// Runs again on every showing, because the data source may have changed while the text
			// did not.
			updateFields();
			validatePage();
		}
		super.setVisible(visible);
	}

	/**
	 * Reads the data of the data source again when the data source changed: an XML document root
	 * or a JSON item; a new data source is read from the template of its new file.
	 */
	private void loadData()
	{
		ElementModel dataSource = iteratorModel.getDataSource();
		// Nothing is read without a data source, or when it is the one already loaded.
		if (dataSource == null || dataSource == cachedDataSource)
			return;
		BindingModel bindingModel = new BindingModel(iteratorModel.getSelectedElement());
		bindingModel.setDataSource(dataSource);
		// A data source made in this wizard passes its template file path, while an existing one
		// passes null.
		String templateFilePath = iteratorModel.isNewDataSource() ? iteratorModel.getTemplateFilePath() : null;
		Object data = CreateBindingConfigureWizardPage.updateStatementControl(bindingModel, null, null,
				templateFilePath, builderButton, null);
		// Any other result, null included, leaves both empty. Then updateFields finds no fields
		// and openBuilder does nothing.
		documentElement = data instanceof Element ? (Element) data : null;
		jsonItem = data instanceof JSONItem ? (JSONItem) data : null;
		cachedDataSource = dataSource;
	}

	private void openBuilder()
	{
		String value = selectText.getText();
		// XML data opens the XPath builder and JSON data the JSON builder. Only OK writes the
		// built expression back, which runs the modify listener.
		if (documentElement != null)
		{
			XPathModel xpath = new XPathModel(documentElement, value);
			if (new XPathBuilderDialog(getShell(), xpath).open() == Window.OK)
				selectText.setText(xpath.getExpression());
		}
		else if (jsonItem != null)
		{
			JSONModel json = new JSONModel(jsonItem, value);
			if (new JSONBuilderDialog(getShell(), json).open() == Window.OK)
				selectText.setText(json.getExpression());
		}
	}

	/**
	 * The fields of the first item the select statement reaches become the source data.
	 */
	private void updateFields()
	{
		String select = iteratorModel.getIteratorAttribute("select");
		List<String> fields = new ArrayList<String>();
		// An empty statement or missing data gives an empty field list.
		if (select.length() > 0 && documentElement != null)
		{
			Object nodes = xpathHelper.evaludateXPathExpression(select, documentElement, XPathConstants.NODESET);
			// Only the first matching node is read. Attributes come first with an @ prefix, then
			// child elements by local name, and other child nodes are skipped. For <row
			// id="1"><name/><name/><price/></row> the fields are @id, name and price.
			if (nodes instanceof NodeList && ((NodeList) nodes).getLength() > 0)
			{
				Node item = ((NodeList) nodes).item(0);
				NamedNodeMap attributes = item.getAttributes();
				for (int i = 0; attributes != null && i < attributes.getLength(); i++)
					addField(fields, "@" + attributes.item(i).getNodeName());
				NodeList children = item.getChildNodes();
				for (int i = 0; i < children.getLength(); i++)
				{
					if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
						addField(fields, XPathHelper.getLocalName(children.item(i)));
				}
			}
		}
		else if (select.length() > 0 && jsonItem != null)
		{
			JSONItem item = JSONHelper.evaluate(select, jsonItem);
			// the items of an array are alike, the first one gives the fields
			if (item != null && item.getValue() instanceof JSONArray && item.hasChildren())
				item = item.getChildren().get(0);
			// A leaf item, or no match, gives no fields.
			if (item != null && item.hasChildren())
			{
				for (JSONItem child : item.getChildren())
					addField(fields, child.getName());
			}
		}
		// The fields stay in the model for the table column page, and the list shows the same
		// array.
		iteratorModel.setSourceDatas(fields.toArray(new String[fields.size()]));
		fieldList.setItems(iteratorModel.getSourceDatas());
	}

	private static void addField(List<String> fields, String field)
	{
		// Keeps first-seen order and drops repeats, so repeated child elements give one field.
		if (!fields.contains(field))
			fields.add(field);
	}

	protected void validatePage()
	{
		String select = selectText.getText().trim();
		String message = null;
		// Emptiness is checked on the trimmed text, the same value the modify listener stores.
		if (select.length() == 0)
			message = "Please fill in the select statement of the data to iterate over.";
		else if (iteratorModel.getDataSource() != null
				&& iteratorModel.getDataSource().getLocalName().equals("documentDataSource"))
			message = xpathHelper.validateMultiXPathExpression(select);
		setErrorMessage(message);
		setPageComplete(message == null);
	}
}
