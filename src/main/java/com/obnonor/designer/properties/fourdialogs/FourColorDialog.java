/*
 * Edits a four-part color value, one color per border side, as CSS-style shorthand.
 * createDialogArea lays out a four-column grid and fills it with four rows of radio, image, text
 * field and "..." button, then loads the inherited value string through initValue. The selected
 * radio decides which text fields are enabled. updateOutput rebuilds the space-separated result
 * from the enabled fields only, so the enabled state is the only record of the active group. Every
 * text edit, radio change and color pick ends in updateOutput, which shows either the validation
 * message or the combined string.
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
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FourColorDialog extends AbstractFourDialog {

	private Button button1, button2, button3, button4;
	private Button radio1, radio2, radio3, radio4;
	private Text text1, text2, text3, text4;
	private Label imageLabel1, imageLabel2, imageLabel3, imageLabel4;

	public FourColorDialog(Shell parentshell, SchemaParser schemaParser, PropertyObject propObj) {
		super(parentshell, schemaParser, propObj);
	}

	/**
	 * Each row of the grid holds four cells (radio, image, text, button), so the header row needs
	 * two blank labels to place "Value" above the text column.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite grid = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginTop = 10;
		layout.marginBottom = 5;
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.verticalSpacing = 2;
		
		grid.setLayout(layout);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label applyTo = new Label(grid, SWT.NONE);
		applyTo.setText("Apply To");
		applyTo.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		applyTo.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		Label spaceLabel = new Label(grid, SWT.NONE);
		spaceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		
		Label value = new Label(grid, SWT.NONE);
		value.setText("Value");
		value.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		value.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		
		Label spaceLabel2 = new Label(grid, SWT.NONE);
		spaceLabel2.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		
		Label spaceLabel3 = new Label(grid, SWT.NONE);
		// A blank label spanning all four columns adds a gap row between the headers and the radio
		// rows.
		spaceLabel3.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 4, 1));
		
		// Builds the four option rows here so the radio, text and button fields exist before
		// initValue reads or changes them.
		createMainArea(grid);
		
		Label space = new Label(grid, SWT.NONE);
		space.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 4, 1));
		
		Label outputLabel = new Label(grid, SWT.NONE);
		outputLabel.setText("Output");
		outputLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 4, 1));
		outputLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		Label spaceLabel4 = new Label(grid, SWT.NONE);
		spaceLabel4.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 4, 1));
		
		outputText = new Text(grid, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		// Giving the read-only text its parent's background makes it look like a label while still
		// letting it wrap and scroll.
		outputText.setBackground(outputText.getParent().getBackground());
		outputText.setText("");
		SWTUtil.autoHideVerticalScrollBar(outputText);
		// The output spans three of the four columns, leaving the button column empty on this row.
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
		gridData.heightHint = 40;
		outputText.setLayoutData(gridData);

		// Must run last because it selects a radio and fills the text fields created above.
		initValue();
		return grid;
	}

	/**
	 * Splits the stored value on single spaces and picks the group from the token count. For
	 * example, "#ff0000 #00ff00" gives two tokens, selects the second radio and fills text1 and
	 * text2. Four or more tokens select the fourth radio and use only the first four. A double
	 * space yields an empty token and so raises the count.
	 */
	private void initValue() {
		List<String> list = Arrays.asList(value.split(" "));
		
		if (list == null || list.size() == 0) {
			return;
		}
		
		switch (list.size()) {
		case 1:
			// setSelection on an SWT button sends no selection event, so the group state is
			// applied explicitly by the next call.
			radio1.setSelection(true);
			handleRadioSelected(GroupType.GROUP_ONE);
			text1.setText(list.get(0));
			break;
		case 2:
			radio2.setSelection(true);
			handleRadioSelected(GroupType.GROUP_TWO);
			text1.setText(list.get(0));
			text2.setText(list.get(1));
			break;
		case 3:
			radio3.setSelection(true);
			handleRadioSelected(GroupType.GROUP_THREE);
			text1.setText(list.get(0));
			text2.setText(list.get(1));
			text3.setText(list.get(2));
			break;
		default:
			radio4.setSelection(true);
			handleRadioSelected(GroupType.GROUP_FOUR);
			text1.setText(list.get(0));
			text2.setText(list.get(1));
			text3.setText(list.get(2));
			text4.setText(list.get(3));
			break;
		}
		// Setting each text already fires its modify listener; this final call guarantees the
		// output reflects the fully loaded state.
		updateOutput();
	}

	private void createMainArea(Composite parent) {
		radio1 = new Button(parent, SWT.RADIO);
		initRadio(radio1, "All borders", GroupType.GROUP_ONE);
		
		imageLabel1 = new Label(parent, SWT.NONE);
		// The first two rows start with no image; handleRadioSelected sets their images for the
		// active group, while rows three and four keep a fixed image and are only shown or hidden.
		initImageLabel(imageLabel1, null);
		
		text1 = new Text(parent, SWT.BORDER);
		initText(text1);
		
		button1 = new Button(parent, SWT.PUSH);
		initButton(button1, GroupType.GROUP_ONE);
		
		radio2 = new Button(parent, SWT.RADIO);
		initRadio(radio2, "Top/bottom, left/right", GroupType.GROUP_TWO);
		
		imageLabel2 = new Label(parent, SWT.NONE);
		initImageLabel(imageLabel2, null);

		text2 = new Text(parent, SWT.BORDER);
		initText(text2);

		button2 = new Button(parent, SWT.PUSH);
		initButton(button2, GroupType.GROUP_TWO);
		
		radio3 = new Button(parent, SWT.RADIO);
		initRadio(radio3, "Top, left/right, bottom", GroupType.GROUP_THREE);
		
		imageLabel3 = new Label(parent, SWT.NONE);
		initImageLabel(imageLabel3, border_bottom_image);

		text3 = new Text(parent, SWT.BORDER);
		initText(text3);

		button3 = new Button(parent, SWT.PUSH);
		initButton(button3, GroupType.GROUP_THREE);
		
		radio4 = new Button(parent, SWT.RADIO);
		initRadio(radio4, "Top, right, bottom, left", GroupType.GROUP_FOUR);
		
		imageLabel4 = new Label(parent, SWT.NONE);
		initImageLabel(imageLabel4, border_left_image);

		text4 = new Text(parent, SWT.BORDER);
		initText(text4);

		button4 = new Button(parent, SWT.PUSH);
		initButton(button4, GroupType.GROUP_FOUR);
	}

	private void initRadio(Button radio, String txt, final GroupType groupType) {
		radio.setText(txt);
		radio.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		radio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT notifies both the radio being cleared and the one being set, so only the
				// newly selected button applies its group.
				boolean selected = ((Button) e.getSource()).getSelection();
				if (selected) {
					handleRadioSelected(groupType);
				}
			}
		});
	}

	private void initText(Text text) {
		text.setText("");
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// The minimum width keeps the color field usable when the grid is narrow.
		gridData.minimumWidth = 100;
		text.setLayoutData(gridData);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateOutput();
			}
		});
	}
	
	private void initImageLabel(Label imageLabel, Image image) {
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Indents the border image away from the radio label in the same row.
		gridData.horizontalIndent = 30;
		imageLabel.setLayoutData(gridData);
		imageLabel.setImage(image);
	}

	private void initButton(Button button, final GroupType groupType) {
		button.setText(" ... ");
		button.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleColor(groupType);
			}
		});
	}

	/**
	 * Enables the fields for rows two to four only up to the chosen group; text1 and button1 stay
	 * enabled in every group. The images in the first two rows are switched to match the sides
	 * they now cover, and rows three and four are shown or hidden.
	 */
	private void handleRadioSelected(GroupType groupType) {
		switch (groupType) {
		case GROUP_ONE:
			text2.setEnabled(false);
			button2.setEnabled(false);
			text3.setEnabled(false);
			button3.setEnabled(false);
			text4.setEnabled(false);
			button4.setEnabled(false);
			imageLabel1.setImage(border_all_image);
			imageLabel2.setImage(null);
			imageLabel3.setVisible(false);
			imageLabel4.setVisible(false);
			break;
		case GROUP_TWO:
			text2.setEnabled(true);
			button2.setEnabled(true);
			text3.setEnabled(false);
			button3.setEnabled(false);
			text4.setEnabled(false);
			button4.setEnabled(false);
			imageLabel1.setImage(border_top_bottom_image);
			imageLabel2.setImage(border_left_right_image);
			imageLabel3.setVisible(false);
			imageLabel4.setVisible(false);
			break;
		case GROUP_THREE:
			text2.setEnabled(true);
			button2.setEnabled(true);
			text3.setEnabled(true);
			button3.setEnabled(true);
			text4.setEnabled(false);
			button4.setEnabled(false);
			imageLabel1.setImage(border_top_image);
			imageLabel2.setImage(border_left_right_image);
			imageLabel3.setVisible(true);
			imageLabel4.setVisible(false);
			break;
		case GROUP_FOUR:
			text2.setEnabled(true);
			button2.setEnabled(true);
			text3.setEnabled(true);
			button3.setEnabled(true);
			text4.setEnabled(true);
			button4.setEnabled(true);
			imageLabel1.setImage(border_top_image);
			imageLabel2.setImage(border_right_image);
			imageLabel3.setVisible(true);
			imageLabel4.setVisible(true);
			break;
		}
		// The output must be rebuilt here because enabling or disabling fields changes which
		// values updateOutput includes.
		updateOutput();
	}

	private void handleColor(GroupType groupType) {
		Text text = null;
		switch (groupType) {
		case GROUP_ONE:
			text = text1;
			break;
		case GROUP_TWO:
			text = text2;
			break;
		case GROUP_THREE:
			text = text3;
			break;
		case GROUP_FOUR:
			text = text4;
			break;
		}

		// The dialog starts at the field's current color, converted from its trimmed text.
		ColorDialog colorDialog = new ColorDialog(text.getShell());
		colorDialog.setRGB(PropertyObject.convertToRGB(text.getText().trim()));
		RGB rgb = colorDialog.open();
		// SWT's ColorDialog returns null when it is cancelled, so the field is left unchanged.
		if (rgb != null) {
			// setText also fires the field's modify listener, which runs updateOutput before the
			// explicit call below.
			text.setText(PropertyObject.rgbToHex(rgb));
			updateOutput();
		}
	}

	/**
	 * Reads enabled state instead of the radios to decide which fields to join. For example, in
	 * the third group with "red", "", "blue" it builds "red  blue", which has two spaces because
	 * the empty middle field is still appended.
	 */
	private void updateOutput() {
		StringBuffer sb = new StringBuffer(text1.getText().trim());
		
		if (text2.getEnabled()) {
			sb.append(" ").append(text2.getText().trim());
		}
		
		if (text3.getEnabled()) {
			sb.append(" ").append(text3.getText().trim());
		}
		
		if (text4.getEnabled()) {
			sb.append(" ").append(text4.getText().trim());
		}

		// The trim removes the leading or trailing space left when the first or last included
		// field is empty.
		String output = sb.toString().trim();
		// The inherited validate returns null when the value is acceptable; otherwise its result
		// is shown instead of the value.
		String validate = validate(output);
		if (validate == null) {
			validate = output;
		}
		outputText.setText(validate);
	}
}
