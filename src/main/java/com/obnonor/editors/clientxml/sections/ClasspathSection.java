/*
 * Lists the archive and directory entries of the client-classpath element of a client
 * configuration document in a table, and lets the user append new ones. initialize keeps the
 * document and fills the table with one row per entry, storing each row's DOM element as its data.
 * addEvent later uses that same document to create and append an element for a resource chosen in
 * a dialog, then selects the new row and signals that the editor is dirty. initialize must run
 * before addEvent, since the add path writes into the stored document.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.clientxml.dialog.ResourceDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClasspathSection extends PreLoadedClasspathSection
{

        
        /**
         * Document from the last initialize call; addEvent creates and appends its new elements
         * here, so it stays null until initialize has run.
         */
        private Document _document = null;
            

        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.TableSection#addEvent()
         */
        public void addEvent()
        {
                ResourceDialog resourceDialog 
                    = new ResourceDialog(Display.getCurrent().getActiveShell(), getProject());
                
                // Cancelling the dialog leaves both the table and the document untouched.
                if (resourceDialog.open() != Window.OK) return;
                
                String resourceLocation = resourceDialog.getResourceLocation();
                
                // The duplicate check runs on the location exactly as the dialog returned it,
                // before the slash normalization below.
                if (!alreadyExists(resourceLocation))
                {
                                String tagName = resourceDialog.getTagName();
                                String attrName = resourceDialog.getAttributeName();
                
                                // The row is added before normalization, so its text is the
                                // location as chosen, while only the stored attribute gets the
                                // leading and trailing slashes.
                                TableItem item = addTableItem(resourceLocation, _table);
    
                                Element clientClasspath = ClientConfigurationParser.getOrCreateClientClasspath(_document);
                                Element element = _document.createElement(tagName);
                                // Keeping the element on the row lets the table code reach the DOM
                                // node behind each entry.
                                item.setData(element);
                
                                // Directory entries get a trailing slash and every entry a leading
                                // one, so "lib/classes" chosen as a directory is stored as
                                // "/lib/classes/", and "lib/a.jar" as an archive is stored as
                                // "/lib/a.jar".
                                if (tagName.equals("directory"))                {
                                                if (!resourceLocation.endsWith("/")) {
                                                                resourceLocation = resourceLocation + "/";
                                                }
                                }
                
                                if (!resourceLocation.startsWith("/"))  {
                                                resourceLocation = "/" + resourceLocation;
                                }
                                element.setAttribute(attrName, resourceLocation);
                                clientClasspath.appendChild(element);
                
                                // Selecting the last row highlights the entry just appended, and
                                // the buttons are then refreshed for that selection.
                                _table.select(_table.getItemCount() - 1);
                                updateButtons();
                                fireDirtyChange();
                }
                else
                {
                                String message = "The resource \"" + resourceLocation + "\" already exists in the table";
                                SafeMessageDialog.errorMessage("Obnonor Studio - Duplicate Enty", message);
                }
        }

        /**
         * (non-Javadoc)
         * @see com.obnonor.editors.core.GenericSection#initialize(Document)
         */
        public void initialize(Document document)
        {
                _document = document;


                _table.removeAll();

                Element classPathElement 
                    = XmlParser.getFirstElementByTagName(_document, "client-classpath");
                // A document without a client-classpath element yields an empty table; the add
                // path creates the element on demand.
                if (classPathElement == null) { updateButtons(); return; }
                NodeList itemList = classPathElement.getChildNodes();
                
                for (int i = 0; i < itemList.getLength(); i++)
                {

                    Node currentNode = itemList.item(i);
                    // Child lists include text and comment nodes, such as the whitespace between
                    // tags, so only elements go on.
                    if (!(currentNode instanceof Element)) continue;
                    Element currentElement = (Element)currentNode;

                    if (!(currentElement.getTagName().equals("archive")) 
                                && !(currentElement.getTagName().equals("directory")))
                        continue;
                                

                    // The url attribute wins; path is read only when url is empty, and a child
                    // with neither gets no row.
                    String value = currentElement.getAttribute("url");
                    if ((value == null) || (value.length() == 0))
                        value = currentElement.getAttribute("path");

                    if  ((value != null) && (value.length() != 0))
                    {
                        TableItem current = addTableItem(value, _table);
                        current.setData(currentNode);
                    }
                }
                
                updateButtons();
                
        }

        /**
         * This section doens't support edit event
         */
        public void editEvent()
        {

        }


}
