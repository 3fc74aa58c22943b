/*
 * Runs the prerequisite checks without a GUI, printing each result to standard output as it is
 * reported. start launches a VerifyThread with this object as its CheckReporter. addItem and
 * reportResult fill and update the item list, and getCheckResult blocks until markFinished has
 * been called before deriving the result from the stored statuses.
 */
package ds.prerequisite.gui;

import ds.prerequisite.DSPrerequisiteCheck;
import ds.prerequisite.ProductType;

import java.util.ArrayList;

import javax.swing.JPanel;

public final class ConsoleCheck implements DSPrerequisiteCheck, CheckReporter {
        private ProductType productType;
	private ArrayList<CheckItem> items = new ArrayList<CheckItem>();
        /**
         * Volatile because it is set by the reporting thread and polled by the thread calling
         * getCheckResult.
         */
        private volatile boolean finished = false;

     public ConsoleCheck(ProductType pType) {
        productType = pType;
        finished = false;
     }

     public final ProductType getProductType() {
        return productType;
     }


     public final boolean isCancelled() {
        return false;
     }
     public final void markFinished() {
        finished = true;
     }
     public final JPanel getPanel() {
        return null;
     }

    public final void addItem(String title)
    {
	CheckItem entry = new CheckItem();
	entry.title = title;
	entry.status = 0;

	items.add(entry);
    }

    /**
     * index must come from an earlier addItem call, since the item is fetched by position.
     */
    public final void reportResult(
	int index, int status, String message, String detail)
    {
	CheckItem entry = items.get(index);
	entry.message = message;
	entry.status = status;

        if (index == 0) {
           System.out.println("----------------------------------------------------");
        }

        // Status 1 prints as passed, 2 as warning and 3 as failed; any other status leaves the
        // label empty. The label is padded to nine characters so that titles line up with the
        // indented message.
        String s = "";
        if (status == 1) {
          s = ds.errmsg.Messages.getString("verify.status.passed") + ": ";
        } else if (status == 3) {
          s = ds.errmsg.Messages.getString("verify.status.failed") + ": ";
        } else if (status == 2) {
          s = ds.errmsg.Messages.getString("verify.status.warning") + ": ";
        }

        String extraSpace = "         ";

        while (s.length() < extraSpace.length())   // extra space 9 characters
          s += " ";

        // Continuation lines of a multi-line message get the same nine-space indent, and the
        // indented text replaces the stored message.
        entry.message = entry.message.replace("\n","\n"+extraSpace);

        System.out.println(s + entry.title);
        System.out.println(extraSpace + entry.message);
        System.out.println("----------------------------------------------------");

        // The summary prints when the result for the last added item arrives. Its arguments go in
        // the order passed, failed, warning; for example, two passes and one failure give 2, 1, 0.
        if (index == items.size() - 1) {
          int count_p = 0;
          int count_w = 0;
          int count_f = 0;
          for (int i = 0; i < items.size(); i++) {
            entry = items.get(i);
            switch (entry.status) {
              case 1:
                  ++count_p;
                  break;
              case 3:
                  ++count_f;
                  break;
              case 2:
                  ++count_w;
                  break;
            }
          }


	  String arguments[] = {
		  String.valueOf(count_p),
                  String.valueOf(count_f),
                  String.valueOf(count_w)};
            System.out.println(ds.errmsg.Messages.formatArray("DSPrerequisitePanel.verify.done", arguments));

          if (count_f == 0) {
            System.out.println(ds.errmsg.Messages.getString("prerequisite.verify.passed") + "\n");
          } else {
            System.out.println(ds.errmsg.Messages.getString("prerequisite.verify.failed") + "\n");
          }
        }
    }

    public final void start()
    {
      finished = false;
      new VerifyThread(this, true).start();
    }


     /**
      * Polls every 100 ms, ignoring interruptions, until finished is set. It then returns 1 when
      * no item has status 3 and 0 otherwise, so warnings still count as success.
      */
     public final int getCheckResult() {
        while (!finished) {
          try {
            Thread.sleep(100);
          } catch (Exception exc) {}
        }
        int count_f = 0;
        for (int i = 0; i < items.size(); i++) {
          CheckItem entry = items.get(i);
          switch (entry.status) {
            case 3:
              count_f++;
              break;
          }
        }
	if (count_f == 0) {
          return 1;
        }
        return 0;
     }

}
