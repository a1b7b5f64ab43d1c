/*
 * Describes one form element (name, type, length, label, format) and converts values to and from
 * text according to its type. pad turns a value into a string and unParse turns a string back into
 * a value. Both branch on type being "numeric", "character" or "date", and log then throw
 * PaddingException for any other type or for a date element without a format. The public fields
 * are filled by FormElementUtils and FormattingUtils_XML, which set name, type and format.
 */
package pt.link.utils.format;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormElementMetaData {
	static Log log = LogFactory.getLog(FormElementMetaData.class);
	
	public String name;
	public String type;
	public int length;
	public String label;
	public String format;
	
	public String pad(Object value) throws PaddingException {
		if (this.type.equals("numeric")) {
			DecimalFormat f = new DecimalFormat(this.format);
			f.getDecimalFormatSymbols().setDecimalSeparator('.');
			DecimalFormatSymbols s = f.getDecimalFormatSymbols();
			s.setDecimalSeparator('.');
			f.setDecimalFormatSymbols(s);
			
			String fValue =null;
			if (value instanceof String)
			{
				// Strings are converted to Double first, so "12.3" formats as a number; text that
				// is not a number makes the Double constructor throw NumberFormatException, which
				// is not a PaddingException.
				fValue = f.format(new Double(value.toString()));
			}
			else
			{
				fValue = f.format( value);
			}
			// drop the decimal separator from the formatted value
			int i = fValue.indexOf(s.getDecimalSeparator());
			// Only the first '.' is removed: with pattern "000000.00" the value 12.5 formats as
			// "000012.50" and is returned as "00001250", a field with implied decimals.
			if (i != -1) {
				StringBuffer b = new StringBuffer(fValue);
				b.deleteCharAt(i);
				return b.toString();
			} else {
				return fValue;
			}
		} else {
			if (this.type.equals("character")) {
				// Concatenation turns null into "null"; the text is trimmed but not cut or padded
				// to length.
				String str = "" + value;
				str = str.trim();
				return str;
			} else {
				if (this.type.equals("date")) {
					if (this.format == null) {
						String messageError = "Format not found for element " + this.name;
						log.error(messageError);
						throw new PaddingException(messageError);
					} else {
						DateFormat formater = new SimpleDateFormat(this.format);
						// value must be a Date, otherwise the cast throws ClassCastException.
						String str = formater.format((Date) value);
						return str;
					}
				} else {
					String messageError = "Element type not supported " + this.name;
					log.error(messageError);
					throw new PaddingException(messageError);
				}	
			}
		}
	}
	
	/**
	 * Reads text back by type: numeric text is parsed with the format pattern and '.' as
	 * separator, character text is returned unchanged, and date text is parsed with
	 * SimpleDateFormat. A ParseException is logged with its cause and rethrown as PaddingException
	 * without it.
	 */
	public Object unParse(String toParse) throws PaddingException {
		try {
			if (this.type.equals("numeric")) {
				if (this.format == null) {
					String messageError = "Format not found for element " + this.name;
					log.error(messageError);
					throw new PaddingException(messageError);
				} else {
					DecimalFormat f = new DecimalFormat(this.format);
					DecimalFormatSymbols s = f.getDecimalFormatSymbols();
					s.setDecimalSeparator('.');
					f.setDecimalFormatSymbols(s);
					// DecimalFormat.parse returns a Long when the value is integral and a Double
					// otherwise, and stops at the first character it cannot read, so trailing text
					// is ignored.
					return f.parse(toParse);
				}
			} else {
				if (this.type.equals("character")) {
					return toParse;
				} else {
					if (this.type.equals("date")) {
						if (this.format == null) {
							String messageError = "Format not found for element " + this.name;
							log.error(messageError);
							throw new PaddingException(messageError);
						} else {
							DateFormat formater = new SimpleDateFormat(this.format);
							Date date = formater.parse(toParse);
							return date;
						}
					} else {
						String messageError = "type not supported" + this.name;
						log.error(messageError);
						throw new PaddingException(messageError);
					}
				}
			}
		} catch (ParseException e) {
			String messageError = "ParseException caught while padding element " + this.name;
			log.error(messageError, e);
			throw new PaddingException(messageError);
		}
	}
	
	/**
	 * Shows name, label, type and length; format is not included.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("["); 
		buf.append("name: "); buf.append(this.name); buf.append(","); 
		buf.append("label: "); buf.append(this.label); buf.append(","); 
		buf.append(" type: "); buf.append(this.type); buf.append(","); 
		buf.append(" length: "); buf.append(this.length); buf.append("]");
		return buf.toString();
	}
	
	private String removeDot(String str) {
		StringBuffer buf = new StringBuffer(str);
		for (int j = 0; j < str.length(); j++) {
			if (str.charAt(j) == '.') {
				buf.deleteCharAt(j);
			}
		}
		return buf.toString();
	}
	

	
	/**
	 * Runs removeDot and pad on sample numeric and character elements without printing the
	 * results.
	 */
	public static void main2(String[] args) throws PaddingException {
		Integer i = new Integer(126);
		Double d = new Double(1.25);
		String str = i.toString();
		FormElementMetaData aElement = new FormElementMetaData();
		str = aElement.removeDot(str);
		str= d.toString();
		str = aElement.removeDot(str);
		aElement.label="message";
		aElement.type="numeric";
		aElement.length=9;
		aElement.name="ola";
	
		
		String result =  aElement.pad("12.3");
		
		FormElementMetaData aCElement = new FormElementMetaData();
		aCElement.label="message";
		aCElement.type="character";
		aCElement.length=9;
		aCElement.name="ola";
	
		result = aCElement.pad(" 12 3 ");
	}
	
	
	/**
	 * With pattern "000000.00", prints "000012.50" for 12.5 and "000126.00" for 125.998 (rounded
	 * to two places), then shows that parsing "000126.00" returns a Long of 126.
	 */
	public static void main(String[] args) throws ParseException {
		  DecimalFormat formatter = new DecimalFormat("000000.00");
		  
		  double numberInt = 12.5;
		  double numberDouble = 125.998;
		  System.out.println(formatter.format(numberInt));
		  System.out.println(formatter.format(numberDouble));
		  String a = formatter.format(numberDouble);
		  System.out.println(formatter.parse(a).getClass().getName());
		  System.out.println(formatter.parse(a));
	}
}
