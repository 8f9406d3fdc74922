/*
 * Formats a redeem code as the user types by appending " - " after the first and second
 * four-character groups.
 */
package com.vallerel.pivot.mogapgp.utils;

import android.text.Editable;
import android.text.TextWatcher;

public class RedeemCodeTextWatcher implements TextWatcher 
{
	private static final String SEPARATOR_STRING = " - ";
	private static final String ALPHA_NUMERIC_REG_EXP = "^[a-zA-Z0-9]+$";
	
	// Inserts the separator after the first and second groups of the code.
	@Override
	public void afterTextChanged(Editable s) 
	{
		// Length 4 is the first group, and 11 is group, separator, group (4+3+4). Appending makes
		// the length 7 or 14, so the callback fired by append matches neither case.
		if (s.length() == 4 || s.length() == 11) 
		{
			String text = s.toString();
		
			if (s.length() == 4) 
			{
				if (text.matches(ALPHA_NUMERIC_REG_EXP)) 
					s.append(SEPARATOR_STRING);
			}
			else 
			{
				int pos = 0 ,count =0;
				
				while (pos < text.length()) 
				{
					pos = text.indexOf(SEPARATOR_STRING,pos);
					if (pos == -1)
						break;
					count++;
					// Skips past the three-character separator so the next indexOf finds the
					// following one.
					pos+=3;
				}
				
				if (count < 2) 
					s.append(SEPARATOR_STRING);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
