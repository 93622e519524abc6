// Stand-in for the client runtime's chart (com.obnonor.client.chart, not served by any registry):
//  only the members this project calls, written from its callers.
package com.obnonor.client.chart;

import com.obnonor.client.component.NPanel;

import java.awt.BorderLayout;

/**
 * A chart; the stand-in shows an empty plot area.
 */
public class NScrollChart extends NPanel
{
	/**
	 * A series of a chart.
	 */
	public static class Series
	{
	}

	public NScrollChart()
	{
		super(new BorderLayout());
	}
}
