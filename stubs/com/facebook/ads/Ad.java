// Stand-in for the Facebook ad SDK, which no registry serves.
package com.facebook.ads;

public interface Ad {
}
