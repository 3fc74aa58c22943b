/*
 * Top-level window that holds one PrerequisitePanel, titles it with the product name, centres it
 * on screen and starts the panel's check as soon as it is built. The panel is created first
 * because initValues adds it to the content pane and packs, and computeCenterLocation centres that
 * packed size.
 */
package ds.prerequisite.gui;

import ds.prerequisite.ProductType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * Prerequisite Check Frame
 */
public final class PrerequisiteFrame extends JFrame {
    private ProductType productType;
    private boolean installMode;
    private PrerequisitePanel panel;

    /** Creates new form PrerequisiteFrame */
    public PrerequisiteFrame(ProductType productType, boolean installMode) {
        this.productType = productType;
        this.installMode = installMode;

        panel = new PrerequisitePanel(productType, installMode);

        initValues();
        // Replaces the generic title set in initValues with one that names the product.
        setTitle(ds.errmsg.Messages.formatOne("prerequisite.gui.title", productType.getProductName()));
        setLocation(computeCenterLocation(this));

        // start the prerequisite check
        panel.start();
    }

    /**
     * Closing the frame exits the JVM; the panel fills the single grid cell and grows with the
     * window.
     */
    private void initValues() {
        /*
         *  construct main frame
         */
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle(ds.errmsg.Messages.getString("prerequisite.gui.title"));
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(5, 5, 5, 5);
	getContentPane().add(panel, gbc);
        pack();
    }

    /**
     * Shrinks c to the maximum window bounds if it is larger, places it so its centre meets the
     * screen centre, and keeps its top-left corner inside the bounds. Example: an 800x600 frame
     * with centre point (960, 540) is placed at (560, 240). Any exception, such as a
     * HeadlessException, yields (0, 0).
     */
    private static Point computeCenterLocation(Component c) {
        try {
            final Point center =
						(GraphicsEnvironment.getLocalGraphicsEnvironment().
								getCenterPoint());
            final Rectangle bds =
						(GraphicsEnvironment.getLocalGraphicsEnvironment().
								getMaximumWindowBounds());
            boolean changed = false;
            int cw = c.getWidth();
            int ch = c.getHeight();

            if (bds.width < c.getWidth()) {
                cw = bds.width;
                changed = true;
            }

            if (bds.height < c.getHeight()) {
                ch = bds.height;
                changed = true;
            }

            if (changed) {
                c.setSize(cw, ch);
            }

            int ax = (center.x - (cw / 2));
            int ay = (center.y - (ch / 2));

            if (ax < bds.x) {
                ax = bds.x;
            }

            if (ay < bds.y) {
                ay = bds.y;
            }

            return (new Point(ax, ay));
        }

        catch (Exception e) {
            return (new Point(0, 0));
        }
    }
}
