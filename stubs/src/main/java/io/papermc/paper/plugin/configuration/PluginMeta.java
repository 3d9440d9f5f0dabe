// Stand-in of the Paper server API: what a plugin's plugin.yml says about it.
package io.papermc.paper.plugin.configuration;

import java.util.List;

public class PluginMeta {
    private final String name;
    private final String version;
    private final String mainClass;
    private final List<String> authors;

    public PluginMeta(String name, String version, String mainClass, List<String> authors) {
        this.name = name;
        this.version = version;
        this.mainClass = mainClass;
        this.authors = authors;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMainClass() { return mainClass; }
    public List<String> getAuthors() { return authors; }
}
