/*
 * Callbacks through which a running check reads the product and cancel flag and reports results.
 */
package ds.prerequisite.gui;

import ds.prerequisite.ProductType;

public interface CheckReporter {
        public ProductType getProductType();
        public boolean isCancelled();
        public void markFinished();
	public void addItem(String title);
	public void reportResult(
		int index, int status, String message, String detail);
}
