/*
 * Edits the session settings of one configuration element: keeping the server UI document,
 * reliable messaging, a push connection and polling on startup, and the polling interval.
 * ConfigurationSection calls display with the selected element or null; display stores it with its
 * owner document, then either loads each value through ClientConfigurationParser and shows the
 * controls, or clears and hides them. Each control's listener writes its value straight into the
 * displayed element through the matching parser setter and fires a dirty change, so the DOM is
 * current after every edit. The listeners do nothing while no element is displayed.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.editors.core.GenericSection;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigurationSessionInformationSection extends GenericSection
{


        /**
         * Shown as the section description, in place of the normal one, while no configuration is
         * displayed.
         */
        private static final String SELECT_MESSAGE 
            = "Please select a configuration before modifying the properties.";

        
        /**
         * Owner document of the displayed element, passed to every parser call; initialize and
         * serializeFormToDOM also replace it.
         */
        private Document _document = null;
        /**
         * Configuration element currently shown, or null; the listeners treat null as the signal
         * to ignore widget events.
         */
        private Element _parentElement = null;

        private Text _pollingInterval = null;

        private Button _pollingConnection = null;
        private Button _persistentConnection = null;
        private Button _keepServerDOM = null;
        private Button _enableReliableMessaging = null;
        
        /**
         * Kept in a field so display can detach and reattach the same listener around programmatic
         * text updates.
         */
        private ModifyListener _pollingIntervalModifyListener = null;

        


        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.GenericSection#createSectionBody(Composite)
         */
        public void createSectionBody(Composite sectionComposite)
        {


                // Three columns; the spacer labels and the two startup checkboxes span all three,
                // so each takes a full row.
                GridLayout gridLayout = new GridLayout();
                gridLayout.numColumns = 3;
                gridLayout.makeColumnsEqualWidth = false;
                sectionComposite.setLayout(gridLayout);

                _keepServerDOM = createCheckBox(sectionComposite, "Keep server UI document");
                _keepServerDOM.addSelectionListener(new SelectionListener()
                {
                        public void widgetSelected(SelectionEvent e)
                        {
                                // Events that arrive before display has supplied a configuration
                                // must not write anywhere.
                                if ((_document == null) || (_parentElement == null)) return;

                                // String.valueOf turns the selection into "true" or "false", which
                                // is written into the displayed configuration at once.
                                ClientConfigurationParser.setKeepServerUiDom(_document, _parentElement, 
                                                                             String.valueOf(_keepServerDOM.getSelection())); 

                                fireDirtyChange();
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

                
                _enableReliableMessaging = createCheckBox(sectionComposite, "Reliable messaging enabled");
                _enableReliableMessaging.addSelectionListener(new SelectionListener()
                {
                        public void widgetSelected(SelectionEvent e)
                        {
                                if ((_document == null) || (_parentElement == null)) return;

                                // Same write-through pattern as the checkbox above, with the
                                // parser's reliable messaging setter.
                                ClientConfigurationParser.setReliableMessaging(_document, _parentElement, 
                                                                               String.valueOf(_enableReliableMessaging.getSelection())); 

                                fireDirtyChange();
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

                
                // Empty label spanning all three columns, used as a gap between the two groups of
                // checkboxes.
                Label empty = _formToolkit.createLabel(sectionComposite, "");
                GridData data = new GridData();
                data.horizontalSpan = 3;
                empty.setLayoutData(data);

                
                _persistentConnection = createCheckBox(sectionComposite, "Establish push connection on startup");
                _persistentConnection.addSelectionListener(new SelectionListener()
                {
                        public void widgetSelected(SelectionEvent e)
                        {
                                if ((_document == null) || (_parentElement == null)) return;

                                // Same write-through pattern, with the parser's persistent
                                // connection setter.
                                ClientConfigurationParser.setPersistantConnection(_document, _parentElement, 
                                                                                  String.valueOf(_persistentConnection.getSelection())); 

                                fireDirtyChange();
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
                GridData data2 = new GridData();
                data2.horizontalSpan = 3;
                _persistentConnection.setLayoutData(data2);

                    
                _pollingConnection = createCheckBox(sectionComposite, "Begin polling on startup");
                _pollingConnection.addSelectionListener(new SelectionListener()
                {
                        public void widgetSelected(SelectionEvent e)
                        {

                                if ((_document == null) || (_parentElement == null)) return;

                                // Same write-through pattern, with the parser's polling connection
                                // setter.
                                ClientConfigurationParser.setPollingConnection(_document, _parentElement, 
                                                                               String.valueOf(_pollingConnection.getSelection())); 
                                    
                                fireDirtyChange();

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
                GridData data3 = new GridData();
                data3.horizontalSpan = 3;
                _pollingConnection.setLayoutData(data3);

                _formToolkit.createLabel(sectionComposite, "Polling Interval:");
                _pollingInterval = _formToolkit.createText(sectionComposite, "");
                _pollingInterval.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                
                _pollingIntervalModifyListener = new ModifyListener()
                {
                        // Runs on each keystroke, so the interval text is written into the DOM as
                        // typed, with no validation; typing "15" writes "1", then "15".
                        public void modifyText(ModifyEvent e)
                        {
                                if ((_document == null) || (_parentElement == null)) return;
    
                                ClientConfigurationParser.setPollingInterval(_document, _parentElement, 
                                                                             _pollingInterval.getText()); 
                                
                                fireDirtyChange();

                        }

                };

                _pollingInterval.addModifyListener(_pollingIntervalModifyListener);

                Label empty2 = _formToolkit.createLabel(sectionComposite, "");
                GridData data4 = new GridData();
                data4.horizontalSpan = 3;
                empty2.setLayoutData(data4);

                // The section starts hidden behind the selection prompt; display with a non-null
                // element reveals it.
                _section.setDescription(SELECT_MESSAGE);
                _section.getClient().setVisible(false);
                _section.redraw();

        }
        
        
        

        /**
         * display configuration
         * @param parentElement the configuration
         */
        public void display(Element parentElement)
        {

                boolean keepServerUiDom = false;
                boolean persistantConnection = false;
                boolean reliableMessaging = false;
                boolean pollingConnection = false;
                String pollingInterval = null;
                
                
                // Assigned before any widget update, so when it is null the listeners' guard
                // already blocks the write that clearing the interval text below would trigger.
                _parentElement = parentElement;
                if (parentElement != null)
                {
                    // The document is taken from the element itself, so the parser calls target
                    // the document that owns it.
                    _document = parentElement.getOwnerDocument();

                    persistantConnection 
                        = ClientConfigurationParser.getPersistantConnection(_document, _parentElement);
                    // SWT's setSelection sends no selection events, so loading the checkboxes does
                    // not trigger their listeners or a dirty change.
                    _persistentConnection.setSelection(persistantConnection);

                    keepServerUiDom = ClientConfigurationParser.getKeepServerUiDom(_document, _parentElement);
                    _keepServerDOM.setSelection(keepServerUiDom);
                    
                    reliableMessaging
                        = ClientConfigurationParser.getReliableMessaging(_document, _parentElement);
                    _enableReliableMessaging.setSelection(reliableMessaging);

                    pollingConnection
                        = ClientConfigurationParser.getPollingConnection(_document, _parentElement);
                    _pollingConnection.setSelection(pollingConnection);
                    
                    pollingInterval
                        = ClientConfigurationParser.getPollingInterval(_document, _parentElement);
                    // setText does send a modify event, so the listener is detached during
                    // loading; otherwise displaying a configuration would write the value back and
                    // mark the editor dirty.
                    _pollingInterval.removeModifyListener(_pollingIntervalModifyListener);
                    _pollingInterval.setText(pollingInterval);
                    _pollingInterval.addModifyListener(_pollingIntervalModifyListener);

                    // Reveals the controls and restores the section's normal description.
                    _section.getClient().setVisible(true);
                    _section.setDescription(_description);
                    _section.redraw();
                }
                else
                {

                    // With no configuration, every control is reset to unchecked or empty before
                    // being hidden.
                    _persistentConnection.setSelection(false);
                    _keepServerDOM.setSelection(false);
                    _enableReliableMessaging.setSelection(false);
                    _pollingConnection.setSelection(false);
                    _pollingInterval.setText("");

                    _section.getClient().setVisible(false);
                    _section.setDescription(SELECT_MESSAGE);
                    _section.redraw();
                }

        }



        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.GenericSection#serializeFormToDOM(Document)
         */
        public void serializeFormToDOM(Document document)
        {
                // There is nothing to copy, since the listeners have already written every edit
                // into the element, so only the document reference is refreshed.
                this._document = document;
        }







        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.GenericSection#initialize(Document)
         */
        public void initialize(Document document)
        {
                // Only the document is recorded; the shown configuration changes only through
                // display.
                _document = document;
        }


}
