package com.weldaza.fma.model.enums;

/**
 * The screen the app opens on, as named by the gym setting "default_screen".
 */
public enum DefaultScreenEnum {
    /**
     * Lowercase names must match the setting's text, so renaming a constant stops that value from
     * matching.
     */
    schedule,
    promos,
    contact,
    member_card,
    buy_services
}
