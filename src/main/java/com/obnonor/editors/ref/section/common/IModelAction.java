/*
 * Contract for a model that loads itself from a DOM element, writes itself back to one, and
 * supplies its row label.
 */
package com.obnonor.editors.ref.section.common;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface IModelAction {

  public void xmlToModel(Element element);

  public Element modelToElement();

  public void setDocument(Document document);
  
  public String getItemName();
}
