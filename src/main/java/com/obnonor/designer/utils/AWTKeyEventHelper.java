/*
 * Translates SWT keyboard input into AWT terms and builds java.awt.event.KeyEvent objects from it.
 * Three independent converters turn an SWT modifier mask, key code and character into their AWT
 * counterparts. The create methods fix the event id and hand everything to createAwtKeyEvent,
 * which stamps the event with the current time. A caller typically runs an SWT event's values
 * through the converters and then passes the results to one of the create methods. No state is
 * kept between calls.
 */
package com.obnonor.designer.utils;

import java.awt.Component;
import java.awt.event.KeyEvent;

import org.eclipse.swt.SWT;

/**
 * this class just returns the values for logic keyboard action
 */
public class AWTKeyEventHelper
{
  /**
   * used to merge the SWT bitmask state into one AWT modifiers value
   */
  public static int getModifiers(int modifiers)
  {
  	// Each SWT flag found adds one AWT mask bit, and since the AWT masks are distinct bits, adding
  	// them is the same as OR-ing them. For example, SHIFT|CTRL gives SHIFT_MASK + CTRL_MASK. Any
  	// other SWT bit, such as COMMAND, is dropped, so the result is 0 when none of the three flags
  	// is set.
  	int mod = 0;
  	if((modifiers & SWT.SHIFT) != 0)
  	  mod += KeyEvent.SHIFT_MASK;
  	if((modifiers & SWT.ALT) != 0)
  	  mod += KeyEvent.ALT_MASK;
  	if((modifiers & SWT.CTRL) != 0)
  	  mod += KeyEvent.CTRL_MASK;
  	return mod;
  }    
  /**
   * mapping keyChar 
   */
  public static char getCharacter(char character)
  {
    // Control characters become their AWT virtual key constants, returned as char. '\r' and every
    // other character pass through unchanged.
    switch (character)
    {
      case '\n':
        return KeyEvent.VK_ENTER;
      case '\b':
        return KeyEvent.VK_BACK_SPACE;
      case '\t':
        return KeyEvent.VK_TAB;
      // SWT.ESC and SWT.DEL are char constants, which is why they can serve as case labels next to
      // the character literals.
      case SWT.ESC:
        return KeyEvent.VK_ESCAPE;
      case SWT.DEL:
        return KeyEvent.VK_DELETE;
      case '\r':
        return '\r';
      default:
        return character;
    }
  }

