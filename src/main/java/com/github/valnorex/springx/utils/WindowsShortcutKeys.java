/*
 * Registers hotkeys by numeric ID with the shared JIntellitype instance, falling back to an in-JVM
 * AWT key listener when native support is missing. Each registration draws the next ID from a
 * shared counter, adds a listener filtered to that ID, then registers the key string under it.
 * Both paths pass the registered shortcut string, not the event, to the consumer.
 */
package com.github.valnorex.springx.utils;

import com.melloware.jintellitype.JIntellitype;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class WindowsShortcutKeys {

    // 维护一个计数器，确保每个快捷键 ID 唯一（避免重复）
    private static AtomicInteger keyIdentifier = new AtomicInteger(0);

    /**
     * 注册 Windows 系统级快捷键（后台生效，Jintellitype 不可用时回退 AWT）
     * @param shortcutKey 快捷键字符串（格式：修饰键+按键，示例："CTRL+J"、"ALT+F4"、"WIN+R"）
     * @param consumer 快捷键触发后执行的回调逻辑
     */
    public static void registerSystemShortcutKey(String shortcutKey, Consumer<String> consumer) {
        // 1. 为当前快捷键生成唯一 ID
        int identifier = keyIdentifier.getAndIncrement();

        // The listener is added before registerHotKey, so a press right after registration already
        // has a handler.
        if (JIntellitype.isJIntellitypeSupported()) {
            // 2. 给全局 JIntellitype 实例添加快捷键监听器（只监听当前 ID 的快捷键）
            JIntellitype.getInstance().addHotKeyListener(pressedIdentifier -> {
                // Every listener on the singleton receives every hotkey press. The ID check ties
                // each callback to its own key: the second registration got ID 1 and ignores
                // presses reported as 0.
                if (pressedIdentifier == identifier) {
                    consumer.accept(shortcutKey);
                }
            });

            // 3. 注册系统级快捷键（后台生效）
            JIntellitype.getInstance().registerHotKey(identifier, shortcutKey);
        } else {
            // The fallback only reacts while one of this application's windows receives key
            // events.
            registerAwtShortcutKey(shortcutKey, consumer);
        }

    }

    /**
     * 注册 AWT 快捷键（JVM 内部，兜底方案）
     */
    public static void registerAwtShortcutKey(String shortcutKey, Consumer<String> consumer) {
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            if (event.getID() == KeyEvent.KEY_PRESSED) {
                KeyEvent keyEvent = (KeyEvent) event;
                // Same composition as in ShortcutKeys: Alt held with F4 yields "Alt+F4".
                String keyText = KeyEvent.getKeyText(keyEvent.getKeyCode());
                String keyModifiersText = KeyEvent.getKeyModifiersText(keyEvent.getModifiers());
                if (StringUtils.isNotBlank(keyModifiersText)){
                    keyText = keyModifiersText + "+" + keyText;
                }

                if (StringUtils.equalsAnyIgnoreCase(shortcutKey,  keyText)) {
                    consumer.accept(shortcutKey);
                }
            }
        }, AWTEvent.KEY_EVENT_MASK);
    }

}
