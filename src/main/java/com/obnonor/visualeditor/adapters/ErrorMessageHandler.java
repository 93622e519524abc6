/*
 * Declares the callbacks the editor uses to show error, information and question messages, ask
 * about border placement, and prompt for component ID, text and name changes.
 */
package com.obnonor.visualeditor.adapters;

import com.obnonor.visualeditor.element.ElementModel;

public interface ErrorMessageHandler
{
	public void errorMessage(String title,String messageText);
	public void informationMessage(String title,String messageText);	
	public boolean questionMessage(String title,String messageText);
	/**
	 * Unlike the two-argument form, this overload takes the button labels and returns an int
	 * instead of a boolean.
	 */
	public int questionMessage(String title,String messageText,String buttons[]);
	public String borderPlacement(String title,String messageText,String buttons[]);
    public void changeComponentID();
    public void changeComponentText();
    public void changeComponentName();
	public boolean borderPosition(ElementModel element);	
}
