package ds.prerequisite.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Finds the windows and components that the program opened, and works them on the event thread.
 */
final class WindowDriver {
    private WindowDriver() {
    }

    /** The first component of type below root; for buttons, the one with text. */
    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container)c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits up to 20 s for a showing window of type. */
    static <T extends Window> T waitForWindow(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The check window that DSPrerequisite.main opened. */
    static PrerequisiteFrame checkWindow() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof PrerequisiteFrame && f.isDisplayable()) return (PrerequisiteFrame)f;
        }
        throw new AssertionError("no check window");
    }

    static <T> T onEventThread(final Callable<T> call) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return result.get();
    }

    /** Clicks without waiting, for a button that opens a modal dialog. */
    static void clickLater(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }
}
