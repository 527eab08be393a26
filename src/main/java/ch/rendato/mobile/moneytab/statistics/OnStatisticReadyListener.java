/*
 * Callback that receives a finished Statistic; StatisticsBuilder calls it on the UI thread.
 */
package ch.rendato.mobile.moneytab.statistics;

public interface OnStatisticReadyListener {

	public void onStatisticReady(Statistic statistic);
	
}
