/*
 * Holds the designer's formatting actions as static instances: aligning, sizing and spacing
 * selected components, setting font, justification, text placement and border-style attributes,
 * border widths, and per-side border toggles. Each run() looks up the active Designer, wraps one
 * or more Formatter calls between setMultipleUndoRedoTrap(true) and
 * setMultipleUndoRedoTrap(false), and does nothing when no designer is active. Attribute and
 * border actions are enabled through hasComponentAttribute, which asks the UI schema parser
 * whether every selected element accepts the attribute. The border toggle and border width actions
 * read and set each other's checked state through the shared static fields, so those instances act
 * as one linked group.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.utils.DesignerAction;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.actions.Formatter;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.StringTokenizer;
import java.util.Vector;

public class FormatterActions {

	/**
	 * The six border IDs must equal the literal IDs given to the ComponentSetBordersAction
	 * instances at the end of the class, because getEnabled and run pick their branch by comparing
	 * getId() against these constants.
	 */
	public static final String BOTTOM_BORDER = "com.obnonor.designer.formatting.bottomborder";
	public static final String RIGHT_BORDER = "com.obnonor.designer.formatting.rightborder";
	public static final String LEFT_BORDER = "com.obnonor.designer.formatting.leftborder";
	public static final String TOP_BORDER = "com.obnonor.designer.formatting.topborder";
	public static final String ALL_BORDER = "com.obnonor.designer.formatting.allborders";
	public static final String NO_BORDER = "com.obnonor.designer.formatting.noborders";

	/**
	 * These IDs are also the dispatch keys in the run methods below; an action built with any
	 * other ID calls no Formatter method but still refreshes the selection.
	 */
	public static final String ALIGN_LEFT = "com.obnonor.designer.formatting.componentaligning.left";
	public static final String ALIGN_TOP = "com.obnonor.designer.formatting.componentaligning.top";
	public static final String ALIGN_RIGHT =
		"com.obnonor.designer.formatting.componentaligning.right";
	public static final String ALIGN_BOTTOM =
		"com.obnonor.designer.formatting.componentaligning.bottom";
	public static final String SIZE_SAME_WIDTH =
		"com.obnonor.designer.formatting.componentsizing.width";
	public static final String SIZE_SAME_HEIGHT =
		"com.obnonor.designer.formatting.componentsizing.height";
	public static final String SIZE_SAME_BOTH = "com.obnonor.designer.formatting.componentsizing.both";
	public static final String SPACE_EVENLY_HORIZONTALLY =
		"com.obnonor.designer.formatting.componentspacing.horizontal";
	public static final String SPACE_EVENLY_VERTICALLY =
		"com.obnonor.designer.formatting.componentspacing.vertical";

	/**
	 * Separator handed to Formatter when writing multi-side border widths: NXML syntax gets the
	 * comma, every other syntax the space.
	 */
	public static final String COMMA_SEPERATOR = ",";
	public static final String SPACE_SEPERATOR = " ";

	/**
	 * Everything is static, so the class is never instantiated.
	 */
	private FormatterActions() {}

	/**
	 * One class serves all four alignment directions; the ID given at construction decides which
	 * Formatter method run calls.
	 */
	public static class ComponentAlignAction extends DesignerAction {

		public ComponentAlignAction(String ID, String label, String imageKey) {
			super(ID, label);
			// The icon key is built by appending imageKey, so "left" looks up the plugin resource
			// "formattingicon.componentalignment.left" and turns its value into an image
			// descriptor.
			setImageDescriptor(
				ObnonorDesignerPlugin.getImageDescriptor(
					ObnonorDesignerPlugin.getPluginResourceString(
						"formattingicon.componentalignment." + imageKey)));
		}

		@Override
		public boolean getEnabled() {
			// Alignment relies on the inherited check that several elements are selected inside
			// the same container.
			return this.enableOnMultipleSelectionInSameContainer();
		}

		@Override
		public void run() {
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			if (designer != null) {
				// The trap is switched on before any Formatter call, and the finally block
				// switches it off again even if the call throws.
				designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
				try {
					if (this.getId().equals(ALIGN_LEFT)) {
						Formatter.componentAlignLeft(designer);
					} else if (this.getId().equals(ALIGN_TOP)) {
						Formatter.componentAlignTop(designer);
					} else if (this.getId().equals(ALIGN_RIGHT)) {
						Formatter.componentAlignRight(designer);
					} else if (this.getId().equals(ALIGN_BOTTOM)) {
						Formatter.componentAlignBottom(designer);
					}

					// Reached only when the Formatter call returned normally, so a failed
					// alignment skips the selection refresh.
					designer.getClientSession().getDisplayService().getVisualEditor().refreshSelection();

				} catch (Exception e) {
					// Exceptions are printed and swallowed, so the caller of run never sees a
					// failure.
					e.printStackTrace();
				} finally {
					designer.getUndoRedoAction().setMultipleUndoRedoTrap(false);
				}
			}
		}

	}
	/**
	 * Shared instances; the ID chooses the Formatter method and the last argument chooses the icon
	 * suffix.
	 */
	public static ComponentAlignAction _componentAlignLeftAction =
		new ComponentAlignAction(ALIGN_LEFT, "Align Left", "left");
	public static ComponentAlignAction _componentAlignTopAction =
		new ComponentAlignAction(ALIGN_TOP, "Align Top", "top");
	public static ComponentAlignAction _componentAlignRightAction =
		new ComponentAlignAction(ALIGN_RIGHT, "Align Right", "right");
	public static ComponentAlignAction _componentAlignBottomAction =
		new ComponentAlignAction(ALIGN_BOTTOM, "Align Bottom", "bottom");

	public static class ComponentSizeAction extends DesignerAction {

		public ComponentSizeAction(String ID, String label, String imageKey) {
			super(ID, label);
			setImageDescriptor(
				ObnonorDesignerPlugin.getImageDescriptor(
					ObnonorDesignerPlugin.getPluginResourceString(
						"formattingicon.componentsizing." + imageKey)));
		}

		@Override
		public boolean getEnabled() {
			// Unlike alignment and spacing, sizing needs only a multiple selection, not one
			// confined to a single container.
			return this.enableOnMultipleSelection();
		}

		@Override
		public void run() {
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			if (designer != null) {
				designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
				try {
					if (this.getId().equals(SIZE_SAME_WIDTH)) {
						Formatter.componentSizeSameWidth(designer);
					} else if (this.getId().equals(SIZE_SAME_HEIGHT)) {
						Formatter.componentSizeSameHeight(designer);
					} else if (this.getId().equals(SIZE_SAME_BOTH)) {
						Formatter.componentSizeSameBoth(designer);
					}
					designer.getClientSession().getDisplayService().getVisualEditor().refreshSelection();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					designer.getUndoRedoAction().setMultipleUndoRedoTrap(false);
				}
			}
		}

	}
	/**
	 * Shared sizing instances; "both" maps to componentSizeSameBoth, which the label calls same
	 * dimensions.
	 */
	public static ComponentSizeAction _componentSizeSameWidthAction =
		new ComponentSizeAction(SIZE_SAME_WIDTH, "Same Width", "width");
	public static ComponentSizeAction _componentSizeSameHeightAction =
		new ComponentSizeAction(SIZE_SAME_HEIGHT, "Same Height", "height");
	public static ComponentSizeAction _componentSizeSameBothAction =
		new ComponentSizeAction(SIZE_SAME_BOTH, "Same Dimensions", "both");

	public static class ComponentSpaceAction extends DesignerAction {

		public ComponentSpaceAction(String ID, String label, String imageKey) {
			super(ID, label);
			setImageDescriptor(
				ObnonorDesignerPlugin.getImageDescriptor(
					ObnonorDesignerPlugin.getPluginResourceString(
						"formattingicon.componentspacing." + imageKey)));
		}

		@Override
		public boolean getEnabled() {
			// Spacing uses the same same-container multiple-selection check as alignment.
			return this.enableOnMultipleSelectionInSameContainer();
		}

		@Override
		public void run() {
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			if (designer != null) {
				designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
				try {

					if (this.getId().equals(SPACE_EVENLY_HORIZONTALLY)) {
						Formatter.componentSpaceEvenlyHorizontally(designer);
					} else if (this.getId().equals(SPACE_EVENLY_VERTICALLY)) {
						Formatter.componentSpaceEvenlyVertically(designer);
					}
					designer.getClientSession().getDisplayService().getVisualEditor().refreshSelection();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					designer.getUndoRedoAction().setMultipleUndoRedoTrap(false);
				}
			}
		}

	}
	/**
	 * Shared spacing instances, dispatched on the SPACE_EVENLY IDs in run.
	 */
	public static ComponentSpaceAction _componentSpaceEvenlyHorizontallyAction =
		new ComponentSpaceAction(SPACE_EVENLY_HORIZONTALLY, "Space Evenly Horizontally", "horizontal");
	public static ComponentSpaceAction _componentSpaceEvenlyVerticallyAction =
		new ComponentSpaceAction(SPACE_EVENLY_VERTICALLY, "Space Evenly Vertically", "vertical");

	/**
	 * Sets one attribute to a fixed value on the selection. It works in two modes: a single
	 * attribute name, or a list of candidate names when different element types spell the same
	 * property differently.
	 */
	public static class ComponentSetAttributeAction extends DesignerAction {
		public ComponentSetAttributeAction(
			String ID,
			String label,
			String attrName,
			String attrValue,
			String imageKey) {
			super(ID, label);

			_attrName = attrName;
			_attrValue = attrValue;
			// A null imageKey, as the font size and font name actions pass, leaves the action
			// without an icon.
			if (imageKey != null) {
				setImageDescriptor(
					ObnonorDesignerPlugin.getImageDescriptor(
						ObnonorDesignerPlugin.getPluginResourceString(imageKey)));
			}
		}

		public ComponentSetAttributeAction(
			String ID,
			String label,
			String[] attrNames,
			String attrValue,
			String imageKey) {
			super(ID, label);

			// This constructor leaves _attrName null, which is what switches getEnabled and run
			// over to the candidate list.
			_attrNames = attrNames;
			_attrValue = attrValue;
			if (imageKey != null) {
				setImageDescriptor(
					ObnonorDesignerPlugin.getImageDescriptor(
						ObnonorDesignerPlugin.getPluginResourceString(imageKey)));
			}
		}

		@Override
		public boolean getEnabled() {
			// Attribute actions also require an editable XML editor, which the alignment, sizing
			// and spacing actions do not check.
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			if (designer != null
				&& designer.getObnonorXmlEditor() != null
				&& designer.getObnonorXmlEditor().isEditable()) {
				if (_attrName != null) {
					return hasComponentAttribute(designer, _attrName);
				}
				// In list mode the action is enabled if any one candidate is accepted by the
				// schema for every selected element. With an empty list the loop never runs and
				// the result is false.
				for (int i = 0; i < _attrNames.length; i++) {
					if (FormatterActions.hasComponentAttribute(designer, _attrNames[i])) {
						return true;
					}
				}

				return false;
			} else {
				return false;
			}
		}

		@Override
		public void run() {
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			if (designer != null) {
				designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
				try {
					if (_attrName != null) {
						Formatter.componentSetAttribute(designer, _attrName, _attrValue);
					} else {
						// Only the first accepted candidate is written, and break stops the
						// search. For example, with {"alignHorizontal", "horizontalAlignment"},
						// alignHorizontal is set if the schema accepts it, and horizontalAlignment
						// is tried only otherwise.
						for (int i = 0; i < _attrNames.length; i++) {
							if (FormatterActions.hasComponentAttribute(designer, _attrNames[i])) {
								Formatter.componentSetAttribute(designer, _attrNames[i], _attrValue);
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					designer.getUndoRedoAction().setMultipleUndoRedoTrap(false);
				}
			}
		}

		/**
		 * Field initializers run before the constructor body, so the constructor's assignments
		 * replace these defaults. In single-name mode _attrNames keeps the empty array.
		 */
		private String _attrName = null;
		private String _attrValue = null;
		private String[] _attrNames = new String[] {};

	}
	/**
	 * Font style actions always write the string "true"; switching a style back off is handled by
	 * the Normal action.
	 */
	public static ComponentSetAttributeAction _componentFontUnderlineAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.underline",
			"Underline",
			"fontUnderline",
			"true",
			"formattingicon.fontstyle.underline");
	public static ComponentSetAttributeAction _componentFontItalicAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.italic",
			"Italic",
			"fontItalic",
			"true",
			"formattingicon.fontstyle.italic");
	public static ComponentSetAttributeAction _componentFontBoldAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.bold",
			"Bold",
			"fontBold",
			"true",
			"formattingicon.fontstyle.bold");

	/**
	 * Resets the font to plain style by writing "false" to the bold, italic and underline
	 * attributes.
	 */
	public static class ComponentSetFontNormalAction extends DesignerAction {
		public ComponentSetFontNormalAction(String ID, String label) {
			super(ID, label);
			setImageDescriptor(
				ObnonorDesignerPlugin.getImageDescriptor(
					ObnonorDesignerPlugin.getPluginResourceString("formattingicon.fontstyle.normal")));
		}

		@Override
		public boolean getEnabled() {
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			if (designer != null
				&& designer.getObnonorXmlEditor() != null
				&& designer.getObnonorXmlEditor().isEditable()) {
				// Enablement tests only fontBold, on the basis that a schema with bold also has
				// italic and underline.
				return FormatterActions.hasComponentAttribute(designer, "fontBold");
			} else {
				return false;
			}
		}

		@Override
		public void run() {
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			if (designer != null) {
				designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
				try {
					// All three writes run inside a single trap window, so an exception in one of
					// them skips the ones after it.
					Formatter.componentSetAttribute(designer, "fontBold", "false");
					Formatter.componentSetAttribute(designer, "fontItalic", "false");
					Formatter.componentSetAttribute(designer, "fontUnderline", "false");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					designer.getUndoRedoAction().setMultipleUndoRedoTrap(false);
				}
			}
		}
	}
	public static ComponentSetFontNormalAction _componentFontNormalAction =
		new ComponentSetFontNormalAction(
			"com.obnonor.designer.formatting.normal",
			"Normal");
	/**
	 * Font sizes are passed to the Formatter as strings, such as "24" for the 24 pixel action.
	 */
	public static ComponentSetAttributeAction _componentFontSize24Action =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.24pixels",
			"24 Pixels",
			"fontSize",
			"24",
			null);
	public static ComponentSetAttributeAction _componentFontSize20Action =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.20pixels",
			"20 Pixels",
			"fontSize",
			"20",
			null);
	public static ComponentSetAttributeAction _componentFontSize18Action =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.18pixels",
			"18 Pixels",
			"fontSize",
			"18",
			null);
	public static ComponentSetAttributeAction _componentFontSize16Action =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.16pixels",
			"16 Pixels",
			"fontSize",
			"16",
			null);
	public static ComponentSetAttributeAction _componentFontSize14Action =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.14pixels",
			"14 Pixels",
			"fontSize",
			"14",
			null);
	public static ComponentSetAttributeAction _componentFontSize12Action =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.12pixels",
			"12 Pixels",
			"fontSize",
			"12",
			null);
	public static ComponentSetAttributeAction _componentFontSize10Action =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.10pixels",
			"10 Pixels",
			"fontSize",
			"10",
			null);

	/**
	 * Font name actions write the label text itself as the fontName value, with no icon.
	 */
	public static ComponentSetAttributeAction _componentFontNameSansSerifAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.sansserif",
			"SansSerif",
			"fontName",
			"SansSerif",
			null);
	public static ComponentSetAttributeAction _componentFontNameMonospaceAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.monospace",
			"Monospace",
			"fontName",
			"Monospace",
			null);
	public static ComponentSetAttributeAction _componentFontNameDialogInputAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.dialoginput",
			"DialogInput",
			"fontName",
			"DialogInput",
			null);
	public static ComponentSetAttributeAction _componentFontNameDialogAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.dialog",
			"Dialog",
			"fontName",
			"Dialog",
			null);
	public static ComponentSetAttributeAction _componentFontNameDefaultAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.default",
			"Default",
			"fontName",
			"Default",
			null);

	/**
	 * Justify actions list two candidate names per axis, so the same menu entry works on elements
	 * whose schema uses either spelling.
	 */
	public static ComponentSetAttributeAction _componentJustifyLeftAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.justifyleft",
			"Left",
			new String[] { "alignHorizontal", "horizontalAlignment" },
			"left",
			"formattingicon.justify.left");
	public static ComponentSetAttributeAction _componentJustifyHCenterAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.justifyhcenter",
			"Center",
			new String[] { "alignHorizontal", "horizontalAlignment" },
			"center",
			"formattingicon.justify.center");
	public static ComponentSetAttributeAction _componentJustifyRightAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.justifyright",
			"Right",
			new String[] { "alignHorizontal", "horizontalAlignment" },
			"right",
			"formattingicon.justify.right");
	public static ComponentSetAttributeAction _componentJustifyTopAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.justifytop",
			"Top",
			new String[] { "alignVertical", "verticalAlignment" },
			"top",
			"formattingicon.justify.top");
	public static ComponentSetAttributeAction _componentJustifyVCenterAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.justifyvcenter",
			"Center",
			new String[] { "alignVertical", "verticalAlignment" },
			"center",
			"formattingicon.justify.vcenter");
	public static ComponentSetAttributeAction _componentJustifyBottomAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.justifybottom",
			"Bottom",
			new String[] { "alignVertical", "verticalAlignment" },
			"bottom",
			"formattingicon.justify.bottom");

	/**
	 * Text placement actions use the same candidate-list mode, with the horizontal or vertical
	 * pair of attribute names.
	 */
	public static ComponentSetAttributeAction _componentTextAlignLeftAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.textalignleft",
			"Left",
			new String[] { "textPlacementHorizontal", "horizontalTextToImagePlacement" },
			"left",
			"formattingicon.textalign.left");
	public static ComponentSetAttributeAction _componentTextAlignHCenterAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.textalignhcenter",
			"Center",
			new String[] { "textPlacementHorizontal", "horizontalTextToImagePlacement" },
			"center",
			"formattingicon.textalign.center");
	public static ComponentSetAttributeAction _componentTextAlignRightAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.textalignright",
			"Right",
			new String[] { "textPlacementHorizontal", "horizontalTextToImagePlacement" },
			"right",
			"formattingicon.textalign.right");
	public static ComponentSetAttributeAction _componentTextAlignTopAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.textaligntop",
			"Top",
			new String[] { "textPlacementVertical", "verticalTextToImagePlacement" },
			"top",
			"formattingicon.textalign.top");
	public static ComponentSetAttributeAction _componentTextAlignVCenterAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.textalignvcenter",
			"Center",
			new String[] { "textPlacementVertical", "verticalTextToImagePlacement" },
			"center",
			"formattingicon.textalign.vcenter");
	public static ComponentSetAttributeAction _componentTextAlignBottomAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.textalignbottom",
			"Bottom",
			new String[] { "textPlacementVertical", "verticalTextToImagePlacement" },
			"bottom",
			"formattingicon.textalign.bottom");

	/**
	 * Border style actions write one fixed keyword to borderStyle; the image key differs from the
	 * value for ridge and groove.
	 */
	public static ComponentSetAttributeAction _componentBorderStyleInsetAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.inset",
			"Inset",
			"borderStyle",
			"inset",
			"formattingicon.borderstyle.inset");
	public static ComponentSetAttributeAction _componentBorderStyleOutsetAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.outset",
			"Outset",
			"borderStyle",
			"outset",
			"formattingicon.borderstyle.outset");
	public static ComponentSetAttributeAction _componentBorderStyleRidgeAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.ridge",
			"Ridge",
			"borderStyle",
			"ridge",
			"formattingicon.borderstyle.ridged");
	public static ComponentSetAttributeAction _componentBorderStyleGrooveAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.groove",
			"Groove",
			"borderStyle",
			"groove",
			"formattingicon.borderstyle.grooved");
	public static ComponentSetAttributeAction _componentBorderStyleSolidAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.solid",
			"Solid",
			"borderStyle",
			"solid",
			"formattingicon.borderstyle.solid");
	public static ComponentSetAttributeAction _componentBorderStyleNoneAction =
		new ComponentSetAttributeAction(
			"com.obnonor.designer.formatting.none",
			"None",
			"borderStyle",
			"none",
			"formattingicon.borderstyle.none");

	/**
	 * Returns true only when the selection is non-empty and the schema lists attributeName for the
	 * local name of every selected element. For example, if two elements are selected and only the
	 * first accepts borderWidth, the result is false.
	 */
	public static boolean hasComponentAttribute(Designer designer, String attributeName) {
		// A null designer, a null or empty selection, or a null schema parser all yield false.
		if (designer == null) {
			return false;
		}

		Vector selectedElements = designer.getSelectedElement();
		if (selectedElements == null || selectedElements.size() == 0) {
			return false;
		}

		for (int i = 0; i < selectedElements.size(); i++) {
			ElementModel elementModel = (ElementModel) selectedElements.elementAt(i);
			// The parser is fetched again on each pass, and a null parser ends the check with
			// false at once.
			SchemaParser parser = designer.getUiSchemaParser();
			if (parser == null) {
				return false;
			}
			if (!parser.containsAttribute(elementModel.getLocalName(), attributeName)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Writes one uniform border width to the selection, then keeps the border toggles consistent
	 * with the change.
	 */
	public static class ComponentSetBorderWidthAction extends DesignerAction {
		int _width;
		public ComponentSetBorderWidthAction(String ID, String label, int width) {
			super(ID, label);
			_width = width;
		}
		@Override
		public boolean getEnabled() {
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			if (designer != null
				&& designer.getObnonorXmlEditor() != null
				&& designer.getObnonorXmlEditor().isEditable()) {
				return hasComponentAttribute(designer, "borderWidth");
			} else {
				return false;
			}
		}
		@Override
		public void run() {
			String space = SPACE_SEPERATOR;
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			if (designer != null) {
				// Same separator choice as the border toggles: a comma for NXML, a space
				// otherwise.
				if (designer.getUiSyntax() == UISyntaxType.NXML) {
					space = COMMA_SEPERATOR;
				}

				designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
				try {
					Formatter.componentSetBorderWidth(designer, _width, space);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					designer.getUndoRedoAction().setMultipleUndoRedoTrap(false);
				}
			}

			// Runs whether or not a designer was active and whatever _width is: if No Borders was
			// checked, it is unchecked and All Borders is checked instead.
			if (_componentSetBorderNoneAction.isChecked()) {
				_componentSetBorderNoneAction.setChecked(false);
				_componentSetBorderAllAction.setChecked(true);
			}
		}
	}
	/**
	 * Shared width instances; the int passed last is what reaches
	 * Formatter.componentSetBorderWidth.
	 */
	public static ComponentSetBorderWidthAction _componentBorderWidth5PixelsAction =
		new ComponentSetBorderWidthAction(
			"com.obnonor.designer.formatting.5pixels",
			"5 Pixels",
			5);
	public static ComponentSetBorderWidthAction _componentBorderWidth3PixelsAction =
		new ComponentSetBorderWidthAction(
			"com.obnonor.designer.formatting.3pixels",
			"3 Pixels",
			3);
	public static ComponentSetBorderWidthAction _componentBorderWidth2PixelsAction =
		new ComponentSetBorderWidthAction(
			"com.obnonor.designer.formatting.2pixels",
			"2 Pixels",
			2);
	public static ComponentSetBorderWidthAction _componentBorderWidth1PixelsAction =
		new ComponentSetBorderWidthAction(
			"com.obnonor.designer.formatting.1pixels",
			"1 Pixels",
			1);
	public static ComponentSetBorderWidthAction _componentBorderWidth0PixelsAction =
		new ComponentSetBorderWidthAction(
			"com.obnonor.designer.formatting.0pixels",
			"0 Pixels",
			0);

	/**
	 * Per-side border toggles plus All and No Borders. getEnabled recomputes the checked state
	 * from the single selected element's borderWidth, and run writes the change and then updates
	 * the other instances.
	 */
	public static class ComponentSetBordersAction extends DesignerAction {

		public ComponentSetBordersAction(String ID, String label, String imagekey) {
			super(ID, label);

			// Every toggle starts unchecked until getEnabled reads an element.
			setChecked(false);
			setImageDescriptor(
				ObnonorDesignerPlugin.getImageDescriptor(
					ObnonorDesignerPlugin.getPluginResourceString(imagekey)));
		}

		@Override
		public boolean getEnabled() {
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			String space = SPACE_SEPERATOR;

			if (designer != null
				&& designer.getObnonorXmlEditor() != null
				&& designer.getObnonorXmlEditor().isEditable()) {
				Vector selectedElements = designer.getSelectedElement();
				if (designer.getUiSyntax() == UISyntaxType.NXML) {
					space = COMMA_SEPERATOR;
				}

				// This check runs before hasComponentAttribute, so a null selection is treated
				// here like an empty one.
				if (selectedElements == null || selectedElements.size() == 0) {
					this.setChecked(false);
					return false;
				}
				// If the schema does not accept borderWidth for every selected element, the toggle
				// is unchecked and disabled.
				if (!hasComponentAttribute(designer, "borderWidth")) {
					this.setChecked(false);
					return false;
				}
				if (selectedElements.size() == 1) {
					int topWidth, rightWidth, bottomWidth, leftWidth;
					String borderWidth =
						((ElementModel) selectedElements.elementAt(0)).getAttribute(
							"borderWidth");
					// With no borderWidth attribute set, only No Borders is shown checked.
					if (borderWidth == null) {
						if (this.getId().equals(NO_BORDER)) {
							this.setChecked(true);
						} else {
							this.setChecked(false);
						}
					} else {
						int width;
						// In NXML the separator is a comma, so either a comma or a space marks a
						// multi-value width. The tokenizer splits on both characters, for example
						// "1, 2" gives the tokens "1" and "2".
						if (borderWidth.indexOf(space) > -1 || borderWidth.indexOf(SPACE_SEPERATOR) > -1) {
							// Each border may have a different width,
							// given as integers separated by ", " or " "
							StringTokenizer tokenizer = new StringTokenizer(borderWidth, ", ");
							// Fewer than two tokens leaves the checked state untouched. Missing
							// sides are filled as in CSS shorthand: "1 2" gives top 1, right 2,
							// bottom 1 and left 2, while "1 2 3" gives top 1, right 2, bottom 3
							// and left 2.
							if (tokenizer.countTokens() >= 2) {
								topWidth = Formatter.getBorderWidthValue(tokenizer.nextToken());
								rightWidth = Formatter.getBorderWidthValue(tokenizer.nextToken());
								bottomWidth = topWidth;
								if (tokenizer.hasMoreTokens()) {
									bottomWidth = Formatter.getBorderWidthValue(tokenizer.nextToken());
								}
								leftWidth = rightWidth;
								if (tokenizer.hasMoreTokens()) {
									leftWidth = Formatter.getBorderWidthValue(tokenizer.nextToken());
								}

								// Four equal widths count as uniform only when the shared value is
								// not Integer.MAX_VALUE.
								if (topWidth == rightWidth
									&& rightWidth == bottomWidth
									&& bottomWidth == leftWidth
									&& leftWidth != Integer.MAX_VALUE) {
									if (this.getId().equals(ALL_BORDER)) {
										this.setChecked(true);
									} else {
										this.setChecked(false);
									}
								}

								if (topWidth == rightWidth
									&& rightWidth == bottomWidth
									&& bottomWidth == leftWidth
									&& leftWidth == 0) {
									if (this.getId().equals(NO_BORDER)) {
										this.setChecked(true);
									} else {
										this.setChecked(false);
									}
								}

								// Each side toggle is checked for a width above 0 and unchecked
								// for exactly 0; any negative value leaves it as it was.
								if (this.getId().equals(TOP_BORDER)) {
									if (topWidth > 0) {
										this.setChecked(true);
									} else if (topWidth == 0) {
										this.setChecked(false);
									}
								}
								if (this.getId().equals(RIGHT_BORDER)) {
									if (rightWidth > 0) {
										this.setChecked(true);
									} else if (rightWidth == 0) {
										this.setChecked(false);
									}
								}
								if (this.getId().equals(BOTTOM_BORDER)) {
									if (bottomWidth > 0) {
										this.setChecked(true);
									} else if (bottomWidth == 0) {
										this.setChecked(false);
									}
								}
								if (this.getId().equals(LEFT_BORDER)) {
									if (leftWidth > 0) {
										this.setChecked(true);
									} else if (leftWidth == 0) {
										this.setChecked(false);
									}
								}

								// Whenever a multi-value width was parsed, All Borders and No
								// Borders end up unchecked whatever the checks above set.
								if (this.getId().equals(ALL_BORDER)
									|| this.getId().equals(NO_BORDER)) {
									this.setChecked(false);
								}
							}
						} else {
							//All border width is the same
							width = Formatter.getBorderWidthValue(borderWidth);

							// A single positive width checks All Borders and all four sides; 0
							// checks only No Borders; a negative result changes nothing.
							if (width > 0) {
								if (this.getId().equals(ALL_BORDER)
									|| this.getId().equals(TOP_BORDER)
									|| this.getId().equals(RIGHT_BORDER)
									|| this.getId().equals(BOTTOM_BORDER)
									|| this.getId().equals(LEFT_BORDER)) {
									this.setChecked(true);
								} else {
									this.setChecked(false);
								}
							} else if (width == 0) {
								if (this.getId().equals(NO_BORDER)) {
									this.setChecked(true);
								} else {
									this.setChecked(false);
								}
							}
						}
					}
				} else {
					this.setChecked(false);
				}
				// Enabled whenever an editable editor has a non-empty selection that accepts
				// borderWidth, single or multiple.
				return true;
			} else {
				// Without an editable editor the toggle is both unchecked and disabled.
				setChecked(false);
				return false;
			}
		}

		@Override
		public void run() {
			String space = SPACE_SEPERATOR;
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			if (designer != null) {
				if (designer.getUiSyntax() == UISyntaxType.NXML) {
					space = COMMA_SEPERATOR;
				}

				designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
				try {
					// The Formatter receives the toggle's ID and its current checked state, and
					// uses them to decide which side to change and whether to turn it on or off.
					Formatter.componentSetBorder(
						designer,
						this.getId(),
						this.isChecked(),
						space);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					designer.getUndoRedoAction().setMultipleUndoRedoTrap(false);
				}
			}

			// All and No Borders mirror each other: checking All unchecks No, and unchecking All
			// checks No, and the same holds the other way round.
			if (this.getId().equals(ALL_BORDER)) {
				if (this.isChecked()) {
					_componentSetBorderNoneAction.setChecked(false);
				} else {
					_componentSetBorderNoneAction.setChecked(true);
				}
			} else if (this.getId().equals(NO_BORDER)) {
				if (this.isChecked()) {
					_componentSetBorderAllAction.setChecked(false);
				} else {
					_componentSetBorderAllAction.setChecked(true);
				}
			} else {
				// Toggling one side clears both All and No and returns early, leaving the other
				// side toggles as they were.
				_componentSetBorderAllAction.setChecked(false);
				_componentSetBorderNoneAction.setChecked(false);
				return;
			}

			// Reached only after All or No was toggled; all four side toggles are cleared.
			_componentSetBorderTopAction.setChecked(false);
			_componentSetBorderBottomAction.setChecked(false);
			_componentSetBorderLeftAction.setChecked(false);
			_componentSetBorderRightAction.setChecked(false);

		}
	}

	/**
	 * These literal IDs match the border constants at the top of the class, which is how
	 * getEnabled and run recognise each instance.
	 */
	public static ComponentSetBordersAction _componentSetBorderBottomAction =
		new ComponentSetBordersAction(
			"com.obnonor.designer.formatting.bottomborder",
			"Bottom Border",
			"formattingicon.border.bottom");
	public static ComponentSetBordersAction _componentSetBorderTopAction =
		new ComponentSetBordersAction(
			"com.obnonor.designer.formatting.topborder",
			"Top Border",
			"formattingicon.border.top");
	public static ComponentSetBordersAction _componentSetBorderLeftAction =
		new ComponentSetBordersAction(
			"com.obnonor.designer.formatting.leftborder",
			"Left Border",
			"formattingicon.border.left");
	public static ComponentSetBordersAction _componentSetBorderRightAction =
		new ComponentSetBordersAction(
			"com.obnonor.designer.formatting.rightborder",
			"Right Border",
			"formattingicon.border.right");
	public static ComponentSetBordersAction _componentSetBorderAllAction =
		new ComponentSetBordersAction(
			"com.obnonor.designer.formatting.allborders",
			"All Borders",
			"formattingicon.border.all");
	public static ComponentSetBordersAction _componentSetBorderNoneAction =
		new ComponentSetBordersAction(
			"com.obnonor.designer.formatting.noborders",
			"No Borders",
			"formattingicon.border.none");
}
