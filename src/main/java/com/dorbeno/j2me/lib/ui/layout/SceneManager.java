/*
 * Runs a stack of full-screen scenes on top of GameScreen: activatePending pushes the pending
 * scene as the single active one that render paints and keyPressed feeds, and popScene removes it,
 * restores the scene beneath and calls onScenesClosed once none remain. sceneState, advanced by
 * action 1 in onAction, decides when a queued scene is shown or the top one popped. tick counts
 * down timers that deliver actions to onAction and steps MoveTween effects, and a shared FlowPanel
 * serves as a modal message box. Active scene, pending scene, state, timers and effects are static
 * and shared.
 */
package com.dorbeno.j2me.lib.ui.layout;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.display.FrameStrip;
import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.display.IconStrip;
import com.dorbeno.j2me.lib.display.Rect;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.font.BitmapFont;
import com.dorbeno.j2me.lib.font.MoveTween;
import com.dorbeno.j2me.lib.ui.widget.Element;
import com.dorbeno.j2me.lib.ui.widget.ScreenHost;

public abstract class SceneManager extends GameScreen implements ScreenHost
{
    /**
     * The last constructed instance; tick and onAction route through it.
     */
    public static SceneManager current;
    /**
     * Scenes in activation order; the top is the active scene.
     */
    private Vector stack;
    public static ActiveComponent active;
    public static ActiveComponent pending;
    public static boolean overlayShown;
    public Image splash;
    private int backgroundColor;
    /**
     * Reset by each activatePending; bit 0x1 lets soft-right pop, bit 0x2 turns soft-left into
     * select, and any of bits 0x7 makes keyPressed rebuild keyState.
     */
    public int actionFlags;
    public static int menuMargin;
    public static FlowPanel messageBox;
    /**
     * Actions the message box runs on select and on soft-right; a cancelAction of -1 disables
     * soft-right.
     */
    private static int defaultAction;
    public static int cancelAction;
    public static BitmapFont smallFont;
    public static BitmapFont textFont;
    public static BitmapFont menuFont;
    public static BitmapFont captionFont;
    // font of the loading line and the paused box, and the height of the soft-key caption bar
    public static BitmapFont font;
    public static int barHeight;
    public static FrameStrip borderStrip;
    public static FrameStrip iconStrip;
    /**
     * 0 waits for action 1, which makes it 1; only in 1 do queueScene and the soft-right back key
     * change state; 2 shows the pending scene and 3 pops on the next action 1.
     */
    public static int sceneState;
    private static Vector effects;
    // Pending timers as {action, remaining time}
    private static Vector timers;
    private static Rect scratchRect;
    
    static {
        SceneManager.overlayShown = false;
        SceneManager.menuMargin = 16;
        SceneManager.messageBox = new FlowPanel();
        SceneManager.defaultAction = 1;
        SceneManager.cancelAction = 2;
        SceneManager.sceneState = 0;
        SceneManager.effects = new Vector();
        SceneManager.timers = new Vector();
        SceneManager.scratchRect = new Rect(0, 0, 0, 0);
    }
    
    public SceneManager() {
        this.splash = null;
        // -1 gives white, because Graphics.setColor ignores the top byte.
        this.backgroundColor = -1;
        this.actionFlags = 0;
        SceneManager.current = this;
        this.stack = new Vector();
    }
    
    public abstract void onScenesClosed();
    
    public abstract void enterScene(final ActiveComponent scene);
    
