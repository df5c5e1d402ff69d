package com.dorbeno.j2me.lib.ui.widget;

import com.dorbeno.j2me.lib.ui.layout.ActiveComponent;
import com.dorbeno.j2me.lib.ui.layout.FocusGroup;

// The screen that owns a scene: told of selections, and queues the next scene.
public interface ScreenHost {
	public void onItemSelected(FocusGroup group, FocusItem item);

	public void queueScene(ActiveComponent scene);
}
