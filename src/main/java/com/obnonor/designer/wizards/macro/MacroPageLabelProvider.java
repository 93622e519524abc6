/*
 * Supplies text, icons and a blue foreground for the macro wizard's lists. It handles both
 * configured models (MacroModel, XModifyModel) and the type enum constants offered for creation.
 * The four icons are created once per provider instance and released in dispose, so each provider
 * must be disposed once, after its viewer is done.
 */
package com.obnonor.designer.wizards.macro;

import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.wizards.macro.enums.MacroTypeEnum;
import com.obnonor.designer.wizards.macro.enums.XModifyTypeEnum;
import com.obnonor.designer.wizards.macro.model.AbstractModel;
import com.obnonor.designer.wizards.macro.model.MacroModel;
import com.obnonor.designer.wizards.macro.model.XModifyModel;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class MacroPageLabelProvider extends LabelProvider implements
		ITableColorProvider {
	/**
	 * Owned by this provider: created from the plugin's descriptors at construction and disposed
	 * in dispose.
	 */
	private Image configMacroImage = ObnonorDesignerPlugin.getImageDescriptor(
			MacroImageConstants.IMG_CONFIG_MACRO).createImage();

	private Image configXModifyImage = ObnonorDesignerPlugin
			.getImageDescriptor(MacroImageConstants.IMG_CONFIG_XMODIFY)
			.createImage();

	private Image createMacroImage = ObnonorDesignerPlugin.getImageDescriptor(
			MacroImageConstants.ING_CREATE_MACRO).createImage();

	private Image createXModifyImage = ObnonorDesignerPlugin
			.getImageDescriptor(MacroImageConstants.IMG_CREATE_XMODIFY)
			.createImage();

	public Color getBackground(Object element, int columnIndex) {

		return null;
	}

	public Color getForeground(Object element, int columnIndex) {
		return Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
	}

	public String getText(Object element) {
		if (element instanceof MacroModel) {

			// Models are labelled by their type's toString, not by a name they hold; other
			// elements fall back to LabelProvider, which uses toString, or an empty string for
			// null.
			return ((MacroModel) element).getMacroType().toString();
		} else if (element instanceof XModifyModel) {

			return ((XModifyModel) element).getXModifyType().toString();
		}
		return super.getText(element);
	}

	public Image getImage(Object element) {
		if (element instanceof AbstractModel) {
			// An error flag wins over the type icon; the shared workbench error image belongs to
			// the workbench, so dispose leaves it alone.
			if (((AbstractModel) element).isError()) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_OBJS_ERROR_TSK);
			}
			if (element instanceof MacroModel) {
				return configMacroImage;
			} else if (element instanceof XModifyModel) {
				return configXModifyImage;
			} else {
				return null;
			}
		} else {
			// Non-model elements are the enum constants listed as things to create, so they get
			// the create icons; anything else has no image.
			if (element instanceof MacroTypeEnum) {
				return createMacroImage;
			} else if (element instanceof XModifyTypeEnum) {
				return createXModifyImage;
			} else {
				return null;
			}
		}
	}

	public void dispose() {
		configMacroImage.dispose();
		configXModifyImage.dispose();
		createMacroImage.dispose();
		createXModifyImage.dispose();
		super.dispose();
	}
}
