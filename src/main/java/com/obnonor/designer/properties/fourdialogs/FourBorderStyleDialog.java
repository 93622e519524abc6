/*
 * Lets the user pick border styles for one, two, three or four side groupings and joins them into
 * a space-separated string. createDialogArea builds a three-column grid whose four rows each pair
 * a radio button, a side icon and a read-only combo filled with the property's allowed values. It
 * then adds the read-only output text and calls initValue to restore the incoming value. Selecting
 * a radio runs handleRadioSeleted, which enables only the combos that grouping uses and shows
 * matching icons. Every radio or combo change ends in updateOutput, which rewrites the text that
 * the base class returns on OK.
 */
package com.obnonor.designer.properties.fourdialogs;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FourBorderStyleDialog extends AbstractFourDialog {
	
		private Combo combo1, combo2, combo3, combo4;
		/**
		 * A fixed-size list view over the property's allowed values; every combo receives the same
		 * items.
		 */
		private List<String> intComboValues = null;

		private Button radio1, radio2, radio3, radio4;
		private Label imageLabel1, imageLabel2, imageLabel3, imageLabel4;
		
		public FourBorderStyleDialog(Shell parentShell, SchemaParser schemaParser, PropertyObject pObject) {
			super(parentShell, schemaParser, pObject);
			String[] pValues = pObject._values;
			intComboValues = Arrays.asList(pValues);
		}
		
		
		/**
		 * Create dialog area
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			
			// The columns are radio, icon and combo, top to bottom for rows three to six.
			GridLayout gLayout = new GridLayout(3, false);
			gLayout.marginTop = 10;
			gLayout.marginBottom = 5;
			gLayout.marginLeft = 20;
			gLayout.marginRight = 20;	
			gLayout.verticalSpacing = 2;
			composite.setLayout(gLayout);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			//row 1 : label 
			Label applyToLabel = new Label(composite, SWT.NONE);
			applyToLabel.setText("Apply To");
			applyToLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
			applyToLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			
			// Fills the icon column so that "Value" sits above the combo column.
			Label spaceHolder = new Label(composite, SWT.NONE);
			spaceHolder.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
			
			Label valueLabel = new Label(composite, SWT.NONE);
			valueLabel.setText("Value");
			valueLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			valueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
			
			//row 2 : separator
			Label separator = new Label(composite, SWT.NONE);
			// An empty label spanning all three columns acts as a blank spacer row.
			separator.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1));
			
			//row 3,4,5,6: main area 
			createMainArea(composite);
			
			//row 7: separator
			Label separator2 = new Label(composite, SWT.NONE);
			separator2.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1));
			
			//row 8: label 'Output'
			Label outputLabel = new Label(composite, SWT.NONE);
			outputLabel.setText("Output");
			outputLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1));
			outputLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			
			//row 9: separator
			Label separator3 = new Label(composite, SWT.NONE);
			separator3.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1));	
		
			//row 10: output area
			outputText = new Text(composite, SWT.READ_ONLY | SWT.WRAP| SWT.MULTI | SWT.V_SCROLL);
			outputText.setForeground(outputText.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			outputText.setBackground(outputText.getParent().getBackground());
			outputText.setText("");
			SWTUtil.autoHideVerticalScrollBar(outputText);
			
			GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
			gridData.heightHint = 40;
			outputText.setLayoutData(gridData);
			
			//init value of dialog
			initValue();
			return composite;
		}
		
		/**
		 * Must run only after outputText and all four combos exist, because it drives
		 * handleRadioSeleted and updateOutput, which use them.
		 */
		private void initValue() {
			
			// Splitting on a single space keeps interior empty tokens: "" gives one empty token
			// and so GROUP_ONE, and "a  b" gives three tokens with an empty middle one and so
			// GROUP_THREE.
			List<String> valueList = Arrays.asList(value.split(" "));
			switch (valueList.size()) {
			case 1:
				// setSelection does not raise the selection listener, so the group handler is
				// called directly to enable the right combos.
				radio1.setSelection(true);
				handleRadioSeleted(GroupType.GROUP_ONE);
				combo1.setText(valueList.get(0));
				break;
			case 2:
				radio2.setSelection(true);
				handleRadioSeleted(GroupType.GROUP_TWO);
				combo1.setText(valueList.get(0));
				combo2.setText(valueList.get(1));
				break;
			case 3:
				radio3.setSelection(true);
				handleRadioSeleted(GroupType.GROUP_THREE);
				combo1.setText(valueList.get(0));
				combo2.setText(valueList.get(1));
				combo3.setText(valueList.get(2));
				break;
			// Covers four or more tokens; any token after the fourth is dropped.
			default:
				radio4.setSelection(true);
				handleRadioSeleted(GroupType.GROUP_FOUR);
				combo1.setText(valueList.get(0));
				combo2.setText(valueList.get(1));
				combo3.setText(valueList.get(2));
				combo4.setText(valueList.get(3));
			}
			// handleRadioSeleted already updated the output, but before the combo texts were
			// restored, so the output is rebuilt here.
			updateOutput();
		}
		
		private void createMainArea(Composite parent) {
			
			radio1 = new Button(parent, SWT.RADIO);
			initRadio(radio1, "All borders", GroupType.GROUP_ONE);
			imageLabel1 = new Label(parent, SWT.NONE);
			initImageLabel(imageLabel1, null);
			combo1 = new Combo(parent, SWT.READ_ONLY);
			initCombo(combo1);
			
			radio2 = new Button(parent, SWT.RADIO);
			initRadio(radio2, "Top/bottom, left/right", GroupType.GROUP_TWO);
			imageLabel2 = new Label(parent, SWT.NONE);
			initImageLabel(imageLabel2, null);
			combo2 = new Combo(parent, SWT.READ_ONLY);
			initCombo(combo2);
			
			radio3 = new Button(parent, SWT.RADIO);
			initRadio(radio3, "Top, left/right, bottom", GroupType.GROUP_THREE);
			imageLabel3 = new Label(parent, SWT.NONE);
			// The icons in rows three and four are fixed here; handleRadioSeleted only shows or
			// hides them, while it swaps the row one and row two icons for each grouping.
			initImageLabel(imageLabel3, border_bottom_image);
			combo3 = new Combo(parent, SWT.READ_ONLY);
			initCombo(combo3);
			
			radio4 = new Button(parent, SWT.RADIO);
			initRadio(radio4, "Top, right, bottom, left", GroupType.GROUP_FOUR);
			imageLabel4 = new Label(parent, SWT.NONE);
			initImageLabel(imageLabel4, border_left_image);
			combo4 = new Combo(parent, SWT.READ_ONLY);
			initCombo(combo4);
		}
		
		private void initRadio(Button radio, String value, final GroupType groupType) {
			radio.setText(value);
			GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
			radio.setLayoutData(gridData);
			
			radio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A radio change raises selection on both the button being cleared and the one
					// being chosen; this check keeps only the chosen one.
					if (((Button) e.getSource()).getSelection()) {
						handleRadioSeleted(groupType);
					}
				} 
			});
		}
		
		private void initImageLabel(Label imageLabel, Image image) {
			GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
			gridData.horizontalIndent = 30;
			imageLabel.setLayoutData(gridData);
			imageLabel.setImage(image);
		}
		
		private void initCombo (Combo combo) {
			combo.setItems(intComboValues.toArray(new String[0]));
			GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
			gridData.minimumWidth = 100;
			combo.setLayoutData(gridData);
			// Each combo starts on the first allowed value, so an enabled combo shows that value
			// until something else is picked.
			combo.select(0);
			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					updateOutput();
				}
			});
		}
		
		/**
		 * combo1 is never disabled, since every grouping uses the first value.
		 */
		private void handleRadioSeleted (GroupType groupType) { 
			switch (groupType) {
			case GROUP_ONE:
				combo2.setEnabled(false);
				combo3.setEnabled(false);
				combo4.setEnabled(false);
				imageLabel1.setImage(border_all_image);
				// Row two is unused for a single value, so its icon is cleared.
				imageLabel2.setImage(null);
				imageLabel3.setVisible(false);
				imageLabel4.setVisible(false);
				break;
				
			case GROUP_TWO:
				combo2.setEnabled(true);
				combo3.setEnabled(false);
				combo4.setEnabled(false);
				imageLabel1.setImage(border_top_bottom_image);
				imageLabel2.setImage(border_left_right_image);
				imageLabel3.setVisible(false);
				imageLabel4.setVisible(false);
				break;
				
			case GROUP_THREE:
				combo2.setEnabled(true);
				combo3.setEnabled(true);
				combo4.setEnabled(false);
				imageLabel1.setImage(border_top_image);
				imageLabel2.setImage(border_left_right_image);
				imageLabel3.setVisible(true);
				imageLabel4.setVisible(false);
				break;
				
			case GROUP_FOUR:
				combo2.setEnabled(true);
				combo3.setEnabled(true);
				combo4.setEnabled(true);
				imageLabel1.setImage(border_top_image);
				imageLabel2.setImage(border_right_image);
				imageLabel3.setVisible(true);
				imageLabel4.setVisible(true);
				break;
				
			default:
				break;
			}
			
			updateOutput();
		}


		private void updateOutput() {
			// Only enabled combos contribute, in row order. For example, GROUP_TWO with combo1 "x"
			// and combo2 "y" gives "x y"; disabled combos keep their text but are left out.
			StringBuffer output = new StringBuffer (combo1.getText().trim());
			if (combo2.getEnabled()) {
				output.append(" ").append(combo2.getText().trim());
			}
			if (combo3.getEnabled()) {
				output.append(" ").append(combo3.getText().trim());
			}
			if (combo4.getEnabled()) {
				output.append(" ").append(combo4.getText().trim());
			}
			outputText.setText(output.toString());
		}

}
