// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

/**
 * A button with a selected state. Its type tells how it shows: a toggle button, a tab, a check
 * box (4) or a radio button (5).
 */
public class NToggleButton extends NButton
{
	public static final int TOGGLE_BUTTON = 1;
	public static final int TAB = 2;
	public static final int CHECK_BOX = 4;
	public static final int RADIO_BUTTON = 5;

	private final int _buttonType;
	private boolean _selected;
	private String _label = "";

	public NToggleButton(int buttonType)
	{
		_buttonType = buttonType;
		if (buttonType == CHECK_BOX || buttonType == RADIO_BUTTON)
			setBorder(null);
	}

	public int getButtonType()
	{
		return _buttonType;
	}

	public boolean isSelected()
	{
		return _selected;
	}

	/**
	 * Selects or deselects the button. The second argument asks for listeners to be told; the
	 * stand-in's buttons have none.
	 */
	public void setSelected(boolean selected, boolean notify)
	{
		_selected = selected;
		showLabel();
	}

	public void setText(String text)
	{
		_label = text == null ? "" : text;
		showLabel();
	}

	private void showLabel()
	{
		String mark = "";
		if (_buttonType == CHECK_BOX)
			mark = _selected ? "[x] " : "[ ] ";
		else if (_buttonType == RADIO_BUTTON)
			mark = _selected ? "(o) " : "( ) ";
		super.setText(mark + _label);
		setOpaque(_selected && _buttonType != CHECK_BOX && _buttonType != RADIO_BUTTON);
		repaint();
	}
}
