/*
 * Supplies the title image and text of the tabbed property sheet from the current selection.
 * getImage and getText both accept only a StructuredSelection and branch on the type of its single
 * selected object. An ElementModel is used directly, a StructuralContentOutlineObject contributes
 * its inner ElementModel, and an ExtensibleContentOutlineObject supplies its own image or text.
 * Any other IAdaptable is adapted to Image or ElementModel. For element models the image is the
 * tag image for the local name, falling back to getPluginImage, which reads the icon declared for
 * that tag in the plugin jar tied to the element's namespace.
 */
package com.obnonor.designer.properties;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.designer.outline.ExtensibleContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.visualeditor.element.ElementModel;

import java.io.IOException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Element;

public class TabbedPropertySheetTitleProvider extends LabelProvider 
{	
	public TabbedPropertySheetTitleProvider()
	{
	    super();
	}
	public Image getImage(Object element) {
		// instanceof already rejects null, so the null test adds nothing.
		if (element != null && element instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection) element;
			// Empty or multiple selections give no image, while getText reports their count
			// instead.
			if (ss.size() == 1) {
				Object selected = ss.getFirstElement();
				if (selected instanceof ElementModel) {
					Image image = ObnonorImages.createTagImage(((ElementModel) selected)
							.getLocalName());
					// A null tag image means no built-in icon exists for this local name, so the
					// plugin jar is consulted.
					if (image == null) {
						image = getPluginImage((ElementModel)selected);
					}
					return image;
				}
				else if (selected instanceof StructuralContentOutlineObject) {
					ElementModel em = ((StructuralContentOutlineObject)selected).getElement();
					// An outline object with no element falls through to the final null.
					if (em != null) {
						Image image = ObnonorImages.createTagImage(em.getLocalName());
						if (image == null) {
							image = getPluginImage(em);
						}
						return image;
					}
				}
				else if (selected instanceof ExtensibleContentOutlineObject) {
					return ((ExtensibleContentOutlineObject)selected).getImage();
				}			
				else if (selected instanceof IAdaptable) { 
					// The Image adapter is tried before the ElementModel adapter. The ElementModel
					// path skips the tag image and goes straight to getPluginImage.
					Object adaptable = ((IAdaptable)selected).getAdapter(Image.class);
					/* Check first if the image is the image */
					if ((adaptable != null) && (adaptable instanceof Image)) {
						return (Image)adaptable;
					}
					adaptable = ((IAdaptable)selected).getAdapter(ElementModel.class);
					if ((adaptable != null) && (adaptable instanceof ElementModel)) {
						return getPluginImage((ElementModel)adaptable);
					}
				}
			}
		}
		return null;
	}
	/**
	 * Returns the generic plugin image in three cases: no jar maps to the element's namespace, no
	 * manifest mapping names its local name, or reading the manifest throws IOException.
	 */
	public Image getPluginImage(ElementModel elementModel) {

		Image copy = null;
		IFile pluginJar = (IFile) PluginInfo.getNamespacePluginJarResource(
				ObnonorProjectSettings.getInstance(elementModel.getDesigner().getProject()).getPluginFolder(),
				elementModel.getNamespaceUri());
		if (pluginJar == null)
			return ObnonorImages._pluginImage;
		// The jar's file-system path is what the manifest reader and image loader take.
		String pluginJarLocation = pluginJar.getRawLocation().toOSString();
		String studioIconLocation = null;
		try {
			Vector mappings = PluginManifestParser.getMappings(PluginInfo
					.getPluginManifestDocument(pluginJarLocation));
			for (int i = 0; i < mappings.size(); i++) {
				Element el = (Element) mappings.elementAt(i);
				// The first mapping whose tag name equals the local name wins; later duplicates
				// are ignored.
				if (elementModel.getLocalName().equals(
						PluginManifestParser.getTagMappingName(el))) {
					studioIconLocation = PluginManifestParser
							.getTagMappingStudioIcon(el);
					break;
				}
			}
		} catch (IOException e) {
			// After an IOException studioIconLocation stays null, so the generic image is used.
			e.printStackTrace();
		}

		if (studioIconLocation != null) {
			copy = PluginInfo.getPluginTagImage(pluginJarLocation,
					studioIconLocation);
		} else {
			copy = ObnonorImages._pluginImage;
		}

		return copy;
	}
	public String getText(Object element) {
		if (element != null && element instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection) element;
			int length = ss.size();
			String label = "";
			// For example, three selected objects give "3 elements selected", and an empty
			// selection gives "0 elements selected".
			if (length != 1) {
				label = String.valueOf(length) + " elements selected";
				return label;
			}
			else {
				Object selected = ss.getFirstElement();
				if (selected instanceof ElementModel) {
					label = ((ElementModel) selected).getElementLabel();
					return label;
				}
				else if (selected instanceof StructuralContentOutlineObject) {
					ElementModel em = ((StructuralContentOutlineObject)selected).getElement();
					if (em != null) {
						label = em.getElementLabel();
						return label;
					}
				}
				else if (selected instanceof ExtensibleContentOutlineObject) {
					return ((ExtensibleContentOutlineObject)selected).getText();
				}			
				else if (selected instanceof IAdaptable) { 
					Object adaptable = ((IAdaptable)selected).getAdapter(ElementModel.class);
					if ((adaptable != null) && (adaptable instanceof ElementModel)) {
						return ((ElementModel)adaptable).getElementLabel();
					}
				}
			}
	    }
		// Reached for non-selection input and for selected objects that no branch could label.
		return "";
	}
}
