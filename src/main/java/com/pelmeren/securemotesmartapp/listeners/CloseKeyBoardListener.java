package com.pelmeren.securemotesmartapp.listeners;

/**
 * @file CloseKeyBoardListener.java
 * @brief Interface class for hide soft keyboard while this screen in open.
 */
public interface CloseKeyBoardListener
{
	/**
	 * To hide soft keyboard.
	 * 
	 * @return Nothing
	 */
	public void closeKeyBoard();
}
