package com.melridex.CarAssistant.Layout;

import android.view.View;

/** Told how the panel of a SlidingUpPanelLayout moves and where it comes to rest. */
public interface PanelSlideListener {
    /** The panel moved; slideOffset runs from 0 (collapsed) to 1 (expanded). */
    void onPanelSlide(View panel, float slideOffset);

    void onPanelCollapsed(View panel);

    void onPanelExpanded(View panel);

    /** The panel came to rest between collapsed and expanded. */
    void onPanelAnchored(View panel);
}
