/*
 * Moves an element in a straight line, over repeated update() calls after a delay, from where it
 * stood when the tween was built to that point plus (dx, dy).
 */
package com.dorbeno.j2me.lib.font;

import com.dorbeno.j2me.lib.ui.layout.SceneManager;
import com.dorbeno.j2me.lib.ui.widget.Element;

// Position-tweening controller for a UI Element.
public final class MoveTween
{
	private long	startTime;
	private int		duration;
	private int		delay;
	private Element	target;
	private int		endAction;
	private int		startX;
	private int		startY;
	private int		deltaX;
	private int		deltaY;

	public MoveTween( int delay, int duration, Element element, int endAction, int dx, int dy )
	{
		this.delay = delay;
		this.duration = duration;
		startTime = System.currentTimeMillis();

		target = element;
		this.endAction = endAction;

		// start location and offset for the tween
		startX = target.bounds.x;
		startY = target.bounds.y;

		this.deltaX = dx;
		this.deltaY = dy;
	}

	public final void update()
	{
		int elapsed;
		// elapsed counts from the end of the delay, so nothing moves while it is zero or negative.
		if ( ( elapsed = ( int ) ( System.currentTimeMillis() - startTime ) - delay ) > duration )
		{
			// On completion the end action fires first, then the tween unregisters itself and
			// snaps to the exact end point.
			if ( endAction > 0 )
				SceneManager.current.onAction( endAction );

			SceneManager.removeEffect( this );

			target.bounds.x = ( short ) ( startX + deltaX );
			target.bounds.y = ( short ) ( startY + deltaY );
		}
		else if ( elapsed > 0 )
		{
			// Example: startX 10, deltaX 100, duration 500 and elapsed 250 give 10 + 25000/500 =
			// 60.
			target.bounds.x = ( short ) ( startX + ( ( elapsed * deltaX ) / duration ) );
			target.bounds.y = ( short ) ( startY + ( ( elapsed * deltaY ) / duration ) );
		}
	}
}
