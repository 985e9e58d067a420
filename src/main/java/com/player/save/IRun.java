/*
 * One-argument callback; AdsLoader passes it the loaded ad or null.
 */
package com.player.save;

public interface IRun {
    void run(Object object);
}
