/*
 * Drives the companion's animation loop on the view's handler. Each run updates the view's shared
 * public fields and then reposts itself. In growth-stage mode a run only toggles blinking.
 * Otherwise it may turn idle into sleep, advances the current catalog animation's frame, and at
 * the end loops, plays the appearance's trick, chains to the next state or holds. Once
 * view.animating is false, a run returns without reposting, so the loop stops.
 */
package fr.lantatra.android;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import kotlin.random.Random;

public final class CompanionSpriteTick implements Runnable {
    public final CompanionSpriteView view;

    public CompanionSpriteTick(CompanionSpriteView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        CompanionCatalog catalog = view.catalog;
        if (!view.animating) {
            return;
        }

        step: {
            if (!view.appearance.growthStages.isEmpty()) {
                boolean blink;
                // A blink lasts one tick, because a blinking view always stops on the next run. A
                // non-blinking view starts blinking with a 1 in 12 chance, since nextInt(12) gives
                // 0 to 11.
                if (!view.blinking && Random.Default.nextInt(12) == 0) {
                    blink = true;
                } else {
                    blink = false;
                }

                view.blinking = blink;
                view.invalidate();
            } else {
                // 240_000 ms is four minutes of uptime since the last interaction.
                boolean asleep = SystemClock.uptimeMillis() - view.lastInteraction > 240_000L;
                if (Objects.equals(view.state, "idle")) {
                    if (asleep) {
                        view.setState("sleep");
                        // Breaking out skips the frame advance; setState has already reset
                        // animFrame to 0 and redrawn.
                        break step;
                    }

                    // Idle turns to sleep from 22:00 to 07:59 local time.
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    if (hour >= 22 || hour < 8) {
                        view.setState("sleep");
                        break step;
                    }
                }

                CompanionCatalog.Animation animation = catalog.animations.get(view.state);
                if (animation != null) {
                    ArrayList frames = animation.frames;
                    view.animFrame++;
                    if (view.animFrame >= frames.size()) {
                        if (animation.loop) {
                            view.animFrame = 0;
                            String trick = view.appearance.trick;
                            // The trick only replaces idle at a loop boundary, so the current idle
                            // cycle always finishes first.
                            if (Objects.equals(view.state, "idle") && trick != null && SystemClock.uptimeMillis() >= view.nextIdleAt) {
                                long now = SystemClock.uptimeMillis();
                                // The next trick becomes due between 25 and just under 45 seconds
                                // later, since nextLong(20_000) yields 0 to 19 999.
                                view.nextIdleAt = now + 25_000L + Random.Default.nextLong(20_000L);
                                view.setState(trick);
                            } else {
                                view.invalidate();
                            }
                        } else {
                            String following = animation.next;
                            if (following != null) {
                                view.setState(following);
                            } else {
                                // A non-looping animation with no successor freezes on its last
                                // frame.
                                view.animFrame = frames.size() - 1;
                                view.invalidate();
                            }
                        }
                    } else {
                        view.invalidate();
                    }
                }
            }
        }

        Handler handler = view.handler;
        String state = view.state;
        CompanionCatalog.Animation current;
        long delay;
        // The delay is read after any state change above, so it uses the new state's
        // frameDuration; for example, a switch to sleep times the next tick by sleep's animation.
        if (view.appearance.growthStages.isEmpty() && (current = (CompanionCatalog.Animation)catalog.animations.get(state)) != null) {
            delay = current.frameDuration;
        } else {
            delay = 400L;
        }

        // Un seul tick en attente, même si setState vient d'en poster un.
        handler.removeCallbacks(this);
        handler.postDelayed(this, delay);
    }
}
