// Stand-in for com.PinkiePie, the left-over hook where an ad call was taken out of the code: a no-op.
package com;

public final class PinkiePie {

    private PinkiePie() {
    }

    public static void DianePie() {
    }
}
