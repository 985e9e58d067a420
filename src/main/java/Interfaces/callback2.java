/*
 * Two-argument listener; a finished download passes its file and post.
 */
package Interfaces;

public interface callback2 {
    void onCallback(Object obj, Object obj2);
}
