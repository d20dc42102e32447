package com.lannelix.easynavigation.constant;

/**
 * Animation played on a tab's icon when the tab becomes selected.
 */
public enum Anim {
    // A short scale-up-and-back.
    ZoomIn
}
