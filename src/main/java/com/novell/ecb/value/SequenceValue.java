package com.novell.ecb.value;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A value that holds a sequence of Values, in order.
 */
public class SequenceValue implements Value
{
	private List<Value> values;

	public SequenceValue(Value[] values)
	{
		this.values = Arrays.asList(values);
	}

	/**
	 * Returns the list of Values.
	 */
	public Object getObjectInstance()
	{
		return values;
	}

	public Iterator getValues()
	{
		return values.iterator();
	}
}
