package com.obnonor.client.chart;

/**
 * Chart listener interface. Attach an instance of this listener to notify
 * about interesting chart events
 */
public interface ChartListener {

  /**
   * The field are checked, selected, etc
   */
  void onStateChange(NScrollChart.Series series, int index,
                     String sname, String state);

  /**
   * Item is selected
   */
  void onSelect(NScrollChart.Series series, int index,
                          String selName, String selState);
}