	/**
	 * mapping SWT keyCode to AWT keyCode
	 */
	public static int getKeyCode(int code)
	{
		// Named SWT keys map one-to-one onto AWT VK_ constants. Several SWT keys can share one AWT
		// code, as LF, CR and KEYPAD_CR all do.
		switch (code){
			case SWT.BS: 				return KeyEvent.VK_BACK_SPACE;
			case SWT.TAB: 				return KeyEvent.VK_TAB;
			case SWT.LF: 				return KeyEvent.VK_ENTER;
			// Carriage return is mapped to VK_ENTER, like LF and KEYPAD_CR are.
			case SWT.CR: 				return KeyEvent.VK_ENTER;
			case SWT.ESC: 				return KeyEvent.VK_ESCAPE;
			case SWT.DEL: 				return KeyEvent.VK_DELETE;
			case SWT.ALT: 				return KeyEvent.VK_ALT;
			case SWT.SHIFT: 			return KeyEvent.VK_SHIFT;
			case SWT.CTRL: 				return KeyEvent.VK_CONTROL;
			case SWT.COMMAND: 			return KeyEvent.VK_META;
			case SWT.ARROW_UP: 			return KeyEvent.VK_UP;
			case SWT.ARROW_DOWN: 		return KeyEvent.VK_DOWN;
			case SWT.ARROW_LEFT: 		return KeyEvent.VK_LEFT;
			case SWT.ARROW_RIGHT: 		return KeyEvent.VK_RIGHT;
			case SWT.PAGE_UP: 			return KeyEvent.VK_PAGE_UP;
			case SWT.PAGE_DOWN: 		return KeyEvent.VK_PAGE_DOWN;
			case SWT.HOME: 				return KeyEvent.VK_HOME;
			case SWT.END: 				return KeyEvent.VK_END;
			case SWT.INSERT: 			return KeyEvent.VK_INSERT;
			case SWT.F1: 				return KeyEvent.VK_F1;
			case SWT.F2: 				return KeyEvent.VK_F2;
			case SWT.F3: 				return KeyEvent.VK_F3;
			case SWT.F4: 				return KeyEvent.VK_F4;
			case SWT.F5: 				return KeyEvent.VK_F5;
			case SWT.F6: 				return KeyEvent.VK_F6;
			case SWT.F7: 				return KeyEvent.VK_F7;
			case SWT.F8: 				return KeyEvent.VK_F8;
			case SWT.F9: 				return KeyEvent.VK_F9;
			case SWT.F10: 				return KeyEvent.VK_F10;
			case SWT.F11: 				return KeyEvent.VK_F11;
			case SWT.F12: 				return KeyEvent.VK_F12;
			case SWT.F13: 				return KeyEvent.VK_F13;
			case SWT.F14: 				return KeyEvent.VK_F14;
			case SWT.F15: 				return KeyEvent.VK_F15;
			// The keypad operators and digits map to AWT's numeric-keypad codes, so they stay
			// distinct from the main-keyboard keys.
			case SWT.KEYPAD_MULTIPLY: 	return KeyEvent.VK_MULTIPLY;
			case SWT.KEYPAD_ADD: 		return KeyEvent.VK_ADD;
			case SWT.KEYPAD_SUBTRACT: 	return KeyEvent.VK_SUBTRACT;
			case SWT.KEYPAD_DECIMAL: 	return KeyEvent.VK_DECIMAL;
			case SWT.KEYPAD_DIVIDE: 	return KeyEvent.VK_DIVIDE;
			case SWT.KEYPAD_0: 			return KeyEvent.VK_NUMPAD0;
			case SWT.KEYPAD_1: 			return KeyEvent.VK_NUMPAD1;
			case SWT.KEYPAD_2: 			return KeyEvent.VK_NUMPAD2;
			case SWT.KEYPAD_3: 			return KeyEvent.VK_NUMPAD3;
			case SWT.KEYPAD_4: 			return KeyEvent.VK_NUMPAD4;
			case SWT.KEYPAD_5: 			return KeyEvent.VK_NUMPAD5;
			case SWT.KEYPAD_6: 			return KeyEvent.VK_NUMPAD6;
			case SWT.KEYPAD_7: 			return KeyEvent.VK_NUMPAD7;
			case SWT.KEYPAD_8: 			return KeyEvent.VK_NUMPAD8;
			case SWT.KEYPAD_9: 			return KeyEvent.VK_NUMPAD9;
			// KEYPAD_EQUAL maps to VK_EQUALS, the same code the main '=' key has, so an AWT
			// listener cannot tell the two apart.
			case SWT.KEYPAD_EQUAL: 		return KeyEvent.VK_EQUALS;
			case SWT.KEYPAD_CR: 		return KeyEvent.VK_ENTER;
			case SWT.HELP: 				return KeyEvent.VK_HELP;
			case SWT.CAPS_LOCK: 		return KeyEvent.VK_CAPS_LOCK;
			case SWT.NUM_LOCK: 			return KeyEvent.VK_NUM_LOCK;
			case SWT.SCROLL_LOCK: 		return KeyEvent.VK_SCROLL_LOCK;
			case SWT.PAUSE: 			return KeyEvent.VK_PAUSE;
			case SWT.PRINT_SCREEN: 		return KeyEvent.VK_PRINTSCREEN;

  			// SWT marks special keys with a high bit, so the char cast strips it; plain character
  			// key codes are upper-cased to match the AWT letter key codes.
  			default:  return Character.toUpperCase((char) code);
		}
	}


  /**
   * keypressed
   */
  public static KeyEvent createAwtKeyPressedEvent(Component component, int modifiers,
                                                  int keyCode, char keyChar)
  {
    // The modifiers are passed through as they are, so they must already be in AWT form, for
    // example from getModifiers.
    return createAwtKeyEvent(component, KeyEvent.KEY_PRESSED, modifiers, keyCode, keyChar);
  }

  /**
   * keyReleased
   */
  public static KeyEvent createAwtKeyReleasedEvent(Component component, int modifiers,
                                                   int keyCode, char keyChar)
  {
    return createAwtKeyEvent(component, KeyEvent.KEY_RELEASED, modifiers, keyCode, keyChar);
  }

  /**
   * keyTyped
   */
  public static KeyEvent createAwtKeyTypedEvent(Component component, int modifiers,
                                                int keyCode, char keyChar)
  {
    // For KEY_TYPED, the AWT KeyEvent constructor requires keyCode to be VK_UNDEFINED and keyChar
    // to be defined; otherwise it throws IllegalArgumentException.
    return createAwtKeyEvent(component, KeyEvent.KEY_TYPED, modifiers, keyCode, keyChar);
  }

  /**
   * keyEvent
   * @return KeyEvent
   */
  public static KeyEvent createAwtKeyEvent(Component component, int id, int modifiers,
                                           int keyCode, char keyChar)
  {
  // The timestamp is taken when the event is created, not when the SWT event occurred. A null
  // component makes the constructor throw IllegalArgumentException, because an event source cannot
  // be null.
  return new KeyEvent(component, id, System.currentTimeMillis(),
                      modifiers, keyCode, keyChar);
  }
}
