/*
 * Turns a MiniMessage string into an Adventure Component with the shared MiniMessage parser and no
 * placeholder resolvers.
 */
package com.talleren.augmentPvp.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

/** MiniMessage 문자열 → Component. */
public final class TextUtil {

    private TextUtil() {}

    public static Component mm(String miniMessage) {
        return MiniMessage.miniMessage().deserialize(miniMessage);
    }
}
