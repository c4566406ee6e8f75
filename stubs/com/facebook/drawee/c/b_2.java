// Stand-in for a name of Fresco's controller builder that no registry serves: the builder's base,
// with d_3, whether a tap retries a failed image.
package com.facebook.drawee.c;

public abstract class b_2 {
    public boolean d_3 = true;
}
