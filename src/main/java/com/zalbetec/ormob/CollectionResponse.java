package com.zalbetec.ormob;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for a REST collection, {"data":[…]}; elements arrive as Gson maps.
 */
public class CollectionResponse
{
	private List<Object> data = new ArrayList<>();

	public List<Object> getData()
	{
		return data;
	}
}
