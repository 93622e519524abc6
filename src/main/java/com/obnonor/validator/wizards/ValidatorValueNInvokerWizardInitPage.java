/*
 * Builds the first page of a wizard that links a validator to a component. One group picks the
 * component attribute the validator checks, and another picks an event attribute whose handler
 * calls the validator. Each group also has a radio button to take that choice from another
 * component instead. Both combos are filled from the component's schema attributes, or from its
 * own attribute names when no schema list is found. Every radio or combo change runs validatePage,
 * getNextPage rebuilds preview summary pages from cloned elements before routing, and
 * updateValueNInvoker writes the choices into the real validator and component.
 */
package com.obnonor.validator.wizards;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.xsd.XSDAttributeUse;
import org.w3c.dom.Element;

public class ValidatorValueNInvokerWizardInitPage extends WizardPage
{
    /**
     * Name under which the wizard registers and finds this page.
     */
    public static final String PAGE_NAME = "ValidatorValueNInvokerWizardInitPage";

    /**
     * Tree node of the validator being set up; its element supplies the id used in the invoker
     * expression and the element cloned for the value preview.
     */
    protected AbstractNxTreeViewObject validatorTreeObject;
    /**
     * Component whose attributes fill both combos; may be null, in which case the combos stay
     * empty and no schema parser is looked up.
     */
    protected ElementModel             component;
    /**
     * Parser for the component's namespace, fetched once in the constructor; when it is null,
     * populateComboWithAttributes falls back to the component's own attribute names.
     */
    protected SchemaParser             schemaParser;

    /**
     * Editable combo, so besides picking an entry the user may type any attribute name; every text
     * change triggers validatePage.
     */
    protected Combo                    invokerEventAttributeCombo;
    protected Combo                    valueAttributeCombo;

    /**
     * Radio buttons read by validatePage and getNextPage to tell whether the user chose to pick
     * the invoker or the value on another component.
     */
    protected Button                   chooseOtherInvoker;
    protected Button                   chooseOtherComponent;

    protected ValidatorValueNInvokerWizardInitPage(
            AbstractNxTreeViewObject validatorTreeObject,
            ElementModel component)
    {
        super(PAGE_NAME);
        this.validatorTreeObject = validatorTreeObject;
        this.component = component;
        setTitle("Set Validator Value and Invoker");
        setMessage("Set validator value with a attribute to validate or choose an event attribute that invokes validator.");
        if (component != null) {
            // The parser depends on the component's project and namespace, so it can only be
            // resolved when a component is given.
            schemaParser = SchemaManager.getSchemaRepository(
                    component.getDesigner().getProject()).getSchemaParser(
                    component.getNamespaceUri());
        }
    }

    public void createControl(Composite parent)
    {
        // main panel
        Composite mainPanel = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        mainPanel.setLayout(gridLayout);
        mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

        // general information panel
        createGeneralInfoPanel(mainPanel);

        // panel to choose the attribute to validate
        createValueSettingPanel(mainPanel);

        // panel to choose the event attribute that invokes the validator
        createInvokerSettingPanel(mainPanel);

        // The page ends incomplete, so Next stays disabled until a radio or combo listener calls
        // validatePage.
        setPageComplete(true);
        setControl(mainPanel);
        setPageComplete(false);
    }

