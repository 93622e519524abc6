/*
 * Shows the session configurations of a client configuration document as table rows, each holding
 * its DOM element, and keeps two detail sections in step with the selected row. initialize lists
 * an optional default session configuration first and then the standard ones. addEvent and
 * deleteEvent create or remove elements through ClientConfigurationParser and the DOM, and moves
 * rewrite the element order from the table. Selecting a row passes its element to the rules and
 * session information sections, which must be wired in through the two setters before any
 * selection or deletion.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.editors.clientxml.dialog.ConfigurationTypeDialog;
import com.obnonor.editors.core.MoveTableSection;

import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigurationSection extends MoveTableSection
{

        
        /**
         * Row labels; only the label tells the default configuration row apart from the standard
         * ones.
         */
        private static final String DEFAULT_CONFIGURATION_DISPLAY_NAME = "Default Configuration";
        private static final String CONFIGURATION_DISPLAY_NAME = "Configuration";


        /**
         * Document given to initialize; addEvent creates new configurations in it.
         */
        private Document _document = null;
        private RulesSection _rulesSection = null;
        private ConfigurationSessionInformationSection _sessionInformationSection = null;


        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.MoveTableSection#moveUp()
         */
        protected void moveUp(TableItem item)
        {
                // The DOM order is rebuilt from the table before the editor is marked dirty.
                rebuildDOM();
                fireDirtyChange();


        }

        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.MoveTableSection#moveDown()
         */
        protected void moveDown(TableItem item)
        {
                rebuildDOM();
                fireDirtyChange();
        }

        protected void rebuildDOM() 
        {
        // All rows are taken to share one parent element, so the first row's element locates it;
        // the table must not be empty, since SWT's getItem throws for an out-of-range index.
        Element root = (Element)_table.getItem(0).getData();
        Element parent = (Element)root.getParentNode();

        // Hands the common parent to the inherited rebuildDOM(Element).
        rebuildDOM(parent);

        }

        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.TableSection#addEvent()
         */
        public void addEvent()
        {
                ConfigurationTypeDialog configurationDialog 
                    = new ConfigurationTypeDialog(Display.getCurrent().getActiveShell());

                TableItem current = null;

                // The type dialog is offered only while the document has no default session
                // configuration; once one exists, every add creates a standard configuration
                // directly.
                Element defaultconfig 
                    = ClientConfigurationParser.getDefaultSessionConfiguration(_document);
                
                if (defaultconfig == null)
                {

                            // Cancelling the dialog adds no row and creates no element.
                            if (configurationDialog.open() == Window.OK)
                            {
                                // Only this exact type string creates a default configuration; any
                                // other value creates a standard one.
                                if ("default-session-configuration".equals(configurationDialog.getConfigurationType()))
                                {
                                            current = new TableItem(_table, SWT.NULL);
                                            current.setText(DEFAULT_CONFIGURATION_DISPLAY_NAME);
                                            defaultconfig = ClientConfigurationParser.createDefaultConfiguration(_document);
                                            current.setData(defaultconfig);
                                }
                                else
                                {
                                            current = new TableItem(_table, SWT.NULL);
                                            current.setText(CONFIGURATION_DISPLAY_NAME);
                                            Element config = ClientConfigurationParser.createStandardConfiguration(_document);
                                            current.setData(config);
                                }
                            }
                            
                }
                else
                {
                            current = new TableItem(_table, SWT.NULL);
                            current.setText(CONFIGURATION_DISPLAY_NAME);
                            Element config = ClientConfigurationParser.createStandardConfiguration(_document);
                            current.setData(config);
                }

                // Reached on every path, including a cancelled dialog.
                fireDirtyChange();

        }

        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.GenericSection#deleteEvent()
         */
        public void deleteEvent()
        {
                // Only the first selected row is deleted, even when several are selected.
                TableItem[] selectedItems = _table.getSelection();
                

                if (selectedItems.length != 0)
                {
                        Element element = (Element) selectedItems[0].getData();
                        
                        // The element is detached from the document before its row is disposed,
                        // while the row's data is still readable.
                        element.getParentNode().removeChild(element);
                        
                        selectedItems[0].dispose();

                        // The deleted configuration may be the one shown in the detail sections,
                        // so both are cleared.
                        _rulesSection.display(null);
                        _sessionInformationSection.display(null);
                }

                // Fires even when nothing was selected and nothing was removed.
                fireDirtyChange();
        }

                


        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.GenericSection#initialize(Document)
         */
        public void initialize(Document document)
        {
                
                _document = document;

                // Old rows are dropped so that reloading a document does not duplicate entries.
                _table.removeAll();
                

                TableItem current = null;
                
                Element defaultSessionConfiguration 
                    = ClientConfigurationParser.getDefaultSessionConfiguration(_document);

                // A default configuration, when present, becomes the first row, ahead of the
                // standard ones in the order the parser returns them.
                if (defaultSessionConfiguration != null)
                {
                    current = new TableItem(_table, SWT.NULL);
                    current.setText(DEFAULT_CONFIGURATION_DISPLAY_NAME);
                    current.setData(defaultSessionConfiguration);
                }
                
                Vector sessionConfiguration 
                    = ClientConfigurationParser.getSessionConfigurations(_document);
                
                for (int i = 0; i < sessionConfiguration.size(); i++)
                {
                    // The raw Vector holds Objects, so each entry is cast back to Element.
                    Element currentNode = (Element) sessionConfiguration.get(i);
                    
                    current = new TableItem(_table, SWT.NULL);
                    current.setText(CONFIGURATION_DISPLAY_NAME);
                    current.setData(currentNode);
                }

                updateButtons();

        }


        /**
         * Does nothing 
         */
        public void editEvent()
        {

        }




        public void setRulesSection(RulesSection section)
        {
                _rulesSection = section;
        }

        public void setSessionInformationSection(ConfigurationSessionInformationSection section)
        {
                _sessionInformationSection = section;
        }



        
        public void selectionChanged(SelectionEvent e)
        {
            // The inherited handling runs first, then the detail sections follow the new
            // selection.
            super.selectionChanged(e);


            TableItem[] selectedItems = _table.getSelection();

            // With nothing selected, both detail sections are cleared instead of keeping a stale
            // configuration.
            if ((selectedItems == null) ||(selectedItems.length == 0)) 
            {
                _rulesSection.display(null);
                _sessionInformationSection.display(null);
                return;
            }


            // Only the first selected row's element is shown in the detail sections.
            Element parentElement = (Element) selectedItems[0].getData();

            _rulesSection.display(parentElement);
            _sessionInformationSection.display(parentElement);

        }

}
