/*
 * Static helpers for the layout wizard. They choose the schema parser for an element and check
 * text-field values against its attribute declarations, and they hold the configure page in a
 * static slot. Each Text carries its context as SWT data under keys from LayoutWizardMessages:
 * element_model, attr_name, and attr_name_hashMap for its sibling fields.
 */
package com.obnonor.designer.wizards.layout;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.widgets.Text;
import org.eclipse.xsd.XSDAttributeDeclaration;

public class LayoutWizardHelper {

    private static final String NEW_LINE = "\n";
    /**
     * One static slot shared by all wizard instances; LayoutProperty.setConfigureLayoutPage sets
     * it.
     */
    private static ConfigureLayoutWizardPage layoutWizardPage = null;

    /**
     * A non-blank namespace takes the project repository's parser for that namespace, returned
     * even if null. A null or blank namespace, or a missing repository, falls back to the
     * designer's UI schema parser.
     */
    public static SchemaParser getSchemaParser(ElementModel elementModel) {
        String elNamespaceUri = elementModel.getNamespaceUri();

        if ((elNamespaceUri != null) && (elNamespaceUri.trim().length() > 0)) {
            SchemaRepository schemaRepository = SchemaManager.getSchemaRepository(elementModel.getDesigner().getProject());
            if (schemaRepository != null) {
                return schemaRepository.getSchemaParser(elNamespaceUri);
            }
        }
        return elementModel.getDesigner().getUiSchemaParser();
    }

    /**
     * Validates every other Text in the map stored on thisText under attr_name_hashMap, skipping
     * thisText itself. Each error is followed by a newline in the combined result. Returns null
     * when thisText is null, when there is no map, or when no field fails.
     */
    public static String validateAllTexts(Text thisText) {
        String fixedText = null;

        if (thisText != null) {
            HashMap<String, Text> allHashMap = (HashMap<String, Text>) thisText.getData(LayoutWizardMessages.attr_name_hashMap);
            StringBuffer allFixedText = new StringBuffer();
            if (allHashMap != null) {
                Iterator<Text> allTexts = allHashMap.values().iterator();
                Text nextText = null;
                while (allTexts.hasNext()) {
                    nextText = allTexts.next();
                    if (nextText != thisText) {
                        fixedText = validateText(nextText);
                        if (fixedText != null) {
                            allFixedText.append(fixedText + NEW_LINE);
                        }
                    }
                }

                if (allFixedText.length() != 0) {
                    return allFixedText.toString();
                }
            }
        }
        // Reached only when no error was appended, so fixedText is null here.
        return fixedText;
    }

    /**
     * Returns null when the value is accepted or when context is missing: no element model, parser
     * or attribute declaration. A non-null result from isAttributeValid counts as a failure and is
     * replaced by the composed message.
     */
    public static String validateText(Text thisText) {
        String fixedText = null;

        if (thisText != null) {
            String text = thisText.getText();

            ElementModel elementModel = (ElementModel) thisText.getData(LayoutWizardMessages.element_model);
            String attributeName = (String) thisText.getData(LayoutWizardMessages.attr_name);
            String pattern = "";

            if (elementModel != null) {
                SchemaParser parser = getSchemaParser(elementModel);
                if (parser != null) {
                    XSDAttributeDeclaration attr = parser.getAttribute(attributeName);
                    if (attr != null) {
                        fixedText = parser.isAttributeValid(attr, text);
                        if (fixedText != null) {
                            // Example: value "abc" for the columns attribute gives "abc " + msg1 +
                            // the attribute name + msg2 + "[+\-]?[0-9]+". Attributes other than
                            // the gaps and columns end with an empty pattern.
                            if (attributeName.equals(LayoutWizardMessages.horizontal_gap)
                                    || attributeName.equals(LayoutWizardMessages.vertical_gap)) {
                                pattern = "[0-9]+px | [+\\-]?[0-9]+";
                            } else if (attributeName.equals(LayoutWizardMessages.columns)) {
                                pattern = "[+\\-]?[0-9]+";
                            }
                            fixedText = text + " " + LayoutWizardMessages.validation_error_msg1 + attributeName
                                    + LayoutWizardMessages.validation_error_msg2 + pattern;
                        }
                    }
                }
            }
        }
        return fixedText;
    }

    public static void setLayoutWizardPage(ConfigureLayoutWizardPage layoutWizardPage) {
        LayoutWizardHelper.layoutWizardPage = layoutWizardPage;
    }

    public static ConfigureLayoutWizardPage getLayoutWizardPage() {
        return layoutWizardPage;
    }
}
