/*
 * Lets the user edit a measure value of one to four parts, much like a margin or padding
 * shorthand, picking how many parts apply with radio rows of value text and unit combo. The dialog
 * splits the incoming value on its separator, picks the radio row for the part count, fills the
 * texts and combos, and rebuilds the output from the enabled rows on every edit. In Nxml mode the
 * separator is a comma, units are left out of the output, combos are forced to "px" and disabled,
 * and the two- and three-part radios are disabled.
 */
package com.obnonor.designer.properties.fourdialogs;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class FourMeasureDialog extends AbstractFourDialog {
	
	private Text text1;
	private Text text2;
	private Text text3;
	private Text text4;
	
	private Combo combo1;
	private Combo combo2;
	private Combo combo3;
	private Combo combo4;
	
	private Button radio1;
	private Button radio2;
	private Button radio3;
	private Button radio4;
	
	private Label imageLabel1;
	private Label imageLabel2;
	private Label imageLabel3;
	private Label imageLabel4;
	/**
	 * Unit choices taken from the property's allowed values; the index in this list is the combo
	 * item index, so initGroupValue and initCombo rely on the same order.
	 */
	private List<String> intComboValues = null;
	
	private boolean isNxml = false;
	
	/**
	 * Separator for both parsing the incoming value and building the output: a space normally, a
	 * comma in Nxml mode.
	 */
	private String split = " ";
	
	public FourMeasureDialog(Shell parentShell, SchemaParser parser,
			PropertyObject object, boolean isNxml) 
	{
		super(parentShell, parser, object);
		intComboValues = Arrays.asList(object._values);
		this.isNxml = isNxml;
		if (isNxml) { 
			split = ",";
		}
	}
	
	
	protected Control createDialogArea(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setSize(500, 300);
		
		// Four columns match each row built by createMainArea: radio, image, value text, unit
		// combo.
		GridLayout gl_container = new GridLayout(4, false);
		gl_container.marginTop = 10;
		gl_container.marginBottom = 5;
		gl_container.marginLeft = 20;
		gl_container.marginRight = 20;
		gl_container.verticalSpacing = 2;
		container.setLayout(gl_container);
		container
				.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		
		Label lblApplyto = new Label(container, SWT.NONE);
		lblApplyto.setText("Apply To");
		lblApplyto.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		lblApplyto.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DEFAULT_FONT));
		
		new Label(container, SWT.NONE)
				.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		
		Label lblValue = new Label(container, SWT.NONE);
		lblValue.setText("Value");
		lblValue.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DEFAULT_FONT));
		lblValue.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		
		Label lblUnit = new Label(container, SWT.NONE);
		lblUnit.setText("Unit");
		lblUnit.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DEFAULT_FONT));
		lblUnit.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		
		new Label(container, SWT.NONE).setLayoutData(new GridData(SWT.LEFT,
				SWT.TOP, false, false, 4, 1));
		
		createMainArea(container);
		
		new Label(container, SWT.NONE).setLayoutData(new GridData(SWT.LEFT,
				SWT.TOP, false, false, 4, 1));
		
		Label lblOutput = new Label(container, SWT.NONE);
		lblOutput.setText("Output");
		lblOutput.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false,
				4, 1));
		lblOutput.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DEFAULT_FONT));
		
		new Label(container, SWT.NONE).setLayoutData(new GridData(SWT.LEFT,
				SWT.TOP, false, false, 4, 1));
		
		// Read-only and multi-line; updateOutput writes either the assembled value or the message
		// returned by validate into it.
		outputText = new Text(container, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		outputText.setBackground(outputText.getParent().getBackground());
		outputText.setText("");
		SWTUtil.autoHideVerticalScrollBar(outputText);
		GridData gd = new GridData(SWT.LEFT, SWT.TOP, false, false, 4, 1);
		gd.heightHint = 60;
		gd.widthHint = 400;
		outputText.setLayoutData(gd);
		
		// Must run after createMainArea because it selects radios and fills the texts and combos
		// created there.
		initValue();
		return container;
	}

	private void initValue(){
		// The value comes from the superclass and is set by the caller before open; an empty
		// string splits into one empty part, so it selects the single-value row with an empty
		// text.
		List<String> list = Arrays.asList(value.split(split));
		if(list==null || list.size()==0){
			return;
		}
		// The part count picks the row; the default branch handles four or more parts and ignores
		// any beyond the fourth.
		switch (list.size()){
		case 1:
			radio1.setSelection(true);
			// The row is applied before the texts are filled, so the enable states are right when
			// each setText triggers updateOutput through the modify listener.
			handleRadioSelected(GroupType.GROUP_ONE);
			if (!isNxml) 
				initGroupValue(text1, combo1, list.get(0));
			else
				text1.setText(list.get(0));
			break;
		case 2:
			radio2.setSelection(true);
			handleRadioSelected(GroupType.GROUP_TWO);
			if (!isNxml){
				initGroupValue(text1, combo1, list.get(0));
				initGroupValue(text2, combo2, list.get(1));
			}
			else {
				text1.setText(list.get(0));
				text2.setText(list.get(1));
			}
			break;
		case 3:
			radio3.setSelection(true);
			handleRadioSelected(GroupType.GROUP_THREE);
			if (!isNxml){
				initGroupValue(text1, combo1, list.get(0));
				initGroupValue(text2, combo2, list.get(1));
				initGroupValue(text3, combo3, list.get(2));
			} else {
				text1.setText(list.get(0));
				text2.setText(list.get(1));
				text3.setText(list.get(2));		
			}
			
			break;
			default :
				radio4.setSelection(true);
				handleRadioSelected(GroupType.GROUP_FOUR);
				if (!isNxml){
					initGroupValue(text1, combo1, list.get(0));
					initGroupValue(text2, combo2, list.get(1));
					initGroupValue(text3, combo3, list.get(2));
					initGroupValue(text4, combo4, list.get(3));
				} else {
					text1.setText(list.get(0));
					text2.setText(list.get(1));
					text3.setText(list.get(2));
					text4.setText(list.get(3));
				}
			break;
		}
		updateOutput();
		// Runs last because handleRadioSelected re-enables combos that Nxml mode keeps disabled.
		disableAllCombos();
	}
	
	private void disableAllCombos() {
		if (isNxml) {
			combo1.setText("px");
			combo1.setEnabled(false);
			combo2.setText("px");
			combo2.setEnabled(false);
			combo3.setText("px");
			combo3.setEnabled(false);
			combo4.setText("px");
			combo4.setEnabled(false);
			radio2.setEnabled(false);
			radio3.setEnabled(false);
		}
		
	}


	/**
	 * Splits a part into number and unit using the first listed unit the part ends with, e.g. with
	 * units "", "px", "em", the part "10px" gives text "10" and selects index 1; with no match the
	 * whole part goes into the text and index 0 is selected.
	 */
	private void initGroupValue(Text text,Combo combo,String value){
		boolean unitMatched = false; 		
		for (int i = 0 ; i < intComboValues.size() ; i++){ 
			String helper = intComboValues.get(i);
			// Empty units are skipped because every string ends with the empty string, which would
			// match everything.
			if (!helper.equals("") && value.endsWith(helper)){ 
				// Cuts at the last occurrence of the unit, which is the suffix just matched, so
				// "10px" keeps "10".
				text.setText(value.substring(0,value.lastIndexOf(helper))); 
				combo.select(i);
				unitMatched = true;
				break;
			}
		}
		
		if (!unitMatched){ 		
			text.setText(value);
			combo.select(0);
		}	
	}
	
	private void createMainArea(Composite container) {
		// radio 1
		radio1 = new Button(container, SWT.RADIO);
		initRadio(radio1, "All borders", GroupType.GROUP_ONE);
		
		imageLabel1 = new Label(container, SWT.NONE);
		initImageLabel(imageLabel1, null);
		
		text1 = new Text(container, SWT.BORDER);
		initText(text1);
		
		combo1 = new Combo(container, SWT.READ_ONLY);
		initCombo(combo1);
		
		// radio 2
		radio2 = new Button(container, SWT.RADIO);
		initRadio(radio2, "Top/bottom, left/right", GroupType.GROUP_TWO);
		
		imageLabel2 = new Label(container, SWT.NONE);
		initImageLabel(imageLabel2, null);
		
		text2 = new Text(container, SWT.BORDER);
		initText(text2);
		
		combo2 = new Combo(container, SWT.READ_ONLY);
		initCombo(combo2);
		
		// radio 3
		radio3 = new Button(container, SWT.RADIO);
		initRadio(radio3, "Top, left/right, bottom", GroupType.GROUP_THREE);
		
		imageLabel3 = new Label(container, SWT.NONE);
		// Rows three and four keep fixed images; handleRadioSelected only toggles their
		// visibility, while rows one and two get their images swapped.
		initImageLabel(imageLabel3, border_bottom_image);
		
		text3 = new Text(container, SWT.BORDER);
		initText(text3);
		
		combo3 = new Combo(container, SWT.READ_ONLY);
		initCombo(combo3);
		
		// radio 4
		radio4 = new Button(container, SWT.RADIO);
		initRadio(radio4, "Top, right, bottom, left", GroupType.GROUP_FOUR);
		
		imageLabel4 = new Label(container, SWT.NONE);
		initImageLabel(imageLabel4, border_left_image);
		
		text4 = new Text(container, SWT.BORDER);
		initText(text4);
		
		combo4 = new Combo(container, SWT.READ_ONLY);
		initCombo(combo4);
	}
	
	private void initRadio(Button radio, String text, GroupType group) {
		radio.setText(text);
		radio.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		radio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button)e.getSource();
				// SWT also notifies the radio being deselected, so only the newly selected button
				// acts.
				if (b.getSelection()) {
					handleRadioSelected(group);
				}
			}
		});
	}

	private void initImageLabel(Label imageLabel, Image image) {
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.horizontalIndent = 30;
		imageLabel.setLayoutData(gd);
		imageLabel.setImage(image);
	}
	
	private void initText(Text text) {
		text.setText("");
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.minimumWidth = 100;
		text.setLayoutData(gd);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateOutput();
			}
		});
	}

	private void initCombo(Combo combo) {
		combo.setItems(intComboValues.toArray(new String[0]));
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.minimumWidth = 50;
		combo.setLayoutData(gd);
		combo.select(0);
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateOutput();
			}
		});
	}
		
	/**
	 * Enables the text and combo of every row up to the chosen count and disables the rest; row
	 * one is never disabled here, so updateOutput always has at least one part.
	 */
	private void handleRadioSelected(GroupType group) {
		switch (group) {
		case GROUP_ONE:
			text2.setEnabled(false);
			combo2.setEnabled(false);
			text3.setEnabled(false);
			combo3.setEnabled(false);
			text4.setEnabled(false);
			combo4.setEnabled(false);
			imageLabel1.setImage(border_all_image);
			imageLabel2.setImage(null);
			imageLabel3.setVisible(false);
			imageLabel4.setVisible(false);
			break;
		case GROUP_TWO:
			text2.setEnabled(true);
			combo2.setEnabled(true);
			text3.setEnabled(false);
			combo3.setEnabled(false);
			text4.setEnabled(false);
			combo4.setEnabled(false);
			imageLabel1.setImage(border_top_bottom_image);
			imageLabel2.setImage(border_left_right_image);
			imageLabel3.setVisible(false);
			imageLabel4.setVisible(false);
			break;
		case GROUP_THREE:
			text2.setEnabled(true);
			combo2.setEnabled(true);
			text3.setEnabled(true);
			combo3.setEnabled(true);
			text4.setEnabled(false);
			combo4.setEnabled(false);
			imageLabel1.setImage(border_top_image);
			imageLabel2.setImage(border_left_right_image);
			imageLabel3.setVisible(true);
			imageLabel4.setVisible(false);
			break;	
		case GROUP_FOUR:
			text2.setEnabled(true);
			combo2.setEnabled(true);
			text3.setEnabled(true);
			combo3.setEnabled(true);
			text4.setEnabled(true);	
			combo4.setEnabled(true);
			imageLabel1.setImage(border_top_image);
			imageLabel2.setImage(border_right_image);
			imageLabel3.setVisible(true);
			imageLabel4.setVisible(true);
			break;
		default:
			break;
		}
		// Rebuilds the output because disabled rows drop out of it.
		updateOutput();
		disableAllCombos();
	}
	
	
	/**
	 * update output
	 */
	private void updateOutput() {
		StringBuffer sb = new StringBuffer();
		sb.append(updateForText(text1, combo1)).append(updateForText(text2, combo2)).append(updateForText(text3, combo3)).append(updateForText(text4, combo4));
		// Each enabled row ends with one separator character, so dropping the last character
		// removes the trailing one, e.g. "10px 0em " becomes "10px 0em".
		String temp = sb.toString().substring(0, sb.length()-1);
		// A non-null result from validate is shown instead of the assembled value.
		String v = this.validate(temp);
		if (v == null) {
			v = temp;
		}
		outputText.setText(v);
	}
	
	private StringBuffer updateForText(Text text, Combo combo) {
		String s = text.getText().trim();
		StringBuffer sb = new StringBuffer();
		// Disabled rows contribute nothing, so the part count follows the selected radio.
		if (text.getEnabled()) {
			if (s.length() != 0)  {
				sb.append(s);
			} else {
				// An empty or blank text is written as "0", so a row is never left out of the
				// output.
				sb.append("0");
			}
			// Nxml output carries numbers only, e.g. "5,0,8".
			if (!isNxml)
				sb.append(combo.getText());   
			sb.append(split);
		}
		return sb;
	}
	
	
	
}
