/*
 * Edits four debug flags of a client configuration as checkboxes: debugging the application, and
 * displaying normal, error and fatal exceptions. initialize reads each flag from the document by
 * its tag name, and clicking a checkbox only marks the parent page dirty. serializeFormToDOM
 * writes all four flags under the launch configuration element as "true" or "false". Changed
 * values therefore reach the document only when serializeFormToDOM runs, not on each click.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.clientxml.AdvancedPage;
import com.obnonor.editors.core.GenericSection;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DebugInformationSection extends GenericSection
{

        /**
         * Each checkbox maps to one tag: debug, display-error-exceptions, display-fatal-exceptions
         * and display-normal-exceptions, in the order of these fields.
         */
        private Button _debugApplication = null;
        private Button _displayError = null;
        private Button _displayFatal = null;
        private Button _displayNormal = null;



        /**
         * Creates the section body
         */
        public void createSectionBody(Composite sectionClient)
        {

                // The default GridLayout has one column, so each checkbox gets its own row.
                sectionClient.setLayout(new GridLayout());

                _debugApplication = createCheckBox(sectionClient, "Debug Application");
                _debugApplication.addSelectionListener(new SelectionListener()
                {
                        // A click only sets the dirty flag, and the new state is read again at
                        // serialization; the cast requires the parent form page to be an
                        // AdvancedPage, otherwise the handler throws ClassCastException.
                        public void widgetSelected(SelectionEvent e)
                        {
                                ((AdvancedPage) _parentFormPage).setDirty(true);
                        }
                        
                        
                        /**
                         * (non-Javadoc)
                         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(
                         *         org.eclipse.swt.events.SelectionEvent)
                         */
                        public void widgetDefaultSelected(SelectionEvent e)
                        {
                                //do nothing
                        }
                        
                });

                _displayNormal = createCheckBox(sectionClient, "Display normal exceptions");
                _displayNormal.addSelectionListener(new SelectionListener()
                {
                        // Same dirty-only handling as the debug checkbox.
                        public void widgetSelected(SelectionEvent e)
                        {
                                ((AdvancedPage) _parentFormPage).setDirty(true);
                        }
                        
                        
                        /**
                         * (non-Javadoc)
                         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(
                         *         org.eclipse.swt.events.SelectionEvent)
                         */
                        public void widgetDefaultSelected(SelectionEvent e)
                        {
                                //do nothing
                        }
                        
                });


                _displayError = createCheckBox(sectionClient, "Display error exceptions");
                _displayError.addSelectionListener(new SelectionListener()
                {
                        // Same dirty-only handling as the debug checkbox.
                        public void widgetSelected(SelectionEvent e)
                        {
                                ((AdvancedPage) _parentFormPage).setDirty(true);
                        }
                        
                        
                        /**
                         * (non-Javadoc)
                         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(
                         *         org.eclipse.swt.events.SelectionEvent)
                         */
                        public void widgetDefaultSelected(SelectionEvent e)
                        {
                                //do nothing
                        }
                        
                });



                _displayFatal = createCheckBox(sectionClient, "Display fatal exceptions");
                _displayFatal.addSelectionListener(new SelectionListener()
                {
                        // Same dirty-only handling as the debug checkbox.
                        public void widgetSelected(SelectionEvent e)
                        {
                                ((AdvancedPage) _parentFormPage).setDirty(true);
                        }
                        
                        
                        /**
                         * (non-Javadoc)
                         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(
                         *         org.eclipse.swt.events.SelectionEvent)
                         */
                        public void widgetDefaultSelected(SelectionEvent e)
                        {
                                //do nothing
                        }
                        
                });


        }


        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.GenericSection#initialize(Document)
         */
        public void initialize(Document document)
        {

                boolean booleanValue;
                // Each flag is looked up by tag name through XmlParser, and these four names must
                // stay in step with the ones written in serializeFormToDOM.
                booleanValue = XmlParser.getBooleanValue(document, "debug");
                _debugApplication.setSelection(booleanValue);

                booleanValue = XmlParser.getBooleanValue(document, "display-normal-exceptions");
                _displayNormal.setSelection(booleanValue);

                booleanValue = XmlParser.getBooleanValue(document, "display-error-exceptions");
                _displayError.setSelection(booleanValue);

                booleanValue = XmlParser.getBooleanValue(document, "display-fatal-exceptions");
                _displayFatal.setSelection(booleanValue);


        }

        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.GenericSection#serializeFormToDOM(Document)
         */
        public void serializeFormToDOM(Document document)
        {

                // The parser supplies the launch configuration element, fetching or creating it,
                // and all four flags are set under it.
                Element root = ClientConfigurationParser.getOrCreateLaunchConfiguration(document);

                // String.valueOf turns each selection into text, so a ticked Debug Application
                // checkbox stores "true" under debug and an unticked one stores "false".
                XmlParser.setStringValue(document, root, "debug", 
                                         String.valueOf(_debugApplication.getSelection()));

                XmlParser.setStringValue(document, root, "display-normal-exceptions", 
                                         String.valueOf(_displayNormal.getSelection()));

                XmlParser.setStringValue(document, root, "display-error-exceptions", 
                                         String.valueOf(_displayError.getSelection()));

                XmlParser.setStringValue(document, root, "display-fatal-exceptions", 
                                         String.valueOf(_displayFatal.getSelection()));
        }

        
}
