package com.branerex.view.imagezoom.util;

/**
 * Proper way to release all drawables
 */
public interface IDisposable
{
    /**
     * Releases the drawables this object holds; call it once the object is no longer shown.
     */
    void dispose();
}
