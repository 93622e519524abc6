/*
 * Edits the compression settings of a configuration document through an enable checkbox and a byte
 * threshold text field. createSectionBody builds the two widgets, with the checkbox enabling or
 * disabling the threshold field and reporting a dirty change. initialize copies the enable and
 * threshold attributes of the first compression element into the widgets. serializeFormToDOM
 * writes them back, creating the element under the document root when none exists, so widget
 * values reach the document only through that call.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CompressionSection extends GenericSection
{

        private Button _enableCompression = null;
        private Text _threshold = null;        

        /**
         * Creates the section body
         */
        public void createSectionBody(Composite sectionComposite)
        {



                // Two columns: the checkbox spans both, then the label and the threshold field
                // share the next row.
                GridLayout gridLayout = new GridLayout();
                gridLayout.numColumns = 2;
                sectionComposite.setLayout(gridLayout);

                _enableCompression 
                    = _formToolkit.createButton(sectionComposite, "Enable", SWT.CHECK);
                _formToolkit.paintBordersFor(sectionComposite);
                GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
                gridData.horizontalSpan = 2;
                _enableCompression.setLayoutData(gridData);
                _enableCompression.addSelectionListener(new SelectionListener()
                {
                        public void widgetSelected(SelectionEvent e)
                        {
                                // The threshold field is editable only while compression is
                                // enabled; initialize applies the same rule after loading.
                                if (_enableCompression.getSelection())
                                {
                                        _threshold.setEnabled(true);
                                }
                                else
                                {
                                        _threshold.setEnabled(false);
                                }
                                
                                // The parent is redrawn so the changed enabled state of the field
                                // is repainted at once.
                                _threshold.getParent().redraw();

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

                _formToolkit.createLabel(sectionComposite, "Size threshold (Bytes):");
                _threshold = _formToolkit.createText(sectionComposite, "");
                _threshold.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                // Typing in the threshold field is reported through a GenericListener bound to
                // this section, not by a dirty call here.
                _threshold.addModifyListener(new GenericListener(this));
        }

        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.GenericSection#initialize(Document)
         */
        public void initialize(Document document)
        {

                
                boolean enableCompression = false;
                String threshold = null;
                Element compression = null;
                
                NodeList compressionNode = document.getElementsByTagName("compression");
                
                // Without a compression element the widgets keep whatever they held before and are
                // not reset.
                if (compressionNode.getLength() == 0)
                        return;

                // Only the first compression element in document order is read, wherever it sits
                // in the tree.
                compression = (Element) compressionNode.item(0);
                
                String enableCompr = compression.getAttribute("enable");
                if (enableCompr == null) enableCompr = "false";

                // Only the exact string "true" enables compression; "TRUE", "yes" or an absent
                // attribute all give false.
                enableCompression = enableCompr.equals("true");

                threshold = compression.getAttribute("threshold");

                _enableCompression.setSelection(enableCompression);
                // A missing threshold attribute comes back from the DOM as an empty string, so the
                // field is cleared rather than given null.
                _threshold.setText(threshold);



                if (_enableCompression.getSelection())
                {
                        _threshold.setEnabled(true);
                }
                else
                {
                        _threshold.setEnabled(false);
                }

        }

        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.GenericSection#serializeFormToDOM(Document)
         */
        public boolean serializeFormToDOM(Document document)
        {

                Element root = null;

                // Like initialize, this targets the first compression element anywhere in the
                // document, so loading and saving touch the same node.
                NodeList compressionNode = document.getElementsByTagName("compression");
                            
                if (compressionNode.getLength() == 0)
                {
                        root = document.createElement("compression");
                        // A new element goes directly under the document element, after its
                        // existing children.
                        document.getDocumentElement().appendChild(root);
                }
                else
                {
                                root = (Element) compressionNode.item(0);
                }

                Element compression = root;

                if (_enableCompression.getSelection())
                {
                        compression.setAttribute("enable", "true");
                }
                else
                {
            
                        compression.setAttribute("enable", "false");
                }

                // The text is stored as typed, with no numeric check, so "" or "abc" is written
                // verbatim.
                compression.setAttribute("threshold", _threshold.getText());

                // The result is true on every path through this method.
                return true;
                
        }

}
