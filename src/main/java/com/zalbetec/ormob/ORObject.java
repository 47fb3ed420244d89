/*
 * Base for serializable model objects that convert to and from XML strings through subclass
 * implementations.
 */
package com.zalbetec.ormob;

import java.io.Serializable;

public abstract class ORObject implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String xmlTag;
	
	public ORObject(){
		xmlTag="oro";
	}
	
	abstract public String toXML();
	
	abstract public String fromXML(String pXML);
}
