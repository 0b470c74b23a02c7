/*
 * Registers three shortcuts through different entry points, sends synthetic key presses and checks
 * which consumers ran. Each press is a KEY_PRESSED event built on an unshown panel and handed to
 * the focus manager's redispatch. The consumers append to a shared list, so both their order and
 * the missing calls can be checked.
 */
package com.github.valnorex.springx.utils;

import org.junit.jupiter.api.Test;

import java.awt.AWTEvent;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ShortcutKeysTest {

    /**
     * The panel is only the source of the events; it is never shown or focused.
     */
    private final JPanel window = new JPanel();

    private void press(int modifiers, int keyCode) {
        KeyEvent event = new KeyEvent(window, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
        // redispatchEvent delivers the event to the panel without passing it back through the
        // focus manager's dispatchers.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(window, event);
    }

    @Test
    void keyPressesCallOnlyTheMatchingConsumers() {
        List<String> calls = new ArrayList<>();
        ShortcutKeys.registerAwtShortcutKey("CTRL+J", (AWTEvent event) -> calls.add("awt " + ((KeyEvent) event).getKeyCode()));
        // JIntellitype is not supported off Windows, so this falls back to the AWT listener
        WindowsShortcutKeys.registerSystemShortcutKey("ctrl+shift+k", key -> calls.add("system " + key));
        // Labelled "never": the final assertion requires this consumer not to run, even for the
        // press at 420.
        ShortcutKeys.registerSystemShortcutKey("ctrl+l", key -> calls.add("never " + key));

        press(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_J);
        // The same key without Ctrl must not match CTRL+J, so the modifiers are part of the match.
        press(0, KeyEvent.VK_J);
        press(InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_K);
        press(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_L);

        // The AWT consumer gets the event and reports its key code; the system consumer gets the
        // key string as it was registered.
        assertEquals(List.of("awt " + KeyEvent.VK_J, "system ctrl+shift+k"), calls);
    }
}
