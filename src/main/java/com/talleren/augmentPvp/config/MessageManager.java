package com.talleren.augmentPvp.config;

import java.io.File;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * {@code messages.yml} 의 MiniMessage 문구를 Component 로 돌려준다.
 */
public final class MessageManager {

    private final JavaPlugin plugin;
    /** The file as read by the most recent load(); empty until then. */
    private FileConfiguration messages = new YamlConfiguration();

    public MessageManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Like ConfigManager.load: the bundled file is written only when none exists, then the disk
     * copy is reread so that hand edits take effect on reload.
     */
    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /** 키의 문구를 placeholder 와 함께 파싱한다. 없는 키는 키 자체를 보여준다. */
    public Component get(String key, TagResolver... resolvers) {
        return MiniMessage.miniMessage().deserialize(messages.getString(key, key), resolvers);
    }

    /** 접두사 + 문구. 접두사는 따로 파싱하므로 그 색이 문구로 번지지 않는다. */
    public Component prefixed(String key, TagResolver... resolvers) {
        return MiniMessage.miniMessage().deserialize(messages.getString("prefix", ""))
                .append(get(key, resolvers));
    }

    /** {@code <name>} 을 value 로 치환한다 — value 는 태그로 해석하지 않는 평문. */
    public static TagResolver ph(String name, String value) {
        return Placeholder.unparsed(name, value);
    }
}