    protected void createGeneralInfoPanel(Composite parent)
    {
        // general information group
        Group group = new Group(parent, SWT.NO_RADIO_GROUP);
        group.setText("Selected Validator and Component");
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        group.setLayout(gridLayout);
        Label label = new Label(group, SWT.NONE);
        label.setText("File Name:");
        Label value = new Label(group, SWT.NONE);
        value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The file name comes from whichever visual editor DesignerIDEHelper reports as active,
        // not from the component.
        value.setText(DesignerIDEHelper.getActiveObnonorVisualEditor()
                .getFile().getName());

        label = new Label(group, SWT.NONE);
        label.setText("Validator Type:");
        value = new Label(group, SWT.NONE);
        // The validator and component labels stay blank when the matching object is null.
        if (validatorTreeObject != null) {
            value.setText(validatorTreeObject.getElement().getLocalName());
        }
        value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label = new Label(group, SWT.NONE);
        label.setText("Component Type:");
        value = new Label(group, SWT.NONE);
        if (component != null) {
            value.setText(component.getLocalName());
        }
        value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    protected void createValueSettingPanel(Composite parent)
    {
        // value attribute group
        Group group = new Group(parent, SWT.NONE);
        group.setText("Selected Attribute to Validate");
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        group.setLayout(gridLayout);

        // Default choice; it shares the group with chooseOtherComponent, and SWT radios in the
        // same parent exclude each other, so picking one clears the other.
        Button chooseAttribute = new Button(group, SWT.RADIO);
        chooseAttribute.setText("Select a attribute");
        chooseAttribute.setSelection(true);
        GridData d = new GridData(GridData.FILL_HORIZONTAL);
        d.horizontalSpan = 2;
        chooseAttribute.setLayoutData(d);

        chooseAttribute.addSelectionListener(new SelectionListener()
        {

            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                // Re-enabling the combo lets validatePage and updateValueNInvoker take its text
                // into account again.
                valueAttributeCombo.setEnabled(true);
                validatePage();
            }
        });

        Label valueAttributeLabel = new Label(group, SWT.NONE);
        valueAttributeLabel.setText("Attribute:");
        GridData gd = new GridData();
        gd.horizontalIndent = 20;
        valueAttributeLabel.setLayoutData(gd);

        valueAttributeCombo = new Combo(group, SWT.BORDER);
        d = new GridData(GridData.FILL_HORIZONTAL);
        valueAttributeCombo.setLayoutData(d);
        if (component != null) {
            populateComboWithAttributes(false, valueAttributeCombo, component);
        }
        valueAttributeCombo.addModifyListener(new ModifyListener()
        {

            public void modifyText(ModifyEvent e)
            {
                validatePage();
            }
        });

        chooseOtherComponent = new Button(group, SWT.RADIO);
        chooseOtherComponent.setText("Select from other component");
        GridData d2 = new GridData(GridData.FILL_HORIZONTAL);
        d2.horizontalSpan = 2;
        chooseOtherComponent.setLayoutData(d2);
        chooseOtherComponent.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                // A disabled combo is ignored by validatePage and updateValueNInvoker, so any text
                // left in it is not written to the validator.
                valueAttributeCombo.setEnabled(false);
                validatePage();
            }
        });
    }

    protected void createInvokerSettingPanel(Composite parent)
    {
        // invoker event attribute group
        Group group = new Group(parent, SWT.NONE);
        group.setText("Selected Event Attribute to Invoke Validator");
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        group.setLayout(gridLayout);

        Button chooseEventAttribute = new Button(group, SWT.RADIO);
        chooseEventAttribute.setText("Select a event attribute");
        chooseEventAttribute.setSelection(true);
        GridData d = new GridData(GridData.FILL_HORIZONTAL);
        d.horizontalSpan = 2;
        chooseEventAttribute.setLayoutData(d);

        chooseEventAttribute.addSelectionListener(new SelectionListener()
        {

            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                invokerEventAttributeCombo.setEnabled(true);
                validatePage();
            }
        });

        Label valueAttributeLabel = new Label(group, SWT.NONE);
        valueAttributeLabel.setText("Event Attribute:");
        GridData gd = new GridData();
        gd.horizontalIndent = 20;
        valueAttributeLabel.setLayoutData(gd);

        invokerEventAttributeCombo = new Combo(group, SWT.BORDER);
        d = new GridData(GridData.FILL_HORIZONTAL);
        invokerEventAttributeCombo.setLayoutData(d);
        if (component != null) {
            // The true flag limits this combo to names that start with "on".
            populateComboWithAttributes(true, invokerEventAttributeCombo,
                    component);
        }
        
        invokerEventAttributeCombo.addModifyListener(new ModifyListener()
        {

            public void modifyText(ModifyEvent e)
            {
                validatePage();
            }
        });

        chooseOtherInvoker = new Button(group, SWT.RADIO);
        chooseOtherInvoker.setText("Select from other component");
        GridData d2 = new GridData(GridData.FILL_HORIZONTAL);
        d2.horizontalSpan = 2;
        chooseOtherInvoker.setLayoutData(d2);
        chooseOtherInvoker.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                // With the combo disabled, updateValueNInvoker skips the invoker write, and
                // getNextPage routes to SelectValidatorInvokerPage unless the value combo has
                // text.
                invokerEventAttributeCombo.setEnabled(false);
                validatePage();
            }
        });
    }

    private void populateComboWithAttributes(boolean invokerOnly, Combo combo,
            ElementModel component)
    {
        // Schema attributes are looked up by the component's local name; a null parser or a null
        // list selects the fallback branch below.
        EList els = schemaParser != null ? schemaParser
                .getProperties(component.getLocalName()) : null;
        // A non-null but empty schema list adds nothing, and in that case the designer attributes
        // are not consulted.
        if (els != null) {
            // use schema to get attributes
            Iterator i = els.iterator();
            while (i.hasNext()) {
                // Each schema entry is cast to an attribute use, and its declaration's name is
                // what the combo shows.
                XSDAttributeUse use = (XSDAttributeUse) i.next();
                String attrName = use.getAttributeDeclaration().getName();
                if (invokerOnly) {
                    // The prefix test is case-sensitive: "onclick" and "onChange" are kept, while
                    // "value" and "OnClick" are skipped.
                    if (!attrName.startsWith("on"))
                        continue;
                }
                combo.add(attrName);
            }
        }
        else {
            // use designer component's attributes if no schema exists
            String[] attrs = component.getAttributeNames();
            if (attrs != null) {
                for (int j = 0; j < attrs.length; j++) {
                    String attrName = attrs[j];
                    if (invokerOnly) {
                        if (!attrName.startsWith("on"))
                            continue;
                    }
                    combo.add(attrs[j]);
                }
            }
        }

    }

    /**
     * Sets the error message and completion flag. The checks run in order: non-blank text in an
     * enabled value combo wins, then the same test on the invoker combo. With both blank and
     * neither "other" radio selected, the page shows an error and stays incomplete. Otherwise, an
     * "other" radio alone makes the page complete.
     */
    private void validatePage()
    {
        // Whitespace-only text counts as empty because of the trim.
        if (valueAttributeCombo.isEnabled()
                && valueAttributeCombo.getText() != null
                && valueAttributeCombo.getText().trim().length() != 0) {
            setErrorMessage(null);
            setPageComplete(true);
        }
        else if (invokerEventAttributeCombo.isEnabled()
                && invokerEventAttributeCombo.getText() != null
                && invokerEventAttributeCombo.getText().trim().length() != 0) {
            setErrorMessage(null);
            setPageComplete(true);
        }
        else if (!chooseOtherComponent.getSelection()
                && !chooseOtherInvoker.getSelection()) {
            // nothing selected
            setErrorMessage("Please select a attribute to validate or invoke validator.");
            setPageComplete(false);
        }
        else {
            // For example, with both combos empty and only the value group's "other" radio
            // selected, the page is complete, because that choice is made on a later page.
            setErrorMessage(null);
            setPageComplete(true);
        }
    }

    /**
     * JFace also calls getNextPage when it decides whether Next is enabled, so the summary pages
     * are rebuilt on those calls as well as when Next is pressed.
     */
    public IWizardPage getNextPage()
    {
        // The previews must be refreshed before routing, so that whichever summary page is
        // returned already shows the current combo values.
        updateSummaryPages();
        IWizardPage page;
        // Precedence: the value group's "other" radio goes to the wizard's default next page. Next
        // comes value text, which goes to the value summary. Then the invoker's "other" radio goes
        // to the invoker selection page. Last, invoker text goes to the invoker summary, and with
        // none of these the default next page is used.
        if (chooseOtherComponent.getSelection()) {
            page = super.getNextPage();
        }
        else {
            // Unlike validatePage, this test does not check whether the combo is enabled; reaching
            // here means the value group's default radio is selected.
            if (valueAttributeCombo.getText() != null
                    && valueAttributeCombo.getText().trim().length() != 0) {
                // go to the value summary page
                page = (ValidatorSummaryPage) getWizard().getPage(
                        "ValidatorSummaryPage");
            }
            else {
                if (chooseOtherInvoker.getSelection()) {
                    // go to the invoker selection page
                    page = getWizard().getPage("SelectValidatorInvokerPage");
                }
                else {
                    // Reached when no value is set and the invoker combo is active; for example,
                    // value blank and invoker "onclick" gives the invoker summary page.
                    if (invokerEventAttributeCombo.getText() == null
                            || invokerEventAttributeCombo.getText().trim()
                                    .length() == 0) {
                        page = super.getNextPage();
                    }
                    else {
                        // go to the invoker summary page
                        page = (ValidatorInvokerSummaryPage) getWizard()
                                .getPage("ValidatorInvokerSummaryPage");
                    }
                }
            }
        }
        return page;
    }

    /**
     * Builds preview models only: each element is deep-cloned, changed and loaded through the
     * designer, so the validator and component themselves are untouched until updateValueNInvoker
     * runs.
     */
    private void updateSummaryPages()
    {
        if (valueAttributeCombo.getText() != null
                && valueAttributeCombo.getText().trim().length() != 0) {
            // The value names the component's attribute as the value page builds it: id "age"
            // and attribute "text" give "age.text".
            String valueAttribute = component.getAttribute("id") + "." + valueAttributeCombo.getText();
            // update value summary page
            Element element = (Element) validatorTreeObject.getElement()
                    .getFileElement().cloneNode(true);
            // Only the clone gets the value attribute, and the designer's load turns it into a
            // model the summary page can show.
            element.setAttribute("value", valueAttribute);
            ElementModel demoValidator = validatorTreeObject.getDesigner()
                    .load(element, null, false);
            ((ValidatorSummaryPage) getWizard().getPage("ValidatorSummaryPage"))
                    .updatePage(demoValidator);
        }
        if (invokerEventAttributeCombo.getText() != null
                && invokerEventAttributeCombo.getText().trim().length() != 0) {
            String invokerEventAttribute = invokerEventAttributeCombo.getText();
            // Handler expression is "validator", the designer's tag delimiter, the validator id
            // and ".execute()". For example, a delimiter ":" and id "v1" give
            // "validator:v1.execute()".
            String invokerValue = "validator"
                    + validatorTreeObject.getDesigner().getTagDelimiter()
                    + validatorTreeObject.getElement().getAttribute("id")
                    + "." + "execute()";

            // The component's element is cloned, and the chosen event attribute on the clone is
            // set to the handler expression.
            Element element = (Element) component.getFileElement().cloneNode(
                    true);
            element.setAttribute(invokerEventAttribute, invokerValue);
            ElementModel demoComponent = validatorTreeObject.getDesigner()
                    .load(element, null, false);
            ((ValidatorInvokerSummaryPage) getWizard().getPage(
                    "ValidatorInvokerSummaryPage")).updatePage(demoComponent);
        }
    }

    /**
     * Writes the user's choices into the real models; each write happens only when its combo is
     * enabled and holds non-blank text, so a selected "other" radio skips that write.
     */
    public void updateValueNInvoker()
    {
        if (valueAttributeCombo.isEnabled() && valueAttributeCombo.getText() != null
                && valueAttributeCombo.getText().trim().length() != 0) {
            // Built the same way as the value preview in updateSummaryPages, but stored on the
            // validator itself.
            String valueAttribute = component.getAttribute("id") + "." + valueAttributeCombo.getText();
            // set the validator's value attribute
            validatorTreeObject.setAttribute("value", valueAttribute);
        }
        if (invokerEventAttributeCombo.isEnabled() && invokerEventAttributeCombo.getText() != null
                && invokerEventAttributeCombo.getText().trim().length() != 0) {
            String invokerEventAttribute = invokerEventAttributeCombo.getText();
            // Must match the expression shown on the invoker summary page, so any change to its
            // format belongs in both places.
            String invokerValue = "validator"
                    + validatorTreeObject.getDesigner().getTagDelimiter()
                    + validatorTreeObject.getElement().getAttribute("id")
                    + "." + "execute()";

            component.getDesigner().getFileDocument();
            // The file passed on is taken from the active XML editor, and
            // SelectValidatorInvokerPage performs the actual attribute update on the component.
            IFile file = DesignerIDEHelper.getActiveObnonorXmlEditor2()
                    .getFile();
            ((SelectValidatorInvokerPage) getWizard().getPage(
                    "SelectValidatorInvokerPage"))
                    .updateAttribute(file, component, invokerEventAttribute,
                            invokerValue);
        }
    }

}
