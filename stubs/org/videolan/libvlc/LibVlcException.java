// Stands in for LibVLC's LibVlcException (org.videolan.libvlc): the player could not be set up.
package org.videolan.libvlc;

public class LibVlcException extends Exception {

    private static final long serialVersionUID = 1L;
}
