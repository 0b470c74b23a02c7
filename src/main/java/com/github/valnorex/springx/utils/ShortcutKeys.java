/*
 * Routes shortcut registration. System-wide hotkeys go to WindowsShortcutKeys only when
 * JIntellitype reports native support. The AWT variant hooks a JVM-wide key listener that only
 * sees presses delivered to this application's windows.
 */
package com.github.valnorex.springx.utils;

import com.melloware.jintellitype.JIntellitype;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

/**
 * 快捷键注册工具（系统级快捷键基于 Jintellitype，另提供 AWT 快捷键注册）
 */
public class ShortcutKeys {

    /**
     * 注册系统级快捷键（仅在 Jintellitype 可用时注册）
     */
    public static void registerSystemShortcutKey(String shortcutKey, Consumer<String> consumer){
        // Without native support this returns without registering anything, so the consumer is
        // never called.
        if (JIntellitype.isJIntellitypeSupported()) {
            WindowsShortcutKeys.registerSystemShortcutKey(shortcutKey, consumer);
        }
    }

    /**
     * 注册 AWT 快捷键（JVM 内部，兜底方案）
     */
    public static void registerAwtShortcutKey(String shortcutKey, Consumer<AWTEvent> consumer) {
        // Each call installs a separate global listener that is never removed; the mask restricts
        // it to key events.
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            if (event.getID() == KeyEvent.KEY_PRESSED) {
                KeyEvent keyEvent = (KeyEvent) event;
                // Builds the pressed combination as modifiers plus key: Ctrl held with J gives
                // "Ctrl" and "J", joined to "Ctrl+J", while a bare F5 stays "F5".
                String keyText = KeyEvent.getKeyText(keyEvent.getKeyCode());
                String keyModifiersText = KeyEvent.getKeyModifiersText(keyEvent.getModifiers());
                if (StringUtils.isNotBlank(keyModifiersText)){
                    keyText = keyModifiersText + "+" + keyText;
                }

                if (StringUtils.equalsAnyIgnoreCase(shortcutKey,  keyText)) {
                    consumer.accept(event);
                }
            }
        }, AWTEvent.KEY_EVENT_MASK);
    }

}
