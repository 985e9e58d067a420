/*
 * One-argument listener; posts report progress, failure codes or changes through it.
 */
package Interfaces;

public interface callback {
    void onCallback(Object obj);
}
