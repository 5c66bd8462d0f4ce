/*
 * Declares one callback that receives an x and y offset for parallax scrolling.
 */
package com.branerex.view.anim;

public interface Parallaxable {
    void onParallaxScroll(int fromX, int fromY);
}
