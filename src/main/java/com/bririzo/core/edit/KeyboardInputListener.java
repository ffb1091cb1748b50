package com.bririzo.core.edit;

/**
 * Receives keyboard input while editing text: committed and composing text, new sections, deletes
 * and arrow keys.
 */
public interface KeyboardInputListener {
	/**
	 * 
	 * @param text the text need insert
	 * @param composingText the text is composing
	 */
	public void onKeyboardTextInput(CharSequence text,CharSequence composingText);
	public void onKeyboardSection();
	public void onKeyboardDelete();
	public void onKeyboardComposingText(CharSequence text);
	public void onKeyboardLeft();
	public void onKeyboardRight();
	public void onKeyboardUp();
	public void onKeyboardDown();
}
