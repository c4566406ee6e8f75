package com.wellaren.core;

// The theme that the config names: its style is the config itself.
public final class ThemeManager {
    public enum Theme { LIGHT, DARK }

    public final ConfigManager.Config themeStyle;

    public ThemeManager(ConfigManager.Config themeStyle) {
        this.themeStyle = themeStyle;
    }

    public Theme getTheme() {
        return "DARK".equals(themeStyle.PrimaryBgColor) ? Theme.DARK : Theme.LIGHT;
    }
}
