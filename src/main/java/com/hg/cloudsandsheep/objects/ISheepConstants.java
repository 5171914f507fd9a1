package com.hg.cloudsandsheep.objects;

/** Constants shared by sheep code; none yet, the sheep declares its own. */
public interface ISheepConstants {
}
