package com.branerex.view.anim;

/**
 * An Interface that is implemented by fragment that is end-point of page.
 */
public interface EndPointFrag {

}
