/*
 * Splits one string into a key, a value and a trailer; two entries count as the same when both key
 * and trailer match.
 */
package com.melridex.mbsmap;

public class KeyValueEntry
{
	String trailer = null;	
	String key = null;
	String value = null;

	protected boolean sameKeyAs(KeyValueEntry entry)
	{
		// The value is ignored, and any null key or trailer makes the entries differ.
		return (trailer != null && entry.trailer != null && key != null && entry.key != null
				&& trailer.equals(entry.trailer) && key.equals(entry.key));
	}


    public boolean parse(String src)
	{
		if (src == null)
			return false;
		
		int i = src.indexOf('=');
		
		key = src.substring(0, i);
		if (key == null)
			return false;
		
		int j = src.indexOf(';');
		value = src.substring(i + 1, j);
		if (value == null)
			return false;
		
		i = src.lastIndexOf('=');
		j = src.lastIndexOf(';');

		// For "a=1;b=2" the last ';' (3) comes before the last '=' (5), so the trailer runs to the
		// end of the string and is "2".
		if (j < i)
			j = src.length();
		
		trailer = src.substring(i + 1, j);
		if (trailer == null)
			return false;
		
		return true;	
	}
	
	@Override
	public String toString()
	{
		return key + "=" + value;		
	}
}
