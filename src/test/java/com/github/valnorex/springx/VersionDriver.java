package com.github.valnorex.springx;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the Version tool and answers its confirm dialog with the option given as the first argument,
 * printing the dialog's message first.
 */
public class VersionDriver {

    /**
     * args[0] is a JOptionPane option constant, such as YES_OPTION, given as a decimal string.
     */
    public static void main(String[] args) throws Exception {
        int answer = Integer.parseInt(args[0]);
        Thread answering = new Thread(() -> {
            boolean printed = false;
            while (true) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        // Relies on the JOptionPane being the first component of the dialog's
                        // content pane.
                        JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                        // The dialog is seen on every 100 ms pass, but its message is printed only
                        // once.
                        if (!printed) {
                            System.out.println("dialog: " + pane.getMessage());
                            printed = true;
                        }
                        // answered again until the dialog closes: showing the dialog resets its value
                        SwingUtilities.invokeLater(() -> pane.setValue(answer));
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // Daemon, so the polling loop alone never keeps the JVM up.
        answering.setDaemon(true);
        answering.start();
        Version.main(new String[0]);
        // Ends the JVM even if Swing threads are still alive; otherwise JvmProcess.run could wait
        // out its 60 seconds.
        System.exit(0);
    }
}
