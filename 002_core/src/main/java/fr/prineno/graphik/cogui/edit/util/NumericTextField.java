/*
 * A Swing text field for numbers, whose document screens each insertion using two flags: whether
 * decimal separators are allowed and whether a minus sign is allowed. The document reads these
 * flags from the field at insert time, so the setters affect later typing. Accessors parse the
 * current text as int or double.
 */
package fr.prineno.graphik.cogui.edit.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class NumericTextField extends JTextField {

	/**
	 * Both flags default to decimal allowed and negative refused, which the two shorter
	 * constructors also pass explicitly.
	 */
	private boolean isFloat = true;
	private boolean canBeNegative = false;


	public NumericTextField(int columns) {
		this(columns, true, false);
	}

	public NumericTextField(String text, int columns) {
		this(text, columns, true, false);
	}

	public NumericTextField(int columns, boolean isFloat, boolean isNeg) {
		super(columns);
		this.isFloat = isFloat;
		this.canBeNegative = isNeg;
	}

	public NumericTextField(String text, int columns, boolean isFloat, boolean isNeg) {
		super(text, columns);
		this.isFloat = isFloat;
		this.canBeNegative = isNeg;
	}


	@Override
	protected Document createDefaultModel() {
		// The inner document reads isFloat and canBeNegative from this field on every insert,
		// which is why it is a non-static inner class.
		return new NumericDocument();
	}


	public boolean getFloat(){
		return isFloat;
	}


	public void setFloat(boolean isFloat){
		this.isFloat=isFloat;
	}


	public boolean getNegative(){
		return canBeNegative;
	}


	public void setNegative(boolean isNeg){
		this.canBeNegative=isNeg;
	}


	public double getFloatValue(){
		return this.getDoubleValue();
	}


	public double getDoubleValue(){
		// Text that Double.valueOf cannot parse, such as an empty field, makes this method throw
		// NumberFormatException.
		return Double.valueOf(this.getText()).doubleValue();
	}


	public int getIntValue(){
		int n = 0;
		try{
			// Any parse failure yields 0, so "1.5", "" and "abc" all read as 0.
			n = (Integer.parseInt(this.getText()));
		}
		catch(Exception ex){
			return 0;
		}
		return n;
	}


	class NumericDocument extends PlainDocument{
		/**
		 * Inserts the whole text once an accepted character is found, beeping for each rejected character before it
		 */
		@Override
		public void insertString(int offs, String input, AttributeSet attr) throws BadLocationException{
			// Null or blank input inserts nothing and does not beep.
			if (input==null || input.trim().equals("")) return;
			char[] text = input.toCharArray();
			for (int i = 0; i < text.length; i++){
				char ti = text[i];
				// Input such as "a-3" beeps once for 'a' and then inserts all of "a-3", so
				// rejected characters after the first accepted one still go in.
				if (ti=='-' && canBeNegative) {super.insertString(offs, new String(text), attr); break;}
				if ((ti=='.' || ti==',' || Character.isDigit(ti)) && isFloat) {super.insertString(offs, new String(text), attr); break;}
				if (Character.isDigit(ti)) {super.insertString(offs, new String(text), attr); break;}
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
}