    public final void setBackground(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    
    public final void loadSplash(final String path) {
        this.splash = IconStrip.loadImage(path);
        // Repaints only if the image loaded; render centres it while no scene is active.
        this.painted = true;
        if (this.splash != null) {
            GameScreen.repaintScreen();
        }
    }
    
    public final void replaceScene(final ActiveComponent pending) {
        // The old stack is discarded, yet activatePending still calls the old active scene's
        // onEnter hook before the new one is pushed.
        this.stack.setSize(0);
        SceneManager.effects.removeAllElements();
        pruneTimers();
        SceneManager.pending = pending;
        pending.layout();
        this.activatePending();
        this.setState(0);
    }
    
    public final boolean resumeFromSuspend() {
        this.setState(3);
        return true;
    }
    
    /**
     * Clears keyState so the key that closed the scene does not reach the one restored; returns
     * whether a scene is still active.
     */
    public boolean popScene() {
        GameScreen.keyState = 0;
        if (SceneManager.active != null) {
            SceneManager.active.onEnter();
            SceneManager.active.owner = null;
            this.stack.removeElement(SceneManager.active);
            if (this.stack.size() > 0) {
                SceneManager.active = (ActiveComponent)this.stack.elementAt(this.stack.size() - 1);
                this.enterScene(SceneManager.active);
                SceneManager.active.update();
            }
            else {
                SceneManager.active = null;
            }
        }
        if (SceneManager.active == null) {
            this.onScenesClosed();
        }
        return SceneManager.active != null;
    }
    
    public final void queueScene(final ActiveComponent pending) {
        // Only from state 1 does this move to state 2; in other states the scene just waits in
        // pending for a later activatePending.
        SceneManager.pending = pending;
        if (SceneManager.sceneState == 1) {
            this.setState(2);
        }
    }
    
    public final void activatePending() {
        if (SceneManager.active != null) {
            SceneManager.active.onEnter();
        }
        (SceneManager.active = SceneManager.pending).owner = this;
        this.actionFlags = 0;
        this.enterScene(SceneManager.pending);
        GameScreen.keyState = 0;
        SceneManager.active.update();
        // A scene already on the stack is pushed again, and popScene's removeElement drops only
        // its first occurrence.
        this.stack.addElement(SceneManager.pending);
    }
    
    public final void openDialog(final ActiveComponent pending) {
        SceneManager.overlayShown = true;
        // Outside mode 1 the dialog goes to GameApp.showOverlay and never enters this stack.
        if (GameApp.currentMode != 1) {
            GameApp.showOverlay(pending);
            return;
        }
        SceneManager.pending = pending;
        this.activatePending();
    }
    
    public final void showMessage(final String text, final int defaultAction, final int cancelAction, final boolean immediate) {
        SceneManager.defaultAction = defaultAction;
        SceneManager.cancelAction = cancelAction;
        SceneManager.messageBox.clear();
        SceneManager.messageBox.layoutFlags = 3;
        // The box is as tall as the screen minus menuMargin, 16 by default.
        SceneManager.messageBox.bounds.height = (short)(GameScreen.screenHeight - SceneManager.menuMargin);
        SceneManager.messageBox.addText(SceneManager.textFont, text);
        if (immediate) {
            SceneManager.pending = SceneManager.messageBox;
            this.activatePending();
            return;
        }
        this.queueScene(SceneManager.messageBox);
    }
    
    public void onAction(final int action) {
        switch (action) {
            case 1: {
                // Action 1 drives the transitions: 0 becomes 1, while 2 shows the pending scene
                // and 3 pops the top, both then returning to 0; other actions and states do
                // nothing here.
                switch (SceneManager.sceneState) {
                    case 0: {
                        this.setState(1);
                        return;
                    }
                    case 2: {
                        SceneManager.current.activatePending();
                        this.setState(0);
                        return;
                    }
                    case 3: {
                        SceneManager.current.popScene();
                        this.setState(0);
                        return;
                    }
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }
    
    public static void drawCaption(final Graphics graphics, final int side, final String text, final int y, final int reserved, final int icon) {
        final BitmapFont captionFont = SceneManager.captionFont;
        // Text and icon are centred vertically in frame 0 of borderStrip; frame height 20 and font
        // height 12 give textY = y + 4.
        final int textY = y + (SceneManager.borderStrip.frameHeight(0) - captionFont.getHeight()) / 2;
        final int iconY = y + (SceneManager.borderStrip.frameHeight(0) - SceneManager.iconStrip.frameHeight(icon)) / 2;
        final short frameWidth = SceneManager.borderStrip.frameWidth(0);
        SceneManager.scratchRect.width = captionFont.measure(text);
        SceneManager.scratchRect.height = captionFont.getHeight();
        SceneManager.scratchRect.y = (short)textY;
        if (side == 0) {
            // Caption on the left edge
            SceneManager.borderStrip.drawFrame(graphics, 0, 0, y);
            SceneManager.scratchRect.x = (short)frameWidth;
            captionFont.draw(graphics, text, frameWidth, textY, SceneManager.scratchRect);
            final short iconWidth = SceneManager.iconStrip.frameWidth(icon);
            SceneManager.iconStrip.drawFrame(graphics, icon, (frameWidth - iconWidth) / 2, iconY);
        }
        else {
            // Caption on the right edge
            SceneManager.borderStrip.drawFrame(graphics, 0, GameScreen.screenWidth - frameWidth, y);
            // Right-aligned so the text ends where the border frame at the right edge begins.
            SceneManager.scratchRect.x = (short)(GameScreen.screenWidth - SceneManager.scratchRect.width - frameWidth);
            captionFont.draw(graphics, text, GameScreen.screenWidth - SceneManager.scratchRect.width - frameWidth, textY, SceneManager.scratchRect);
            final short iconWidth = SceneManager.iconStrip.frameWidth(icon);
            SceneManager.iconStrip.drawFrame(graphics, icon, GameScreen.screenWidth - frameWidth + (frameWidth - iconWidth) / 2, iconY);
        }
    }
    
    public void render(final Graphics graphics) {
        // The background fill and the splash apply only while no scene is active; otherwise the
        // active scene alone is painted.
        if (SceneManager.active == null) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        if (SceneManager.active != null) {
            SceneManager.active.paint(graphics);
            return;
        }
        if (this.splash != null) {
            graphics.drawImage(this.splash, (GameScreen.screenWidth - this.splash.getWidth()) / 2, (GameScreen.screenHeight - this.splash.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    public void tick() {
        int n = 0;
        while (n < SceneManager.timers.size()) {
            final int[] timer = (int[])SceneManager.timers.elementAt(n);
            // Timers count down by frame time; a fired timer is removed and n steps back so the
            // next one is not skipped, and timers added by onAction are reached in the same pass
            // because size is re-read.
            timer[1] -= Application.frameTime;
            if (timer[1] <= 0) {
                SceneManager.current.onAction(timer[0]);
                SceneManager.timers.removeElementAt(n--);
            }
            ++n;
        }
        // Effects advance after timers, so a timer firing this frame acts before the tweens move.
        for (int i = 0; i < SceneManager.effects.size(); ++i) {
            ((MoveTween)SceneManager.effects.elementAt(i)).update();
        }
    }
    
    public static final void slideIn(final Element element, final int direction, final int delay, final int duration) {
        int dx = 0;
        int dy = 0;
        // Bits 0-2 pick the edge: 0 left, 1 right, 2 top, 3 bottom, each 16 pixels beyond the
        // screen; other values give no movement. With x 50 and width 40, direction 0 gives dx =
        // -(50 + 40 + 16) = -106, leaving the right edge at -16.
        switch (direction & 0x7) {
            case 0: {
                dx = -(element.bounds.x + element.bounds.width + 16);
                break;
            }
            case 1: {
                dx = GameScreen.screenWidth - element.bounds.x + 16;
                break;
            }
            case 2: {
                dy = -(element.bounds.y + element.bounds.height + 16);
                break;
            }
            case 3: {
                dy = GameScreen.screenHeight - element.bounds.y + 16;
                break;
            }
        }
        // Flag 0x10 starts off-screen and moves back into place instead of moving out
        if ((direction & 0x10) != 0x0) {
            element.bounds.x += dx;
            element.bounds.y += dy;
            dx = -dx;
            dy = -dy;
        }
        SceneManager.effects.addElement(new MoveTween(delay, duration, element, 0, dx, dy));
    }
    
    public void setState(final int sceneState) {
        // Leaving state 0 for 2 or 3 drops all effects and any timers with action below 2, so
        // those timers never fire.
        if (SceneManager.sceneState == 0 && (sceneState == 2 || sceneState == 3)) {
            SceneManager.effects.removeAllElements();
            pruneTimers();
        }
        SceneManager.sceneState = sceneState;
    }
    
    public static final void addTimer(final int action, final int time) {
        // time uses the same units as Application.frameTime, which tick subtracts each frame.
        SceneManager.timers.addElement(new int[] { action, time });
    }
    
    private static void pruneTimers() {
        int i = 0;
        while (i < SceneManager.timers.size()) {
            final int[] timer = (int[])SceneManager.timers.elementAt(i);
            // Actions below 2, including the state-advancing action 1, are dropped; i-- keeps the
            // loop from skipping the next entry.
            if (timer[0] < 2) {
                SceneManager.timers.removeElementAt(i--);
            }
            ++i;
        }
    }
    
    public static final void removeEffect(final MoveTween tween) {
        SceneManager.effects.removeElement(tween);
    }
    
    public void keyPressed(final int keyCode) {
        // Key codes -6 and -7 are treated as the left and right soft keys.
        final boolean softLeft = keyCode == -6;
        final boolean softRight = keyCode == -7;
        if (!GameScreen.suspended) {
            // In state 1 and outside the message box, soft keys act as back or select when
            // actionFlags allows, skipping the normal key path.
            if (SceneManager.active != SceneManager.messageBox && SceneManager.sceneState == 1) {
                if ((this.actionFlags & 0x1) != 0x0 && softRight) {
                    this.setState(3);
                    return;
                }
                if ((this.actionFlags & 0x2) != 0x0 && softLeft) {
                    if (SceneManager.active != null) {
                        // 0x8000 is the soft-left bit that FocusGroup treats as select.
                        GameScreen.keyState = 32768;
                        SceneManager.active.keyPressed(GameScreen.keyState, 0);
                    }
                    return;
                }
            }
            int gameAction = -9999;
            // Canvas.getGameAction throws IllegalArgumentException for an invalid key code; -9999
            // then matches no game action.
            try {
                gameAction = GameScreen.getGameAction(keyCode);
            }
            catch (Exception ex) {}
            // keyState is rebuilt from this key alone: 0x8000 for soft-left, 0x10000 for
            // soft-right, 0x10 for key 5 or fire.
            if ((this.actionFlags & 0x7) != 0x0) {
                GameScreen.keyState = 0;
                if (softLeft) {
                    GameScreen.keyState |= 0x8000;
                }
                else if (softRight) {
                    GameScreen.keyState |= 0x10000;
                }
                else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    GameScreen.keyState |= 0x10;
                }
            }
            if (SceneManager.active == SceneManager.messageBox) {
                // Select runs defaultAction, popping the box first unless that action is 2;
                // soft-right pops and runs cancelAction unless it is -1.
                if ((GameScreen.keyState & 0x8010) != 0x0) {
                    if (SceneManager.defaultAction != 2) {
                        this.popScene();
                    }
                    this.onAction(SceneManager.defaultAction);
                    return;
                }
                if ((GameScreen.keyState & 0x10000) != 0x0 && SceneManager.cancelAction != -1) {
                    this.popScene();
                    this.onAction(SceneManager.cancelAction);
                    return;
                }
            }
        }
        // Keys not consumed above go through GameScreen's handling and then to the active scene
        // with the current keyState and lastDigit.
        super.keyPressed(keyCode);
        if (SceneManager.active != null && !GameScreen.suspended) {
            SceneManager.active.keyPressed(GameScreen.keyState, GameScreen.lastDigit);
        }
    }
}
