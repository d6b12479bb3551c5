package com.elnerix.debugger.ka.osek.orti.model;

import corba.oseka.OrtiObjectAttribute;

import java.util.LinkedList;
import java.util.List;

/**
 * History of sampled values for one ORTI attribute, newest at the head and trimmed to 50 entries.
 */
public class OrtiAttributeTraceElement
{	
	
	/**
	 * Represents the timed attribute value
	 */
	public static class TracedValue{		
		
		/**
		 * The attribute value
		 */
		public int value;
		
		/** 
		 * The id of the sampling epoch for this value
		 * 
		 */
		public int epochID;
		
		/**
		 * Error flag
		 */
		public boolean erroneous;
		
		public TracedValue(int val, int epochId) {
			value = val;
			epochID = epochId;
			erroneous = false;
		}
		
		/**
		 * Equality uses value and epoch only; the error flag is ignored.
		 */
		public boolean equals (Object o) {
			if (o instanceof TracedValue) {
				if (((TracedValue)o).value == value &&
					((TracedValue)o).epochID == epochID)
					return true;
				else
					return false;
			}
			return false;
		}
		
		public String toString() {
			return "[value=" + value + ", epochID=" + epochID + "]";
		}
	}			
	
	/**
	 * The traced values 
	 * values added in the head of the structure
	 */
	protected LinkedList<TracedValue> fTraceValues = new LinkedList<TracedValue>();
	
	/**
	 * Tracing flag for this attribute 
	 */
	private boolean fTraced;
															
	/**
	 * Object id the attribute is taken from
	 */
	protected String fID;	
	
	/*
	 * The orti object attribute this values are taken from
	 */
	private OrtiObjectAttribute fAttr;

	private String fImplObject;
	
	/*
	 * The count of samples took during the last sampling
	 */
	private int lastSampleCount;
	
	public OrtiAttributeTraceElement (String id, OrtiObjectAttribute attr, String implObject) {
		fID = id;
		fAttr = attr;
		fImplObject = implObject;
	}
	
	/**
	 * Get count of inner values
	 */
	public int getCount() { return fTraceValues.size(); }
	
	/**
	 * Add new traced value
	 * @param epochId - the id of the new traced values
	 * @param values - the values 
	 * @param errorIdxVals - errorous value indexes. for correct values should be empty
	 */
	public void addTraceValues (int epochId, int[] values, int[] errorIdxVals)
	{				
		int size = fTraceValues.size();
		
		final int TRACE_LIMIT = 50;
    	
    	//remove old elements. Do not use inner object representation of continuous array 
		final int over = size + values.length - TRACE_LIMIT;
    	// The oldest entries sit at the tail. E.g. size 48 with 5 new values: over = 3, so indices
    	// 45 to 47 are removed, and after the additions the size is 50.
    	if (over > 0)
    	{
    		// Clearing the subList view removes those entries from the underlying list.
    		fTraceValues.subList(Math.max(size - over, 0), size).clear();
    	}
    			
    	//set traced values. The samples come from sampled callback as array
    	//so append last trace value as first element
    	TracedValue tracedValue = null;

    	// Each value is pushed to the head, so the last array element ends up first: {1,2,3} is
    	// stored as 3,2,1.
    	for (int i=0; i<values.length; i++)
    	{    		
    		tracedValue = new TracedValue(values[i], epochId);
    		
    		//test for erroneous
    		for (int j=0; j<errorIdxVals.length; j++)
    		{
    			// Error indexes are positions in values; errorIdxVals must not be null and is
    			// empty when there are no errors.
    			if (errorIdxVals[j] == i)
    			{
    				tracedValue.erroneous = true;
    	   			break;
        		}    				
    		}
    		fTraceValues.addFirst(tracedValue);
    	}
    	
    	//store last samples count
    	lastSampleCount = values.length;
	}
	
	/**
	 * Queries the inner buffer returning last N values
	 * @param nSlots - the max number of values wanted
	 * @return the TracedValue array with size corresponding to the input parameter
	 */
	public TracedValue[] getLastValues (int nSlots) { 
		int size = fTraceValues.size();
		
		TracedValue[] retVal = null;
		
		// nSlots must not be negative, or subList throws; when fewer values are stored, the array
		// is shorter than nSlots.
		if (size <= nSlots)
			retVal = fTraceValues.toArray(new TracedValue[0]);
		else
		{
			List<TracedValue> list = fTraceValues.subList(0, nSlots);
			retVal = list.toArray(new TracedValue[0]);
		}
		
		return retVal;
	}
	
	/**
	 * Return the elements buffer array
	 */
	public TracedValue[] getValues () { 
		// Newest value first.
		return fTraceValues.toArray(new TracedValue[0]);
	}

	public void setTraced(boolean fTraced) {
		this.fTraced = fTraced;
	}

	public boolean isTraced() {
		return fTraced;
	}

	public String getID() {
		return fID;
	}

	/**
	 * The size of the last batch, counted before any trimming.
	 */
	public int getLastSampleCount() {
		return lastSampleCount;
	}

	public OrtiObjectAttribute getAttribute() {
		return fAttr;
	}

	public String getImplObject() {
		return fImplObject;
	}

	public String toString() {
		StringBuilder str = new StringBuilder();
		
		str.append("[Id=" + fID + ", fTraced=" + fTraced);
		// fAttr must not be null here.
		str.append(", Attribute={" + fAttr.implAttributeName + ", " + fAttr.attrID + "}");
		str.append(", {");
		for (TracedValue tv : fTraceValues)
			str.append(tv.toString());
		str.append("}]");
		
		return str.toString();
	}
		
	public boolean equals (Object o) {
		if (o instanceof OrtiAttributeTraceElement) {
			if (fID.equals(((OrtiAttributeTraceElement)o).fID) && 
				fAttr.equals(((OrtiAttributeTraceElement)o).fAttr))
				return true;			
			else 
				return false;
		}
		else if (o instanceof Integer) {
			// An Integer matches by attribute id alone; other objects need both the ID and the
			// attribute to match.
			if (((Integer)o).intValue() == fAttr.attrID)
				return true;
			else
				return false;
		}
		else 
			return false;		
	}
}
