/*
 * Pairs an arbitrary object with a list that starts as an empty ArrayList; setList replaces the
 * list reference without copying it.
 */
package com.elratia.network.gui.explorer.properties;

import java.util.ArrayList;
import java.util.List;

public class SNMPTrapManagerList {

	private Object object;
	private List list = new ArrayList();
	
	public SNMPTrapManagerList(Object object) {
		this.object = object;
	}
	
	public void setList(List list) {
		this.list = list;
	}
	
	public List getList() {
		return list;
	}
	
	public Object getObject() {
		return object;
	}
	
}
